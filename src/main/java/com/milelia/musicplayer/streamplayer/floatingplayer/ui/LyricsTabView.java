/*
 * A tab page that inflates the lyrics layout into itself when it is built and keeps the inflater
 * and the inflated view; it adds no behaviour of its own.
 */
package com.milelia.musicplayer.streamplayer.floatingplayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;

public final class LyricsTabView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private View lyricsView;

    public LyricsTabView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Passing true attaches the inflated layout to this view, so the view returned here is
        // this layout and not the layout file's own root.
        this.lyricsView = inflater.inflate(R.layout.layout_floating_player_tab_view_tab_lyrics_view, this, true);
    }
}
