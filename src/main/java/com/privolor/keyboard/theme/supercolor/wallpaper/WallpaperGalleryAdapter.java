/*
 * Shows AppAttrib entries as preview images in a RecyclerView and reports taps on them.
 * onBindViewHolder builds each image address from ImagePaths.getBaseUrl, the fixed segment
 * "images/" and the entry's preview_por, and Picasso loads it into the holder's preview view. Each
 * holder gets the click listener only when onCreateViewHolder runs, so the listener must be set
 * before the RecyclerView creates holders; holders made earlier keep whatever listener they were
 * given, possibly null.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

/**
 * Adapter showing wallpaper previews in a gallery
 */
public class WallpaperGalleryAdapter extends RecyclerView.Adapter<WallpaperGalleryAdapter.WallpaperViewHolder> {
    /**
     * Kept as passed in, not copied; getItemCount and onBindViewHolder read this list directly, so
     * later changes to it appear only after the usual adapter notify call.
     */
    private List<AppAttrib> items;

    // allows clicks events to be caught
    private OnItemClickListener clickListener;

    public WallpaperGalleryAdapter(List<AppAttrib> items) {
        this.items = items;
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_gallery_item, parent, false);
        return new WallpaperViewHolder(view, clickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.clickListener = listener;
    }

    // Callback for item clicks
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WallpaperGalleryAdapter.WallpaperViewHolder holder, int position) {
        AppAttrib item = items.get(position);
        Context context = holder.itemView.getContext();
        // For base URL B and preview_por "a.jpg", the request goes to B + "images/a.jpg".
        Picasso.get()
                .load(ImagePaths.getBaseUrl(context) + "images/" + item.preview_por)
                .into(holder.previewImage);
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView previewImage;

        private OnItemClickListener clickListener;

        public WallpaperViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.preview);

            clickListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position can be RecyclerView.NO_POSITION when the holder is no longer bound,
                // so a listener should check it before indexing into its data.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
