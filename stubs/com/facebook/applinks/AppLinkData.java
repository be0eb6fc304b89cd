/*
 * Stand-in for Facebook's app links (see com.facebook.appevents.AppEventsLogger). A deferred link
 * would come from Facebook's servers, so there is none; a direct link is the URI that opened the
 * activity.
 */
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
    }

    public static AppLinkData createFromActivity(Activity activity) {
        // Any data URI counts here; the SDK needs the app-link extras bundle.
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        return uri == null ? null : new AppLinkData(uri);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
