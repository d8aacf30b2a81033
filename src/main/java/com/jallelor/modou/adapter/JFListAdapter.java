/*
 * Shows a ranked score list in a RecyclerView, where each row carries an avatar, nickname, note,
 * score and a rank badge. The rank comes only from the position, so the list must already be in
 * rank order when it is handed to the adapter. Rows 1 to 3 get image badges and the others show
 * their number. Avatars use the head path when present, otherwise an id-based fallback drawable.
 * Row clicks reach the registered listener through onClick, which passes the position string
 * stored in the row tag.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.JFListResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class JFListAdapter extends RecyclerView.Adapter<JFListAdapter.JFViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<JFListResult.DataBean> data;
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    public JFListAdapter(ArrayList<JFListResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    //   创建视图Viewholder
    @Override
    public JFListAdapter.JFViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_jf_list, parent, false);

        // One listener, this adapter, serves every row; the tag set in onBindViewHolder tells it
        // which row was clicked.
        view.setOnClickListener(this);

        return new JFListAdapter.JFViewHolder(view);
    }

    //   绑定数据Viewholder
    @Override
    public void onBindViewHolder(JFListAdapter.JFViewHolder holder, final int position) {

        // Stored as a String because onClick casts the tag to String.
        holder.itemView.setTag(position + "");


        if (data.get(position).getHeadSrc() != null && !"".equals(data.get(position).getHeadSrc())) {
            Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.pic).into(holder.avatar);
        } else {
            // Only the drawable used on a failed load depends on the id: id 12 gives 12 % 4 = 0,
            // so head_1, and id 6 gives 2, so head_3.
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
        holder.titleView.setText(data.get(position).getNote() + "");

        // Appending "" turns the score into text, so setText(CharSequence) is used and not the
        // resource-id overload.
        holder.scoreView.setText(data.get(position).getScore() + "");

        Log.e("JFListAdapter", "onBindViewHolder: position: " + position + "  page: " + data.get(0).getPage());
        /*
       设置排名图标
         */
        int ranking = position + 1;
        // Rank is one-based: position 0 is rank 1 and position 9 is rank 10.
        if (ranking == 1) {
            holder.rankView.setBackgroundResource(R.mipmap.jf_1);
            // Text is cleared so that a recycled holder that last showed a number shows only the
            // badge.
            holder.rankView.setText("");
        } else if (ranking == 2) {
            holder.rankView.setBackgroundResource(R.mipmap.jf_2);
            holder.rankView.setText("");
        } else if (ranking == 3) {
            holder.rankView.setBackgroundResource(R.mipmap.jf_3);
            holder.rankView.setText("");
        } else {
            holder.rankView.setText(ranking + "");
            // Zero removes the background, dropping a badge that a recycled holder may still carry
            // from one of the top three rows.
            holder.rankView.setBackgroundResource(0);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        if (clickListener != null) {
            // The position string from the row tag is passed through unchanged.
            clickListener.onItemClick5(v, (String) v.getTag());
        }

    }

    // 封装一个内部类ViewHolder
    public class JFViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameView;
        TextView titleView;
        TextView scoreView;
        TextView rankView;

        public JFViewHolder(View itemView) {
            super(itemView);

            avatar= (CircleImageView) itemView.findViewById(R.id.agent_circle_img);
            nameView = (TextView) itemView.findViewById(R.id.agent_name_tv);
            titleView = (TextView) itemView.findViewById(R.id.agent_name_title_tv);

            scoreView = (TextView) itemView.findViewById(R.id.jf_number);
            rankView = (TextView) itemView.findViewById(R.id.sort_tv);

        }
    }

    /**
     * The tag argument is the position as a decimal string, so "0" is the first-ranked row.
     */
    public interface OnItemClickListener {
        void onItemClick5(View v, String tag);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, String tag);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
