package com.privolor.keyboard.adapter;

/**
 * An item of a GenericAdapter list; its helper builds and fills its view.
 */
public interface AdapterItem {

    /**
     * getItemViewType takes the view type from this helper, so items of one type share recycled
     * views.
     */
    GenericAdapter.GenericViewHelper getViewHelper();
}
