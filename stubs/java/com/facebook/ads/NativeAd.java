package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for Audience Network's NativeAd: ads never fill here, so a native ad is never loaded
 * and has no title, body, call to action, social context or icon.
 */
public class NativeAd {
    public NativeAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        // Nothing ever fills.
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /** Shows the image, or clears the view when there is none. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null) {
            imageView.setImageDrawable(null);
        }
    }

    /** An unloaded ad has nothing to open, so its views get no click handling. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
    }

    public enum MediaCacheFlag {
        NONE
    }
}
