/*
 * Supplies the rows of an album picker list: each row shows a folder's name, a thumbnail taken
 * from the first image in that folder, and a mark on the row whose index equals the selected
 * position given at construction. Rows are indexed through folderNames, and each name is looked up
 * in imagesByFolder to find its images, while the row count comes from the map's size, so the two
 * must agree. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItem,
 * and a listener registered through setOnAlbumClickListener receives the tapped row's index.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.ImageEntity;
import com.jallelor.modou.view.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    OnAlbumClickListener listener;
    private Context context;
    private HashMap<String, List<ImageEntity>> imagesByFolder;
    private List<String> folderNames;
    /**
     * Index of the row that shows the selection mark; it is fixed at construction, since nothing
     * here changes it.
     */
    private int selectedPosition;

    public AlbumAdapter(Context context, HashMap<String, List<ImageEntity>> imagesByFolder, List<String> folderNames, int selectedPosition) {
        this.context = context;
        this.imagesByFolder = imagesByFolder;
        this.folderNames = folderNames;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return imagesByFolder.size();
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AlbumViewHolder createItemHolder(ViewGroup parent, int viewType) {

        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_popupwindow, parent, false));
    }

    /**
     * Reads folderNames by index, so folderNames needs at least as many entries as imagesByFolder
     * has keys, and every name it holds must be a key of the map.
     */
    public void bindItem(AlbumViewHolder holder, final int position) {

        // Row 0 shows its name in full; every other name goes through HttpUtil.shortenName with 2
        // before display.
        if (position == 0)
            holder.folderNameText.setText(folderNames.get(position));
        else
            holder.folderNameText.setText(HttpUtil.shortenName(folderNames.get(position), 2));

        if (selectedPosition == position)
            holder.selectedMark.setVisibility(View.VISIBLE);
        else
            holder.selectedMark.setVisibility(View.GONE);

        // The thumbnail is the folder's first image, so each folder's list must be non-empty; it
        // is requested at 120 by 120 with R.mipmap.icon as the fallback.
        ImageLoader.getInstance(context)
                .loadImage(holder.thumbnail, imagesByFolder.get(folderNames.get(position)).get(0), 120, 120, R.mipmap.icon);

        // The listener is read at bind time, so a row bound before setOnAlbumClickListener is
        // called gets no click handler until it is bound again, and the position reported on click
        // is the one captured at that bind.
        if (listener != null) {
            holder.popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAlbumClick(view, position);
                }
            });
        }
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(View v, int position);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail, selectedMark;
        private TextView folderNameText;
        private LinearLayout popLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.item_album_pic);
            selectedMark = (ImageView) itemView.findViewById(R.id.item_album_cur);
            folderNameText = (TextView) itemView.findViewById(R.id.item_album_file);
            popLayout = (LinearLayout) itemView.findViewById(R.id.item_album_pop_layout);
        }
    }
}
