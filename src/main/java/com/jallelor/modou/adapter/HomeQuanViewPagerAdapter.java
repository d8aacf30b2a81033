/*
 * PagerAdapter over a caller-supplied list of ready-made views. Each page is the view at its
 * index: it is added to the container when instantiated and removed when destroyed. Because the
 * view itself is returned as the page key, isViewFromObject is a plain identity check. A null list
 * gives zero pages.
 */
package com.jallelor.modou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeQuanViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public HomeQuanViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
