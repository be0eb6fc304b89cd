/*
 * Turns a loaded AdMob native ad into a ready Android view. Each entry point inflates a layout,
 * finds the SDK ad view inside it, registers its child views, copies the ad's text and images into
 * them, and finally calls setNativeAd. createAdView places the caller's layout inside a per-type
 * container. inflateAdView uses the caller's own layouts as the ad view. createUnifiedAdView
 * handles unified ads, and the AdResult overload picks between paths. Child views absent from a
 * layout are skipped or hidden instead of failing. An ad of an unrecognised type yields an empty
 * View.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.util.List;

public class NativeAdPresenter {
    /**
     * Used only to get a LayoutInflater and to create the fallback empty View; held strongly for
     * the presenter's lifetime.
     */
    private Context context;

    public NativeAdPresenter(Context context) {
        this.context = context;
    }

    // ad_type_appinstall
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // Used by inflateAdView with the caller's install layout. That layout must contain the
        // appinstall headline and call-to-action ids, because both are cast and filled below
        // without a null check.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setImageView(adView.findViewById(R.id.native_ad_media));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        // No setBodyView call is made here, so the body text is filled only if a body view was
        // already registered on adView.
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if(adView.getIconView()!=null) {
            View adView_iconview = adView.getIconView();

            // INVISIBLE, not GONE, keeps the icon's space in the layout, so the other views do not
            // shift when an ad has no icon.
            if (nativeAppInstallAd.getIcon() == null) {
                if (adView_iconview.getVisibility() == View.VISIBLE) {
                    adView_iconview.setVisibility(View.INVISIBLE);
                }
            } else {
                // A failure while getting the drawable or casting the view is logged and does not
                // propagate; the icon view keeps its previous image and visibility.
                try {
                    Drawable iconDrawable = nativeAppInstallAd.getIcon().getDrawable();
                    ((ImageView) adView_iconview).setImageDrawable(iconDrawable);
                    adView_iconview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

        } else {
            Log.d("AdmobNativePresenter","install ad  :geticonview is null");
        }

        List<NativeAd.Image> images =
                nativeAppInstallAd.getImages();
        // Only the first image is shown; an empty list leaves the image view untouched.
        if (adView.getImageView()!=null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Price, store and star rating follow one pattern: a missing value hides its view and a
        // present value shows it. These views are not registered in this method, so each block
        // runs only if they were registered already.
        if(adView.getPriceView()!=null) {
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }
        }

        if(adView.getStoreView()!=null) {
            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }
        }

        if(adView.getStarRatingView()!=null) {
            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Comes last, after the asset views are registered and filled, so the SDK links the ad to
        // the views as they are now set up.
        adView.setNativeAd(nativeAppInstallAd);
    }

    // ad_type_content
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {


        // Content ads carry a logo instead of an icon and have no price, store or rating. Unlike
        // the install path, every text view here is null-checked, so a layout may omit any of
        // them.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setImageView(adView.findViewById(R.id.native_ad_media));

        if(adView.getHeadlineView()!=null) {
            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        }
        if(adView.getBodyView()!=null) {
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        }
        if(adView.getCallToActionView()!=null) {
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        }
        if(adView.getAdvertiserView()!=null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        }


        List<NativeAd.Image> images =
                nativeContentAd.getImages();
        if (adView.getImageView()!=null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Fetched before the view check so the null test below decides between hiding the view and
        // setting its drawable.
        NativeAd.Image logoIcon = nativeContentAd.getLogo();
        if(adView.getLogoView()!=null) {
            if (logoIcon == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoIcon.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } else {
            // Only logged, since a layout without a logo view still yields a usable ad.
            Log.d("AdmobNativePresenter","content ad  :geticonview is null");
        }

        adView.setNativeAd(nativeContentAd);
    }



    // ad_type_appinstall
    private void populateAppInstallAdGeneric(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // Works the same way as populateAppInstallAd but looks up the shared ids headline,
        // call_to_action, app_icon and image, so one caller layout can serve install, content and
        // unified ads. It is reached from createAdView, where the caller's layout has been
        // inflated into the container.
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if(adView.getIconView()!=null) {
            View adView_iconview = adView.getIconView();

            if (nativeAppInstallAd.getIcon() == null) {
                if (adView_iconview.getVisibility() == View.VISIBLE) {
                    adView_iconview.setVisibility(View.INVISIBLE);
                }
            } else {
                try {
                    Drawable iconDrawable = nativeAppInstallAd.getIcon().getDrawable();
                    ((ImageView) adView_iconview).setImageDrawable(iconDrawable);
                    adView_iconview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

        } else {
            Log.d("AdmobNativePresenter","install ad  :geticonview is null");
        }

        List<NativeAd.Image> images =
                nativeAppInstallAd.getImages();
        if (adView.getImageView()!=null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        if(adView.getPriceView()!=null) {
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }
        }

        if(adView.getStoreView()!=null) {
            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }
        }

        if(adView.getStarRatingView()!=null) {
            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    // ad_type_content
    private void populateContentAdGeneric(NativeContentAd nativeContentAd, NativeContentAdView adView) {


        // Uses the same generic ids as the install path; app_icon is registered as the logo view
        // here, so a single icon slot in the layout holds the install icon or the content logo.
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setLogoView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));

        if(adView.getHeadlineView()!=null) {
            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        }
        if(adView.getBodyView()!=null) {
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        }
        if(adView.getCallToActionView()!=null) {
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        }
        if(adView.getAdvertiserView()!=null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        }


        List<NativeAd.Image> images =
                nativeContentAd.getImages();
        if (adView.getImageView()!=null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoIcon = nativeContentAd.getLogo();
        if(adView.getLogoView()!=null) {
            if (logoIcon == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoIcon.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } else {
            Log.d("AdmobNativePresenter","content ad  :geticonview is null");
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Same binding steps and generic ids as populateAppInstallAdGeneric, but for a
     * UnifiedNativeAd; headline and call_to_action must exist in the layout, as they are set
     * without null checks.
     */
    private void populateUnifiedAd(UnifiedNativeAd nativeUnified, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));

        ((TextView) adView.getHeadlineView()).setText(nativeUnified.getHeadline());
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeUnified.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(nativeUnified.getCallToAction());

        if(adView.getIconView()!=null) {
            View adView_iconview = adView.getIconView();

            if (nativeUnified.getIcon() == null) {
                if (adView_iconview.getVisibility() == View.VISIBLE) {
                    adView_iconview.setVisibility(View.INVISIBLE);
                }
            } else {
                try {
                    Drawable iconDrawable = nativeUnified.getIcon().getDrawable();
                    ((ImageView) adView_iconview).setImageDrawable(iconDrawable);
                    adView_iconview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

        } else {
            // A warning rather than a debug log, though the ad is still registered without an
            // icon.
            Log.w("AdmobNativePresenter","populateUnifiedAd > missing icon view");
        }

        List<NativeAd.Image> images =
                nativeUnified.getImages();
        if (adView.getImageView()!=null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        if(adView.getPriceView()!=null) {
            if (nativeUnified.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeUnified.getPrice());
            }
        }

        if(adView.getStoreView()!=null) {
            if (nativeUnified.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeUnified.getStore());
            }
        }

        if(adView.getStarRatingView()!=null) {
            if (nativeUnified.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeUnified.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        adView.setNativeAd(nativeUnified);
    }


    /**
     * Wrapping path: inflates a container layout chosen by ad type, finds the view with id
     * admob_native_container, and inflates the caller's adLayoutRes into it. The populate method
     * then finds the generic ids among those new children. The container must be the matching SDK
     * ad view class, or the cast below fails.
     */
    public View createAdView(NativeAd nativeAds, int adLayoutRes) {
        View adViewRoot;

        // Get the ad view
        LayoutInflater inflater = LayoutInflater.from(context);

        // Type dispatch is by instanceof, so an ad implementing neither interface falls through to
        // the empty-view branch.
        if (nativeAds instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAds;
            Log.d("AdmobNativePresenter", "setupAdView " + nativeAppInstallAd);

            ViewGroup container = (ViewGroup)
                    inflater
                            .inflate(R.layout.admob_native_container_appinstall, null)
                            .findViewById(R.id.admob_native_container);
            // attachToRoot true makes the caller's views children of the container, which the
            // findViewById calls in populateAppInstallAdGeneric rely on.
            inflater.inflate(adLayoutRes, container, true);
            NativeAppInstallAdView adView_install = (NativeAppInstallAdView) container;
            populateAppInstallAdGeneric(nativeAppInstallAd, adView_install);
            adViewRoot = container;
        } else if (nativeAds instanceof NativeContentAd) {
            NativeContentAd nativeContentAd = (NativeContentAd) nativeAds;
            Log.d("AdmobNativePresenter", "setupAdView " + nativeContentAd);

            ViewGroup container = (ViewGroup)
                    inflater
                            .inflate(R.layout.admob_native_container_content, null)
                            .findViewById(R.id.admob_native_container);
            // Same attachment step as the install branch, here under the content container.
            inflater.inflate(adLayoutRes, container, true);

            NativeContentAdView adView_content = (NativeContentAdView) container;
            populateContentAdGeneric(nativeContentAd, adView_content);
            adViewRoot = container;
        } else {
            // A plain empty View keeps the return value non-null, so callers can add it to a
            // layout without a type check.
            adViewRoot = new View(context);
            Log.w("AdmobNativePresenter", "setupAdView - Unknown ad type " + nativeAds);
        }

        return adViewRoot;
    }

    // The container becomes the root view inflated.
    public View inflateAdView(NativeAd nativeAds, int layoutContent, int layoutInstall) {
        View adViewRoot;

        // Get the ad view
        LayoutInflater inflater = LayoutInflater.from(context);

        if (nativeAds instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAds;
            Log.d("AdmobNativePresenter", "setupAdView " + nativeAppInstallAd);
            // With a null root, the layout_ attributes on the layout's root element are not
            // applied, so the caller must set layout parameters when adding the view.
            adViewRoot = inflater.inflate(layoutInstall, null);
            // This cast requires layoutInstall's root element to be a NativeAppInstallAdView;
            // layoutContent likewise must have a NativeContentAdView root.
            NativeAppInstallAdView adView_install = (NativeAppInstallAdView) adViewRoot;
            populateAppInstallAd(nativeAppInstallAd, adView_install);
        } else if (nativeAds instanceof NativeContentAd) {
            NativeContentAd nativeContentAd = (NativeContentAd) nativeAds;
            Log.d("AdmobNativePresenter", "setupAdView " + nativeContentAd);
            adViewRoot = inflater.inflate(layoutContent, null);
            NativeContentAdView adView_content = (NativeContentAdView) adViewRoot;
            populateContentAd(nativeContentAd, adView_content);
        } else {
            // Same fallback as createAdView: an empty View plus a warning, instead of an
            // exception.
            adViewRoot = new View(context);
            Log.w("AdmobNativePresenter", "setupAdView - Unknown ad type " + nativeAds);
        }

        return adViewRoot;
    }

    /**
     * The view of a loaded result of either kind, with adLayoutRes inside its ad view.
     */
    public View createAdView(AdResult result, int adLayoutRes) {
        // Uses the result's own flag to choose the path. An install result goes through the
        // wrapping createAdView, and any other result is cast to ContentAdResult with its ad sent
        // down the unified path. A result whose flag does not match its class fails at the cast.
        return result.isAppInstallAd()
                ? createAdView(((AppInstallAdResult) result).appInstallAd, adLayoutRes)
                : createUnifiedAdView(((ContentAdResult) result).contentAd, adLayoutRes);
    }

    /**
     * Performs no type check: the unified parent layout is always used, and adLayoutRes is
     * inflated into its admob_native_container, as in createAdView.
     */
    public View createUnifiedAdView(UnifiedNativeAd nativeAds, int adLayoutRes) {
        View adViewRoot;

        // Get the ad view
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewGroup container = (ViewGroup)
                inflater
                        .inflate(R.layout.admob_native_unified_parent,null)
                        .findViewById(R.id.admob_native_container);
        // Attaching to the container puts the caller's views where populateUnifiedAd's
        // findViewById calls can reach them.
        inflater.inflate(adLayoutRes, container, true);

        // The admob_native_container view in the unified parent layout must be a
        // UnifiedNativeAdView for this cast to succeed.
        UnifiedNativeAdView adView_unified = (UnifiedNativeAdView) container;
        populateUnifiedAd(nativeAds, adView_unified);
        adViewRoot = container;

        return adViewRoot;
    }
}
