/*
 * Wraps a loaded unified native ad as a READY content-ad result.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class ContentAdResult extends AdResult {

    public final UnifiedNativeAd contentAd;

    public ContentAdResult(UnifiedNativeAd contentAd) {
        super(AdStatus.READY);
        this.contentAd = contentAd;
    }

    @Override
    public boolean isContentAd() {
        return true;
    }

    @Override
    public void release() {
        // Destroys the SDK ad; it must not be displayed after release.
        contentAd.destroy();
    }
}
