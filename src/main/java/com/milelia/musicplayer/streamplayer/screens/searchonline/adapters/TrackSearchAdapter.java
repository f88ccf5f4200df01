/*
 * Shows online search results in a RecyclerView with one row per track. Each row shows artwork
 * loaded through Picasso, duration, title, artist and a saved or add icon. Tapping the import area
 * opens a SongImportSheet through ActionSheetActivity, passing the shared playlistItems map and
 * this adapter as listener. The sheet reports back through onItemSelected, which marks the
 * matching track saved and redraws the list. Tapping the row itself broadcasts playback of the
 * whole result list, starting at that row.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.screens.ActionSheetActivity;
import com.milelia.musicplayer.streamplayer.screens.actionsheet.SongImportSheet;
import com.milelia.musicplayer.streamplayer.screens.callback.ItemSelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

public final class TrackSearchAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemSelectListener {
    private Context context;
    /**
     * Set true on every tap of the import area, including taps the debounce drops. Cleared only
     * when onItemSelected is called back.
     */
    public boolean menuOpened = false;
    /**
     * The adapter never fills this map itself. It hands the same map object to each
     * SongImportSheet, so its owner must populate it before imports.
     */
    public HashMap<String, ArrayList<HDPlaylistDetailItem>> playlistItems;
    /**
     * List positions are adapter positions, and onItemSelected changes entries in place.
     */
    public ArrayList<HDTrackModel> tracks;
    /**
     * Debounces import taps. Example: after a tap accepted at t=1000 ms, a tap at 1250 is ignored
     * (250 < 300), and one at 1300 is accepted.
     */
    private long lastClickTime = 0;
    private long clickIntervalMs = 300;

    public TrackSearchAdapter(Context context, ArrayList<HDTrackModel> tracks) {
        this.playlistItems = new HashMap<>();
        this.context = context;
        this.tracks = tracks;
    }

    /**
     * Every row reports type 2, the only case onBindViewHolder handles.
     */
    @Override
    public final int getItemViewType(int position) {
        return 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_track_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TrackViewHolder trackViewHolder;
        switch (holder.getItemViewType()) {
            case 2:
                trackViewHolder = (TrackViewHolder) holder;
                // The click listeners below capture this bind-time position. onItemSelected
                // rebinds every row after it changes the list.
                final HDTrackModel hdTrackModel = this.tracks.get(position);
                // The icon is set on both branches because recycled holders would otherwise keep
                // the previous row's icon.
                if (hdTrackModel.saved) {
                    trackViewHolder.importButton.setImageResource(R.drawable.ic_checked_icon);
                } else {
                    trackViewHolder.importButton.setImageResource(R.drawable.ic_add_24dp);
                }
                // fit defers the load until the ImageView has been measured and resizes the image
                // to it. centerCrop fills the view without distortion.
                RequestCreator request = Picasso.get().load(hdTrackModel.getArtwork()).noPlaceholder().noFade().centerCrop();
                request.fit();
                request.into(trackViewHolder.avatarView, null);
                // formatElapsedTime takes seconds, so a duration of 245 shows as "04:05".
                trackViewHolder.durationView.setText(DateUtils.formatElapsedTime(hdTrackModel.duration));
                trackViewHolder.titleView.setText(hdTrackModel.getTitle());
                trackViewHolder.artistView.setText(hdTrackModel.getArtist());
                trackViewHolder.importContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This flag is set before the debounce check, so a dropped tap also marks
                        // the menu as open.
                        TrackSearchAdapter.this.menuOpened = true;
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - TrackSearchAdapter.this.lastClickTime >= clickIntervalMs) {
                            TrackSearchAdapter.this.lastClickTime = System.currentTimeMillis();
                            SongImportSheet songImportSheet = new SongImportSheet();
                            // The sheet shares this adapter's map object rather than a copy, and
                            // calls back into onItemSelected here.
                            songImportSheet.playlistItems = TrackSearchAdapter.this.playlistItems;
                            songImportSheet.listener = TrackSearchAdapter.this;
                            // The track passed to the sheet is re-read from the list at the
                            // captured position.
                            ActionSheetActivity.ActionSheetLauncher.launch(TrackSearchAdapter.this.context, songImportSheet, TrackSearchAdapter.this.tracks.get(position));
                        }
                    }
                });
                trackViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the entire result list together with the tapped index, so the
                        // receiver gets both the queue and the starting track.
                        HDApplication.getInstance().sendPlayBroadcast(TrackSearchAdapter.this.tracks, position, "Search Results");
                    }
                });
                trackViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so nothing else handles it and
                        // no click follows it.
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public final void onItemSelected(int row, HDModel item) {
        this.menuOpened = false;
        if (item != null && (item instanceof HDTrackModel)) {
            HDApplication.getInstance().getInHouseManager();
            HDTrackModel hdTrackModel = (HDTrackModel) item;
            for (int i = 0; i < this.tracks.size(); i++) {
                // Matches tracks by track id. Only the first match is marked saved and takes the
                // database id from the returned item.
                if (this.tracks.get(i).getTrackId().compareTo(hdTrackModel.getTrackId()) == 0) {
                    this.tracks.get(i).saved = true;
                    this.tracks.get(i).setId(hdTrackModel.getId());
                    break;
                }
            }
            // Rebinds all rows so the import icon switches to the checked image.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    public final class TrackViewHolder extends RecyclerView.ViewHolder {
        private Button adCallToAction;
        private LinearLayout adChoicesContainer;
        private LinearLayout adContainer;
        private ImageView adIcon;
        private TextView adSocialContext;
        private TextView adTitle;
        private TextView artistView;
        private ImageView avatarView;
        private LinearLayout container;
        private TextView durationView;
        private ImageView importButton;
        private RelativeLayout importContainer;
        private FrameLayout previewContainer;
        private TextView titleView;

        public TrackViewHolder(View view) {
            super(view);
            // Each cast must match the view type in search_track_item, or a ClassCastException is
            // thrown when the holder is created.
            this.container = (LinearLayout) view.findViewById(R.id.ripItemContainer);
            this.previewContainer = (FrameLayout) view.findViewById(R.id.search_preview);
            this.avatarView = (ImageView) view.findViewById(R.id.search_item_avatar);
            this.durationView = (TextView) view.findViewById(R.id.search_item_duration);
            this.titleView = (TextView) view.findViewById(R.id.search_item_title);
            this.artistView = (TextView) view.findViewById(R.id.search_item_artist);
            this.importButton = (ImageView) view.findViewById(R.id.search_item_import);
            this.importContainer = (RelativeLayout) view.findViewById(R.id.ripImport);
            this.adContainer = (LinearLayout) view.findViewById(R.id.fb_native_ad_container);
            this.adIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            this.adTitle = (TextView) view.findViewById(R.id.native_ad_title);
            this.adSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            this.adCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            this.adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
        }
    }

    private ImageView previewImage = null;
}
