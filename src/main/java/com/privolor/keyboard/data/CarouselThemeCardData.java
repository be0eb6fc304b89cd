/*
 * Describes one home-page row: an optional category header over a ViewPager of theme cards. A
 * helper shared by every row through a static field inflates the row layout and sets the pager's
 * height from the width each page will get. mapView then binds a row by giving its theme list to a
 * new ThemePagerAdapter and wiring the header and the more button to the category callback. init
 * and the setters fill the row before it is bound.
 */
package com.privolor.keyboard.data;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.adapter.GenericAdapter;
import com.privolor.keyboard.adapter.AdapterItem;
import com.privolor.keyboard.adapter.ThemePagerAdapter;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import java.util.List;

public class CarouselThemeCardData implements AdapterItem {
    protected List<ThemeCardData> mThemeList;

    /**
     * Created by the first getViewHelper call and then returned to every instance.
     */
    private static ViewHelper sViewHelper;
    private ThemeCardData.OnClickCategory onClickCategory;
    private ThemeCardData.OnClickCategory onClickNewCategory;
    protected String categoryName;

    public CarouselThemeCardData() {
    }

    public GenericAdapter.GenericViewHelper getViewHelper() {
        if (sViewHelper == null) {
            sViewHelper = new ViewHelper();
        }
        return sViewHelper;
    }


    /**
     * Returns this so a row can be created and configured in one expression.
     */
    public CarouselThemeCardData init(ThemeCardData.OnClickCategory onClickCategory) {
        this.onClickCategory = onClickCategory;
        return this;
    }

    public void setCategory(String category) {
        this.categoryName = category;
    }

    public void setOnClickNewCategory(ThemeCardData.OnClickCategory onClickNewCategory) {
        this.onClickNewCategory = onClickNewCategory;
    }

    public class ViewHelper implements GenericAdapter.GenericViewHelper {
        private static final String TAG = "ViewHelperCarousel";

        /**
         * Child views are found once at inflation and stored as the root view's tag, so mapView
         * reaches them without searching again.
         */
        public class ViewHolder {
            ViewPager viewPager;
            RelativeLayout header;
            TextView txtCategoryName;
            Button btnMore;
            View rootView;

            public ViewHolder(final ViewGroup parent) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResourceId(), parent, false);
                viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                header = (RelativeLayout) rootView.findViewById(R.id.categoryHeader);
                txtCategoryName = (TextView) rootView.findViewById(R.id.txtCategoryName);
                btnMore = (Button) rootView.findViewById(R.id.btnMore);
            }
        }

        public ViewType getViewHolderType() {
            return ViewType.ThemeCardCarousel;
        }

        public View initView(ViewGroup parent, AdapterItem item) {
            ViewHolder vh = new ViewHolder(parent);
            vh.rootView.setTag(vh);

            // The parent reports a width of zero before it has been laid out, so the display width
            // is used instead.
            int parentWidth = parent.getWidth();
            Log.d(TAG, "parentWidth " + parentWidth);
            if (parentWidth == 0) {
                parentWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            Log.d(TAG, "parentWidth now " + parentWidth);
            // The adapter built here with a null list only serves to read the page fraction. For
            // example, a 1080 px parent gives w = (int)(1080 × 0.8333333) = 899.
            int w = (int) (parentWidth * new ThemePagerAdapter(null).getPageWidth(0));
            // The height keeps a 175:240 ratio to the card width that remains after subtracting
            // plus_width. If that dimension were 59 px, w = 899 gives 840 × 175 / 240 = 612 px.
            int h = (int) ((w - parent.getContext().getResources().getDimensionPixelSize(R.dimen.plus_width)) * 175.0f / 240.0f);
            vh.viewPager.getLayoutParams().height = h;
            return vh.rootView;
        }

        public void mapView(View view, final AdapterItem item) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            final CarouselThemeCardData cdata = (CarouselThemeCardData) item;
            // Each bind builds a fresh adapter, so a recycled row starts with an empty card cache
            // and the new theme list. A null mThemeList yields an empty pager.
            ThemePagerAdapter themePagerAdapter = new ThemePagerAdapter(cdata.mThemeList);
            vh.viewPager.setAdapter(themePagerAdapter);
            vh.viewPager.setOffscreenPageLimit(1);
            // The header appears only for a named category, and the more button only when a
            // category callback is also set, with both reporting the same name.
            if (cdata.categoryName != null) {
                vh.header.setVisibility(View.VISIBLE);
                if (cdata.onClickCategory != null) {
                    vh.btnMore.setVisibility(View.VISIBLE);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback and the name are read from cdata at click time, not at
                            // bind time.
                            cdata.onClickCategory.onClickCategory(cdata.categoryName);
                        }
                    };
                    vh.header.setOnClickListener(onClickListener);
                    vh.btnMore.setOnClickListener(onClickListener);
                } else {
                    vh.btnMore.setVisibility(View.GONE);
                    vh.header.setOnClickListener(null);
                }
            } else {
                vh.header.setVisibility(View.GONE);
            }
        }

        public int getLayoutResourceId() {
            return R.layout.home_page_carousel_container;
        }
    }
}
