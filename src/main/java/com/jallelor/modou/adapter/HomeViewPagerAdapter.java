/*
 * PagerAdapter for pages the caller builds and passes in through setData, together with the
 * matching TimgBean list. Until setData is called the views list is null, getCount returns zero
 * and the pager stays empty. Pages are added to and removed from the container directly, and each
 * view is its own key object, so isViewFromObject compares by identity.
 */
package com.jallelor.modou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallelor.modou.http.ContentListResult;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {

    private Context context;
    List<View> views;
    List<ContentListResult.DataBean.TimgBean> imageBeans;

    public HomeViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the references. The caller still has to call notifyDataSetChanged for the
     * pager to pick up the new pages.
     */
    public void setData(List<View> views, List<ContentListResult.DataBean.TimgBean> imageBeans){
        this.views = views;
        this.imageBeans = imageBeans;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        // The null and size checks let destroyItem skip positions that no longer exist after
        // setData has put in a shorter list or null.
        if(views != null && position < views.size()) {
            ((ViewPager) container).removeView(views.get(position));
        }

    }

    @Override
    public Object instantiateItem(View container, int position) {

        // Uses the older View-based signatures and casts the container to ViewPager, so the host
        // must be a ViewPager.
        View item = views.get(position);
        ((ViewPager) container).addView(item);
        if(item.getTag() != null && !item.getTag().toString().isEmpty()) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return item;
    }

}
