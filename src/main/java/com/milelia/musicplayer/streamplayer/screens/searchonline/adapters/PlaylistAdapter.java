/*
 * Binds a list of HDPlaylistModel items to playlist rows in a RecyclerView hosted by
 * PlaylistSearchFragment, and opens OnlinePlaylistDetailActivity for the tapped row. Each row
 * shows the model's extra field as a remotely loaded image, its count, its description as the
 * title and its artwork field as the second line. A tap passes getName() and getDescription() as
 * the playlist id and name extras. The adapter reads the caller's list directly, so changes to
 * that list need a notify call before the next bind.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.PlaylistSearchFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	PlaylistSearchFragment host;
	public ArrayList<HDPlaylistModel> playlists;

	public PlaylistAdapter(PlaylistSearchFragment host, ArrayList<HDPlaylistModel> items) {
		this.host = host;
		playlists = items;
	}

	/**
	 * Every row reports type 2, which is the only case onBindViewHolder handles; any other value
	 * would leave rows unbound.
	 */
	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_playlist_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (holder.getItemViewType()) {
			case 2:
				final PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
				final HDPlaylistModel item = playlists.get(position);
				playlistHolder.importIcon.setImageResource(R.drawable.ic_detail_gray);
				// fit() defers loading until the view is measured and scales to its size, which
				// centerCrop needs; with noPlaceholder a recycled view shows its old image until
				// the new one arrives.
				RequestCreator request = Picasso.get().load(item.extra).noPlaceholder().noFade().centerCrop();
				request.fit();
				request.into(playlistHolder.artwork, null);
				// Concatenating with an empty string selects the CharSequence overload; passing
				// the int directly would be taken as a string resource id.
				playlistHolder.videoCountView.setText("" + item.count);
				playlistHolder.titleView.setText(item.getDescription());
				playlistHolder.artistView.setText(item.artwork);

				playlistHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(host.getContext(), OnlinePlaylistDetailActivity.class);
						intent.putExtra("KIND_PLAYLIST_ID", playlists.get(position).getName());
						intent.putExtra("KIND_PLAYLIST_NAME", playlists.get(position).getDescription());
						host.getContext().startActivity(intent);
					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		return playlists.size();
	}


	public final static class PlaylistViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout itemContainer;
		private ImageView artwork;
		private TextView titleView;
		private TextView artistView;
		private TextView videoCountView;
		private ImageView importIcon;


		public PlaylistViewHolder(View itemView) {
			super(itemView);

			itemContainer = (FrameLayout) itemView.findViewById(R.id.ripItemContainer);
			artwork = (ImageView) itemView.findViewById(R.id.search_item_avatar);
			titleView = (TextView) itemView.findViewById(R.id.search_item_title);
			artistView = (TextView) itemView.findViewById(R.id.search_item_artist);
			videoCountView = (TextView) itemView.findViewById(R.id.video_count_txt);
			importIcon = (ImageView) itemView.findViewById(R.id.search_item_import);
		}
	}
}
