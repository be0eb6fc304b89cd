package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Split test: which main layout the main screen shows over its buttons, and whether the buttons
 * are that layout's own (then Main leaves them alone).
 */
public class MainLayoutSplit {

    public final boolean customButtons;
    public final int layoutRes;

    private MainLayoutSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        customButtons = config.getBoolean("split_main_custom_buttons");
        // Only the exact string "v2" picks the v2 layout; any other value, or none, falls back to
        // v1.
        layoutRes = "v2".equals(config.getString("split_main_layout")) ? R.layout.main_layout_v2 : R.layout.main_layout_v1;
    }

    public static MainLayoutSplit get() {
        return new MainLayoutSplit();
    }
}
