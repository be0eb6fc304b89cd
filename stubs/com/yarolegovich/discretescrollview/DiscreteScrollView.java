/*
 * Replacement for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which is not served:
 * a RecyclerView that lays its items out in a row, snaps one item to the centre, scales the items
 * by their distance to it, and reports the centred item when it changes.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation.recyclerViewOrientation);
    }

    public void setOffscreenItems(int items) {
        // Unlike the library, where this sets how many items the layout manager lays out beyond
        // the visible ones, the stub only sizes the cache of recycled views.
        setItemViewCacheSize(items);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<? extends ViewHolder> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(() -> notifyItemChanged(position));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View centred = snapHelper.findSnapView(getLayoutManager());
            if (centred != null) {
                notifyItemChanged(getChildAdapterPosition(centred));
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
        if (currentPosition == NO_POSITION && getAdapter() != null && getAdapter().getItemCount() > 0) {
            post(() -> notifyItemChanged(0));
        }
    }

    private void notifyItemChanged(int position) {
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener<ViewHolder> listener : listeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    /**
     * Each item gets its distance to the centre, in item widths: 0 when centred, -1 or 1 one item
     * away.
     */
    private void transformItems() {
        if (transformer == null) {
            return;
        }
        // Offsets are measured across the width even in vertical orientation, unlike the library,
        // which measures along the scroll axis.
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, child.getWidth());
            float offset = (child.getLeft() + width / 2f - centre) / width;
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }
}
