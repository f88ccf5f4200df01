package com.milelia.musicplayer.streamplayer.inhouse.model;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One in-house banner placed in a screen's ad container.
 */
public final class AdBanner {

    /**
     * The banner's image view. destroy() stops its image load and takes it off the screen.
     */
    public static final class BannerView extends ImageView {

        public BannerView(Context context) {
            super(context);
            setAdjustViewBounds(true);
            setScaleType(ScaleType.FIT_CENTER);
        }

        public void destroy() {
            Picasso.get().cancelRequest(this);
            setOnClickListener(null);
            setImageDrawable(null);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    public BannerView bannerView;
}
