/*
 * Shows a list of effect items as RecyclerView rows, each with a background for its empty, default
 * or selected state, an icon, a lock badge and a progress indicator. Rows read their item's fields
 * only when bound, so a field change shows only after a notify call such as setItemProgress,
 * refreshItem, resetSelection or setItems. Row clicks reach callers as adapter positions through
 * the observable from getClicks. Rows for downloaded items are collapsed rather than removed, so
 * they still count in getItemCount.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class VfxItemAdapter extends RecyclerView.Adapter<VfxItemAdapter.VfxViewHolder> {

    /**
     * The adapter keeps the caller's list reference, so later changes to that list or its items
     * affect what rows show.
     */
    private List<EffectItem> items;
    private LayoutInflater inflater;
    /**
     * A PublishSubject replays nothing, so a subscriber sees only clicks made after it subscribes.
     */
    private PublishSubject<Integer> clickSubject;

    public VfxItemAdapter(Context context, List<EffectItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.clickSubject = PublishSubject.create();
    }

    public Observable<Integer> getClicks() {
        return clickSubject;
    }

    public void setItemProgress(int adapterPosition, boolean flag) {
        // Positions outside the list, such as -1 or items.size(), are ignored without notifying.
        if (adapterPosition >= 0 && adapterPosition < items.size()) {
            items.get(adapterPosition).isProgressing = flag;
            notifyItemChanged(adapterPosition);
        }
    }

    @NonNull
    @Override
    public VfxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_vfx_item, parent, false);

        return new VfxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VfxViewHolder holder, int position) {

        EffectItem item = items.get(position);

        boolean isEmpty = item.isEmpty;
        holder.emptyBackground.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The default background shows only when the item is neither empty nor selected; for an
        // item that is empty and selected, the empty and selected backgrounds both show.
        holder.defaultBackground.setVisibility(isEmpty || item.selected ? View.GONE : View.VISIBLE);
        holder.selectedBackground.setVisibility(item.selected ? View.VISIBLE : View.GONE);

        boolean showIcon = !isEmpty;
        if(showIcon) {
            if (item.none) {
                // A load still pending for the holder's last item must not replace this icon.
                Picasso.get().cancelRequest(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_none_effects);
            } else {
                // Picasso ties the request to this ImageView, so a reused holder gets the icon for
                // its current item.
                Picasso.get().load(item.iconUrl).into(holder.iconView);
            }
        }
        holder.iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        holder.lockedIconView.setVisibility(item.locked ? View.VISIBLE : View.GONE);

        holder.progressView.setVisibility(item.isProgressing ? View.VISIBLE : View.GONE);

        // Every bind sets the row's visibility and size, since a recycled holder may have been
        // collapsed for an earlier item.
        if(item.isDownloaded) {
            holder.hideItem();
        } else {
            holder.showItem();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds every row, after the selection changed.
     */
    void resetSelection() {
        notifyDataSetChanged();
    }

    void refreshItem(int position) {
        notifyItemChanged(position);
    }

    void setItems(List<EffectItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    class VfxViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener clickListener = v -> {
            // getAdapterPosition can return -1 when the holder is no longer bound; that value is
            // emitted as is.
            clickSubject.onNext(getAdapterPosition());
        };
        private View emptyBackground;
        private View defaultBackground;
        private View selectedBackground;
        private ImageView iconView;
        private ImageView lockedIconView;
        private View progressView;
        private ViewGroup.LayoutParams layoutParams;

        public VfxViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            emptyBackground = itemView.findViewById(R.id.vfx_item_bg_empty);
            defaultBackground = itemView.findViewById(R.id.vfx_item_bg_default);
            selectedBackground = itemView.findViewById(R.id.vfx_item_bg_selected);
            iconView = itemView.findViewById(R.id.vfx_item_icon);
            lockedIconView = itemView.findViewById(R.id.vfx_item_locked_icon);
            // These are the size parameters set when the row was inflated against its parent;
            // showItem restores them after hideItem replaced them with 0 by 0.
            layoutParams = itemView.getLayoutParams();
            progressView = itemView.findViewById(R.id.progress);
        }

        // Collapses the whole row so it takes no space in the list
        private void hideItem() {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        private void showItem() {
            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
