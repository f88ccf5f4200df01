/*
 * Builds the left menu as one RecyclerView list with six kinds of rows, in this order: a for-you
 * row, an all-music summary, a library row filled from the first playlist entry, recently added
 * items, playlist subheaders, and the remaining playlists. getItemViewType, onBindViewHolder,
 * getItem and getItemCount each work out a row's section from the current list sizes, so all four
 * must agree on this layout. The lists come from the constructor by reference, and the public
 * playlists field can be changed by callers between notifies. Taps open other activities through
 * the owning fragment, and playlist rows pass their entry on as an HDPlaylistModel built by
 * getItem.
 */
package com.milelia.musicplayer.streamplayer.screens.leftmenu.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDLeftMenuItemModel;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.screens.allmymusic.ui.AllMyMusicActivity;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.LeftMenuFragment;
import com.milelia.musicplayer.streamplayer.screens.mylibrary.ui.MyLibraryActivity;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistDetailActivity;
import com.milelia.musicplayer.streamplayer.screens.playlist.ui.PlaylistEditActivity;
import com.milelia.musicplayer.streamplayer.screens.recently.ui.RecentlyAddActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class LeftMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HDLeftMenuItemModel> allMusicItems = new ArrayList<>();
    private ArrayList<String> artworkUrls = new ArrayList<>();
    /**
     * playlists[0] fills the library row, and only entries from index 1 onward appear as playlist
     * rows.
     */
    public ArrayList<HDLeftMenuItemModel> playlists = new ArrayList<>();
    private ArrayList<String> subheaders = new ArrayList<>();
    private ArrayList<HDLeftMenuItemModel> recentlyItems = new ArrayList<>();
    /**
     * Supplies the context, the resources and the activity that binds and taps use. It is read at
     * bind and click time, so it has to be attached to an activity then.
     */
    private LeftMenuFragment fragment;

    /**
     * Stores each list as given, without copying, and replaces the empty lists set by the field
     * initializers.
     */
    public LeftMenuAdapter(LeftMenuFragment leftMenuFragment, ArrayList<String> artworkUrls, ArrayList<HDLeftMenuItemModel> allMusicItems,
                           ArrayList<HDLeftMenuItemModel> recentlyItems, ArrayList<String> subheaders, ArrayList<HDLeftMenuItemModel> playlists) {
        this.fragment = leftMenuFragment;
        this.artworkUrls = artworkUrls;
        this.allMusicItems = allMusicItems;
        this.recentlyItems = recentlyItems;
        this.subheaders = subheaders;
        this.playlists = playlists;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 11, 12 and 13 share one layout but get different holders, which differ only in the
        // activity a tap opens. Any type outside 10 to 14 gets the playlist item holder.
        if (viewType == 10) {
            return new ForYouAdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_for_you_item, viewGroup, false));
        } else if (viewType == 11) {
            return new AllMusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_library_recently_item, viewGroup, false));
        } else if (viewType == 12) {
            return new MyLibraryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_library_recently_item, viewGroup, false));
        } else if (viewType == 13) {
            return new RecentlyAddViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_library_recently_item, viewGroup, false));
        } else if (viewType == 14) {
            return new PlaylistHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_playlist_subheader, viewGroup, false));
        } else {
            return new PlaylistItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_playlist_item, viewGroup, false));
        }
    }

    // Rows: for-you header, all music, library (first playlist entry), recently added, subheaders, playlists.
    @Override
    public final int getItemViewType(int position) {
        // Example with 1 all-music item, 2 recently added, 1 subheader and 3 playlists: positions
        // 0 to 7 give types 10, 11, 12, 13, 13, 14, 15, 15.
        int allMusicSize = this.allMusicItems.size();
        int recentlySize = this.recentlyItems.size();
        int playlistSize = this.playlists.size();
        int subheaderSize = this.subheaders.size();
        if (position == 0) {
            return 10;
        } else if (position == 1 && allMusicSize > 0) {
            return 11;
        } else {
            // Only position 1 can be the all-music row. When allMusicItems is empty, position 1
            // gives offset = 0 and becomes the library row.
            int offset = position - 1 - allMusicSize;
            if (offset <= 0) {
                return 12;
            }
            // Steps past the library row, so offset now counts from the first recently added item.
            offset -= 1;
            if (offset < recentlySize) {
                return 13;
            }
            // offset - recentlySize is the offset into subheaders. Every row past them is a playlist.
            if (offset - recentlySize < subheaderSize) {
                return 14;
            }
            return 15;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the type the holder was created with instead of working it out again, then
        // turns position into an index in the matching list by subtracting the rows before that
        // section.
        int itemViewType = viewHolder.getItemViewType();
        if (itemViewType == 11) {
            if (this.allMusicItems.size() > 0) {
                AllMusicViewHolder allMusicViewHolder = (AllMusicViewHolder) viewHolder;
                // Only position 1 has this type, so the index is always 0.
                HDLeftMenuItemModel item = this.allMusicItems.get(position - 1);
                allMusicViewHolder.title.setText(item.title);
                showArtwork(item, allMusicViewHolder.artwork);
                // Counts below 2, including 0, use the singular string and all others use the
                // plural one, each formatted with the count.
                if (item.count < 2) {
                    allMusicViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_description, item.count));
                    // Returns early so the plural text below does not overwrite the singular one.
                    return;
                }
                allMusicViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_descriptions, item.count));
            }
        } else if (itemViewType != 10) {
            if (itemViewType == 12) {
                try {
                    MyLibraryViewHolder myLibraryViewHolder = (MyLibraryViewHolder) viewHolder;
                    // For the library row, position - (A + 1) is 0, so this reads playlists[0],
                    // the same entry getItem returns for that row.
                    HDLeftMenuItemModel item = this.playlists.get(position - (this.allMusicItems.size() + 1));
                    long itemId = item.itemId;
                    myLibraryViewHolder.title.setText(item.title);
                    showArtwork(item, myLibraryViewHolder.artwork);
                    if (item.count < 2) {
                        myLibraryViewHolder.description.setText(this.fragment.getActivity().getResources().getString(R.string.track_description, item.count));
                    } else {
                        myLibraryViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_descriptions, item.count));
                    }
                } catch (Exception e) {
                    // If playlists is empty, the get above throws. The exception is only logged,
                    // and the row keeps whatever a recycled holder showed before.
                    e.printStackTrace();
                }
            } else if (itemViewType != 13) {
                if (itemViewType == 14) {
                    // Subtracts the for-you, all-music and library rows plus the recently added
                    // items to get a subheader index. With 1 all-music item and 2 recently added,
                    // position 5 gives 5 - 3 - 2 = 0.
                    position -= (this.allMusicItems.size() + 1 + 1) + this.recentlyItems.size();
                    ((PlaylistHeaderViewHolder) viewHolder).headerText.setText(this.subheaders.get(position).toString());
                } else if (itemViewType == 15) {
                    PlaylistItemViewHolder playlistItemViewHolder;
                    playlistItemViewHolder = (PlaylistItemViewHolder) viewHolder;
                    // Subtracts one row fewer than the sections before it, so the first playlist
                    // row reads playlists[1]. With sizes 1, 2 and 1, position 6 gives 6 - 2 - 2 -
                    // 1 = 1, and position 7 reads playlists[2].
                    position -= ((this.allMusicItems.size() + 1) + this.recentlyItems.size()) + this.subheaders.size();
                    HDLeftMenuItemModel item = this.playlists.get(position);
                    long itemId = item.itemId;
                    playlistItemViewHolder.title.setText(item.title);
                    showArtwork(item, playlistItemViewHolder.artwork);
                    if (item.count < 2) {
                        playlistItemViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_description, item.count));
                    } else {
                        playlistItemViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_descriptions, item.count));
                    }
                }
            } else {
                RecentlyAddViewHolder recentlyAddViewHolder = (RecentlyAddViewHolder) viewHolder;
                // Skips the for-you, all-music and library rows. With one all-music item, position
                // 3 reads recentlyItems[0].
                HDLeftMenuItemModel item = this.recentlyItems.get(position - (this.allMusicItems.size() + 1 + 1));
                recentlyAddViewHolder.title.setText(item.title);
                showArtwork(item, recentlyAddViewHolder.artwork);
                if (item.count < 2) {
                    recentlyAddViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_description, item.count));
                    return;
                }
                recentlyAddViewHolder.description.setText(this.fragment.getContext().getResources().getString(R.string.track_descriptions, item.count));
            }
        }
    }

    @Override
    public final int getItemCount() {
        // The + 1 is the for-you row. The library row needs no term of its own because it shows
        // playlists[0], which the playlists size already counts. With sizes 1, 2, 1 and 3 this
        // gives 8 rows.
        return (((this.allMusicItems.size() + 1) + this.recentlyItems.size()) + this.subheaders.size()) + this.playlists.size();
    }

    /**
     * Maps a position to the model a tap passes on, walking the same sections as getItemViewType.
     * It tags the result with type 1 for all music, 2 for the library, 3 for recently added and 4
     * for playlists. The for-you row and the subheaders return null.
     */
    public final Object getItem(int position) {
        int allMusicSize = this.allMusicItems.size();
        int recentlySize = this.recentlyItems.size();
        int lastPlaylistIndex = this.playlists.size() - 1;
        int subheaderSize = this.subheaders.size();
        if (position != 0) {
            if (position == 1 && allMusicSize > 0) {
                HDLeftMenuItemModel item = this.allMusicItems.get(position - 1);
                HDApplication.getInstance().getDatabaseHelper();
                return LeftMenuAdapter.toPlaylistModel(item, 1);
            }
            int offset = position - 1 - allMusicSize;
            if (offset <= 0) {
                // For the library row offset is 0 here, so this reads playlists[0].
                HDLeftMenuItemModel item = this.playlists.get(offset);
                HDApplication.getInstance().getDatabaseHelper();
                return LeftMenuAdapter.toPlaylistModel(item, 2);
            }
            offset--;
            if (offset < recentlySize) {
                HDLeftMenuItemModel item = this.recentlyItems.get(offset);
                HDApplication.getInstance().getDatabaseHelper();
                return LeftMenuAdapter.toPlaylistModel(item, 3);
            }
            offset -= recentlySize;
            // Playlist rows give offset - subheaderSize from 0 up to size - 2, and adding 1 below
            // reads playlists[1] onward, the same as onBindViewHolder. With 3 playlists, offsets 0
            // and 1 read playlists[1] and playlists[2], and offset 2 returns null.
            if (offset < subheaderSize || offset - subheaderSize >= lastPlaylistIndex) {
                return null;
            }
            HDLeftMenuItemModel item = this.playlists.get(((offset - subheaderSize) + 1));
            HDApplication.getInstance().getDatabaseHelper();
            return LeftMenuAdapter.toPlaylistModel(item, 4);
        }
        return null;
    }

    /**
     * Shows the artwork of the row's first track; a row without one clears what a recycled row
     * showed.
     */
    private static void showArtwork(HDLeftMenuItemModel item, ImageView artwork) {
        Picasso.get().load(item.artworkList.isEmpty() ? null : item.artworkList.get(0)).into(artwork);
    }

    /**
     * Keeps only the entry's id and title. The type argument records which section the row came
     * from.
     */
    private static HDPlaylistModel toPlaylistModel(HDLeftMenuItemModel item, long type) {
        return new HDPlaylistModel(item.itemId, 0L, "", item.title, type);
    }

    /**
     * This holder is an inner class, not a static one, so its listener can reach the adapter's
     * fragment. The listener is set once per holder and opens the all-music screen, whichever item
     * the row shows.
     */
    public final class AllMusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView artwork;
        private TextView title;
        private TextView description;

        public AllMusicViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    LeftMenuAdapter.this.fragment.getActivity().startActivity(new Intent(LeftMenuAdapter.this.fragment.getActivity(), AllMyMusicActivity.class));
                    // Called right after startActivity so the new screen slides in from the right.
                    LeftMenuAdapter.this.fragment.getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
            this.artwork = view.findViewById(R.id.lm_library_recently_item_artwork_1);
            this.title = view.findViewById(R.id.lm_library_recently_item_title);
            this.description = view.findViewById(R.id.lm_library_recently_item_description);
        }
    }

    /**
     * Same pattern as the all-music holder, but a tap opens the library screen.
     */
    public final class MyLibraryViewHolder extends RecyclerView.ViewHolder {
        private ImageView artwork;
        private TextView title;
        private TextView description;

        public MyLibraryViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    LeftMenuAdapter.this.fragment.getActivity().startActivity(new Intent(LeftMenuAdapter.this.fragment.getActivity(), MyLibraryActivity.class));
                    LeftMenuAdapter.this.fragment.getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
            this.artwork = view.findViewById(R.id.lm_library_recently_item_artwork_1);
            this.title = view.findViewById(R.id.lm_library_recently_item_title);
            this.description = view.findViewById(R.id.lm_library_recently_item_description);
        }
    }

    /**
     * Same pattern again, but a tap opens the recently added screen.
     */
    public final class RecentlyAddViewHolder extends RecyclerView.ViewHolder {
        private ImageView artwork;
        private TextView title;
        private TextView description;

        public RecentlyAddViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    LeftMenuAdapter.this.fragment.getActivity().startActivity(new Intent(LeftMenuAdapter.this.fragment.getActivity(), RecentlyAddActivity.class));
                    LeftMenuAdapter.this.fragment.getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
            this.artwork = view.findViewById(R.id.lm_library_recently_item_artwork_1);
            this.title = view.findViewById(R.id.lm_library_recently_item_title);
            this.description = view.findViewById(R.id.lm_library_recently_item_description);
        }
    }

    public final class PlaylistHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerText;

        public PlaylistHeaderViewHolder(View view) {
            super(view);
            this.headerText = view.findViewById(R.id.lm_playlist_subheader);
        }
    }

    public final class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView artwork;
        private TextView title;
        private TextView description;
        private TextView editOption;

        /**
         * Both listeners are set once per holder and read getAdapterPosition at click time, so
         * they act on the item the row shows now, not the one it showed when first bound.
         */
        public PlaylistItemViewHolder(View view) {
            super(view);
            this.artwork = view.findViewById(R.id.lm_playlist_item_artwork_1);
            this.title = view.findViewById(R.id.lm_playlist_item_title);
            this.description = view.findViewById(R.id.lm_playlist_item_description);
            this.editOption = view.findViewById(R.id.lm_playlist_item_edit_option);
            this.editOption.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    LeftMenuFragment leftMenuFragment = LeftMenuAdapter.this.fragment;
                    // For playlist rows getItem returns an HDPlaylistModel tagged 4, which is what
                    // this cast relies on. The edit screen is started through the fragment with no
                    // custom transition.
                    HDPlaylistModel hdPlaylistModel = (HDPlaylistModel) LeftMenuAdapter.this.getItem(PlaylistItemViewHolder.this.getAdapterPosition());
                    Intent intent = new Intent(leftMenuFragment.getContext(), PlaylistEditActivity.class);
                    intent.putExtra("EditHDPlaylistModel", hdPlaylistModel);
                    intent.putExtra("CallFrom", "LeftMenu");
                    leftMenuFragment.startActivity(intent);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent(LeftMenuAdapter.this.fragment.getActivity(), PlaylistDetailActivity.class);
                    // The same model goes to the detail screen as a Parcelable extra under
                    // PLAYLISTS.
                    intent.putExtra("PLAYLISTS", (Parcelable) LeftMenuAdapter.this.getItem(PlaylistItemViewHolder.this.getAdapterPosition()));
                    LeftMenuAdapter.this.fragment.getActivity().startActivity(intent);
                    LeftMenuAdapter.this.fragment.getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }
    }

    /**
     * Only looks up the ad views, and onBindViewHolder writes nothing into them for type 10.
     */
    public final class ForYouAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frame;
        private ImageView artwork;
        private LinearLayout adContainer;
        private ImageView adIcon;
        private TextView adTitle;
        private TextView adSocialContext;
        private Button adCallToAction;
        private LinearLayout adChoicesContainer;

        public ForYouAdViewHolder(View view) {
            super(view);
            this.frame = view.findViewById(R.id.lmForYou);
            this.frame.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                }
            });
            this.artwork = view.findViewById(R.id.lm_library_recently_item_artwork_1);
            this.adContainer = view.findViewById(R.id.fb_native_ad_container);
            this.adIcon = view.findViewById(R.id.native_ad_icon);
            this.adTitle = view.findViewById(R.id.native_ad_title);
            this.adSocialContext = view.findViewById(R.id.native_ad_social_context);
            this.adCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            this.adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        }
    }
}
