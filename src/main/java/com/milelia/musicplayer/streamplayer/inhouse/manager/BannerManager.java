/*
 * Places one reusable BannerView per activity class into that screen's container and points the
 * banner's click at the configured URL. It then loads the image with Picasso. Each successful load
 * is reported to the AdManager, which records it as loaded and makes it the current ad.
 */
package com.milelia.musicplayer.streamplayer.inhouse.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.inhouse.model.AdBanner;
import com.milelia.musicplayer.streamplayer.inhouse.model.AppInfo;
import com.milelia.musicplayer.streamplayer.inhouse.store.AdManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the in-house banner of the remote config into a screen's R.id.ad_container. With no
 * banner configured (or one switched off) it loads nothing. The container is shown once the
 * image has loaded and hidden if it fails.
 */
public final class BannerManager {
    /**
     * Supplies the banner config on each call and is told of each successful image load.
     */
    private final AdManager adManager;

    /**
     * One banner per screen, keyed by the activity's getClass().toString().
     */
    public Map<String, AdBanner> banners = new HashMap<>();

    public BannerManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void loadAd(Activity activity) {
        final RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.ad_container);
        final AppInfo.Banner config = adManager.banner;
        // Returns before the banner map is touched, so no view is created while nothing can be
        // shown.
        if (container == null || config == null || !config.enabled
                || config.imageUrl == null || config.imageUrl.isEmpty()) {
            return;
        }
        // The key is the class, so two instances of the same activity share one BannerView, and a
        // later call moves it into the newer screen's container.
        String key = activity.getClass().toString();
        AdBanner banner = banners.get(key);
        if (banner == null) {
            banner = new AdBanner();
            banners.put(key, banner);
        }
        if (banner.bannerView == null) {
            banner.bannerView = new AdBanner.BannerView(activity);
        }
        final AdBanner.BannerView bannerView = banner.bannerView;
        // A view can have only one parent, and addView throws if it is still attached elsewhere,
        // so it is detached first; removeAllViews also clears anything else in the container.
        if (bannerView.getParent() != container) {
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            container.removeAllViews();
            container.addView(bannerView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final String clickUrl = config.clickUrl;
        // The listener is replaced on each call, so a click follows the clickUrl of the current
        // config.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUrl != null && !clickUrl.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            }
        });
        // The container is only made visible in onSuccess, so a slow load leaves it as the layout
        // set it; each success calls onBannerLoaded again.
        Picasso.get().load(config.imageUrl).into(bannerView, new Callback() {
            @Override
            public void onSuccess() {
                container.setVisibility(View.VISIBLE);
                adManager.onBannerLoaded();
            }

            @Override
            public void onError(Exception e) {
                container.setVisibility(View.GONE);
            }
        });
    }
}
