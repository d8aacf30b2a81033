/*
 * RecyclerView adapter for a strip of ImageEntity thumbnails. Each cell loads a 200 by 200
 * thumbnail, shows a text label when the image has an edit path, and shows a border when the
 * entity reports itself selected. Selection state lives in the entities themselves, so the caller
 * updates isSelected and rebinds to move the border. Taps go to the OnItemClickListener with the
 * row view and position.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.view.ImageEntity;
import com.jallelor.modou.view.ImageLoader;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private static final String TAG = ThumbnailAdapter.class.getName();
    private List<ImageEntity> images;
    private Context context;
    private OnItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ThumbnailAdapter(Context context, List<ImageEntity> images) {
        // Only the application context is kept, so the adapter holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.images = images;
    }

    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with parent.getContext() keeps the host screen's theme, which the application
        // context in the field would not carry.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_image_thumbnail_item, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void bindItem(final ThumbnailViewHolder holder, final int position) {
        // Positions at or past the end are ignored, leaving the cell as it was.
        if (position < images.size()) {
            // Thumbnails are requested at a fixed 200 by 200 size, with the icon as the fallback.
            ImageLoader.getInstance(this.context).displayImage(holder.getImageView(), this.images.get(position), 200, 200, R.mipmap.icon);
            // INVISIBLE keeps the label's space, so the cell layout does not shift between edited
            // and unedited images. The border below uses GONE instead.
            if (!TextUtils.isEmpty(this.images.get(position).getEditPath())) {
                holder.getTextView().setVisibility(View.VISIBLE);
            } else {
                holder.getTextView().setVisibility(View.INVISIBLE);
            }

            // 设置选中状态
            if (this.images.get(position).isSelected()) {
                holder.getBorderView().setVisibility(View.VISIBLE);
            } else {
                holder.getBorderView().setVisibility(View.GONE);
            }

            // The listener goes on the root layout but reports itemView. Cells bound before
            // setClickListener get no handler until they are bound again.
            if (this.clickListener != null) {
                holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public void setClickListener(ThumbnailAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Looks up the four child views once per inflated cell and exposes them through getters for
     * bindItem.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout rootLayout;
        private final ImageView imageView;
        private final ImageView borderView;
        private final TextView textView;

        public ThumbnailViewHolder(View view) {
            super(view);
            this.rootLayout = (FrameLayout) view.findViewById(R.id.edit_image_thumbnail_item_root);
            this.imageView = (ImageView) view.findViewById(R.id.edit_image_thumbnail_item_img);
            this.borderView = (ImageView) view.findViewById(R.id.edit_image_thumbnail_item_border);
            this.textView = (TextView) view.findViewById(R.id.edit_image_thumbnail_item_text);
        }

        public FrameLayout getRootLayout() {
            return this.rootLayout;
        }

        public ImageView getImageView() {
            return this.imageView;
        }

        public ImageView getBorderView() {
            return this.borderView;
        }

        public TextView getTextView() {
            return this.textView;
        }
    }
}
