/*
 * Binds a list of followed users to RecyclerView rows showing an avatar, nickname, note and follow
 * button. Rows are inflated with the adapter as their click handler. Binding tags both the row and
 * its button with the position as a string. Row taps reach the item listener and button taps reach
 * the follow listener, each receiving that position so the caller can index the list it passed in.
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
import com.jallelor.modou.http.GZListResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowHolder> implements View.OnClickListener {
    private Context context;

    private ArrayList<GZListResult.DataBean> items;
    private OnItemClickListener itemListener = null;
    private OnFollowClickListener followListener = null;


    /**
     * The list is stored as given, so listener positions refer to the caller's own list.
     */
    public FollowAdapter(ArrayList<GZListResult.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick2(View view, String msg);
    }

    public interface OnFollowClickListener {
        void onFollowClick(View view, String msg);
    }

    @Override
    public FollowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gz_list, parent, false);
        // The handler is attached once per inflated row and reads the tag only when tapped, so
        // recycled rows report their current position.
        view.setOnClickListener(this);
        return new FollowHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowHolder holder, int position) {
        // Tags are strings because onClick casts them to String.
        holder.itemView.setTag("" + position);
        holder.followButton.setTag("" + position);
        // A non-empty head path is loaded directly, with pic as the fallback when loading fails.
        if (items.get(position).getHeadSrc()!=null&&!"".equals(items.get(position).getHeadSrc())) {
            Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.pic).into(holder.avatarView);
        }else{
            //没有头像时按id选择默认头像
            switch(items.get(position).getId()%4){
                // With no head path, the load still runs and the id picks the error image: id 9
                // gives 9 % 4 = 1, so head_2. A negative id produces a negative remainder, no case
                // matches, and nothing is loaded.
                case 0:
                    Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.head_1).into(holder.avatarView);
                    break;
                case 1:
                    Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.head_2).into(holder.avatarView);
                    break;
                case 2:
                    Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.head_3).into(holder.avatarView);
                    break;
                case 3:
                    Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.head_4).into(holder.avatarView);
                    break;
            }
        }
        holder.nameView.setText(items.get(position).getNick());
        // Concatenating an empty string shows a null note as the word null.
        holder.titleView.setText(items.get(position).getNote()+"");

        //是否显示关注按钮
        if ((items.get(0).getIsDispGZ()==1)){
            // Only the first item's flag is checked, so a value of 1 there hides the button on
            // every row. Unlike the fans list, the button label is never changed here.
            holder.followButton.setVisibility(View.GONE);
        }else{
          // Visibility is set again in both branches because a recycled row may keep the previous
          // state.
          holder.followButton.setVisibility(View.VISIBLE);
        }
        // A fresh listener replaces the previous one on each bind and reports the tagged position
        // when tapped.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                followListener.onFollowClick(view,view.getTag()+"");


            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Row taps are dropped until setItemListener has been called.
        if (itemListener != null) {
            itemListener.onItemClick2(view, (String) view.getTag());
        }
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setFollowListener(OnFollowClickListener listener) {
        this.followListener = listener;
    }

    public class FollowHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView followButton;

        public FollowHolder(View view) {
            super(view);
            // Child views are found once here and reused each time the row is rebound.
            avatarView = (CircleImageView) view.findViewById(R.id.agent_circle_img);
            nameView = (TextView) view.findViewById(R.id.agent_name_tv);
            titleView = (TextView) view.findViewById(R.id.agent_name_title_tv);
            followButton = (TextView) view.findViewById(R.id.bei_quanzu);
        }
    }
}
