/*
 * Shows a list of MenuEntry rows, each with an icon, a label and a badge that can be hidden, and
 * runs the entry's action when its row is tapped. RecyclerView inflates one row per visible slot
 * in onCreateViewHolder and fills it in onBindViewHolder from the entry at that position. The list
 * given to the constructor is read again on every bind, so changes to it show only after the
 * adapter is notified.
 */
package com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.menu.MenuEntry;

import java.util.ArrayList;

public final class AppMenuAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so edits the caller makes to this list are what later binds read.
     */
    private ArrayList<MenuEntry> items;
    private Context context;
    private LayoutInflater inflater;

    public AppMenuAdapter(Context context, ArrayList<MenuEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final long getItemId(int position) {
        // The row id comes from the entry's own itemId, so it stays with the entry rather than
        // with its position.
        return items.get(position).itemId;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppMenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_menu_app_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppMenuViewHolder appMenuViewHolder = (AppMenuViewHolder) viewHolder;
        final MenuEntry menuEntry = items.get(position);
        appMenuViewHolder.icon.setImageResource(menuEntry.iconRes);
        appMenuViewHolder.title.setText(menuEntry.label);

        // Only the entry with itemId 7 can show the badge, and only while the settings menu config
        // reports one. The else branch is needed because a recycled holder may still have the
        // badge visible from the row it showed before.
        if (menuEntry.itemId == 7 && HDApplication.getInstance().getInHouseManager().store.config.settingMenu.hasBadge()) {
            appMenuViewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            appMenuViewHolder.badge.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and captures this entry, so a recycled row runs the
        // action of the entry it shows now.
        appMenuViewHolder.moreItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuEntry.action.run();
            }
        });
    }

    /**
     * Looks up the four child views once per inflated row, so binds reuse them instead of
     * searching the view tree again.
     */
    public static final class AppMenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private FrameLayout badge;
        private RelativeLayout moreItem;

        public AppMenuViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.menuIcon);
            this.title = itemView.findViewById(R.id.menuTitle);
            this.badge = itemView.findViewById(R.id.flBadge);
            this.moreItem = itemView.findViewById(R.id.lnMoreItem);
        }
    }
}
