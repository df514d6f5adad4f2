/*
 * Adapts a fixed list of page views and titles to a ViewPager. Each page is the view at its
 * position: it is added to the container when instantiated and removed when destroyed, and the
 * view itself serves as the page key.
 */
package com.zenvono.pay.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * ViewPager => Pager Tab
 */
public class PagerTabAdapter extends PagerAdapter {
    public List<View> views;
    private String[] titles;

    public PagerTabAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        if (views != null && views.size() > 0) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && titles.length > 0) {
            // When titles is non-empty, it needs at least as many entries as there are views.
            return titles[position];
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
