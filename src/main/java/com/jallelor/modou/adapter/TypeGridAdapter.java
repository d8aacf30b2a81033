/*
 * Serves one page of a type list to a grid, with page and pageSize fixed at construction. Each
 * grid position is offset by page * pageSize into the full list. Cells are recycled through a
 * holder stored as the view tag. Each cell is drawn in one of three ways: the entry named 设置 gets
 * the bundled config icon, tpid 9999 is a hidden placeholder, and every other entry loads its icon
 * from the network.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.http.ContentListResult;
import com.jallelor.modou.util.HttpUtil;

import java.util.ArrayList;

public class TypeGridAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ContentListResult.DataBean.TietypeBean> types;
    private LayoutInflater inflater;
    private  int page;
    private int pageSize;

    public TypeGridAdapter(ArrayList<ContentListResult.DataBean.TietypeBean> types, Context context, int page, int pageSize) {
        this.types = types;
        this.page = page;
        this.pageSize = pageSize;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // With 10 types and pageSize 8, page 0 gives 10 > 8, so 8 cells, and page 1 gives 10 > 16
        // false, so 10 - 8 = 2 cells.
        return types.size() > (page + 1) * pageSize ?
                pageSize : ( types.size()- page * pageSize);
    }

    @Override
    public Object getItem(int position) {
        // Position is local to the page, so page 1 position 0 with pageSize 8 returns types index
        // 8.
        return types.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, not the position on the page.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GridViewHolder holder;
        if(view == null) {
            // A new cell caches its two child views in a holder stored as the tag, and recycled
            // cells reuse that holder.
            view = inflater.inflate(R.layout.home_quanzi_gridview_item,null);
            holder = new GridViewHolder();
            holder.iconView = (ImageView)view.findViewById(R.id.gvitem_imgv);
            holder.labelView = (TextView)view.findViewById(R.id.gvitem_tv);
            view.setTag(holder);
        } else
            holder = (GridViewHolder) view.getTag();
        int index = position + page * pageSize;
        // The entry named 设置 shows the bundled config image as a background rather than loading
        // one.
        if(types.get(index).getTpname().equals("设置")){
            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.iconView.setBackgroundResource(R.mipmap.config);
            holder.labelView.setText(types.get(index).getTpname());
        }else if(types.get(index).getTpid() == 9999){
            //占位项不显示
            holder.iconView.setVisibility(View.GONE);
            // Placeholders hide both views but keep the grid cell, so the page layout is
            // preserved.
            holder.labelView.setVisibility(View.GONE);
        }else{
            // Visibility is set again because a recycled cell may have been hidden as a
            // placeholder.
            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);
            // The icon path is appended to a fixed host before buildImageUrl, with icon shown on
            // failure.
            Glide.with(context).load(HttpUtil.buildImageUrl("http://203.0.113.1/" + types.get(index).getTicon())).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon).into(holder.iconView);
            holder.labelView.setText(types.get(index).getTpname());
        }

        return view;
    }

    public class GridViewHolder {
        ImageView iconView;
        TextView labelView;
    }

}
