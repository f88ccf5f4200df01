/*
 * Shows a list of SectionItemModel entries as cards that each hold one artwork image, and sizes
 * each card from the screen width on every bind. onCreateViewHolder inflates the item layout into
 * an ItemHolder, which looks up the card and the image once. onBindViewHolder resizes the card and
 * loads the artwork through Picasso. Each holder remembers the model it last showed, so rebinding
 * an equal model skips the image load.
 */
package com.milelia.musicplayer.streamplayer.libs.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.milelia.musicplayer.streamplayer.utilities.DimensionUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class TopTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private int height = 0;
   private int width = 0;
   /**
    * The caller's list is stored as given, not copied. getItemCount reads its size, so it must not
    * be null.
    */
   public ArrayList<SectionItemModel> models;
   private Context context;

   public TopTrackAdapter(Context context, ArrayList<SectionItemModel> models) {
      this.models = new ArrayList();
      this.context = context;
      this.models = models;
   }

   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ItemHolder(
         LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_track_worldwide_item, 
            parent, false));
   }

   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ItemHolder itemHolder = (ItemHolder) holder;
      SectionItemModel model = this.models.get(position);

      DeviceInfo.getInstance(HDApplication.getInstance().getApplicationContext());
      // Card spans the screen width minus 64dp of margins, with a 16:9 aspect ratio
      this.width = DeviceInfo.getScreenWidth() - DimensionUtils.dpToPx(64, this.context);
      // Multiplying before dividing keeps integer precision: a width of 888 px gives 888 * 9 / 16
      // = 499, with the remainder dropped.
      this.height = this.width * 9 / 16;

      itemHolder.root.setLayoutParams(new FrameLayout.LayoutParams(this.width, this.height));

      // A fresh holder has no boundModel yet. A recycled holder that already shows an equal model
      // keeps its current image. Equality is whatever SectionItemModel.equals defines.
      if (!model.equals(itemHolder.boundModel)) {
         itemHolder.boundModel = model;
         // With a null callback, a load success or failure is not reported.
         Picasso.get().load(model.getHighQualityArtworkUrl()).into(itemHolder.artwork, null);
      }

   }

   public final int getItemCount() {
      return this.models.size();
   }

   public static final class ItemHolder extends RecyclerView.ViewHolder {
      private SectionItemModel boundModel;
      private CardView root;
      private ImageView artwork;

      public ItemHolder(View itemView) {
         super(itemView);
         root = (CardView) itemView.findViewById(R.id.cvItemRoot);
         artwork = (ImageView) itemView.findViewById(R.id.ivArtwork);
      }
   }
}
