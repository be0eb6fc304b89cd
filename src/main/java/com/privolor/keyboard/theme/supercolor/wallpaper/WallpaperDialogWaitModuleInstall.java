/*
 * Runs an on-demand install of two feature modules through the Play Core split-install manager,
 * shows its download progress, and reports one outcome through an RxJava Single. When the view is
 * created it registers a state listener and then asks for the current session states. It reuses a
 * LibgdxModule session that is neither failed nor cancelled, or else starts a new install request.
 * The listener handles only updates whose id matches the stored session id, and turns their status
 * into progress text, a confirmation prompt, or a SUCCESS or ERROR result. Dismissing the dialog
 * stops listening and emits DISMISSED if no result was set yet.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.Collections;
import java.util.List;

public class WallpaperDialogWaitModuleInstall extends DialogFragment {

  /**
   * The three outcomes the result Single can carry; DISMISSED is only emitted when the dialog
   * closes before SUCCESS or ERROR was set.
   */
  enum Result {
    SUCCESS, ERROR, DISMISSED
  }

  private ProgressBar progressBar;
  private TextView progressValueText;
  private SplitInstallManager splitInstallManager;
  private static final int CONFIRMATION_REQUEST_CODE = 1010;
  /**
   * Holds the one outcome for subscribers of getResult; onDismiss checks hasValue so that
   * DISMISSED never replaces an earlier SUCCESS or ERROR.
   */
  private SingleSubject<Result> resultSubject = SingleSubject.create();

  public static WallpaperDialogWaitModuleInstall newInstance() {
    WallpaperDialogWaitModuleInstall fragment = new WallpaperDialogWaitModuleInstall();
    return fragment;
  }

  /**
   * -1 means no session is known yet; the listener ignores every update until startModuleInstall
   * or findSessionId stores a real id.
   */
  private int sessionId = -1;
  /**
   * Called for each split-install session update while registered; updates for other sessions fail
   * the id check and are dropped.
   */
  private final SplitInstallStateUpdatedListener stateListener = state -> {
    if (sessionId == state.sessionId()) {
      // Read progress state.
      switch (state.status()) {
        case SplitInstallSessionStatus.DOWNLOADING:
          long totalBytes = state.totalBytesToDownload();
          long downloadedBytes = state.bytesDownloaded();
          // The float cast avoids integer division, which would give 0 until completion; for
          // example 2,500,000 of 10,000,000 bytes gives 0.25, shown as 25%.
          int progress = (int)((((float)downloadedBytes / totalBytes)) * 100);
          progressBar.setProgress(progress);
          progressValueText.setText(progress + "%");
          break;
        case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
          // A large download waits until the user accepts it in Play's dialog.
          try {
            splitInstallManager.startConfirmationDialogForResult(state, getActivity(), CONFIRMATION_REQUEST_CODE);
          } catch (IntentSender.SendIntentException e) {
            // If the confirmation intent cannot be sent, the install is ended as an error.
            onInstallError();
          }
          break;
        case SplitInstallSessionStatus.INSTALLING:
          progressValueText.setText(R.string.wallpaper_module_installing);
          break;
        case SplitInstallSessionStatus.FAILED:
        case SplitInstallSessionStatus.CANCELED:
          onInstallError();
          break;
        case SplitInstallSessionStatus.INSTALLED:
          progressValueText.setText(R.string.wallpaper_module_installed);
          onInstallSuccess();
          break;
      }
    }
  };

  /**
   * Emits ERROR, puts the error message in the progress text and stops listening, so no later
   * update can change what is shown.
   */
  private void onInstallError() {
    resultSubject.onSuccess(Result.ERROR);
    showErrorMessage();
    unregisterListener();
  }

  /**
   * Emits SUCCESS and stops listening; the dialog stays open until the user closes it.
   */
  private void onInstallSuccess() {
    resultSubject.onSuccess(Result.SUCCESS);
    unregisterListener();
  }

  public Single<Result> getResult() {
    return resultSubject;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if(getShowsDialog()){
      // requestFeature must run before the window gets content, which is why this happens in
      // onCreateView before the layout is inflated and returned.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      Drawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
      getDialog().getWindow().setBackgroundDrawable(backgroundDrawable);

      // Touches outside the dialog do not close it; the close button calls dismiss, which ends in
      // onDismiss.
      getDialog().setCanceledOnTouchOutside(false);
    }

    View v = inflater.inflate(R.layout.dialog_wait_module_install, container, false);
    return v;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    unregisterListener();
    // Emits DISMISSED only when no SUCCESS or ERROR arrived first.
    if(!resultSubject.hasValue()){
      resultSubject.onSuccess(Result.DISMISSED);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    progressValueText = (TextView) view.findViewById(R.id.progressValueText);
    view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());

    splitInstallManager = SplitInstallManagerFactory.create(getContext());
    // The listener is registered before the sessions are queried, so updates from a reused session
    // are not missed.
    splitInstallManager.registerListener(stateListener);

    checkInstalledModules();
  }


  /**
   * A failed query is treated as an empty list, which leads to a fresh install request.
   */
  private void checkInstalledModules() {
    splitInstallManager.getSessionStates()
            .addOnCompleteListener(result -> {
              if (result.isSuccessful()) {
                startModuleInstall(result.getResult());
              } else {
                startModuleInstall(Collections.emptyList());
              }
            });
  }

  /**
   * If no usable session is found, both modules are asked for in one request; until the task
   * returns the new id, updates are ignored because sessionId is still -1.
   */
  private void startModuleInstall(List<SplitInstallSessionState> moduleList) {
    findSessionId(moduleList);
    if (sessionId == -1) {
      SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
      requestBuilder.addModule("LibgdxModule");
      requestBuilder.addModule("ResourcesModule");

      SplitInstallRequest request = requestBuilder.build();

      Task<Integer> task = splitInstallManager.startInstall(request);
      task.addOnSuccessListener(sessionId -> this.sessionId = sessionId);
      task.addOnFailureListener(e -> onInstallError());
    }
  }

  private void showErrorMessage() {
    progressValueText.setText("Oops there was an error. Please try again later.");
  }

  private void unregisterListener() {
    splitInstallManager.unregisterListener(stateListener);
  }

  /**
   * Leaves sessionId unchanged when nothing matches, so on a first run it stays -1.
   */
  private void findSessionId(List<SplitInstallSessionState> moduleList) {

    for (SplitInstallSessionState module : moduleList) {
      // Only LibgdxModule is looked for; the last matching session in the list wins. A failed or
      // cancelled session sends no more updates, so it is not taken.
      int status = module.status();
      if (module.moduleNames().contains("LibgdxModule")
          && status != SplitInstallSessionStatus.FAILED && status != SplitInstallSessionStatus.CANCELED) {
        sessionId = module.sessionId();
      }
    }
  }

}
