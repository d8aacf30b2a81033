/*
 * Lists messages, each showing the sender's nick, the message content and a reply control. Every
 * row view and reply control carries its position as a string tag; row clicks go through the
 * adapter's own onClick to the item listener, and reply taps go to the reply listener, both
 * receiving that tag as data. Both listeners are fields set through their setters, so they can be
 * registered after the adapter is created.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.http.SiXinResult;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<SiXinResult.DataBean> messages;
    private OnItemClickListener itemClickListener = null;
    private OnReplyClickListener replyClickListener = null;

    /**
     * Initialize the dataset of the Adapter
     */
    public MessageListAdapter(ArrayList<SiXinResult.DataBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Override of Adapter.onCreateViewHolder
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((MessageViewHolder) holder, position);
    }

    public MessageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_sixin_list, parent, false);
        // One shared handler serves every row view, so the clicked row is identified by its tag
        // rather than a captured position; the tag is rewritten on each bind, which keeps it right
        // after rows are recycled.
        itemView.setOnClickListener(this);
        return new MessageViewHolder(itemView);
    }

    public void bindItem(MessageViewHolder holder, int position) {

        // Positions are stored as strings because both listeners take a String, e.g. the third row
        // gets the tag "2".
        holder.itemView.setTag("" + position);
        holder.replyText.setTag("" + position);

        holder.nameText.setText(messages.get(position).getNick());
        // Appending to an empty string shows a null content as the text "null" instead of passing
        // null to setText.
        holder.contentText.setText("" + messages.get(position).getContent());

        // The reply listener is called without a null check, so it must be set before any reply
        // control is tapped; it reads the tag at click time, so it gets the row's latest bound
        // position.
        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyClickListener.onReply(view, "" + view.getTag());
            }
        });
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

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView contentText;
        TextView replyText;

        public MessageViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            replyText = (TextView) itemView.findViewById(R.id.respone_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String data);
    }

    public interface OnReplyClickListener {
        void onReply(View v, String data);
    }
}
