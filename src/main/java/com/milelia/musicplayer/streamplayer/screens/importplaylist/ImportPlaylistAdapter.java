/*
 * Lists playlists in a RecyclerView with a check mark on each row and keeps the user's picks in
 * selectedItems. The owner fills items, may preload selectedItems, and later reads selectedItems
 * back. A tap toggles the row's membership and swaps its check icon directly, without notifying
 * the adapter. Rows flagged alreadyAdded always show the checked icon.
 */
package com.milelia.musicplayer.streamplayer.screens.importplaylist;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.model.PlaylistItem;

import java.util.ArrayList;

public final class ImportPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;

    /**
     * Both lists are public and filled by the caller. getItemCount follows items, and a tap adds
     * the object taken from items to selectedItems.
     */
    public ArrayList<PlaylistItem> items = new ArrayList<>();
    public ArrayList<PlaylistItem> selectedItems = new ArrayList<>();

    public ImportPlaylistAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.import_song_playlist_item, parent, false));
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses the single view type 1, which is the only case onBindViewHolder handles.
        return 1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 1:
                final ItemViewHolder viewHolder = (ItemViewHolder) holder;
                final PlaylistItem item = items.get(position);

                viewHolder.titleView.setText(item.title);
                // Alpha and enabled are reset on every bind because holders are recycled. Without
                // this, a row reused from an already-added playlist would stay dimmed and
                // disabled.
                viewHolder.itemView.setAlpha(1f);
                viewHolder.itemView.setEnabled(true);
                // Already imported playlists are shown dimmed and can't be picked
                if (item.alreadyAdded) {
                    viewHolder.checkImage.setImageResource(R.mipmap.ic_check_primary);
                    viewHolder.itemView.setAlpha(0.4f);
                    viewHolder.itemView.setEnabled(false);
                } else if (isSelected(item)) {
                    viewHolder.checkImage.setImageResource(R.mipmap.ic_check_primary);
                } else {
                    viewHolder.checkImage.setImageResource(R.mipmap.ic_check_cyan_light);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is rechecked at click time, so taps alternate. The first tap
                        // adds items.get(position) and shows the primary check; the next tap finds
                        // its id and removes that item.
                        if (isSelected(item)) {
                            viewHolder.checkImage.setImageResource(R.mipmap.ic_check_cyan_light);
                            selectedItems.remove(items.get(position));
                        } else {
                            viewHolder.checkImage.setImageResource(R.mipmap.ic_check_primary);
                            selectedItems.add(items.get(position));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    /**
     * Matches on id rather than object identity, so a preloaded PlaylistItem with the same id
     * counts as selected. Each call is a linear scan of selectedItems.
     */
    private boolean isSelected(PlaylistItem item) {
        for (PlaylistItem selectedItem : selectedItems) {
            if (selectedItem.id == item.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the title text and the check image. The adapter writes to these private fields
     * directly, which Java permits for a nested class.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView checkImage;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtPlaylistTitle);
            checkImage = (ImageView) view.findViewById(R.id.imgTrackPlaylistImport);
        }
    }
}
