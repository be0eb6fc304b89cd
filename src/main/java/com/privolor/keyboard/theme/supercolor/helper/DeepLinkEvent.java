/*
 * Wraps the target URI of Facebook app link data in an immutable event object. The URI is read at
 * creation, and the link data itself is not kept.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

/**
 * A deep link that reached the app.
 */
public class DeepLinkEvent {

    public final Uri targetUri;

    private DeepLinkEvent(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static DeepLinkEvent from(AppLinkData appLinkData) {
        return new DeepLinkEvent(appLinkData.getTargetUri());
    }
}
