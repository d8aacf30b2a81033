/*
 * RecyclerView adapter for ContentListResult TuijBean items, showing an image, title, category
 * name, nickname and reply count. Each row's position is stored as a text tag. The adapter is the
 * click listener for every row and passes that tag to onItemClick4. An item with no image uses its
 * numeric type, 1 to 12, to pick a default path stored in PrefsHelper under the matching dimg key;
 * otherwise its uploaded path is used. Glide loads the chosen URL, with the app icon as the error
 * image.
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
import com.jallelor.modou.http.ContentListResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class ContentListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Set through setClickListener; while it is null, row taps do nothing.
     */
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;
    private ArrayList<ContentListResult.DataBean.TuijBean> data;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders.
        bindItem((ContentListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick4(View view, String tag);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, String tag);
    }

    public ContentListAdapter(ArrayList<ContentListResult.DataBean.TuijBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public ContentListViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row. The shared click listener is set
        // once per inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_list, parent, false);
        view.setOnClickListener(this);
        return new ContentListViewHolder(view);
    }

    public void bindItem(ContentListViewHolder holder, int position) {
        // The position is stored as text, for example "5", and refreshed on each bind so recycled
        // rows report where they now sit.
        holder.itemView.setTag("" + position);

        String path = data.get(position).getImg();
        Log.e("img", "onBindViewHolder: " + path);

        if (path == null || "".equals(path)) {
            Log.e("get img", "onBindViewHolder: " + data.get(position).getType());
            // Because img starts from path, a type outside 1 to 12 leaves it null or empty. Glide
            // is then given null and shows the icon.
            String img = path;
            // The type number is the index of the default key, for example type 7 reads dimg_7.
            switch (data.get(position).getType()) {
                case 1:
                    img = PrefsHelper.getString (context, "dimg_1");
                    break;
                case 2:
                    img = PrefsHelper.getString (context, "dimg_2");
                    break;
                case 3:
                    img = PrefsHelper.getString (context, "dimg_3");
                    break;
                case 4:
                    img = PrefsHelper.getString (context, "dimg_4");
                    break;
                case 5:
                    img = PrefsHelper.getString (context, "dimg_5");
                    break;
                case 6:
                    img = PrefsHelper.getString (context, "dimg_6");
                    break;
                case 7:
                    img = PrefsHelper.getString (context, "dimg_7");
                    break;
                case 8:
                    img = PrefsHelper.getString (context, "dimg_8");
                    break;
                case 9:
                    img = PrefsHelper.getString (context, "dimg_9");
                    break;
                case 10:
                    img = PrefsHelper.getString (context, "dimg_10");
                    break;
                case 11:
                    img = PrefsHelper.getString (context, "dimg_11");
                    break;
                case 12:
                    img = PrefsHelper.getString (context, "dimg_12");
                    break;
            }

            // Default paths are joined directly to the host, e.g. "/a.png" becomes host +
            // "/a.png". Uploaded images use the Uploads folder.
            // Without a path nothing is requested and the error image shows.
            com.bumptech.glide.Glide.with (context)
                    .load(TextUtils.isEmpty(img) ? null : HttpUtil.buildImageUrl("http://203.0.113.10" + img))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        } else {

            // The relative path is joined to the Uploads folder and passed through
            // HttpUtil.buildImageUrl. DiskCacheStrategy.ALL caches both the source and the resized
            // image.
            com.bumptech.glide.Glide.with (context)
                    .load(HttpUtil.buildImageUrl("http://203.0.113.10/public/static/Uploads/" + path))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        }

        // Every view is set on each bind so recycled holders never keep stale text.
        holder.titleView.setText(data.get(position).getTitle());
        holder.typeView.setText(data.get(position).getTpname());
        holder.nickView.setText(data.get(position).getNick());
        // Appending "" makes the reply count a String, so the CharSequence overload of setText is
        // used rather than the int one that expects a resource id.
        holder.replyView.setText(data.get(position).getHfnum() + "");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // The method name differs from the other adapters' listeners, so a host implementing
        // several of these interfaces needs a separate method for each.
        if (clickListener != null) {
            clickListener.onItemClick4(view, (String) view.getTag());
        }
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Looks up the image and four text views once per inflated row.
     */
    public class ContentListViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView typeView;
        TextView nickView;
        TextView replyView;

        public ContentListViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.content_list_img);
            this.titleView = (TextView) view.findViewById(R.id.content_list_title);
            this.typeView = (TextView) view.findViewById(R.id.tpname);
            this.nickView = (TextView) view.findViewById(R.id.nick);
            this.replyView = (TextView) view.findViewById(R.id.hfnum);
        }
    }

}
