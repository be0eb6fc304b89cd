/*
 * Keeps one native ad loader for the carousel across configuration changes and hands out its next
 * content ad as an Observable. The loader is built lazily on the first request, or again when a
 * reload is asked for, and is otherwise reused.
 */
package com.privolor.keyboard.theme.supercolor.carousel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import io.reactivex.Observable;

/**
 * The carousel's native ad.
 */
public class CarouselViewModel extends AndroidViewModel {

    /**
     * This field lives as long as the view model, so a recreated screen reuses the ad already
     * loaded instead of loading another.
     */
    private NativeAd nativeAd;

    public CarouselViewModel(Application application) {
        super(application);
    }

    /**
     * The next loaded ad; a failed load gives none.
     *
     * @param reload loads a new ad, else the one loaded before is kept
     */
    public Observable<ContentAdResult> loadContentAd(boolean reload) {
        if (nativeAd == null || reload) {
            Application app = getApplication();
            // Connection state is read when the loader is created, so each reload passes the
            // network state of that moment.
            nativeAd = new NativeAd(app, app.getString(R.string.admob_native_set_wallpaper), "admob_native_carousel", 1,
                    ConnectionUtils.isConnected(app), ConnectionUtils.isWifiConnected(app),
                    AdConfig2.builder().setPlacement("detail_lw").build());
        }
        // Only content ad results pass, and take(1) completes after the first one, so a result
        // that is not a content ad emits nothing.
        return nativeAd.asObservable().filter(AdResult::isContentAd).map(result -> (ContentAdResult) result).take(1);
    }
}
