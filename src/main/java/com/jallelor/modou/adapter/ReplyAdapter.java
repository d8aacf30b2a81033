/*
 * Binds replies to a post into RecyclerView rows showing an avatar, nickname, relative time, text,
 * floor number and like count. Each row has three tappable areas besides the whole row: like,
 * content and person info. All of them are tagged with the row position as a string during
 * binding. The whole-row tap goes to the item listener through the adapter's own onClick. The
 * three areas each go to their own listener, which receives that position and can index the list
 * passed to the constructor.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.HFListlResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;

import java.util.ArrayList;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyHolder> implements View.OnClickListener {
    private Context context;
    private ArrayList<HFListlResult.DataBean> items;
    /**
     * All four listeners start null and are set through the setters below.
     */
    private OnItemClickListener itemListener =null;
    private OnZanClickListener zanListener=null;
    private OnContentClickListener contentListener=null;
    private OnPersonInfoClickListener personInfoListener=null;

    public interface OnItemClickListener{
        void onItemClick(View view,String msg);
    }
    public interface OnZanClickListener{
        void onZanClick(View view,String msg);
    }
    public interface OnContentClickListener{
        void onContentClick(View view,String msg);
    }
    public interface OnPersonInfoClickListener{
        void onPersonInfoClick(View view,String msg);
    }


    public ReplyAdapter(ArrayList<HFListlResult.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_respone_list, parent, false);
        // The row handler is attached once per inflated view and reads the tag when tapped, so
        // recycled rows report the position they were last bound to.
        view.setOnClickListener(this);
        return new ReplyHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReplyHolder holder, final int position) {
        holder.itemView.setTag("" + position);
        // All three tappable areas carry the same position tag, so any listener can tell which
        // reply was touched.
        holder.zanLayout.setTag("" + position);
        holder.contentLayout.setTag("" + position);
        holder.personInfoLayout.setTag("" + position);
        //加载头像
        if (items.get(position).getHeadSrc()!=null&&!"".equals(items.get(position).getHeadSrc())) {
            // A non-empty head path is loaded, with the app icon as the error image.
            Glide.with(context).load(HttpUtil.buildImageUrl(items.get(position).getHeadSrc())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon).into(holder.avatarView);
        }else{
            //没有头像时按aid选择默认头像
            switch(items.get(position).getAid()%4){
                // Without a head path the load still runs, and aid picks the error image: aid 5
                // gives 5 % 4 = 1, so head_2. A negative aid yields a negative remainder, matching
                // no case, so no load starts.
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
        // Now is converted from milliseconds to seconds and passed with the update time, both as
        // strings, to formatTimeAgo.
        holder.dateView.setText(ActivityCollector.ActivityCloser.formatTimeAgo(System.currentTimeMillis()/1000+"",items.get(position).getUpdatetime()+""));
        holder.contentView.setText(items.get(position).getContent());
        // Floors are numbered from one, so position 0 shows 1楼.
        holder.floorView.setText((position+1)+"楼");
        // The like count is turned into text by appending an empty string.
        holder.zanCountView.setText(items.get(position).getZnum()+"");

        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the tagged position.
                zanListener.onZanClick(view,view.getTag()+"");
                // The count is read back from the item right after the listener returns, so the
                // text changes only if the listener updated that item's znum before returning.
                // position and holder are final because this anonymous class captures them at bind
                // time.
                holder.zanCountView.setText(items.get(position).getZnum()+"");
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports the tapped reply's position from the content area's tag.
                contentListener.onContentClick(view,view.getTag()+"");

            }
        });
        holder.personInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position from the person-info area's tag.
                personInfoListener.onPersonInfoClick(view,view.getTag()+"");
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onClick(View view) {
        if(itemListener!=null){
            // The cast matches the string tag set in onBindViewHolder.
            itemListener.onItemClick(view,(String)view.getTag()); }
    }
    public void setItemListener(OnItemClickListener listener){
        this.itemListener = listener;
    }
    public void setZanListener(OnZanClickListener listener){
        this.zanListener = listener;
    }
    public void setContentListener(OnContentClickListener listener){
        this.contentListener=listener;
    }
    public void setPersonInfoListener(OnPersonInfoClickListener listener){
        this.personInfoListener=listener;
    }
    public class ReplyHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView floorView;
        LinearLayout zanLayout;
        TextView zanCountView;
        LinearLayout personInfoLayout;
        LinearLayout contentLayout;

        public ReplyHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.agent_circle_img);
            nameView = view.findViewById(R.id.agent_name_tv);
            dateView = view.findViewById(R.id.date_tv);
            contentView = view.findViewById(R.id.content_tv);
            floorView = view.findViewById(R.id.floor_num_tv);
            zanLayout=view.findViewById(R.id.zan_ll);
            zanCountView=view.findViewById(R.id.zan_iv);
            personInfoLayout=view.findViewById(R.id.person_info_ll);
            // Nine child views are looked up once per inflated row and reused on every rebind.
            contentLayout=view.findViewById(R.id.content_ll);
        }
    }
}
