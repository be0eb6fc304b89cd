/*
 * Supplies a list view's rows from a list of AdapterItem objects, where each item's
 * GenericViewHelper inflates a row (initView) and binds the item to it (mapView). The helper's
 * ViewType ordinal is the row's type, so the list only hands back a recycled view made for the
 * same type, and getView then just binds it again.
 */
package com.privolor.keyboard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of mixed items (theme cards, carousels of them), each drawn by its own view helper; a
 * recycled view is only filled again.
 */
public class GenericAdapter extends BaseAdapter {

    public interface GenericViewHelper {

        enum ViewType {
            ThemeCard,
            ThemeCardCarousel
        }

        ViewType getViewHolderType();

        View initView(ViewGroup parent, AdapterItem item);

        void mapView(View view, AdapterItem item);

        int getLayoutResourceId();
    }

    private final List<AdapterItem> items;

    public GenericAdapter(List<AdapterItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return GenericViewHelper.ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal always lies below getViewTypeCount, which the list view needs; for example,
        // ThemeCardCarousel gives 1 of 2 types.
        return getItem(position).getViewHelper().getViewHolderType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = getItem(position);
        GenericViewHelper helper = item.getViewHelper();
        // A recycled view is only ever of this item's type, because of getItemViewType, so mapView
        // can bind it without checking.
        View view = convertView != null ? convertView : helper.initView(parent, item);
        helper.mapView(view, item);
        return view;
    }
}
