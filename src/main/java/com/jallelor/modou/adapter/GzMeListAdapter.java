/*
 * Binds a list of users into a RecyclerView, each row with an avatar, nickname, note and a follow
 * toggle. onCreateViewHolder makes the adapter itself the row click handler. onBindViewHolder
 * stamps the row and its toggle with the position as a string, which onClick and the toggle's
 * listener pass on to the two callbacks registered through the setters. Avatars load from the
 * row's head path when it has one; otherwise the id modulo 4 picks the drawable used if loading
 * fails. The toggle's background, colour and label are set from hasgz on every bind.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.MsgGZMeResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class GzMeListAdapter extends RecyclerView.Adapter<GzMeListAdapter.GzMeViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<MsgGZMeResult.DataBean> data;
    private OnItemClickListener clickListener = null;
    private OnAttentionClickListener attentionListener = null;

    public GzMeListAdapter(ArrayList<MsgGZMeResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    //   创建视图Viewholder
    @Override
    public GzMeListAdapter.GzMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_gz_me_list, parent, false);

        // One listener, this adapter, serves every row and tells rows apart only by the tag set at
        // bind time.
        view.setOnClickListener(this);

        return new GzMeListAdapter.GzMeViewHolder(view);
    }

    //   绑定数据Viewholder
    @Override
    public void onBindViewHolder(GzMeListAdapter.GzMeViewHolder holder, final int position) {

        // Stored as a String because onClick casts the tag to String, and storing the int would
        // raise ClassCastException there.
        holder.itemView.setTag(position + "");
        holder.attentionView.setTag(position + "");

        if (data.get(position).getHeadSrc() != null && !"".equals(data.get(position).getHeadSrc())) {
            Glide.with(context).load(HttpUtil.buildImageUrl(data.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.pic).into(holder.avatar);
        } else {
            // The head path is null or empty in this branch, and the id only chooses the drawable
            // used if loading fails: gzid 7 gives 7 % 4 = 3, so head_4, and the same user always
            // gets the same one.
            switch (data.get(position).getGzid() % 4) {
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
        // Concatenation turns whatever getNote returns into a String, so a null note shows as the
        // text null.
        holder.titleView.setText(data.get(position).getNote() + "");

        //            hasgz 为 2 或 3 时显示取消关注
        if (data.get(position).getHasgz() == 2 || data.get(position).getHasgz() == 3) {
            // Both branches set background, text colour and label, since a recycled holder keeps
            // whatever the previous row left on it.
            holder.attentionView.setBackgroundResource(R.drawable.shape_quan_detail);
            holder.attentionView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.attentionView.setText("取消关注");

        } else {
            holder.attentionView.setBackgroundResource(R.drawable.shape_border_red);
            holder.attentionView.setTextColor(Color.parseColor("#FF5000"));
            holder.attentionView.setText("关注");
        }

        // A new listener is attached on each bind; it reads the position from the view's tag
        // rather than capturing it, and hands it on as a string.
        holder.attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionListener.onAttentionClick(v, "" + v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        // A click that comes before any listener is set does nothing.
        if (clickListener != null) {
            clickListener.onItemClick(v, (String) v.getTag());
        }

    }

    // 封装一个内部类ViewHolder
    public class GzMeViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameView;
        TextView titleView;
        TextView attentionView;

        public GzMeViewHolder(View itemView) {
            super(itemView);

            avatar= (CircleImageView) itemView.findViewById(R.id.agent_circle_img);
            nameView = (TextView) itemView.findViewById(R.id.agent_name_tv);
            titleView = (TextView) itemView.findViewById(R.id.agent_name_title_tv);
            attentionView=(TextView) itemView.findViewById(R.id.bei_quanzu);
        }
    }

    /**
     * The tag is the row position as a decimal string, such as "4", which the caller parses to
     * index its own copy of the data.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, String tag);
    }

    public interface OnAttentionClickListener {
        void onAttentionClick(View v, String tag);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnAttentionClickListener(OnAttentionClickListener attentionListener) {
        this.attentionListener = attentionListener;
    }
}
