/*
 * Shows past search queries as rows and, on a tap, starts SearchResultActivity with an
 * ACTION_SEARCH intent that carries the query under SearchManager.QUERY. There is one view type,
 * so the switches in onCreateViewHolder and onBindViewHolder always take the default branch.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchResultActivity;

import java.util.ArrayList;

public final class RecentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<String> queries = new ArrayList<>();

	public RecentSearchAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		// The caller's list replaces the initial empty list and is read directly on every bind and
		// count.
		queries = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			default:
				return new RecentSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_item, parent, false));
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
			default:
				RecentSearchViewHolder viewHolder = (RecentSearchViewHolder) holder;
				// The query is captured as a final local at bind time, so the click searches for
				// the text this row was bound with.
				final String query = queries.get(position);
				viewHolder.nameView.setText(query);

				viewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra(SearchManager.QUERY, query);
						intent.setAction(Intent.ACTION_SEARCH);
						// NEW_TASK lets startActivity work when the stored context is not an
						// Activity, such as an application context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		return queries.size();
	}

	public final static class RecentSearchViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout itemRoot;
		private TextView nameView;

		public RecentSearchViewHolder(View itemView) {
			super(itemView);
			itemRoot = (RelativeLayout) itemView.findViewById(R.id.rlItemRoot);
			nameView = (TextView) itemView.findViewById(R.id.tvCountryName);
		}
	}
}
