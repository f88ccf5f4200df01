/*
 * A container view for the expanded floating player. Each constructor stores the context, makes an
 * inflater from it and inflates the expanded layout into this view. It keeps the track-and-action
 * sub-view and the tab sub-view, which callers reach through the getters.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;

public class ExpandedView extends RelativeLayout{
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    private TabView tabView;
    public TrackAndActionView trackAndActionView;

    public ExpandedView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ExpandedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ExpandedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private void initViews(){
        // Passing true attaches the inflated views as children of this layout, so the returned
        // root is this view and the lookups below search its own children.
        rootView = inflater.inflate(R.layout.layout_floating_player_expanded_view, this, true);
        trackAndActionView = (TrackAndActionView) rootView.findViewById(R.id.trackAndActionView);
        tabView = (TabView) rootView.findViewById(R.id.tabView);
    }

    public TrackAndActionView getTrackAndActionView() {
        return trackAndActionView;
    }

    public TabView getTabView() {
        return tabView;
    }
}
