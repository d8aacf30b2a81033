/*
 * Shows a list of photos as square thumbnails, each loaded from its ImageEntity's path at
 * imageSize by imageSize pixels through the shared ImageLoader, with R.mipmap.icon as the
 * fallback. onCreateViewHolder inflates item_release_photo, and bindItem loads the image and, when
 * a listener is set, attaches a click handler reporting the row's position.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallelor.modou.R;
import com.jallelor.modou.view.ImageEntity;
import com.jallelor.modou.view.ImageLoader;

import java.util.ArrayList;

public class ReleasePhotoAdapter extends RecyclerView.Adapter {
    OnPhotoClickListener listener;
    private Context context;
    /**
     * The constructor swaps this empty list for the caller's own list, so changes the caller makes
     * to it appear once the adapter is notified.
     */
    private ArrayList<ImageEntity> photos = new ArrayList<ImageEntity>();
    /**
     * Pixel size used for both width and height of each thumbnail request.
     */
    private int imageSize;

    public ReleasePhotoAdapter(Context context, ArrayList<ImageEntity> photos, int imageSize) {
        this.context = context;
        this.photos = photos;
        this.imageSize = imageSize;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((ReleasePhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ReleasePhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {

        return new ReleasePhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_release_photo, parent, false));
    }

    public void bindItem(ReleasePhotoViewHolder holder, final int position) {

        ImageLoader.getInstance(context)
                .loadImage(holder.photoView, photos.get(position).getPath(), imageSize, imageSize, R.mipmap.icon);

        // The listener is checked when the row is bound, so one set later reaches a row only after
        // it is bound again, and the reported position is the one captured at that bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhotoClick(view, position);
                }
            });
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(View v, int position);
    }

    class ReleasePhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView, closeView;

        public ReleasePhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.item_space_detail_img);
            closeView = (ImageView) itemView.findViewById(R.id.item_space_detail_close);
        }
    }
}
