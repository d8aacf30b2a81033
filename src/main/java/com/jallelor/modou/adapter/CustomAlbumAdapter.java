/*
 * RecyclerView adapter for an image picker grid. Each cell shows an ImageEntity thumbnail at a
 * fixed square size, plus a check mark when that entity is in the selectedImages list. The
 * selection list belongs to the caller and is only read here, so the caller updates it and
 * refreshes the adapter to move the marks. Taps are forwarded with the cell position to the
 * OnItemClickListener.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallelor.modou.R;
import com.jallelor.modou.view.ImageEntity;
import com.jallelor.modou.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomAlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    private final ArrayList<ImageEntity> images;
    /**
     * Checked with contains, so a cell's mark depends on how ImageEntity defines equality.
     */
    private final List<ImageEntity> selectedImages;
    /**
     * Passed to ImageLoader as both width and height, so thumbnails are requested as squares.
     */
    private int imageSize;
    /**
     * Package-private and read at bind time. Cells bound before it is set get no tap handler until
     * they are bound again.
     */
    OnItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CustomAlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CustomAlbumAdapter(ArrayList<ImageEntity> images, Context context, int size, List<ImageEntity> selectedImages) {
        this.context = context;
        this.images = images;
        this.imageSize = size;
        this.selectedImages = selectedImages;
    }

    public CustomAlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        // No click wiring here; bindItem attaches a listener on each bind.
        return new CustomAlbumViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_custom_album, parent, false));
    }

    public void bindItem(final CustomAlbumViewHolder holder, final int position) {
        if (position <= this.images.size()) {
            // 设置选中状态
            if (this.selectedImages.contains(images.get(position))) {
                holder.optionView.setVisibility(View.VISIBLE);
            } else {
                holder.optionView.setVisibility(View.GONE);
            }

            // A cell with an empty path skips loading and shows the default image instead.
            if (!TextUtils.isEmpty(this.images.get(position).getPath())) {
                // The icon is passed to ImageLoader as the fallback image.
                ImageLoader.getInstance(this.context).displayImage(holder.imageView, images.get(position), this.imageSize, this.imageSize, R.mipmap.icon);
            } else {
                holder.imageView.setImageResource(R.mipmap.icon);
            }

            if(this.clickListener != null) {
                // A new listener is made on each bind and captures this position, so it reports
                // the position from the last bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(view, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Holds the thumbnail view and the selection mark view for one cell.
     */
    class CustomAlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView optionView;

        public CustomAlbumViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.item_custom_album_img);
            this.optionView = (ImageView) view.findViewById(R.id.item_custom_album_opt);
        }
    }
}
