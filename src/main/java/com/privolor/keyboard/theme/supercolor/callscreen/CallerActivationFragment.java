/*
 * Shows an onboarding fragment that turns on the default caller theme. Its "next" and "try again"
 * buttons check the draw-over-apps permission and send the user to system settings when it is
 * missing. If only runtime permissions are missing, it requests those instead. onResume and
 * onRequestPermissionsResult finish the flow: they either activate the theme or, when the overlay
 * permission is still missing, show a warning. Activating enables the call screen, selects the
 * default theme and enables after-call, then removes the fragment and clears the back stack. A
 * child ExoPlayerFragment plays a promo video or the paired call screen video.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

public class CallerActivationFragment extends BaseFragment {
    
    private AppEventsLogger analytics;
    /**
     * Records that the user was sent to overlay settings; onResume acts only when it is TRUE.
     */
    private MutableLiveData<Boolean> overlayPermissionLiveData;
    private ViewGroup bottomInfoView;
    private ViewGroup bottomWarningView;

    @Override
    public int getLayoutResId() {
        return R.layout.caller_activation_fragment;
    }

    /**
     * Clears the pending-activation mark before anything else, on every path. Missing overlay
     * permission leads to system settings, and missing runtime permissions lead to a permission
     * request. Otherwise the theme is activated at once.
     */
    private final View.OnClickListener nextClickListener = v -> {
        sendFbEvent("Caller_Activation_Deeplink", "activation_dl_click_ok");
        CallScreenSettings.setActivationPending(getContext(), false);
        final Context context = getContext();
        if (!OverlayPermissionUtils.canDrawOverlays(context)) {
            // postValue sets the value later on the main thread; onResume reads it once the user
            // comes back from settings.
            overlayPermissionLiveData.postValue(Boolean.TRUE);
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), 9797);
            OverlayPermissionUtils.showDrawOverAppsHint(getContext());
        } else {
            if (!OverlayPermissionUtils.hasPermissions(context)) {
                OverlayPermissionUtils.requestPermissions(this, 1337);
                return;
            }
            activateDefaultCallerTheme();
        }
    };

    /**
     * Saves the three call screen settings, then leaves the onboarding. If leaving fails, the
     * settings are kept and the error is only logged.
     */
    private void activateDefaultCallerTheme() {
        sendFbEvent("Caller_Activation_Deeplink", "activation_dl_activated");
        final Context context = getContext();
        CallScreenSettings.setCallScreenEnabled(context, true);
        CallScreenSettings.setSelectedTheme(context, CallScreenSettings.DEFAULT_THEME);
        CallScreenSettings.setAfterCallEnabled(context, true);
        try {
            // Removes this fragment, then pops the whole back stack. Failures are only logged.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e("CallerActivation", "activateDefaultCallerTheme", e);
        }
    }

    /**
     * Leaves the onboarding the same way as activation but changes no settings; the "later" button
     * and a refused overlay permission both end here.
     */
    private void continueToMainScreen() {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e("CallerActivation", "continueToMainScreen", e);
        }
    }

    private AppEventsLogger getAnalytics(Context context) {
        if (null == analytics) {
            analytics = AppEventsLogger.newLogger(context);
        }
        return analytics;
    }

    /**
     * Logs each permission's grant result. The next step depends only on the overlay permission,
     * not on these grants or the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            final int result = grantResults[i];
            final String permission = permissions[i];
            final String action = result == PackageManager.PERMISSION_GRANTED ? "permission_accepted" : "permission_denied";
            sendFbEventWithPermission("Caller_Activation_Deeplink", action, permission);
        }
        if (OverlayPermissionUtils.canDrawOverlays(getContext())) {
            activateDefaultCallerTheme();
        } else {
            continueToMainScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is never reset, so after one request every resume rechecks. Without the overlay
        // permission, the warning replaces the info view, and its "try again" button reruns the
        // same click flow.
        if (isOverlayPermissionRequested()) {
            if (OverlayPermissionUtils.canDrawOverlays(getContext())) {
                if (OverlayPermissionUtils.hasPermissions(getContext())) {
                    activateDefaultCallerTheme();
                } else {
                    OverlayPermissionUtils.requestPermissions(this, 1337);
                }
            } else {
                bottomInfoView.setVisibility(View.GONE);
                bottomWarningView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the child fragment manager restores the existing player, so a second one
        // is not added.
        if (savedInstanceState != null) {
            return;
        }
        String previewVideoUrl = ImagePaths.getBaseUrl(getContext()) + "videos/callerthemespromo.mp4";
        final String pairedCSA = CallScreenSettings.getPairedCsa(getContext());
        // A non-empty paired call screen name replaces the promo video URL.
        if (StringUtils.isNotEmpty(pairedCSA)) {
            previewVideoUrl = ImagePaths.getBaseUrl(getContext()) + "callerthemes/" + pairedCSA + ".mp4";
        }
        final ExoPlayerFragment exoPlayerFragment = ExoPlayerFragment.newInstanceWithAspectRatio(previewVideoUrl, "phone_movie_preview", 0.4861111f, -1);
        // The player is a child fragment, so it is removed with this one.
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.caller_activation_promo_video_preview, exoPlayerFragment, "ExoPlayerFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        sendFbEvent("Caller_Activation_Deeplink", "activation_dl_show");
    }

    /**
     * Null-safe, so it reads false before setUpViews creates the LiveData or before its posted
     * value lands.
     */
    private boolean isOverlayPermissionRequested() {
        return overlayPermissionLiveData != null &&
                overlayPermissionLiveData.getValue() != null &&
                overlayPermissionLiveData.getValue();
    }

    /**
     * Analytics failures are logged and swallowed so they never interrupt the activation flow.
     */
    private void sendFbEvent(final String eventName, final String eventAction) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("action", eventAction);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (final Exception e) {
            Log.e("CallerActivation", "sendFbEvent", e);
        }
    }

    private void sendFbEventWithPermission(final String eventName, final String eventAction, final String permission) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("action", eventAction);
            bundle.putString("permission", permission);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (final Exception e) {
            Log.e("CallerActivation", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }
    
    /**
     * Creates the flag freshly for each new view, which forgets a request made before the view was
     * recreated. "Next" and "try again" share one listener.
     */
    private void setUpViews(final View view) {
        overlayPermissionLiveData = new MutableLiveData<>();
        overlayPermissionLiveData.postValue(Boolean.FALSE);
        bottomInfoView = (ViewGroup) view.findViewById(R.id.caller_activation_bottom_info);
        bottomInfoView.setVisibility(View.VISIBLE);
        bottomWarningView = (ViewGroup) view.findViewById(R.id.caller_activation_bottom_warning);
        bottomWarningView.setVisibility(View.GONE);
        view.findViewById(R.id.caller_activation_next).setOnClickListener(nextClickListener);
        view.findViewById(R.id.caller_activation_try_again).setOnClickListener(nextClickListener);
        view.findViewById(R.id.caller_activation_later).setOnClickListener(v -> continueToMainScreen());
    }
}
