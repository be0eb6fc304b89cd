/*
 * Holds one theme card's data and binds it to a card view. Name, rating and preview image come
 * from a ThemeAttrib, and a URL given to setImageUrl takes precedence over the preview. The code
 * that builds the cards sets the position, count and expected image size. A single static
 * ViewHelper inflates the card layout in initView. In mapView it loads the preview through
 * Picasso, shows a pressed overlay while the card is touched, and sends card and button clicks to
 * OnClickTheme with the theme name and position.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.privolor.keyboard.adapter.GenericAdapter;
import com.privolor.keyboard.adapter.AdapterItem;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.ui.view.ResizableImageView;

public class ThemeCardData implements AdapterItem {
    ThemeAttrib themeAttrib;
    private int position;
    private static final boolean DEBUG_POPULARITY = false;
    private static final String TAG = "ThemeCardData";
    /**
     * One helper serves all cards, and as a static nested class it holds no reference to any card.
     */
    private static ViewHelper sViewHelper;
    OnClickTheme onClickTheme;
    private final int screenWidth;
    private String imgUrl;
    private int count;
    int imageExpectedWidth;
    int imageExpectedHeight;

    public ThemeCardData(Context context, ThemeAttrib themeAttrib, OnClickTheme onClickTheme) {
        this.themeAttrib = themeAttrib;
        this.onClickTheme = onClickTheme;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Prefers the explicit URL, then the theme's preview path, and returns null when neither
     * exists, which mapView treats as no image.
     */
    private String getImageUrl() {
        if (imgUrl != null) return imgUrl;
        return themeAttrib == null ? null : themeAttrib.preview;
    }

    public int getCount() {
        return count;
    }

    /**
     * Falls back to 4.5 when no ThemeAttrib was given.
     */
    public float getRating() {
        return themeAttrib == null ? 4.5F : themeAttrib.rating;
    }

    public String getThemeName() {
        return themeAttrib == null ? null : themeAttrib.shortname;
    }

    public int getThemePosition() {
        return position;
    }

    public GenericAdapter.GenericViewHelper getViewHelper() {
        if (sViewHelper == null) {
            sViewHelper = new ViewHelper();
        }
        return sViewHelper;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * These sizes are passed to ResizableImageView.setExpectedSize in mapView, and both stay 0
     * until this is called.
     */
    public void setImageExpectedSize(int width, int height) {
        imageExpectedWidth = width;
        imageExpectedHeight = height;
    }

    public void setImageUrl(String url) {
        imgUrl = url;
    }

    /**
     * Returns this for chaining, and the position set here is what the click callbacks report.
     */
    public ThemeCardData setPosition(int position) {
        this.position = position;
        return this;
    }

    public static class ViewHelper implements GenericAdapter.GenericViewHelper {
        /**
         * Child views are found once per inflation and kept as the root view's tag. findViewById
         * yields null for views the layout lacks, which is why mapView checks txtPlus and
         * btnGetIt.
         */
        public class ViewHolder {
            public ImageView imgThumbnail;
            public ImageView imgThumbnailResizable;
            public ProgressBar progressBar;
            public View cardView;
            public TextView txtRating;
            public TextView txtPopularity;
            public View viewOverlay;

            public View rootView;
            public View btnGetIt;
            public View txtPlus;

            public ViewHolder(final ViewGroup parent) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResourceId(), parent, false);
                imgThumbnail = (ImageView) rootView.findViewById(R.id.imgThumbnail);
                progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
                cardView = rootView.findViewById(R.id.cardView);
                txtRating = (TextView) rootView.findViewById(R.id.txtRatingNumber);
                txtPopularity = (TextView) rootView.findViewById(R.id.txtPopularity);
                viewOverlay = rootView.findViewById(R.id.pressedOverlay);
                imgThumbnailResizable = (ResizableImageView) rootView.findViewById(R.id.imgThumbnailResizable);
                btnGetIt = rootView.findViewById(R.id.btnGetIt);
                txtPlus = rootView.findViewById(R.id.txtPlus);
            }
        }

        public ViewType getViewHolderType() {
            return ViewType.ThemeCard;
        }

        public View initView(ViewGroup parent, AdapterItem item) {
            ViewHolder vh = new ViewHolder(parent);
            vh.rootView.setTag(vh);
            return vh.rootView;
        }

        public void mapView(View view, final AdapterItem item) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            final Context context = view.getContext();
            final ThemeCardData cardData = (ThemeCardData) item;
            // Prefixes the relative path with the base URL and "images/", so a path "a.png"
            // becomes the base followed by "images/a.png".
            String imgUrl = (cardData.getImageUrl() == null) ? null : (ImagePaths.getBaseUrl(context) + "images/" + cardData.getImageUrl());
            vh.txtRating.setText(String.valueOf(cardData.getRating()));

            // The field is typed ImageView, so the cast is guarded before the expected size is
            // passed.
            if (vh.imgThumbnailResizable instanceof ResizableImageView) {
                ((ResizableImageView) vh.imgThumbnailResizable).setExpectedSize(cardData.imageExpectedWidth, cardData.imageExpectedHeight);
            }

            // With an image, the card, spinner and image are shown, and the spinner hides once
            // Picasso reports either success or failure.
            if (imgUrl != null) {
                vh.cardView.setVisibility(View.VISIBLE);
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.imgThumbnailResizable.setVisibility(View.VISIBLE);


                RequestCreator requestCreator = Picasso.get().load(imgUrl);
                // Tagging by context lets Picasso pause, resume or cancel this screen's requests
                // together.
                requestCreator.tag(context);
                requestCreator.into(vh.imgThumbnailResizable, new Callback() {
                    @Override
                    public void onSuccess() {
                        vh.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        vh.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the card's space in the layout.
                vh.cardView.setVisibility(View.INVISIBLE);
            }

            // A click listener is set only when a theme name exists; a recycled view loses the
            // one it had before.
            if (cardData.onClickTheme != null && cardData.getThemeName() != null) {
                vh.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardData.onClickTheme != null) {
                            cardData.onClickTheme.onClickTheme(cardData.getThemeName(), cardData.getThemePosition());
                        }
                    }
                });
            } else {
                vh.cardView.setOnClickListener(null);
            }

            // This listener is replaced on every bind. DOWN and MOVE paint the pressed overlay,
            // and any other action, such as UP or CANCEL, clears it.
            vh.cardView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent ev) {
                    Log.d(TAG, "onTouch " + ev);
                    if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                        vh.viewOverlay.setBackgroundColor(view.getContext().getResources().getColor(R.color.overlay_pressed));
                    } else {
                        vh.viewOverlay.setBackgroundColor(view.getContext().getResources().getColor(R.color.overlay_not_pressed));
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // receives the tap.
                    return false;
                }
            });

            // Unlike the card, this button calls back even when the theme name is null.
            if (vh.btnGetIt != null) {
                vh.btnGetIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardData.onClickTheme != null) {
                            cardData.onClickTheme.onClickTheme(cardData.getThemeName(), cardData.getThemePosition());
                        }
                    }
                });
            }

            // When count is never set it stays 0, so only the card at position 0 hides the mark.
            if (vh.txtPlus != null) {
                // Hides the plus mark on the card whose position equals count, and shows it on the
                // others.
                if (cardData.getThemePosition() == cardData.getCount()) {
                    vh.txtPlus.setVisibility(View.INVISIBLE);
                } else {
                    vh.txtPlus.setVisibility(View.VISIBLE);
                }
            }
        }

        public int getLayoutResourceId() {
            return R.layout.home_page_theme_card;
        }
    }

    /**
     * Receives the row's category name.
     */
    public interface OnClickCategory {
        void onClickCategory(String category);
    }

    /**
     * Receives the theme's short name and the position set by setPosition.
     */
    public interface OnClickTheme {
        void onClickTheme(String theme, int pos);
    }
}
