/*
 * Lists country playlists, optionally headed by one suggested country, and opens
 * OnlinePlaylistDetailActivity with the chosen playlist's id and country name. When a suggestion
 * is present, it takes adapter position 0 with its own layout (view type 1), and every entry in
 * items shifts down by one. getItemViewType, onBindViewHolder and getItemCount all apply that same
 * offset, so they must change together. Each row's flag image is loaded from bundled assets by
 * country code.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.searchonline.models.CountryPlaylist;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<CountryPlaylist> items = new ArrayList<>();
	/**
	 * May be null; null means no suggested row and no index offset.
	 */
	private CountryPlaylist suggestion;

	public ResultsAdapter(Context context, ArrayList<CountryPlaylist> items, CountryPlaylist suggestion) {
		this.context = context;
		this.items = items;
		this.suggestion = suggestion;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1: {
				return new SuggestedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_suggested_item, parent, false));
			}
			default: {
				return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_item, parent, false));
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With a suggestion, position 0 is type 1 and the rest are type 2; without one, every
		// position is type 2.
		if (suggestion != null) {
			switch (position) {
				case 0:
					return 1;
				default:
					return 2;
			}
		} else {
			return 2;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
			case 1: {
				SuggestedViewHolder viewHolder = (SuggestedViewHolder) holder;
				if (suggestion != null) {
					// The suffix marks the suggested row, so a country named France shows as
					// France (Suggested).
					viewHolder.nameView.setText(suggestion.countryName + " (Suggested)");
					viewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, OnlinePlaylistDetailActivity.class);
							intent.putExtra("KIND_PLAYLIST_ID", suggestion.playlistId);
							intent.putExtra("KIND_PLAYLIST_NAME", suggestion.countryName);
							context.startActivity(intent);
						}
					});

					// The flag comes from bundled assets named by country code, so code US maps to
					// country/US.png.
					String path = "file:///android_asset/country/" + suggestion.countryCode + ".png";
					RequestCreator request = Picasso.get().load(path).noPlaceholder().noFade().centerCrop();
					request.fit();
					request.into(viewHolder.artwork, null);
				}
				break;
			}
			default: {
				ItemViewHolder viewHolder = (ItemViewHolder) holder;
				// Subtract the suggested row when present: with a suggestion and three items,
				// positions 1 to 3 map to items 0 to 2.
				final CountryPlaylist playlist = items.get(suggestion != null ? position - 1 : position);
				viewHolder.nameView.setText(playlist.countryName);
				viewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, OnlinePlaylistDetailActivity.class);
						intent.putExtra("KIND_PLAYLIST_ID", playlist.playlistId);
						intent.putExtra("KIND_PLAYLIST_NAME", playlist.countryName);
						context.startActivity(intent);
					}
				});
				// Same asset-path lookup as the suggested row, keyed by this item's countryCode.
				String path = "file:///android_asset/country/" + playlist.countryCode + ".png";
				RequestCreator request = Picasso.get().load(path).noPlaceholder().noFade().centerCrop();
				request.fit();
				request.into(viewHolder.artwork, null);
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// One extra row for the suggestion: three items plus a suggestion give 4, and three
		// without one give 3; an empty list with a suggestion still shows that single row.
		return (suggestion == null ? 0 : 1) + items.size();
	}

	/**
	 * ItemViewHolder and SuggestedViewHolder look up the same three view ids, so both layouts must
	 * define rlItemRoot, tvCountryName and ivArtwork.
	 */
	public final static class ItemViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout itemRoot;
		private TextView nameView;
		private ImageView artwork;

		public ItemViewHolder(View itemView) {
			super(itemView);

			itemRoot = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
			nameView = (TextView) itemView.findViewById(R.id.tvCountryName);
			artwork = (ImageView) itemView.findViewById(R.id.ivArtwork);
		}
	}

	public final class SuggestedViewHolder extends RecyclerView.ViewHolder { // suggested item

		private RelativeLayout itemRoot;
		private TextView nameView;
		private ImageView artwork;

		public SuggestedViewHolder(View itemView) {
			super(itemView);
			itemRoot = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
			nameView = (TextView) itemView.findViewById(R.id.tvCountryName);
			artwork = (ImageView) itemView.findViewById(R.id.ivArtwork);
		}
	}
}
