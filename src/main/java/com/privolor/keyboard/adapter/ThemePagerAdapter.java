/*
 * Supplies the pages of a horizontal theme carousel, one card per ThemeCardData in the list. Card
 * views come from a ViewCache that the first instantiateItem builds and pre-fills, and the item's
 * shared view helper binds each one. destroyItem returns them to that cache once the pager drops
 * them, so scrolling reuses inflated cards. Each page takes about five sixths of the pager's
 * width.
 */
package com.privolor.keyboard.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.privolor.keyboard.data.ThemeCardData;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import java.util.List;

public class ThemePagerAdapter extends PagerAdapter {
    /**
     * May be null, in which case getCount reports zero pages and no item is requested.
     */
    List<ThemeCardData> themeList;
    /**
     * This adapter's pool of card views; it is created on the first instantiateItem and filled
     * once, and it ends with the adapter and its screen.
     */
    ViewCache<View> viewCache;

    public ThemePagerAdapter(List<ThemeCardData> themeDataList) {
        themeList = themeDataList;
    }

    /**
     * Only views given the card id by instantiateItem go back to the cache, and the view is
     * detached from the container either way.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view.getId() == R.id.cardPageId) {
            viewCache.put(view);
        }
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return themeList == null ? 0 : themeList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ThemeCardData themeCardData = getItem(position);
        Log.d("ThemeCardPagerAdapter", "instantiateItem " + themeCardData.getThemeName() + " " + position + " ");
        ThemeCardData.ViewHelper themeViewHelper = (ThemeCardData.ViewHelper) themeCardData.getViewHelper();

        // Must run before viewCache.get, since the cache is null until the first call here.
        initViewCache(themeCardData, container);
        View view = viewCache.get(container);

        themeViewHelper.mapView(view, themeCardData);
        view.setId(R.id.cardPageId);
        container.addView(view, 0);
        return view;
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Every page is 0.8333333 of the pager width, so a 1080 px pager gives pages of about 900 px
     * and leaves roughly 180 px for the neighbouring card.
     */
    @Override
    public float getPageWidth(int position) {
        return 0.8333333f;
    }

    public ThemeCardData getItem(int position) {
        return themeList.get(position);
    }

    /**
     * The anonymous cache captures the helper and item of the first call, but the card helper's
     * initView only inflates a layout, so the item itself is not used. Later calls find the cache
     * already set and only log the elapsed time.
     */
    public void initViewCache(ThemeCardData themeCardData, ViewGroup container) {
        long t1 = System.currentTimeMillis();
        final ThemeCardData.ViewHelper viewHelper = (ThemeCardData.ViewHelper) themeCardData.getViewHelper();

        if (viewCache == null) {
            viewCache = new ViewCache<View>(View.class) {
                @Override
                public Object createView(ViewGroup parent) {
                    return onCacheEmpty(parent);
                }

                @Override
                public View onCacheEmpty(ViewGroup container) {
                    Log.d("ThemeCardPagerAdapter", "runWhenCacheEmpty()  count " + size());
                    return viewHelper.initView(container, themeCardData);
                }

                @Override
                public void put(View v) {
                    super.put(v);
                    Log.d("ThemeCardPagerAdapter", "put view " + v + " count " + size());
                }
            };
            // pre-fill the cache with card views
            for (int i = 0; i < 10; i++) {
                // Inflates ten cards up front through the same path the cache uses when empty, and
                // the log below reports how long this took.
                viewCache.put(viewCache.onCacheEmpty(container));
            }

        }
        long t = System.currentTimeMillis() - t1;
        Log.d("ThemeCardPagerAdapter", "initViewCache took " + t);
    }

}
