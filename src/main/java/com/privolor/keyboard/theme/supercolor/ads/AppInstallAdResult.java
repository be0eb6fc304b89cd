/*
 * Wraps a loaded app-install native ad as a result that starts in the READY status and reports
 * itself as an app-install ad.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.NativeAd;

public class AppInstallAdResult extends AdResult {

    public final NativeAd appInstallAd;

    public AppInstallAdResult(NativeAd appInstallAd) {
        super(AdStatus.READY);
        this.appInstallAd = appInstallAd;
    }

    @Override
    public boolean isAppInstallAd() {
        return true;
    }
}
