/*
 * The tab area of the expanded player. It inflates a layout that contains a ViewPager and gives
 * the pager its pages through ViewPagerAdapter, built from the pageViews list. The list is filled
 * before the adapter is created, and here it holds the up-next view.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.floatingplayer.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class TabView extends RelativeLayout {
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    //Views
    private UpNextView tabUpNextView;

    private LyricsTabView tabLyricsView;
    /**
     * The order of this list is the page order the adapter receives. initViews fills it before the
     * adapter is built.
     */
    private ArrayList<View> pageViews= new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;

    public TabView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private ViewPager viewPager;

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_floating_player_tab_view, this, true);
        // Built with getContext(), the same context the constructor received.
        tabUpNextView = new UpNextView(getContext());
        tabLyricsView = new LyricsTabView(getContext());
        pageViews.add(tabUpNextView);

        pagerAdapter = new ViewPagerAdapter(getContext(), pageViews);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Returns the same instance the pager displays, so changes made through it show up in the tab.
     */
    public UpNextView getTabUpNextView() {
        return tabUpNextView;
    }
}
