package com.privolor.livewallpaper.inappcontent;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

/**
 * What to do once a package is installed, as the download's payload says:
 * {"action": "<broadcast action>"}. The action is broadcast within the app.
 */
public class ActionableStringPayload {

    private String action;

    public static ActionableStringPayload get(String payload) {
        // Gson fills action from the "action" key. A missing key leaves it null.
        return new Gson().fromJson(payload, ActionableStringPayload.class);
    }

    public void execute(Context context) {
        // setPackage limits the broadcast to receivers in this app.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
