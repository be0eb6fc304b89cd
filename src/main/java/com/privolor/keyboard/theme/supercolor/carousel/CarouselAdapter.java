/*
 * RecyclerView adapter that inflates a caller-chosen item layout and binds each CarouselItem: its
 * short name as text, its image loaded by Picasso with a placeholder, and its video URL set up
 * through Kohii into the item's container.
 */
package com.privolor.keyboard.theme.supercolor.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

/**
 * The carousel's wallpapers: each shows its preview image and plays its preview video.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ItemHolder> {

    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    private final Kohii kohii;
    /**
     * Starts empty so the list can render before setItems; setItems stores the caller's list
     * itself, not a copy.
     */
    private List<CarouselItem> items = new ArrayList<>();

    public CarouselAdapter(Context context, int itemLayoutRes, Kohii kohii) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.kohii = kohii;
    }

    public void setItems(List<CarouselItem> items) {
        this.items = items;
        // Rebinds every item, since the adapter does not diff the old and new lists.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        return new ItemHolder(inflater.inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        CarouselItem item = items.get(position);
        holder.name.setText(item.shortName);
        // The placeholder shows until the image arrives, and also covers a recycled holder's old
        // image.
        Picasso.get().load(item.imageUrl).placeholder(R.drawable.wallpaper_thumb).into(holder.image);
        kohii.setUp(item.videoUrl).bind(holder.video);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three child views so binding needs no lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ViewGroup video;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.carousel_item_image);
            video = itemView.findViewById(R.id.carousel_item_video);
            name = itemView.findViewById(R.id.carousel_item_name);
        }
    }
}
