package com.privolor.keyboard.theme.utils;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * The phrases that the splash screen shows in turn while the app starts.
 */
public class StartupPhrases {

    /**
     * The splash screen shows these in array order.
     */
    public static final int[] texts = {
            R.string.startup_phrase_colors,
            R.string.startup_phrase_keys,
            R.string.startup_phrase_effects,
            R.string.startup_phrase_almost
    };
}
