/*
 * Lists tracks to import into a playlist and tracks the user's picks in selectedTracks, which is
 * public for the activity to read. Rows whose id matches a track in existingTracks are dimmed and
 * disabled. A data observer registered in the constructor and removed on detach rebuilds
 * searchIndex from tracks on each full change notification, when the database's track count has
 * grown past the last recorded count or the index holds no tracks.
 */
package com.milelia.musicplayer.streamplayer.screens.playlist.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.DatabaseFacade;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter.TrackSearchIndex;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistImportActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class PlaylistImportAdapter extends RecyclerView.Adapter {
    /**
     * Built over tracks at construction and rebuilt by the data observer.
     */
    public TrackSearchIndex searchIndex;
    public ArrayList<HDTrackModel> tracks;
    /**
     * Tapped tracks in tap order; contains and remove match through HDTrackModel.equals.
     */
    public ArrayList<HDTrackModel> selectedTracks;
    private ArrayList<HDTrackModel> existingTracks;
    private PlaylistImportActivity importActivity;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Database track count at the last index rebuild; starting at 0 means the first change with
     * any tracks stored rebuilds.
     */
    private int lastVersion = 0;

    public PlaylistImportAdapter(PlaylistImportActivity importActivity, ArrayList<HDTrackModel> tracks, ArrayList<HDTrackModel> existingTracks) {
        // The new lists for existingTracks and tracks are replaced at once by the arguments; only
        // selectedTracks keeps its fresh empty list.
        this.existingTracks = new ArrayList<HDTrackModel>();
        this.tracks = new ArrayList<HDTrackModel>();
        this.selectedTracks = new ArrayList<HDTrackModel>();

        this.importActivity = importActivity;
        this.tracks = tracks;
        this.existingTracks = existingTracks;
        this.searchIndex = new TrackSearchIndex(this.tracks);
        // Only onChanged is overridden, so item-range notifications leave the index as it is.
        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // cache invalid?
                int version = lastVersion;
                HDApplication.getInstance().getDatabaseHelper();
                // If lastVersion is 120 and the database now holds 125 tracks, the index is
                // rebuilt and 125 recorded; an equal or smaller count skips the rebuild unless the
                // index is empty.
                if (version < DatabaseFacade.getTrackCount() || !searchIndex.hasTracks()) {
                    searchIndex.setTracks(PlaylistImportAdapter.this.tracks);
                    HDApplication.getInstance().getDatabaseHelper();
                    lastVersion = DatabaseFacade.getTrackCount();
                }
            }
        };
        this.registerAdapterDataObserver(this.dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in the constructor.
        this.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_import_track_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TrackHolder trackHolder = (TrackHolder) holder;
        final HDTrackModel model = this.tracks.get(position);
        RequestCreator requestCreator = Picasso.get().load(model.getArtwork()).noPlaceholder().noFade().centerCrop();
        requestCreator.fit();
        requestCreator.into(trackHolder.avatarView, null);
        trackHolder.durationView.setText(DateUtils.formatElapsedTime(model.duration));
        trackHolder.titleView.setText(model.getTitle());
        trackHolder.artistView.setText(model.getArtist());
        boolean existed = false;
        // Matches by id, so a different object for the same stored track still counts as already
        // present.
        for (HDTrackModel existingTrack : this.existingTracks) {
            if (existingTrack.getId() == model.getId()) {
                existed = true;
                break;
            }
        }
        // Clearing the check image, disabling the row and dimming it to 40% leaves an existing
        // track visible but not selectable.
        if (existed) {
            trackHolder.checkView.setImageResource(0);
            trackHolder.rowContainer.setEnabled(false);
            trackHolder.rowContainer.setAlpha(0.4f);
        }
        trackHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap flips this model's selection and shows the matching icon.
                if (selectedTracks.contains(model)) {
                    trackHolder.checkView.setImageResource(R.drawable.ic_checked_icon_disable);
                    selectedTracks.remove(model);
                } else {
                    trackHolder.checkView.setImageResource(R.drawable.ic_checked_icon);
                    selectedTracks.add(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position and
        // a disabled or checked look never passes to another track's row.
        return position;
    }

    /**
     * Looks up each row view once, when the holder is created.
     */
    public static final class TrackHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView durationView;
        private TextView titleView;
        private TextView artistView;
        ImageView checkView;
        private LinearLayout rowContainer;

        public TrackHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.track_avatar);
            this.durationView = (TextView) itemView.findViewById(R.id.track_duration);
            this.titleView = (TextView) itemView.findViewById(R.id.track_title);
            this.artistView = (TextView) itemView.findViewById(R.id.track_artist);
            this.checkView = (ImageView) itemView.findViewById(R.id.track_check);
            this.rowContainer = (LinearLayout) itemView.findViewById(R.id.lnTrackItem);
        }
    }
}
