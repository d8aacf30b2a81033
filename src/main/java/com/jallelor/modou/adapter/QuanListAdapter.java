/*
 * Binds posts into a RecyclerView with a cover image, title, relative update time, author nickname
 * and read count. A post with its own image loads it from the uploads path. A post without one
 * falls back to a default path for its type, read from preferences under the keys dimg_1 to
 * dimg_12 and appended to the host. The relative time comes from ActivityCloser.formatTimeAgo,
 * given the current time in whole seconds and the post's update time. Row clicks reach the
 * registered listener through onClick with the position string stored in the row tag.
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
import com.jallelor.modou.http.QuanListResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class QuanListAdapter extends RecyclerView.Adapter<QuanListAdapter.QuanViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<QuanListResult.DataBean.TiezBean> data;
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    public QuanListAdapter(ArrayList<QuanListResult.DataBean.TiezBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    //   创建视图Viewholder
    @Override
    public QuanListAdapter.QuanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_quan_list, parent, false);

        // Every row shares this adapter as its click handler and is told apart by its tag.
        view.setOnClickListener(this);

        return new QuanListAdapter.QuanViewHolder(view);
    }

    //   绑定数据Viewholder
    @Override
    public void onBindViewHolder(QuanListAdapter.QuanViewHolder holder, final int position) {

        // Must be a String because onClick casts it to String.
        holder.itemView.setTag(position + "");

//        判断是否有图
        String imgUrl = data.get(position).getImg();
        Log.e("img", "onBindViewHolder: "+imgUrl );
        // A non-empty name is taken as a file name and appended directly after the fixed uploads
        // prefix, so it must not begin with a slash.
        if (imgUrl != null && !"".equals(imgUrl)) {
            Glide.with(context).load(HttpUtil.buildImageUrl("http://203.0.113.10/public/static/Uploads/" + imgUrl)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        } else {
            Log.e("get img", "onBindViewHolder: "+data.get(position).getType() );
            // Type N reads the key "dimg_N", so type 3 reads "dimg_3". A type outside 1 to 12
            // matches no case and leaves imgUrl as the null or empty value it already had.
            switch (data.get(position).getType()) {
                case 1:
                    imgUrl = PrefsHelper.getString(context, "dimg_1");
                    break;
                case 2:
                    imgUrl = PrefsHelper.getString(context, "dimg_2");
                    break;
                case 3:
                    imgUrl = PrefsHelper.getString(context, "dimg_3");
                    break;
                case 4:
                    imgUrl = PrefsHelper.getString(context, "dimg_4");
                    break;
                case 5:
                    imgUrl = PrefsHelper.getString(context, "dimg_5");
                    break;
                case 6:
                    imgUrl = PrefsHelper.getString(context, "dimg_6");
                    break;
                case 7:
                    imgUrl = PrefsHelper.getString(context, "dimg_7");
                    break;
                case 8:
                    imgUrl = PrefsHelper.getString(context, "dimg_8");
                    break;
                case 9:
                    imgUrl = PrefsHelper.getString(context, "dimg_9");
                    break;
                case 10:
                    imgUrl = PrefsHelper.getString(context, "dimg_10");
                    break;
                case 11:
                    imgUrl = PrefsHelper.getString(context, "dimg_11");
                    break;
                case 12:
                    imgUrl = PrefsHelper.getString(context, "dimg_12");
                    break;
            }
            // The stored path goes directly after the host with no separator, so it has to begin
            // with "/".
            // Without a path nothing is requested and the error image shows.
            Glide.with(context).load(TextUtils.isEmpty(imgUrl) ? null : HttpUtil.buildImageUrl("http://203.0.113.10" + imgUrl)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        }
        holder.titleView.setText(data.get(position).getTitle());
        // Dividing milliseconds by 1000 gives whole seconds, so 1234567 ms becomes 1234; both
        // values are turned into strings before the call.
        holder.timeView.setText(ActivityCloser.formatTimeAgo(System.currentTimeMillis() / 1000 + "", data.get(position).getUpdatetime() + ""));
        holder.nickView.setText(data.get(position).getNick());
        // Appending "" makes the count text, so setText does not treat the number as a string
        // resource id.
        holder.replyNumView.setText(data.get(position).getReadnum() + "");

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
    public class QuanViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView timeView;
        TextView nickView;
        TextView replyNumView;

        public QuanViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.content_list_img);
            titleView = (TextView) itemView.findViewById(R.id.content_list_title);
            timeView = (TextView) itemView.findViewById(R.id.tpname);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            replyNumView = (TextView) itemView.findViewById(R.id.hfnum);
        }
    }

    /**
     * The tag is the row position as a decimal string, such as "2".
     */
    public interface OnItemClickListener {
        void onItemClick(View v, String tag);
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
