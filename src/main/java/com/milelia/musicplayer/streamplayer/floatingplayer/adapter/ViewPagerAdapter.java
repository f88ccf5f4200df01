/*
 * Pages through a fixed list of prebuilt views. Creating a page adds its view to the pager
 * container, and destroying it removes the view again. The view itself serves as the page key, so
 * isViewFromObject is an identity check.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ViewPagerAdapter(Context context, ArrayList<View> views) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = this.views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list after removal, so the same instance is added again when the
        // page returns.
        View view = this.views.get(position);
        container.removeView(view);
    }
}
