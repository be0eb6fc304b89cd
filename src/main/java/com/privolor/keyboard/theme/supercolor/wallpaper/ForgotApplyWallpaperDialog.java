/*
 * Reminds the user that a chosen animated wallpaper has not been applied yet, with a video preview
 * and apply and close buttons. newInstance stores the short name, the next screen, the exit flag
 * and the event case. onCreateView reads them, embeds the preview video and wires the views. Apply
 * either just closes, opens the wallpaper preview when the package is already on disk, or
 * downloads it first, with a progress area in place of the buttons until a status callback reports
 * success or failure. Closing or pressing back can ask the whole app to exit instead, and every
 * dismiss posts the download outcome on the event bus.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

/**
 * Dialog informing user has selected an animated wallpaper and advising to install it
 * Initially shows short text with 2 buttons (apply and close) and video preview.
 * If apply hit - make that wallpaper active, either directly or by downloading it beforehand.
 */
public class ForgotApplyWallpaperDialog extends DialogFragment {

    /**
     * escapeOnCancel is stored as exit_on_dismiss, and eventParamCase is sent as the case
     * parameter of each analytics event.
     */
    public static ForgotApplyWallpaperDialog newInstance(String shortName,
                                                         NextScreen nextScreen,
                                                         boolean escapeOnCancel,
                                                         String eventParamCase) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        args.putSerializable("next_screen", nextScreen);
        args.putBoolean("exit_on_dismiss", escapeOnCancel);
        args.putString("event_param_case", eventParamCase);
        ForgotApplyWallpaperDialog fragment = new ForgotApplyWallpaperDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private final View.OnClickListener applyClickListener = view -> {
        sendEvent("Popup_Exit", "click_apply");

        // In detail mode the apply button only closes; it never downloads or applies.
        if (NextScreen.WALLPAPER_DETAIL.equals(this.nextScreen)) {
            // Just close
            onApplyFinished();
            return;
        }

        // Trigger wallpaper apply
        if (isDefaultWallpaper()) {
            // For the default wallpaper, just dismiss the dialog
            onApplyFinished();
        } else if (LiveWallpaperHelper.isDownloaded(getContext(), this.shortName)) {
            // This check uses the short name, while startDownload works with the package name
            // derived from it.
            applyWallpaper();
        } else {
            startDownload();
        }
    };

    private boolean isDefaultWallpaper() {
        // An empty or "none" short name means the default wallpaper, which needs no download and
        // no preview.
        return StringUtils.isEmpty(shortName) || "none".equals(shortName);
    }

    private final View.OnClickListener closeClickListener = view -> {
        // With exitOnDismiss set, closing asks the app to exit instead of just dismissing.
        if (getShowsDialog() && this.exitOnDismiss) {
            EventBus.getInstance().post(new Main.ExitAppEvent());
        } else if (getShowsDialog()) {
            dismiss();
        }
    };

    private String shortName;
    private TextView applyButton;
    private View closeButton, downloadParent;
    private TextView downloadingText, percentageText;
    private ProgressBar progressBar;
    private MainViewModel viewModel;

    /**
     * These defaults hold when the arguments lack the matching keys.
     */
    private NextScreen nextScreen = NextScreen.WALLPAPER_APPLY;
    private boolean exitOnDismiss = true;
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private boolean downloadSuccess = false;
    private AppEventsLogger eventLogger;
    private String eventParamCase = "";
    /**
     * Cached main feature name for analytics, filled on first use by getPackageType.
     */
    private String packageType = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back behaves like the close button: with exitOnDismiss set it posts an exit event and
        // does not cancel the dialog; otherwise it cancels as usual.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (exitOnDismiss) {
                    EventBus.getInstance().post(new Main.ExitAppEvent());
                } else {
                    super.onBackPressed();
                }
            }
        };
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity, so the forgot-apply visibility flag is shared
        // with the activity's other screens.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wallpaper_forgot_apply, container, false);
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
        }

        Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
            // Without a next_screen entry, the WALLPAPER_APPLY default stays in place.
            if (args.containsKey("next_screen"))
                nextScreen = (NextScreen) args.getSerializable("next_screen");
            exitOnDismiss = args.getBoolean("exit_on_dismiss", true);
            eventParamCase = args.getString("event_param_case", "");
        }

        // Load video
        ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(getVideoPath(), getMediaType());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.wallpaper_forgot_video, videoFragment, "ExoPlayerFragment");
        ft.commit();

        initViews(view);
        return view;
    }

    private String getMediaType() {
        return "wallpaper";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismiss, including those from apply or from a finished download, posts whether the
        // download succeeded.
        EventBus.getInstance().post(new DialogDissmisedEvent(downloadSuccess, shortName));
    }

    @Override
    public void onDestroy() {
        // A download still running goes on without this dialog.
        if (downloadStateHandler != null) {
            downloadStateHandler.unregister(getContext());
        }
        super.onDestroy();
    }

    private void onApplyFinished() {
        // The view model flag is cleared even when the fragment is not a dialog and so is not
        // dismissed.
        viewModel.setForgotApplyVisible(false);
        if (getShowsDialog()) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen starts with the buttons shown and the progress area gone.
        showButtons();
        hideDownloadParent();
        sendEvent("Popup_Exit", "show");
    }

    private void sendEvent(String eventName, String action) {
        try {
            final Bundle params = new Bundle();
            // Each event carries the package type, the action and the case given at creation, e.g.
            // action "show" with an empty case when none was passed.
            params.putString("type", getPackageType());
            params.putString("action", action);
            params.putString("case", eventParamCase);
            AppEventsLogger eventsLogger = getEventLogger(getContext());
            eventsLogger.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("ForgotApplyWallpaper", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    private void onDownloadComplete() {
        downloadingText.setText(R.string.download_complete);
        // The buttons come back and the progress area hides before the preview opens, so the
        // dialog shows its idle state if the apply step is skipped.
        showButtons();
        hideDownloadParent();

        sendEvent("Popup_Exit", "show_preview");
        final Activity activity = getActivity();
        boolean isActivityGood = activity != null && !activity.isDestroyed();
        // applyWallpaper is skipped when the activity is gone, which leaves the wallpaper
        // downloaded but not opened.
        if(isActivityGood) {
            applyWallpaper();
        }
    }

    /**
     * The buttons come back, so the user can try again or close; a new try registers a new
     * handler.
     */
    private void onDownloadFailed() {
        downloadStateHandler = null;
        showButtons();
        hideDownloadParent();
    }

    private void updateProgress(int loadedPercent) {
        String percentageStr = loadedPercent + "%";
        progressBar.setProgress(loadedPercent);
        percentageText.setText(percentageStr);
    }

    private void initViews(View view) {
        final boolean detail = NextScreen.WALLPAPER_DETAIL.equals(nextScreen);
        applyButton = view.findViewById(R.id.wallpaper_forgot_btn_apply);
        // Detail mode changes both the button label and the message; apply mode uses the apply
        // texts.
        applyButton.setText(detail ? R.string.remind_lw_btn_detail : R.string.remind_lw_btn_apply);
        applyButton.setOnClickListener(applyClickListener);
        closeButton = view.findViewById(R.id.wallpaper_forgot_btn_close);
        closeButton.setOnClickListener(closeClickListener);

        downloadParent = view.findViewById(R.id.wallpaper_forgot_download_parent);
        progressBar = view.findViewById(R.id.progress_bar);
        downloadingText = view.findViewById(R.id.downloadingTheme);
        percentageText = view.findViewById(R.id.percentage);

        TextView textDescription = view.findViewById(R.id.wallpaper_forgot_text);
        final String text = "       " + getString(detail ? R.string.remind_lw_message_detail : R.string.remind_lw_message_apply);
        textDescription.setText(text);
    }

    private void showButtons() {
        applyButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        // INVISIBLE keeps the buttons' space in the layout, while the download area uses GONE and
        // takes no space when hidden.
        applyButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void hideDownloadParent() {
        downloadParent.setVisibility(View.GONE);
    }

    private void showDownloadParent() {
        downloadParent.setVisibility(View.VISIBLE);
    }

    private void startDownload() {

        hideButtons();
        showDownloadParent();

        // The listener and the download both use the package name, not the bare short name.
        final String packageName = LiveWallpaperHelper.getPackageName(shortName);

        // A handler left from an earlier try is reused; after a failure, onDownloadFailed has
        // cleared it, so a new one is made.
        if (downloadStateHandler == null) {
            // Set download state handler
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), packageName, arg -> {
                String status = arg.getString("package_status");
                switch (status) {
                    case ("download_started"):
                        Log.d("ForgotApplyWallpaper", "mDownloadStateHandler - STARTED");
                        break;
                    case ("download_progress"):
                        int progress = arg.getInt("package_progress");
                        updateProgress(progress);
                        break;
                    // onDownloadComplete runs before downloadSuccess is set and before the handler
                    // unregisters.
                    case ("zip_success"):
                        updateProgress(100);
                        onDownloadComplete();
                        downloadSuccess = true;
                        downloadStateHandler.unregister(getContext());
                        break;
                    case ("download_success"): // noop
                        break;
                    case ("download_error"):
                        // Both failure statuses unregister first and then bring the buttons back;
                        // the progress bar keeps its last value into the next try.
                        downloadStateHandler.unregister(getContext());
                        onDownloadFailed();
                        break;
                    case ("no_download"):
                        downloadStateHandler.unregister(getContext());
                        onDownloadFailed();
                        break;
                    default:
                        break;
                }
            });
        }

        // The request names the package, the res/ folder under the base URL and the
        // downloadedThemes directory as the target.
        DownloadPackageService.doStartDownload(getContext(), packageName, ImagePaths.getBaseUrl(getContext()) + "res/",
                AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(), null);
    }

    private void applyWallpaper() {
        // Settings are prepared before the dialog closes and the preview opens. The dismiss allows
        // state loss, since this may run after the activity saved its state.
        ThemeSettings.setPopupExitApplyLwClicked(getActivity());
        viewModel.setForgotApplyVisible(false);

        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }

        // The preview opens with the short name, not the package name used for the download.
        LiveWallpaperHelper.openPreview(getActivity(), shortName);
    }

    private AppEventsLogger getEventLogger(Context context) {
        if (eventLogger == null) {
            eventLogger = AppEventsLogger.newLogger(context);
        }
        return eventLogger;
    }

    private String getPackageType() {
        // An empty cached value triggers a new lookup, so an empty result is fetched again on each
        // call.
        if (StringUtils.isEmpty(packageType)) {
            packageType = ThemeSettings.getMainFeature(getContext());
        }
        return packageType;
    }

    private String getVideoPath() {
        // Builds the base URL plus "videos/" plus the short name plus ".mp4", e.g. "ocean" gives
        // videos/ocean.mp4; an empty name uses the default wallpaper video.
        if (StringUtils.isEmpty(shortName)) {
            return ImagePaths.getBaseUrl(getContext()) + "videos/"
                    + "defaultlivewallpaper" + ".mp4";
        }
        return ImagePaths.getBaseUrl(getContext()) + "videos/"
                + shortName + ".mp4";
    }

    /**
     * Chooses what apply does: WALLPAPER_APPLY applies or downloads the wallpaper, and
     * WALLPAPER_DETAIL only closes the dialog.
     */
    public enum NextScreen {
        WALLPAPER_APPLY,
        WALLPAPER_DETAIL
    }
}
