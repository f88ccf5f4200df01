/*
 * Wraps another RecyclerView adapter and inserts ad rows at fixed positions, so the item count is
 * the wrapped count plus one row per ad slot. Five seconds after construction, a posted runnable
 * builds a NativeAdManager sized to the slot count and requests ads. When the ads load, its
 * callback asks every slot to rebind, unless playback is active. onBindViewHolder sends non-ad
 * rows to the wrapped adapter through toWrappedPosition. It either collapses an ad row or binds
 * the manager's next ad into the row's FacebookNativeAdView.
 */
package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class NativeAdAdapter extends RecyclerView.Adapter
{
    private Handler handler;
    /**
     * View type used for ad rows. The wrapped adapter's own types must not equal 1123, or its rows
     * would get ad holders.
     */
    final int adViewType = 1123;
    Context context;
    NativeAdManager nativeAdManager;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Positions in this adapter, not in the wrapped one. They must be in ascending order, because
     * toWrappedPosition stops at the first entry that is not below the position.
     */
    ArrayList<Integer> adPositions;
    private int lastAdHeight = 0;
    private int lastAdWidth = 0;
    private boolean adsEnabled = true;
    /**
     * Keyed by adapter position. A position is skipped on later binds of the holder it maps to.
     */
    HashMap<Integer, AdViewHolder> boundAdHolders = new HashMap<Integer, AdViewHolder>();

    public NativeAdAdapter(RecyclerView.Adapter adapter, ArrayList<Integer> adViewPositions, Context context)
    {
        this.wrappedAdapter = adapter;
        this.adPositions = adViewPositions;
        if (adapter == null)
            throw new NullPointerException("adapter can not be null!");
        this.context = context;
        // The delayed runnable holds only a weak reference, so it does not keep the adapter alive
        // during the five-second wait. It checks get() before building the manager.
        final WeakReference<NativeAdAdapter> adapterRef = new WeakReference<>(this);
        try {
            if (handler == null) {
                handler = new Handler();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (adapterRef.get() != null && adapterRef.get().context != null) {
                        NativeAdAdapter adapter = adapterRef.get();
                        NativeAdCallback adCallback = new NativeAdCallback() {
                            @Override
                            public final void onAdAvailable() {
                                // While playing, nothing is refreshed here, and the slots stay
                                // collapsed until some later bind.
                                if (!PlaybackController.Instance.getInstance().isPlaying()) {
                                    for (int i = 0; i < adapterRef.get().adPositions.size(); i=i+1) {
                                        adapterRef.get().notifyItemChanged(adapterRef.get().adPositions.get(i));
                                    }
                                }
                            }

                            @Override
                            public final void onAdUnavailable() {
                            }
                        };
                        // Asks for one ad per slot.
                        adapter.nativeAdManager = new NativeAdManager(adapter.context, adCallback, adapter.adPositions.size());
                        if (adapterRef.get().nativeAdManager != null) {
                            adapterRef.get().nativeAdManager.requestAds();
                        }
                    }
                }
            }, 5000);
        } catch (Exception ignored) {
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than the ad type is created by the wrapped adapter.
        if (viewType != this.adViewType) {
            viewHolder = this.wrappedAdapter.onCreateViewHolder(parent, viewType);
        } else {
            View view = (FrameLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ad, parent, false);
            view.setMinimumHeight(1);
            viewHolder = new AdViewHolder(view);
        }

        return viewHolder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (!this.isAdPosition(position)) {
            this.wrappedAdapter.onBindViewHolder(holder, this.toWrappedPosition(position));
        } else if (this.nativeAdManager == null || !this.nativeAdManager.adReady || PlaybackController.Instance.getInstance().isPlaying()) {
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            if (adViewHolder != null) {
                lastAdHeight = adViewHolder.adContainer.getLayoutParams().height;
                lastAdWidth = adViewHolder.adContainer.getLayoutParams().width;
                // Height 0 collapses the row.
                adViewHolder.adContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
                adViewHolder.adContainer.setVisibility(View.GONE);
            }
        } else {
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            if (!this.adsEnabled || adViewHolder == null) {
                if (adViewHolder != null) {
                    adViewHolder.adContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
                    adViewHolder.adContainer.setVisibility(View.GONE);
                }
            } else if (this.boundAdHolders.get(position) != adViewHolder) {
                // nextAd is called once: each call advances the manager's counter.
                NativeAd nativeAd = nativeAdManager.nextAd();
                // The position is not recorded here, so the next bind of this row tries again for
                // an ad.
                if (nativeAd == null) {
                    adViewHolder.adContainer.setVisibility(View.GONE);
                } else {
                    FacebookNativeAdView fbAdView = (FacebookNativeAdView) adViewHolder.adContainer.findViewById(R.id.fbNativeAdView);
                    if(nativeAd != null) {
                        if (fbAdView != null) {
                            fbAdView.setVisibility(View.VISIBLE);
                            fbAdView.bindAd(nativeAd);
                        }
                    } else {
                        if (fbAdView != null)
                            fbAdView.setVisibility(View.GONE);
                    }
                    adViewHolder.adContainer.setVisibility(View.VISIBLE);
                    // The row grows to fit the bound ad.
                    adViewHolder.adContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    this.boundAdHolders.put(position, adViewHolder);
                }
            }
        }
    }

    // Maps a position in this adapter to the wrapped adapter by skipping the ad slots before it
    private int toWrappedPosition(int position) {
        int offset = 0;
        // Counts the ad slots below the position. For example, with slots [2, 5], position 7 gives
        // offset 2 and wrapped position 5, and position 4 gives offset 1 and wrapped position 3.
        for (int i = 0; i < this.adPositions.size() && position > this.adPositions.get(i); i++) {
            offset++;
        }
        position -= offset;
        // Clamps the result so the wrapped adapter never receives a negative index.
        if (position < 0) {
            position = 0;
        }
        return position;
    }

    public final int getItemCount() {
        return this.wrappedAdapter.getItemCount() + this.adPositions.size();
    }

    public final int getItemViewType(int position) {
        return this.isAdPosition(position) ? this.adViewType : this.wrappedAdapter.getItemViewType(this.toWrappedPosition(position));
    }

    private boolean isAdPosition(int position) {
        boolean check = false;
        for (int i = 0; i < this.adPositions.size(); ++i) {
            if (position != this.adPositions.get(i)) {
                continue;
            }
            check = true;
            break;
        }
        return check;
    }
    
    /**
     * The root must be a FrameLayout, since its layout params are swapped to collapse the row or
     * size it to the ad.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;
        public AdViewHolder(View root) {
            super(root);
            this.adContainer = (FrameLayout)root;
        }
    }
}
