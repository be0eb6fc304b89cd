/*
 * Shows each reward item as a card in a zig-zag column, drawing it in one of three looks: claimed
 * (its preview image loaded with Picasso), unlocked but not yet claimed (a surprise image with a
 * claim button and a spinning light), or locked (a gray surprise image with a lock). Holders are
 * reused, so every bind resets the views that another state may have changed. Each holder keeps
 * its own rotation animator, which is cancelled on rebind and on recycle. A row tap goes to the
 * listener set through setOnItemClickListener, with the bound position and item.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    /**
     * Read when a row is tapped, not when it is bound, so it can be set after binding; while it is
     * null, taps do nothing.
     */
    private OnItemClickListener listener;
    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    private List<RewardItem> items;
    /**
     * A saturation of 0 turns every color to gray. The filter is built once and shared by all
     * locked rows.
     */
    private ColorMatrixColorFilter grayFilter;


    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, RewardItem item);
    }

    RewardsAdapter(List<RewardItem> rewardItems) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

        setItems(rewardItems);
    }

    @Override
    public void onBindViewHolder(final RewardViewHolder holder, final int position) {
        final RewardItem item = items.get(position);

        // Only row 0 shows the first-row background; other rows must hide it again, because the
        // holder may last have shown row 0.
        if (position == 0) {
            holder.firstBg.setVisibility(View.VISIBLE);
        } else {
            holder.firstBg.setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) holder.card.getLayoutParams();
        // Even rows sit at the right end and odd rows at the left, so the path zig-zags.
        if (position % 2 == 0) {
            p.horizontalBias = 1;
        } else {
            p.horizontalBias = 0;
        }
        // Setting the changed params back on the card is what makes the new horizontal bias take
        // effect in the layout.
        holder.card.setLayoutParams(p);
        // The light's animator from an earlier bind of this holder ends before the new item is
        // drawn.
        if (holder.rotation != null) {
            holder.rotation.cancel();
        }
        // Only the locked branch sets the gray filter again, so it is cleared here; otherwise a
        // holder reused from a locked row would stay gray.
        holder.preview.clearColorFilter();
        // Claimed is checked first, so an item that is both claimed and unlocked is drawn as
        // claimed.
        if (item.claimed) {
            Context context = holder.itemView.getContext();
            // The image URL is the base URL, then "images/", then the item's preview_por name.
            RequestCreator requestCreator = Picasso
                    .get()
                    .load(ImagePaths.getBaseUrl(context) + "images/" + item.attrib.preview_por);
            requestCreator.placeholder(R.drawable.image_loading_placeholder);
            requestCreator.centerCrop();
            // centerCrop with fit scales the image to the view's measured size and crops what
            // overflows; the placeholder shows until the image has loaded.
            requestCreator.fit();
            requestCreator.into(holder.preview);
            holder.lockIcon.setVisibility(View.GONE);
            holder.claimButton.setVisibility(View.GONE);
            holder.lightIcon.setVisibility(View.GONE);
            // The selected mark is shown only on claimed items; both other branches hide it.
            holder.selectedIcon.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        } else if (item.unlocked) {
            holder.preview.setImageResource(R.drawable.surprize);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.claimButton.setVisibility(View.VISIBLE);
            holder.lightIcon.setVisibility(View.VISIBLE);
            // An infinite animator, kept by the holder until its next bind or recycle. It loops
            // through 0 to 359 degrees with a full turn taking 10 seconds, after a 1-second delay.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(holder.lightIcon, View.ROTATION, 0, 359);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setStartDelay(1000);
            rotation.setDuration(10000);
            rotation.setRepeatMode(ValueAnimator.RESTART);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.start();
            // Stored so that the next bind or onViewRecycled can cancel it.
            holder.rotation = rotation;
        } else {
            holder.preview.setImageResource(R.drawable.surprize);
            holder.preview.setColorFilter(grayFilter);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.claimButton.setVisibility(View.GONE);
            holder.lightIcon.setVisibility(View.GONE);
        }

        // The lambda keeps the position and item from this bind and passes them to the listener
        // with the tapped view.
        holder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onItemClick(v, position, item);
            }
        });
    }


    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent so it gets that parent's layout params, but not attached,
        // because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.rewards_item, parent, false);
        return new RewardViewHolder(root, listener);
    }

    @Override
    public void onViewRecycled(RewardViewHolder holder) {
        // Stops the infinite rotation so that rows moved off screen do not keep animating.
        if (holder.rotation != null) {
            holder.rotation.cancel();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setItems(List<RewardItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    List<RewardItem> getItems() {
        return items;
    }

    /**
     * Looks up each child view once per inflated row. rotation stays null until the holder is
     * first bound to an unlocked, unclaimed item.
     */
    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView firstBg;
        ImageView preview;
        ImageView selectedIcon;
        View lockIcon;
        ImageView lightIcon;
        View claimButton;
        ObjectAnimator rotation;

        public RewardViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            card = itemView.findViewById(R.id.rewards_item_card);
            firstBg = itemView.findViewById(R.id.rewards_item_first_bg);
            preview = itemView.findViewById(R.id.rewards_item_preview);
            selectedIcon = itemView.findViewById(R.id.rewards_item_selected);
            lightIcon = itemView.findViewById(R.id.rewards_item_light);
            claimButton = itemView.findViewById(R.id.rewards_item_btn_claim);
            lockIcon = itemView.findViewById(R.id.rewards_item_lock);
        }
    }
}
