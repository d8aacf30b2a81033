/*
 * Shows an ordered list of entries, each with an icon, a name and up and down buttons for moving
 * it. The row view and both buttons are tagged with the row's position as a string; row clicks go
 * through the adapter's onClick to the item listener, and button taps go to the move-up or
 * move-down listener with that tag. The adapter does not reorder anything itself; it reports the
 * request, and it hides the up button on the first row and the down button on the last.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.AllQuanResult;
import com.jallelor.modou.util.HttpUtil;

import java.util.ArrayList;

public class QuanSortAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<AllQuanResult.DataBean> items;
    private OnItemClickListener itemClickListener = null;
    private OnMoveDownListener moveDownListener = null;
    private OnMoveUpListener moveUpListener = null;

    /**
     * Initialize the dataset of the Adapter
     */
    public QuanSortAdapter(ArrayList<AllQuanResult.DataBean> items, Context context) {
        // The adapter holds the caller's list, so after the caller reorders it in answer to a move
        // request it must notify the adapter for rows and button visibility to be bound again.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Override of Adapter.onCreateViewHolder
     */
    @Override
    public QuanSortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((QuanSortViewHolder) holder, position);
    }

    public QuanSortViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_quan_sort_list, parent, false);
        // One shared handler serves every row, so the clicked row is found from the tag written in
        // bindItem.
        itemView.setOnClickListener(this);
        return new QuanSortViewHolder(itemView);
    }

    public void bindItem(QuanSortViewHolder holder, int position) {

        // Tags are set before the name check below, so even a row whose content is skipped reports
        // its current position.
        holder.itemView.setTag("" + position);
        holder.moveDownButton.setTag("" + position);
        holder.moveUpButton.setTag("" + position);

        // Content, button visibility and button listeners are only refreshed for an entry with a
        // non-empty name.
        if (!items.get(position).getTpname().equals("")) {

            // The icon path from getTicon is appended after the host and a slash, then passed
            // through HttpUtil.buildImageUrl; a failed load shows R.mipmap.icon.
            String newUrl = HttpUtil.buildImageUrl("http://203.0.113.10/" + items.get(position).getTicon());
            com.bumptech.glide.Glide.with(context)
                    .load(newUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//下载图片，保存所有版本图像数据
                    .error(R.mipmap.icon)
                    .into(holder.quanImage);
            holder.quanNameText.setText(items.get(position).getTpname());

            // With three items, row 0 hides up, row 2 hides down and row 1 shows both; a single
            // item hides both buttons, since position 0 is also the last.
            if (position == 0)
                holder.moveUpButton.setVisibility(View.GONE);
            else
                holder.moveUpButton.setVisibility(View.VISIBLE);

            if (position == items.size() - 1)
                holder.moveDownButton.setVisibility(View.GONE);
            else
                holder.moveDownButton.setVisibility(View.VISIBLE);

            // Both button listeners read the tag at click time instead of capturing position, so
            // they report the row's latest bound position; they are called without a null check,
            // so both move listeners must be set before any button is tapped.
            holder.moveDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveDownListener.onMoveDown(view, "" + view.getTag());
                }
            });

            holder.moveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveUpListener.onMoveUp(view, "" + view.getTag());
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Row clicks do nothing while no item listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnMoveDownListener(OnMoveDownListener listener) {
        this.moveDownListener = listener;
    }

    public void setOnMoveUpListener(OnMoveUpListener listener) {
        this.moveUpListener = listener;
    }

    public class QuanSortViewHolder extends RecyclerView.ViewHolder {

        ImageView quanImage;
        ImageView moveDownButton;
        ImageView moveUpButton;
        TextView quanNameText;

        public QuanSortViewHolder(View itemView) {
            super(itemView);

            quanImage = (ImageView) itemView.findViewById(R.id.quan_img);
            moveDownButton = (ImageView) itemView.findViewById(R.id.move_down);
            moveUpButton = (ImageView) itemView.findViewById(R.id.move_up);
            quanNameText = (TextView) itemView.findViewById(R.id.quan_name);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String data);
    }

    public interface OnMoveDownListener {
        void onMoveDown(View v, String data);
    }

    public interface OnMoveUpListener {
        void onMoveUp(View v, String data);
    }
}
