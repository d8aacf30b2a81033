/*
 * Binds users into a RecyclerView, each row with an avatar, nickname, note and an action button.
 * Two callbacks come in through the setters: a row click goes through this adapter's onClick, and
 * an action click goes through a listener attached to the button on each bind. Both callbacks
 * receive the row position as a string taken from the tag of the clicked view. The button's text
 * and look come from the layout and are not changed here; only its tag and listener are set on
 * each bind.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.MsgQGZlResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class MsgQGzListAdapter extends RecyclerView.Adapter<MsgQGzListAdapter.MsgQGzViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<MsgQGZlResult.DataBean> data;
    private OnItemClickListener clickListener = null;
    private OnActionClickListener actionListener = null;

    public MsgQGzListAdapter(ArrayList<MsgQGZlResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    //   创建视图Viewholder
    @Override
    public MsgQGzListAdapter.MsgQGzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_qgz_list, parent, false);

        // The same adapter instance handles every row's click; the tag tells rows apart.
        view.setOnClickListener(this);

        return new MsgQGzListAdapter.MsgQGzViewHolder(view);
    }

    //   绑定数据Viewholder
    @Override
    public void onBindViewHolder(MsgQGzListAdapter.MsgQGzViewHolder holder, final int position) {

        // Row and button each get their own tag because each click handler reads the tag of the
        // view that was tapped.
        holder.itemView.setTag(position + "");

        holder.actionView.setTag(position + "");

        if (data.get(position).getHeadSrc() != null && !"".equals(data.get(position).getHeadSrc())) {
            Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.pic).into(holder.avatar);
        } else {
            // The head path is null or empty here, so the id only picks the drawable used if
            // loading fails: id 5 gives 5 % 4 = 1, so head_2.
            switch (data.get(position).getId() % 4) {
                case 0:
                    Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_1).into(holder.avatar);
                    break;
                case 1:
                    Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_2).into(holder.avatar);
                    break;
                case 2:
                    Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_3).into(holder.avatar);
                    break;
                case 3:
                    Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.head_4).into(holder.avatar);
                    break;
            }
        }
        holder.nameView.setText(data.get(position).getNick());
        // A null note becomes the text null through the concatenation.
        holder.titleView.setText(data.get(position).getNote() + "");

        // Replaced on every bind, so a recycled holder's button always reports the current
        // position through its tag.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onActionClick(v, "" + v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        // Does nothing until setOnItemClickListener has been called.
        if (clickListener != null) {
            clickListener.onItemClick(v, (String) v.getTag());
        }

    }

    // 封装一个内部类ViewHolder
    public class MsgQGzViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameView;
        TextView titleView;
        TextView actionView;

        public MsgQGzViewHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView.findViewById(R.id.agent_circle_img);
            nameView = (TextView) itemView.findViewById(R.id.agent_name_tv);
            titleView = (TextView) itemView.findViewById(R.id.agent_name_title_tv);

            actionView = (TextView) itemView.findViewById(R.id.bei_quanzu);

        }
    }

    /**
     * The tag is the position as a decimal string for the caller to parse.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, String tag);
    }

    public interface OnActionClickListener {
        void onActionClick(View v, String tag);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the action-button clicks; the row click listener is set separately with
     * setOnItemClickListener.
     */
    public void setOnActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
