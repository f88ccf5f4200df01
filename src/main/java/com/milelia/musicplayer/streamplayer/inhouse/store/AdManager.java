package com.milelia.musicplayer.streamplayer.inhouse.store;

import com.milelia.musicplayer.streamplayer.inhouse.manager.BannerManager;
import com.milelia.musicplayer.streamplayer.inhouse.model.AppInfo;

/**
 * State of the in-house ads: what is loaded, the ad on screen and the banner loader.
 */
public final class AdManager {

    public static final class Ad {
        public static final int TYPE_BANNER = 1;

        public int type;

        public Ad(int type) {
            this.type = type;
        }
    }

    public static final class AdStatus {
        boolean bannerLoaded = false;
        boolean noticeLoaded = false;

        public boolean isInHouseBannerLoaded() {
            return bannerLoaded;
        }

        public boolean isInHouseNoticeLoaded() {
            return noticeLoaded;
        }
    }

    public final AdStatus adStatus = new AdStatus();
    public final BannerManager bannerManager = new BannerManager(this);
    /**
     * The in-house ad last shown, or null.
     */
    public Ad currentAd;
    /**
     * The in-house banner from the remote config, or null while none is configured.
     */
    public AppInfo.Banner banner;

    /**
     * Takes the ads the remote config names.
     */
    public void setAppInfo(AppInfo appInfo) {
        banner = appInfo.inHouseBanner;
        adStatus.noticeLoaded = appInfo.inHouseNotice;
    }

    /**
     * Called by the banner manager once a banner image is on screen.
     */
    public void onBannerLoaded() {
        adStatus.bannerLoaded = true;
        currentAd = new Ad(Ad.TYPE_BANNER);
    }
}
