/*
 * Binds a list of posts into a RecyclerView, each row with a cover image, title, topic name,
 * nickname and read count. Covers follow the same scheme as the post list: an uploaded image under
 * the uploads prefix, or else a default path read from preferences and appended to the host. Here
 * the preference key is chosen by the topic name string, with eleven names mapped to dimg_1
 * through dimg_11. Row clicks reach the registered listener through onClick, which passes the
 * position string from the row tag.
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
import com.jallelor.modou.http.MyCangListlResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.ArrayList;

public class TieListAdapter extends RecyclerView.Adapter<TieListAdapter.TieViewHolder> implements View.OnClickListener {

    private Context context;
    private ArrayList<MyCangListlResult.DataBean> data;
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    public TieListAdapter(ArrayList<MyCangListlResult.DataBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    //   创建视图Viewholder
    @Override
    public TieListAdapter.TieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_tie_list, parent, false);

        // One adapter-wide handler serves all rows; the bind-time tag identifies the row.
        view.setOnClickListener(this);

        return new TieListAdapter.TieViewHolder(view);
    }

    //   绑定数据Viewholder
    @Override
    public void onBindViewHolder(TieListAdapter.TieViewHolder holder, final int position) {

        // Kept as a String because onClick casts the tag to String.
        holder.itemView.setTag(position + "");

//        判断是否有图
        String imgUrl = data.get(position).getImg();
        Log.e("img", "onBindViewHolder: "+imgUrl );
        // A non-empty name is appended right after the uploads prefix, so it is expected to be a
        // bare file name.
        if (imgUrl != null && !"".equals(imgUrl)) {
            Glide.with(context).load(HttpUtil.buildImageUrl("http://203.0.113.10/public/static/Uploads/" + imgUrl)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        } else {
            Log.e("get img", "onBindViewHolder: "+data.get(position).getTpname() );
            // Matching uses String equality, so a topic must equal one of the listed names
            // exactly. A name not listed leaves imgUrl as the null or empty value it already had,
            // and the isEmpty check below then passes null to the loader.
            switch (data.get(position).getTpname()) {
                case "孕育":
                    // The keys run in list order, so the first listed topic reads "dimg_1" and the
                    // last reads "dimg_11".
                    imgUrl = PrefsHelper.getString(context, "dimg_1");
                    break;
                case "养萌娃":
                    imgUrl = PrefsHelper.getString(context, "dimg_2");
                    break;
                case "看世界":
                    imgUrl = PrefsHelper.getString(context, "dimg_3");
                    break;
                case "美容护肤":
                    imgUrl = PrefsHelper.getString(context, "dimg_4");
                    break;
                case "本地生活":
                    imgUrl = PrefsHelper.getString(context, "dimg_5");
                    break;
                case "贴图问":
                    imgUrl = PrefsHelper.getString(context, "dimg_6");
                    break;
                case "情感说":
                    imgUrl = PrefsHelper.getString(context, "dimg_7");
                    break;
                case "影视文艺":
                    imgUrl = PrefsHelper.getString(context, "dimg_8");
                    break;
                case "职场人生":
                    imgUrl = PrefsHelper.getString(context, "dimg_9");
                    break;
                case "投资理财":
                    imgUrl = PrefsHelper.getString(context, "dimg_10");
                    break;
                case "房产":
                    imgUrl = PrefsHelper.getString(context, "dimg_11");
                    break;
            }
            // The stored path goes directly after the host with no separator, so it has to begin
            // with "/".
            // Without a path nothing is requested and the error image shows.
            Glide.with(context).load(TextUtils.isEmpty(imgUrl) ? null : HttpUtil.buildImageUrl("http://203.0.113.10" + imgUrl)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon).into(holder.imageView);
        }
        holder.titleView.setText(data.get(position).getTitle());
        // Concatenation with "" turns a null topic name or nickname into the text null.
        holder.typeView.setText(data.get(position).getTpname() + "");
        holder.nickView.setText(data.get(position).getNick() + "");
        // Appending "" makes the count text, so setText is not called with it as a resource id.
        holder.readNumView.setText(data.get(position).getReadnum() + "");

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
    public class TieViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView typeView;
        TextView nickView;
        TextView readNumView;

        public TieViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            typeView = (TextView) itemView.findViewById(R.id.title1_tv);
            nickView = (TextView) itemView.findViewById(R.id.title2_tv);
            readNumView = (TextView) itemView.findViewById(R.id.title3_tv);
        }
    }

    /**
     * The tag is the position as a decimal string for the caller to parse.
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
