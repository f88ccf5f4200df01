/*
 * Inflates a fixed ad layout into this LinearLayout and fills its child views from a Facebook
 * NativeAd. Every constructor calls initViews, so the child references are set before bindAd can
 * run. bindAd writes the title, call-to-action, social context, body and icon, hands the ad to the
 * media view, puts a new AdChoicesView in its container, and registers this whole view with the ad
 * for interaction.
 */
package com.milelia.musicplayer.streamplayer.common.HDNativeAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.milelia.musicplayer.streamplayer.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends LinearLayout {
    private LinearLayout adChoicesContainer;
    private TextView bodyText;
    private Button callToActionButton;
    private ImageView iconView;
    private MediaView mediaView;
    private TextView socialContextText;
    private TextView titleText;

    public FacebookNativeAdView(Context context) {
        super(context);
        initViews();
    }

    public FacebookNativeAdView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    public FacebookNativeAdView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        initViews();
    }

    /**
     * Looks up each child by id after inflating into this view, so every id must exist in
     * facebook_native_ad_view. A missing id leaves its field null, and bindAd would then fail on
     * that field.
     */
    private void initViews() {
        inflate(getContext(), R.layout.facebook_native_ad_view, this);
        iconView = (ImageView) findViewById(R.id.native_ad_icon);
        titleText = (TextView) findViewById(R.id.native_ad_title);
        mediaView = (MediaView) findViewById(R.id.native_ad_media);
        socialContextText = (TextView) findViewById(R.id.native_ad_social_context);
        bodyText = (TextView) findViewById(R.id.native_ad_body);
        callToActionButton = (Button) findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
    }

    /**
     * Each text is set only when nativeAd.isAdLoaded() is true and is set to null otherwise. A null clears
     * text left over from an earlier ad.
     */
    public final void bindAd(NativeAd nativeAd) {
        String sTitle;
        String sCallToAction;
        String sSocialContext = null;
        if (!nativeAd.isAdLoaded()) {
            sTitle = null;
        } else {
            sTitle = nativeAd.getAdTitle();
        }
        this.titleText.setText(sTitle);
        if (!nativeAd.isAdLoaded()) {
            sCallToAction = null;
        } else {
            sCallToAction = nativeAd.getAdCallToAction();
        }
        this.callToActionButton.setText(sCallToAction);
        if (nativeAd.isAdLoaded()) {
            sSocialContext = nativeAd.getAdSocialContext();
        }
        this.socialContextText.setText(sSocialContext);
        String sAdBody = null;
        if (nativeAd.isAdLoaded()) {
            sAdBody = nativeAd.getAdBody();
        }
        this.bodyText.setText(sAdBody);
        // Like the texts, the icon is given a null image when the ad is not loaded, which clears
        // any icon from an earlier ad.
        NativeAd.downloadAndDisplayImage(nativeAd.isAdLoaded() ? nativeAd.getAdIcon() : null, this.iconView);
        // Unlike the texts and icon, the media view gets the ad whether or not it is loaded.
        this.mediaView.setNativeAd(nativeAd);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd);
        // Clearing the container first means rebinding this view to another ad leaves a single
        // AdChoicesView instead of adding one per bind.
        this.adChoicesContainer.removeAllViews();
        this.adChoicesContainer.addView(adChoicesView);
        // Only the title and the call-to-action button are listed as clickable, while this whole
        // view is passed as the ad's container.
        List<View> clickableViews = new ArrayList();
        clickableViews.add(this.titleText);
        clickableViews.add(this.callToActionButton);
        nativeAd.registerViewForInteraction(this, clickableViews);
    }
}
