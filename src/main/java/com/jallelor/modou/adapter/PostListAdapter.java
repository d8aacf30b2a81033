/*
 * Lists posts with an image, title, a tpname value, the author's nick and a read count. Each row
 * view is tagged with its position as a string and routed through the adapter's onClick to the
 * item listener. The image is chosen in bindItem: an uploaded image name is loaded from the
 * server's upload folder, otherwise a fallback path kept in preferences under a key picked by the
 * post's type is used, and Glide caches both on disk with R.mipmap.icon shown on error.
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
import com.jallelor.modou.http.ResponeListlResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<ResponeListlResult.DataBean.TiezBean> ties;
    private OnItemClickListener itemClickListener = null;
    private OnTieClickListener tieClickListener = null;

    /**
     * Initialize the dataset of the Adapter
     */
    public PostListAdapter(ArrayList<ResponeListlResult.DataBean.TiezBean> ties, Context context) {
        this.ties = ties;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ties.size();
    }

    /**
     * Override of Adapter.onCreateViewHolder
     */
    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    // Replace the contents view with that element
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        bindItem((PostViewHolder) holder, position);
    }

    public PostViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_tie_list, parent, false);
        // One shared handler serves every row, so the clicked row is found from the tag written in
        // bindItem.
        itemView.setOnClickListener(this);
        return new PostViewHolder(itemView);
    }

    public void bindItem(PostViewHolder holder, int position) {

        // The tag is rewritten on every bind so a recycled row reports its current position, e.g.
        // "4" for the fifth post.
        holder.itemView.setTag("" + position);

        String img = ties.get(position).getImg();
        Log.e("img", "onBindViewHolder: " + img);

        // A null or empty img means the post has no uploaded image, so a per-type fallback is
        // looked up instead.
        if (img == null || "".equals(img)) {

            Log.e("get img", "onBindViewHolder: " + ties.get(position).getType());

            // Types 1 through 12 each read the preference key "dimg_" followed by the type number,
            // so type 3 reads "dimg_3"; any other type matches no case and img keeps its null or
            // empty value, which the load below turns into the error image.
            switch (ties.get(position).getType()) {
                case 1:
                    img = PrefsHelper.getString(context, "dimg_1");
                    break;
                case 2:
                    img = PrefsHelper.getString(context, "dimg_2");
                    break;
                case 3:
                    img = PrefsHelper.getString(context, "dimg_3");
                    break;
                case 4:
                    img = PrefsHelper.getString(context, "dimg_4");
                    break;
                case 5:
                    img = PrefsHelper.getString(context, "dimg_5");
                    break;
                case 6:
                    img = PrefsHelper.getString(context, "dimg_6");
                    break;
                case 7:
                    img = PrefsHelper.getString(context, "dimg_7");
                    break;
                case 8:
                    img = PrefsHelper.getString(context, "dimg_8");
                    break;
                case 9:
                    img = PrefsHelper.getString(context, "dimg_9");
                    break;
                case 10:
                    img = PrefsHelper.getString(context, "dimg_10");
                    break;
                case 11:
                    img = PrefsHelper.getString(context, "dimg_11");
                    break;
                case 12:
                    img = PrefsHelper.getString(context, "dimg_12");
                    break;
            }

            // The fallback value is appended straight to the host with no separator added, unlike
            // the uploaded-image path below.
            // Without a path nothing is requested and the error image shows.
            com.bumptech.glide.Glide.with(context)
                    .load(TextUtils.isEmpty(img) ? null : HttpUtil.buildImageUrl("http://203.0.113.10" + img))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//下载图片，保存所有版本图像数据
                    .error(R.mipmap.icon)
                    .into(holder.imageView);

        } else {

            // Here img is a file name relative to the uploads folder, e.g. "a.jpg" is appended
            // after the folder's trailing slash before HttpUtil.buildImageUrl processes the whole
            // URL.
            String imgUrl = "http://203.0.113.10/public/static/Uploads/" + img;
            com.bumptech.glide.Glide.with(context)
                    .load(HttpUtil.buildImageUrl(imgUrl))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//下载图片，保存所有版本图像数据
                    .error(R.mipmap.icon)
                    .into(holder.imageView);
        }

        // Text fields are refreshed on every bind whichever image branch ran; appending an empty
        // string turns tpname, nick and the read count into text and shows a null as "null", while
        // the title is passed as is.
        holder.titleText.setText(ties.get(position).getTitle());
        holder.tpnameText.setText(ties.get(position).getTpname() + "");
        holder.nickText.setText(ties.get(position).getNick() + "");
        holder.readNumText.setText(ties.get(position).getReadnum() + "");
    }

    @Override
    public void onClick(View view) {
        // Row clicks are ignored while no item listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnTieClickListener(OnTieClickListener listener) {
        this.tieClickListener = listener;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView tpnameText;
        TextView nickText;
        TextView readNumText;

        public PostViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.img_iv);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            tpnameText = (TextView) itemView.findViewById(R.id.title1_tv);
            nickText = (TextView) itemView.findViewById(R.id.title2_tv);
            readNumText = (TextView) itemView.findViewById(R.id.title3_tv);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String data);
    }

    public interface OnTieClickListener {
        void onTieClick(View v, String data);
    }
}
