/*
 * Binds a list of follower records to RecyclerView rows, each showing an avatar, a nickname, a
 * note and a follow button. onCreateViewHolder inflates a row and makes the adapter itself that
 * row's click handler. onBindViewHolder fills the row and tags both the row and its button with
 * the row position as a string. Row clicks go to the item listener and button clicks go to the
 * follow listener, each with that position, so the caller indexes the same list it passed in.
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
import com.jallelor.modou.http.FSListResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.CircleImageView;

import java.util.ArrayList;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FansHolder> implements View.OnClickListener {
    private Context context;

    private ArrayList<FSListResult.DataBean> items;
    private OnItemClickListener itemListener = null;
    private OnFollowClickListener followListener = null;


    /**
     * Keeps the caller's list object itself, so positions reported to the listeners index straight
     * into it.
     */
    public FansAdapter(ArrayList<FSListResult.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick3(View view, String msg);
    }

    public interface OnFollowClickListener {
        void onFollowClick2(View view, String msg);
    }

    @Override
    public FansHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fs_list, parent, false);
        // One handler is attached per inflated row, and it reads the tag at click time, so a
        // recycled row reports the position it was last bound to.
        view.setOnClickListener(this);
        return new FansHolder(view);
    }

    @Override
    public void onBindViewHolder(FansHolder holder, int position) {
        // Positions are stored as strings because onClick casts the tag to String.
        holder.itemView.setTag("" + position);
        holder.followButton.setTag("" + position);
        // A head image path that is neither null nor empty is loaded, with the generic pic as the
        // error image.
        if (items.get(position).getHeadSrc()!=null&&!"".equals(items.get(position).getHeadSrc())) {
            Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.pic).into(holder.avatarView);
        }else{
            //没有头像时按id选择默认头像
            switch(items.get(position).getId()%4){
                // Otherwise the load is still issued with the missing path, and the per-id default
                // appears as the error image: id 6 gives 6 % 4 = 2, so head_3. A negative id gives
                // a negative remainder that matches no case, so no load starts.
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
        // Appending an empty string turns a null note into the text null instead of passing null
        // to setText.
        holder.titleView.setText(items.get(position).getNote()+"");
        //是否显示关注按钮
        if ((items.get(0).getIsDispGZ()==1)){
            // The first item's display flag decides for every row: when it is 1, all follow
            // buttons are hidden whatever the bound row's own flag is.
            holder.followButton.setVisibility(View.GONE);
        }else{
            holder.followButton.setVisibility(View.VISIBLE);
            // A follow state of 2 or 3 labels the button 取消关注, and any other value labels it 关注.
            // The label is set on every bind because rows are recycled.
            if ((items.get(position).getHasgz()==2)||(items.get(position).getHasgz()==3)) {
                holder.followButton.setText("取消关注");
            }else{
                holder.followButton.setText("关注");
            }
        }
        // Each bind replaces the button's listener with a new one, which reads the button's tag
        // when tapped and passes the position as a string.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followListener.onFollowClick2(view,view.getTag()+"");
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Row clicks are ignored while no item listener is set.
        if (itemListener != null) {
            itemListener.onItemClick3(view, (String) view.getTag());
        }
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setFollowListener(OnFollowClickListener listener) {
        this.followListener = listener;
    }

    public class FansHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView followButton;

        public FansHolder(View view) {
            super(view);
            // The four child views are looked up once per inflated row, so binding does not search
            // the view tree again.
            avatarView = (CircleImageView) view.findViewById(R.id.agent_circle_img);
            nameView = (TextView) view.findViewById(R.id.agent_name_tv);
            titleView = (TextView) view.findViewById(R.id.agent_name_title_tv);
            followButton = (TextView) view.findViewById(R.id.bei_quanzu);
        }
    }
}
