/*
 * Lists replies, each showing the author's nick, a formatted time, the content and a floor number
 * counted from one by list position. Every row view is tagged with its position as a string, and
 * row clicks go through the adapter's onClick to the item listener with that tag.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.http.ResponeListlResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class ReplyListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<ResponeListlResult.DataBean.TiezBean> replies;
    private OnItemClickListener itemClickListener = null;
    private OnReplyClickListener replyClickListener = null;

    /**
     * Initialize the dataset of the Adapter
     */
    public ReplyListAdapter(ArrayList<ResponeListlResult.DataBean.TiezBean> replies, Context context) {
        this.replies = replies;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    /**
     * Override of Adapter.onCreateViewHolder
     */
    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((ReplyViewHolder) holder, position);
    }

    public ReplyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_respone_list, parent, false);
        // One shared handler serves every row, so the clicked row is identified by the tag written
        // in bindItem, not by a captured position.
        itemView.setOnClickListener(this);
        return new ReplyViewHolder(itemView);
    }

    public void bindItem(ReplyViewHolder holder, int position) {

        // Rewritten on each bind so recycled rows report their current position as a string, e.g.
        // "0" for the first reply.
        holder.itemView.setTag("" + position);

        holder.nameText.setText(replies.get(position).getNick());
        // The update time is turned into a string by appending it to an empty string, and
        // ActivityCollector.ActivityCloser.formatTime produces the displayed date from that
        // string.
        holder.dateText.setText(ActivityCollector.ActivityCloser.formatTime("" + replies.get(position).getUpdatetime()));
        holder.contentText.setText(replies.get(position).getContent());
        // The floor number is the position plus one, so the first reply shows 1 and the tenth
        // shows 10; it follows list order, so it shifts when replies are inserted or removed
        // before a row and that row is bound again.
        holder.floorText.setText((position + 1) + "");
    }

    @Override
    public void onClick(View view) {
        // Row clicks are ignored while no item listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView contentText;
        TextView floorText;
        CircleImageView avatarView;

        public ReplyViewHolder(View itemView) {
            super(itemView);

            avatarView = (CircleImageView) itemView.findViewById(R.id.agent_circle_img);
            nameText = (TextView) itemView.findViewById(R.id.agent_name_tv);
            dateText = (TextView) itemView.findViewById(R.id.date_tv);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            floorText = (TextView) itemView.findViewById(R.id.floor_num_tv);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String data);
    }

    public interface OnReplyClickListener {
        void onReply(View v, String data);
    }
}
