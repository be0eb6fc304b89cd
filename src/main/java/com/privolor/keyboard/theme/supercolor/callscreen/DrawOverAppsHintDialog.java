/*
 * Shows a small activity, launched over the system overlay settings, that explains how to turn on
 * the draw-over-apps switch. On creation it fades in where supported, ignores touches outside its
 * window, and logs a show event. Both its buttons simply finish it. Installing SplitCompat in
 * attachBaseContext lets it reach resources from dynamically delivered modules, which the switch
 * animation loaded through ModuleUtils needs.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Visibility;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.ModuleUtils;

public class DrawOverAppsHintDialog extends FragmentActivity {

    private AppEventsLogger analytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Lets this activity reach code and resources from on-demand split modules.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions exist from Lollipop on, and requestFeature must run before
        // setContentView adds content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Fade(Visibility.MODE_IN));
        }
        setContentView(R.layout.caller_request_draw_permission_dialog);

        // Touching outside does not close the hint; only the two buttons do.
        setFinishOnTouchOutside(false);

        setUpViews();

        sendFbEvent("Caller_Activation_Draw_Over_Apps_Hint", "activation_hint_show");
    }

    private AppEventsLogger getAnalytics(Context context) {
        if (null == analytics) {
            analytics = AppEventsLogger.newLogger(context);
        }
        return analytics;
    }

    private void sendFbEvent(final String event, final String label) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("action", label);
            getAnalytics(this).logEvent(event, bundle);
        } catch (final Exception e) {
            Log.e("DrawOverAppsHintDialog", "sendFbEvent", e);
        }
    }

    private void setUpViews() {
        findViewById(R.id.caller_request_permission_close).setOnClickListener(v -> finish());
        findViewById(R.id.caller_request_permission_next).setOnClickListener(v->finish());
        final ImageView animationView = (ImageView) findViewById(R.id.caller_request_permission_switch);
        try {
            // The loaded animation is read back from the view's background and started only if it
            // is an AnimationDrawable.
            ModuleUtils.loadAnimationIntoView(this, animationView, "animation_activate_switch");
            final Drawable background = animationView.getBackground();
            if (background instanceof AnimationDrawable) {
                final AnimationDrawable animation = (AnimationDrawable) background;
                animation.start();
            }
        } catch (Exception e) {
            Log.e("DrawOverAppsHintDialog", "setupViews", e);
            ErrorLogger.logException(e);
        }
    }
}
