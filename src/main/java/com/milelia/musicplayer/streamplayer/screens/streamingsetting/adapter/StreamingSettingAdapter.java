/*
 * Shows the streaming-quality rows in a RecyclerView and saves the chosen one under the
 * "RESOLUTION" pref. Each row's position indexes resolutionValues, so the item list and that array
 * must keep the same length and order. Binding checks the row whose value matches the pref and
 * remembers its check icon in selectedCheckIcon. A tap moves the check by hand and writes the new
 * value, with no rebind.
 */
package com.milelia.musicplayer.streamplayer.screens.streamingsetting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.streamingsetting.model.StreamingOption;

import java.util.ArrayList;

public final class StreamingSettingAdapter extends RecyclerView.Adapter {
    /**
     * Indexed by adapter position: 0 is "small", 1 is "medium", 2 is "hd720". A fourth list item
     * would throw ArrayIndexOutOfBoundsException when it is bound.
     */
    public static final String[] resolutionValues = {"small", "medium", "hd720"};
    /**
     * Check icon of the row currently shown as selected. It is set during bind or on a tap, and
     * the click handler clears it before checking the tapped row.
     */
    ImageView selectedCheckIcon = null;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<StreamingOption> items;

    @Override
    public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position){
        final SettingViewHolder viewHolder = (SettingViewHolder) holder;
        final StreamingOption setting = items.get(position);
        viewHolder.titleView.setText(setting.title);
        viewHolder.descriptionView.setText(setting.description);
        // An unset pref reads as "medium", so on a fresh install row 1 is checked.
        if (HDApplication.getInstance().getPrefs().getString("RESOLUTION", "medium").equals(resolutionValues[position])) {
            viewHolder.checkView.setImageResource(R.drawable.ic_checked_icon);
            this.selectedCheckIcon = viewHolder.checkView;
        } else {
            // Resource 0 clears the image. This matters because a recycled row may still show the
            // check from an earlier position.
            viewHolder.checkView.setImageResource(0);
        }
        if (position == getItemCount() - 1) {
            viewHolder.lastItemView.setVisibility(View.VISIBLE);
        }
        viewHolder.itemContainer.setOnClickListener(new View.OnClickListener () {
            @Override
            public final void onClick(View view) {
                // Tapping the already-selected row does nothing. Example: with the pref at
                // "medium", tapping row 2 checks row 2, clears row 1 and stores "hd720".
                if (StreamingSettingAdapter.this.selectedCheckIcon != viewHolder.checkView) {
                    viewHolder.checkView.setImageResource(R.drawable.ic_checked_icon);
                    StreamingSettingAdapter.this.selectedCheckIcon.setImageResource(0);
                    StreamingSettingAdapter.this.selectedCheckIcon = viewHolder.checkView;
                    // The position captured when the row was bound.
                    HDApplication.getInstance().getPrefs().putString("RESOLUTION", StreamingSettingAdapter.resolutionValues[position]);
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_streaming_setting_item, parent, false);

        return new SettingViewHolder(itemView);
    }

    public StreamingSettingAdapter(Context context, ArrayList<StreamingOption> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = list;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {

            return this.items.size();

    }

    public final class SettingViewHolder extends RecyclerView.ViewHolder {
        private Button nativeAdCallToAction;
        private TextView nativeAdSocialContext;
        private TextView nativeAdTitle;
        private ImageView nativeAdIcon;
        private LinearLayout nativeAdContainer;
        private TextView titleView;
        private TextView descriptionView;
        ImageView checkView;
        private View lastItemView;
        private LinearLayout itemContainer;
        private LinearLayout adChoicesContainer;

        public SettingViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.setting_title);
            this.descriptionView = (TextView) view.findViewById(R.id.setting_description);
            this.checkView = (ImageView) view.findViewById(R.id.setting_check);
            this.lastItemView = view.findViewById(R.id.setting_lastItem);
            this.itemContainer = (LinearLayout) view.findViewById(R.id.ripStreamingSEtting);
            this.nativeAdContainer = (LinearLayout) view.findViewById(R.id.fb_native_ad_container);
            this.nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            this.nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            this.nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            this.nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            this.adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
        }
    }
}
