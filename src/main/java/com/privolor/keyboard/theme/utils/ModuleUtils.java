package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads drawables that are looked up by name, as the on-demand modules ship them.
 */
public class ModuleUtils {

    private static int getDrawableId(Context context, String name) {
        // The name is looked up at run time in this app's package, and 0 means no drawable of that
        // name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Sets the named drawable (an animation-list) as the view's background.
     */
    public static void loadAnimationIntoView(Context context, ImageView view, String name) {
        int id = getDrawableId(context, name);
        // An unknown name leaves the view as it was.
        if (id != 0) {
            view.setBackgroundResource(id);
        }
    }

    public static void loadDrawableIntoView(Context context, ImageView view, String name) {
        int id = getDrawableId(context, name);
        // An unknown name leaves the image as it was.
        if (id != 0) {
            view.setImageResource(id);
        }
    }
}
