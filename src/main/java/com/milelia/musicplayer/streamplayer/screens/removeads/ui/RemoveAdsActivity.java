/*
 * Shows the remove-ads screen, filling the price label from a string resource and attaching click
 * listeners to the remove-ads and restore rows.
 */
package com.milelia.musicplayer.streamplayer.screens.removeads.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;

public class RemoveAdsActivity extends BaseActivity {

    private LinearLayout removeAdsLayout, restoreLayout;
    private TextView priceText;
    private boolean adsRemoved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        removeAdsLayout = (LinearLayout) findViewById(R.id.llRemoveAds);
        restoreLayout = (LinearLayout) findViewById(R.id.llRestore);
        priceText = (TextView) findViewById(R.id.tvRemoveAds);
        // The displayed price comes from a string resource.
        priceText.setText(getString(R.string.remove_ads_price));

        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


}
