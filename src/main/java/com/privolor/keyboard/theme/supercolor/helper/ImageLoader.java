/*
 * Wraps a Picasso load as an RxJava SingleOnSubscribe. The builder collects the Picasso instance,
 * the source and a placeholder resource. build() returns subscribe logic that picks a network URL,
 * a drawable resource or the placeholder, then reports the bitmap or the failure to the emitter.
 * Separately, createPalette derives a colour palette from a bitmap through Single.fromCallable,
 * falling back to a single swatch of a default colour.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads a bitmap with Picasso for Rx, and takes colours from it.
 */
public class ImageLoader {

    public static class RequestFactory {

        public static RequestBuilder newBuilder() {
            return new RequestBuilder();
        }

        public static class RequestBuilder {
            private Picasso picasso;
            private String url;
            /**
             * This resource is the source only when no URL is set.
             */
            private int placeholderRes;

            public RequestBuilder setPicasso(Picasso picasso) {
                this.picasso = picasso;
                return this;
            }

            /**
             * An image URL, or a drawable's full resource name (package:drawable/name).
             */
            public RequestBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public RequestBuilder setPlaceholderRes(int placeholderRes) {
                this.placeholderRes = placeholderRes;
                return this;
            }

            private RequestCreator request() {
                // A missing URL loads the placeholder resource as the image itself.
                if (url == null) {
                    return picasso.load(placeholderRes);
                }
                if (URLUtil.isNetworkUrl(url)) {
                    return picasso.load(url);
                }
                // package:drawable/name
                String[] parts = url.split(":", 2);
                return picasso.load(Uri.parse("android.resource://" + parts[0] + "/" + parts[1]));
            }

            /**
             * Loads on the thread it is subscribed on, which must be the main thread.
             */
            public SingleOnSubscribe<Bitmap> build() {
                return emitter -> {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            emitter.onSuccess(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // Picasso may report no exception, so an IOException naming the URL is
                            // used instead. tryOnError avoids an undeliverable error when the
                            // subscriber has already disposed.
                            emitter.tryOnError(e != null ? e : new IOException("can't load " + url));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // Picasso keeps a target weakly; the cancellable keeps it until the load ends.
                    emitter.setCancellable(() -> picasso.cancelRequest(target));
                    // The cancellable is registered before the request starts, so disposing at any
                    // point cancels Picasso's request.
                    request().into(target);
                };
            }
        }
    }

    public static class BitmapFilters {

        /**
         * The bitmap's palette; one of the default colour when the bitmap gives no colours.
         */
        public static Single<Palette> createPalette(Bitmap bitmap, int defaultColor) {
            return Single.fromCallable(() -> {
                Palette palette = Palette.from(bitmap).generate();
                // A bitmap that yields no swatches gets a palette holding a single swatch of the
                // default colour with population 1.
                if (palette.getSwatches().isEmpty()) {
                    palette = Palette.from(Collections.singletonList(new Palette.Swatch(defaultColor, 1)));
                }
                return palette;
            });
        }
    }
}
