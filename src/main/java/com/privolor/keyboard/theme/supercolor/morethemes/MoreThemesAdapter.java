/*
 * RecyclerView adapter for the recommended-themes list. Each row is either a theme card or the
 * single native ad row. Theme rows load their cover image with Picasso from ImagePaths' base URL
 * and, on tap, open the theme's store page and log a You_Might_Like event. Ad rows host the one
 * view set through setAdView. FragmentMoreThemes shares the themes list with this adapter: it
 * inserts the ad row at position 1 and then calls setAdView, which refreshes that position.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.Constants;

import java.util.List;

public class MoreThemesAdapter extends RecyclerView.Adapter<MoreThemesAdapter.ThemeViewHolder> {
    /**
     * Package-private and changed directly by FragmentMoreThemes, which must follow each insert
     * with the matching notify call. A null list counts as zero rows.
     */
    List<ThemeAttrib> themes;
    private Activity activity;
    private AppEventsLogger eventsLogger;

    /**
     * The single ad view, placed in whichever row is flagged isAd. It stays null until setAdView;
     * until then, the ad row only hides the card image.
     */
    private View adView;

    MoreThemesAdapter(List<ThemeAttrib> recommendedThemes, Activity activity) {
        this.themes = recommendedThemes;
        this.activity = activity;
        eventsLogger = AppEventsLogger.newLogger(activity);
    }

    private void bindPreviewClick(ImageView mCard, final ThemeAttrib themeAttrib) {
        mCard.setOnClickListener(v -> {
            // Store link for com.privolor.keyboard.theme.<shortname>, with a URL-encoded referrer
            // naming this theme as source and more_themes as medium.
            String url = Constants.PLAY_STORE_DETAILS_URL + "com.privolor.keyboard.theme." + themeAttrib.shortname +
                    "&referrer=utm_source%3D" + ThemeUtils.getKeyboardPackageName() + "%26utm_medium%3Dmore_themes";
            Main.openUrl(activity, url);

            Bundle params = new Bundle();
            // The event records the full package of the tapped theme: the fixed package prefix
            // followed by its shortname.
            params.putString("Preview_Click", "com.privolor.keyboard.theme." + themeAttrib.shortname);
            eventsLogger.logEvent("You_Might_Like", params);
        });
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder viewHolder, int pos) {
        ThemeAttrib themeAttrib = themes.get(pos);

        if (themeAttrib.isAd) {
            //bind ad
            if (adView != null) {
                // A view can have only one parent, and addView throws if the child is already
                // attached. The ad view is therefore removed from any row that held it before it
                // is added here.
                ViewParent parent = adView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(adView);
                }
                viewHolder.adContainer.setVisibility(View.VISIBLE);
                viewHolder.adContainer.removeAllViews();
                viewHolder.adContainer.addView(adView);
            }
            viewHolder.cardImage.setVisibility(View.GONE);

        } else {
            // Set the theme preview image
            String folder = ImagePaths.getBaseUrl(activity);
            // The base URL is joined directly to "images/" and the cover name. For example, base B
            // and cover c.png give B + "images/c.png", so the base has to end with a slash.
            String url = folder + "images/" + themeAttrib.cover;
            // Visibility is set again in both branches because view holders are reused between
            // theme rows and ad rows.
            viewHolder.cardImage.setVisibility(View.VISIBLE);
            viewHolder.adIcon.setVisibility(View.VISIBLE);
            viewHolder.adContainer.setVisibility(View.GONE);

            RequestCreator request = Picasso.get().load(url);
            request.placeholder(R.drawable.image_loading_placeholder);
            request.into(viewHolder.cardImage);

            bindPreviewClick(viewHolder.cardImage, themeAttrib);
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_resource, parent, false);
        return new ThemeViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty list view instead of an exception.
        return this.themes == null ? 0 : themes.size();
    }


    static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView cardImage;
        View adIcon;
        ViewGroup adContainer;

        /**
         * Looks up the card image, the ad icon and the ad container once per inflated row.
         */
        ThemeViewHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.imageViewCard);
            adIcon = itemView.findViewById(R.id.ad_icon_for_themes);
            adContainer = itemView.findViewById(R.id.native_ad_container);
        }
    }

    /**
     * Relies on the ad row sitting at position 1, where FragmentMoreThemes inserts it.
     * notifyItemChanged(1) rebinds that row so the new view is attached.
     */
    public void setAdView(View view) {
        this.adView = view;

        notifyItemChanged(1);
    }
}
