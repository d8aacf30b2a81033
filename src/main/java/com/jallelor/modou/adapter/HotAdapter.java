/*
 * Shows a list of posts as RecyclerView rows with an image, title, relative update time, author
 * nickname and read count. onCreateViewHolder makes the adapter the click handler of every
 * inflated row. onBindViewHolder tags each row with its position as a string and fills it. A row
 * tap passes that tagged position to the item listener. Row images come either from the post's own
 * upload name or, when that is missing, from a per-type path held in preferences.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.HotListResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.HotHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference, so caller changes appear after the usual notify calls.
     */
    private ArrayList<HotListResult.DataBean> items;
    private OnItemClickListener itemListener = null;
    private OnAuxClickListener auxListener = null;


    public HotAdapter(ArrayList<HotListResult.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick6(View view, String msg);
    }

    public interface OnAuxClickListener {
        void onAuxClick(View view, String msg);
    }

    @Override
    public HotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_list, parent, false);
        // One handler serves every row; the position comes from the tag read at click time.
        view.setOnClickListener(this);
        return new HotHolder(view);
    }

    @Override
    public void onBindViewHolder(HotHolder holder, int position) {
        // Stored as a string because onClick casts the tag to String.
        holder.itemView.setTag("" + position);

        // A non-empty image name is appended to the fixed upload folder URL before buildImageUrl.
        // A null or empty name falls through to the per-type system image.
        String img = items.get(position).getImg();
        Log.e("img", "onBindViewHolder: " + img );
        if(img != null && !"".equals(img)) {
            Glide.with(context).load(HttpUtil.buildImageUrl("http://203.0.113.1/public/static/Uploads/" + img)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon).into(holder.imageView);
        }else{
            //系统图片
            Log.e("get img", "onBindViewHolder: " + items.get(position).getType());
            // Types 1 through 12 read the stored path under dimg_ followed by the type number, so
            // type 4 reads dimg_4. Any other type leaves img as the item's own null or empty
            // value, so no URL is built.
            switch (items.get(position).getType()){
                case 1:
                    img = PrefsHelper.getString(context,"dimg_1");
                    break;
                case 2:
                    img = PrefsHelper.getString(context,"dimg_2");
                    break;
                case 3:
                    img = PrefsHelper.getString(context,"dimg_3");
                    break;
                case 4:
                    img = PrefsHelper.getString(context,"dimg_4");
                    break;
                case 5:
                    img = PrefsHelper.getString(context,"dimg_5");
                    break;
                case 6:
                    img = PrefsHelper.getString(context,"dimg_6");
                    break;
                case 7:
                    img = PrefsHelper.getString(context,"dimg_7");
                    break;
                case 8:
                    img = PrefsHelper.getString(context,"dimg_8");
                    break;
                case 9:
                    img = PrefsHelper.getString(context,"dimg_9");
                    break;
                case 10:
                    img = PrefsHelper.getString(context,"dimg_10");
                    break;
                case 11:
                    img = PrefsHelper.getString(context,"dimg_11");
                    break;
                case 12:
                    img = PrefsHelper.getString(context,"dimg_12");
                    break;
            }
            // The stored path is appended straight to the host with no separator added.
            // Without a path nothing is requested and the error image shows.
            Glide.with(context).load(TextUtils.isEmpty(img) ? null : HttpUtil.buildImageUrl("http://203.0.113.1" + img)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon).into(holder.imageView);
        }
        holder.titleView.setText(items.get(position).getTitle());
        // Current milliseconds are divided by 1000 to give seconds, and both that and the update
        // time are turned into strings for formatTimeAgo.
        holder.timeView.setText(ActivityCollector.ActivityCloser.formatTimeAgo(System.currentTimeMillis()/1000+"",items.get(position).getUpdatetime()+""));
        holder.nickView.setText(items.get(position).getNick());
        // Appending an empty string turns the numeric read count into text, since an int passed to
        // setText would be taken as a resource id.
        holder.readNumView.setText(items.get(position).getReadnum()+"");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        if (itemListener != null) {
            // The tag is cast to String, which matches the string set during binding.
            itemListener.onItemClick6(view, (String) view.getTag());
        }
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setAuxListener(OnAuxClickListener listener) {
        this.auxListener = listener;
    }

    public class HotHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView timeView;
        TextView nickView;
        TextView readNumView;

        public HotHolder(View view) {
            super(view);
            // The generic findViewById needs no casts here; each view is looked up once per
            // inflated row.
            imageView = view.findViewById(R.id.content_list_img);
            titleView = view.findViewById(R.id.content_list_title);
            timeView = view.findViewById(R.id.tpname);
            nickView = view.findViewById(R.id.nick);
            readNumView = view.findViewById(R.id.hfnum);
        }
    }
}
