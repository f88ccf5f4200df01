/*
 * Binds search-result tracks to rows that play the list on tap and open a SongImportSheet from the
 * import button. The sheet receives the shared trackMap and this adapter as its
 * ItemSelectListener. When it reports a saved HDTrackModel, onItemSelected marks the matching
 * track saved, copies its id and rebinds every row, which swaps the add icon for a check mark. The
 * selected flag is set when the import button is tapped and cleared when onItemSelected is called.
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

public final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSelectListener {

	ArrayList<HDTrackModel> tracks;
	private Context context;

	private ImageView currentImage = null;
	public boolean selected = false;
	/**
	 * Handed by reference to each SongImportSheet as its playlistItems, so the sheet and this
	 * adapter share one map.
	 */
	public HashMap<String, ArrayList<HDPlaylistDetailItem>> trackMap = new HashMap<>();

	/**
	 * Together these debounce the import button: lastClickTime is the last accepted tap, and
	 * clickIntervalMs is the window in milliseconds during which further taps are dropped.
	 */
	private long lastClickTime = 0;
	private long clickIntervalMs = 300;

	/**
	 * Sent with every play broadcast from this adapter.
	 */
	String query;

	public TrackAdapter(Context context, ArrayList<HDTrackModel> tracks, String query) {
		this.context = context;
		this.tracks = tracks;
		this.query = query;
	}

	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_track_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (holder.getItemViewType()) {
			case 2:
				final TrackViewHolder trackHolder = (TrackViewHolder) holder;
				final HDTrackModel item = tracks.get(position);
				if (item.saved) {
					trackHolder.importIcon.setImageResource(R.drawable.ic_checked_icon);
				} else {
					trackHolder.importIcon.setImageResource(R.drawable.ic_add_24dp);
				}
				RequestCreator request = Picasso.get().load(item.getArtwork()).noPlaceholder().noFade().centerCrop();
				request.fit();
				request.into(trackHolder.avatar, null);
				// formatElapsedTime takes seconds, so a duration of 225 shows as 3:45 and 3725 as
				// 1:02:05.
				trackHolder.durationView.setText(DateUtils.formatElapsedTime(item.duration));
				trackHolder.titleView.setText(item.getTitle());
				trackHolder.artistView.setText(item.getArtist());

				trackHolder.importLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selected = true;
						long millis = System.currentTimeMillis();
						// Example: a tap at 1000 ms is accepted, one at 1200 ms is dropped (200 <
						// 300), and one at 1350 ms is accepted because lastClickTime stayed at
						// 1000.
						if (millis - lastClickTime < clickIntervalMs) {
							// ignore repeated taps within the interval
						} else {
							lastClickTime = System.currentTimeMillis();
							SongImportSheet sheet = new SongImportSheet();
							sheet.playlistItems = trackMap;
							sheet.listener = TrackAdapter.this;
							// The position captured at bind time selects the track, so the list
							// must be rebound after any reordering.
							ActionSheetActivity.ActionSheetLauncher.launch(context, sheet, tracks.get(position));
						}
					}
				});

				trackHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The whole list and the tapped position are broadcast, not just the one
						// track.
						HDApplication.getInstance().sendPlayBroadcast(tracks, position, query);
					}
				});
				trackHolder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						// Returning true consumes the long press, so releasing it does not also
						// fire the row's click and start playback.
						return true;
					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		return tracks.size();
	}

	/**
	 * Only an HDTrackModel is handled; a null or other model just clears selected. The first track
	 * whose id compares equal is updated and the loop stops, so later duplicates in the list stay
	 * unsaved.
	 */
	@Override
	public void onItemSelected(int row, HDModel model) {
		selected = false;
		if (model != null && model instanceof HDTrackModel) {
			HDTrackModel tempTrack = (HDTrackModel) model;
			for (int index = 0; index < tracks.size(); index++) {
				if (tracks.get(index).getTrackId().compareTo(tempTrack.getTrackId()) == 0) {
					tracks.get(index).saved = true;
					tracks.get(index).setId(tempTrack.getId());
					break;
				}
			}
			// A full refresh is used because only the track id is known here, not its row
			// position.
			notifyDataSetChanged();
		}
	}

	public final class TrackViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout itemContainer;
		private FrameLayout previewContainer;
		private ImageView avatar;
		private TextView durationView;
		private TextView titleView;
		private TextView artistView;
		private ImageView importIcon;
		private RelativeLayout importLayout;


		private LinearLayout adContainer;
		private ImageView adIcon;
		private TextView adTitle;
		private TextView adSocialContext;
		private Button adCallToAction;
		private LinearLayout adChoicesContainer;


		public TrackViewHolder(View itemView) {
			super(itemView);

			itemContainer = (LinearLayout) itemView.findViewById(R.id.ripItemContainer);
			previewContainer = (FrameLayout) itemView.findViewById(R.id.search_preview);
			avatar = (ImageView) itemView.findViewById(R.id.search_item_avatar);
			durationView = (TextView) itemView.findViewById(R.id.search_item_duration);
			titleView = (TextView) itemView.findViewById(R.id.search_item_title);
			artistView = (TextView) itemView.findViewById(R.id.search_item_artist);
			importIcon = (ImageView) itemView.findViewById(R.id.search_item_import);
			importLayout = (RelativeLayout) itemView.findViewById(R.id.ripImport);


			adContainer = (LinearLayout) itemView.findViewById(R.id.fb_native_ad_container);
			adIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
			adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
			adSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
			adCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
			adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
		}
	}
}
