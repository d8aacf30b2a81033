/*
 * RecyclerView adapter that shows AtMeResult.DataBean posts, each with a thumbnail, title,
 * category name, nickname and read count. Each row's position is stored as a string tag on its
 * view. The adapter itself is the click listener for every row, and onClick reads the tag back and
 * passes it to the registered OnItemClickListener. When a post has no image, its category name
 * selects one of eleven default paths stored in PrefsHelper; otherwise the uploaded image path is
 * used. Glide loads either one, with the app icon as the error image.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.AtMeResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class AtMeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Receives the tapped row's view and its position tag. It stays null until setClickListener is
     * called, and taps are ignored meanwhile.
     */
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;
    /**
     * Held by reference, so the caller changes this list and then notifies the adapter.
     */
    private ArrayList<AtMeResult.DataBean> data;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made.
        bindItem((AtMeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String tag);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, String tag);
    }

    public AtMeAdapter(ArrayList<AtMeResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public AtMeViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row itself. The click listener is
        // set once per inflated view rather than on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tie_list, parent, false);
        view.setOnClickListener(this);
        return new AtMeViewHolder(view);
    }

    public void bindItem(AtMeViewHolder holder, int position) {
        // The tag is the position as text, for example "3". It is reset on every bind, so a
        // recycled row reports its current position when tapped.
        holder.itemView.setTag("" + position);

        String path = data.get(position).getImg();
        Log.e("img", "onBindViewHolder: " + path);

        if (path == null || "".equals(path)) {
            Log.e("get img", "onBindViewHolder: " + data.get(position).getTpname());
            // img starts as path, so a category name not listed below leaves it null or empty.
            // Glide then gets null and shows the icon.
            String img = path;
            // Each listed category name maps to one stored default, for example the fourth case
            // reads dimg_4.
            switch (data.get(position).getTpname()) {
                case "孕育":
                    img = PrefsHelper.getString (context, "dimg_1");
                    break;
                case "养萌娃":
                    img = PrefsHelper.getString (context, "dimg_2");
                    break;
                case "看世界":
                    img = PrefsHelper.getString (context, "dimg_3");
                    break;
                case "美容护肤":
                    img = PrefsHelper.getString (context, "dimg_4");
                    break;
                case "本地生活":
                    img = PrefsHelper.getString (context, "dimg_5");
                    break;
                case "贴图问":
                    img = PrefsHelper.getString (context, "dimg_6");
                    break;
                case "情感说":
                    img = PrefsHelper.getString (context, "dimg_7");
                    break;
                case "影视文艺":
                    img = PrefsHelper.getString (context, "dimg_8");
                    break;
                case "职场人生":
                    img = PrefsHelper.getString (context, "dimg_9");
                    break;
                case "投资理财":
                    img = PrefsHelper.getString (context, "dimg_10");
                    break;
                case "房产":
                    img = PrefsHelper.getString (context, "dimg_11");
                    break;
            }

            // Default paths from prefs are appended straight to the host, so they need a leading
            // slash. Uploaded paths go under /public/static/Uploads/ instead.
            // Without a path nothing is requested and the error image shows.
            com.bumptech.glide.Glide.with (context)
                    .load(TextUtils.isEmpty(img) ? null : HttpUtil.buildImageUrl("http://203.0.113.10" + img))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        } else {

            // The stored relative path is joined to the Uploads folder, for example "x/a.jpg"
            // becomes ".../Uploads/x/a.jpg", and passed through HttpUtil.buildImageUrl.
            // DiskCacheStrategy.ALL keeps both the original and the resized image on disk.
            com.bumptech.glide.Glide.with (context)
                    .load(HttpUtil.buildImageUrl("http://203.0.113.10/public/static/Uploads/" + path))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        }

        // All four text views are set on every bind, so a recycled holder never shows another
        // row's text.
        holder.titleView.setText(data.get(position).getTitle());
        holder.typeView.setText(data.get(position).getTpname() + "");
        holder.nickView.setText(data.get(position).getNick() + "");
        // Concatenating "" makes the count a String, so setText(CharSequence) is chosen over the
        // int overload that takes a resource id. A null value shows as "null".
        holder.readView.setText(data.get(position).getReadnum() + ""); //浏览次数
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Every row shares this one listener, and the tag set in bindItem tells the rows apart.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Looks up the row's image and four text views once per inflated view, so binding does no view
     * lookups.
     */
    public class AtMeViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView typeView;
        TextView nickView;
        TextView readView;

        public AtMeViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.img_iv);
            this.titleView = (TextView) view.findViewById(R.id.title_tv);
            this.typeView = (TextView) view.findViewById(R.id.title1_tv);
            this.nickView = (TextView) view.findViewById(R.id.title2_tv);
            this.readView = (TextView) view.findViewById(R.id.title3_tv);
        }
    }

}
