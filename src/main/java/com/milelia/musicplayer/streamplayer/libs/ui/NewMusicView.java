/*
 * Renders one For You section as a titled 16:9 artwork card that opens the section's first
 * playlist when tapped. The constructor wires the click handler once. bind then fills the title
 * and artwork from the section's first item and sizes the image from the screen width. The section
 * field is the state the two share, and taps do nothing until bind has stored a section.
 */
package com.milelia.musicplayer.streamplayer.libs.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.OnlinePlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.utilities.DebouncedClickListener;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;

public class NewMusicView extends FrameLayout {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView imageView;
    private TextView titleView;
    private CardView cardView;

    private ForYouSection section;

    public NewMusicView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public NewMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public NewMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.layout_section_one, this, true);
        imageView = rootView.findViewById(R.id.ivImageView);
        titleView = rootView.findViewById(R.id.tvTitle);
        cardView = rootView.findViewById(R.id.cardView);

        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick() {
                // Before the first bind there is no section and the tap is ignored; after it the
                // section needs at least one item, since index 0 supplies the playlist id and
                // name.
                if (section != null) {
                    Intent intent = new Intent(getContext(), OnlinePlaylistDetailActivity.class);
                    intent.putExtra("KIND_PLAYLIST_ID", section.items.get(0).playlistId);
                    intent.putExtra("KIND_PLAYLIST_NAME", section.items.get(0).title);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public final void bind(ForYouSection forYouSection) {
        // Title and image reload only on the first bind or when the title differs, so rebinding a
        // recycled view with the same section skips the Picasso request.
        if (section == null || !forYouSection.title.equals(section.title)) {
            section = forYouSection;

            titleView.setText(section.title);

            Picasso.get().load(section.items.get(0).getHighQualityArtworkUrl())
                    .into(imageView, null);
        }

        DeviceInfo.getInstance(HDApplication.getInstance());
        // Sizing is skipped only while the stored width equals the full screen width. The computed
        // width is the screen width minus 24dp, e.g. 1008 on a 1080-pixel screen when dpToPx(24)
        // returns 72, which gives a height of (int)(1008*9/16) = 567.
        if (imageWidth != DeviceInfo.getScreenWidth()) {
            DeviceInfo.getInstance(HDApplication.getInstance());
            imageWidth = DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(24, getContext());

            // 16:9 image
            imageHeight = (int) (imageWidth * 9.0 / 16.0);

            imageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);

            imageView.setLayoutParams(imageLayoutParams);
        }
    }

    /**
     * These start at zero, so the first bind with a nonzero screen width sizes the image.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private FrameLayout.LayoutParams imageLayoutParams;

}
