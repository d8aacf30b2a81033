/*
 * Shows a list of photos as square thumbnails, each loaded from its ImageEntity's path at
 * imageSize by imageSize pixels through the shared ImageLoader instance, with R.mipmap.icon as the
 * fallback. onCreateViewHolder inflates item_quan_photo_follow, and bindItem loads the image and,
 * when a listener has been set, attaches a click handler that reports the row's position.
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

public class FollowPhotoAdapter extends RecyclerView.Adapter {
    OnFollowPhotoClickListener listener;
    private Context context;
    /**
     * The initial empty list is replaced in the constructor by the caller's list, which the
     * adapter then holds itself, so the caller's later changes show once the adapter is notified.
     */
    private ArrayList<ImageEntity> photos = new ArrayList<ImageEntity>();
    /**
     * Edge length in pixels used as both width and height for every thumbnail request.
     */
    private int imageSize;

    public FollowPhotoAdapter(Context context, ArrayList<ImageEntity> photos, int imageSize) {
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

        bindItem((FollowPhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public FollowPhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {

        return new FollowPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_quan_photo_follow, parent, false));
    }

    public void bindItem(FollowPhotoViewHolder holder, final int position) {

        ImageLoader.getInstance(context)
                .loadImage(holder.photoView, photos.get(position).getPath(), imageSize, imageSize, R.mipmap.icon);

        // A listener set after a row is bound only takes effect once that row is bound again, and
        // the position handed to it is the one captured when the row was bound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhotoClick(view, position);
                }
            });
        }
    }

    public void setOnPhotoClickListener(OnFollowPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnFollowPhotoClickListener {
        void onPhotoClick(View v, int position);
    }

    class FollowPhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView, closeView;

        public FollowPhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.item_space_detail_img);
            closeView = (ImageView) itemView.findViewById(R.id.item_space_detail_close);
        }
    }
}
