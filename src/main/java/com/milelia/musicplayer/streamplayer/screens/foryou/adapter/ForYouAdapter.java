/*
 * Feeds the ForYou screen's RecyclerView from its own copy of a list of sections. getItemViewType
 * maps each section's sectionId to a view type, onCreateViewHolder inflates the matching layout
 * into a holder that caches the section's custom view, and onBindViewHolder hands the section to
 * that view. Most section views remember the last section and screen width they showed, so a
 * rebind copies items into their inner adapter only when the title differs and redraws only when
 * the width differs. RecyclerView passes the type from getItemViewType to both create and bind, so
 * all three methods must keep the same numbering.
 */
package com.milelia.musicplayer.streamplayer.screens.foryou.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.libs.adapter.CriticalItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.adapter.CuratedItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.adapter.DiscoverItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.adapter.GenresGridAdapter;
import com.milelia.musicplayer.streamplayer.libs.adapter.GenresItemAdapter;
import com.milelia.musicplayer.streamplayer.libs.adapter.TopTrackAdapter;
import com.milelia.musicplayer.streamplayer.libs.ui.CriticalView;
import com.milelia.musicplayer.streamplayer.libs.ui.CuratedView;
import com.milelia.musicplayer.streamplayer.libs.ui.DiscoverView;
import com.milelia.musicplayer.streamplayer.libs.ui.GenresBottomView;
import com.milelia.musicplayer.streamplayer.libs.ui.GenresTopView;
import com.milelia.musicplayer.streamplayer.libs.ui.NewEventView;
import com.milelia.musicplayer.streamplayer.libs.ui.NewMusicView;
import com.milelia.musicplayer.streamplayer.libs.ui.TopTrackWorldwideView;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.util.ArrayList;

/**
 * Adapter for the sections of the ForYou screen, one view type per section kind.
 */
public final class ForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ForYouSection> sections = new ArrayList<>();

    /**
     * Stores a shallow clone, so sections added to or removed from the caller's list later do not
     * change what this adapter shows, while the ForYouSection objects themselves stay shared. A
     * null argument throws a NullPointerException.
     */
    public ForYouAdapter(ArrayList<ForYouSection> sections) {
        this.sections = (ArrayList<ForYouSection>) sections.clone();
    }

    /**
     * Builds a holder for each type getItemViewType can return: 0 new event, 1 new music this
     * week, 2 top tracks United States, 3 top tracks worldwide, 4 genres top, 5 genres bottom, 6
     * critical, 7 curated, 8 discover. Each layout is inflated with attachToRoot false because
     * RecyclerView attaches the row itself. Any other type leaves the holder null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_new_event_item, parent, false);
                viewHolder = new NewEventHolder(rowItem);
                break;
            }
            case 1: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_new_music_this_week_item, parent, false);
                viewHolder = new NewMusicThisWeekHolder(rowItem);
                break;
            }
            case 2: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_top_track_united_states_item, parent, false);
                viewHolder = new TopTrackUnitedStatesHolder(rowItem);
                break;
            }
            case 3: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_top_track_worldwide_item, parent, false);
                viewHolder = new TopTrackWorldwideHolder(rowItem);
                break;
            }
            case 4: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_genres_top_item, parent, false);
                viewHolder = new GenresTopHolder(rowItem);
                break;
            }
            case 5: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_genres_bottom_item, parent, false);
                viewHolder = new GenresBottomHolder(rowItem);
                break;
            }

            case 6: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_critical_item, parent, false);
                viewHolder = new CriticalHolder(rowItem);
                break;
            }
            case 7: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_curated_item, parent, false);
                viewHolder = new CuratedHolder(rowItem);
                break;
            }
            case 8: {
                View rowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_for_you_discover_item, parent, false);
                viewHolder = new DiscoverHolder(rowItem);
                break;
            }

        }
        return viewHolder;
    }

    // Each section refreshes its items when the section changed, and redraws when the display mode changed.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the section at this position, so each case can cast the
        // holder to the class onCreateViewHolder made for that same type.
        final int viewType = this.getItemViewType(position);
        switch (viewType) {
            // Types 1 and 2 leave all refresh logic to NewMusicView.bind; unknown sectionIds also
            // arrive here, because getItemViewType falls back to 1.
            case 1: {
                NewMusicView newMusicView = ((NewMusicThisWeekHolder) holder).newMusicView;
                newMusicView.bind(sections.get(position));
                break;
            }
            case 2: {
                NewMusicView newMusicView = ((TopTrackUnitedStatesHolder) holder).newMusicView;
                newMusicView.bind(sections.get(position));
                break;
            }
            case 3: {
                TopTrackWorldwideView topTrackWorldwideView = ((TopTrackWorldwideHolder) holder).topTrackWorldwideView;
                ForYouSection section = sections.get(position);
                // Sections are matched by title: when a section is already stored and its title
                // equals the new one, the section counts as unchanged even if its items differ,
                // and nothing is reloaded. When none is stored yet the items are always loaded. A
                // null title on the new section throws here once a section is stored.
                if (topTrackWorldwideView.section == null || !section.title.equals(topTrackWorldwideView.section.title)) {
                    topTrackWorldwideView.section = section;
                    topTrackWorldwideView.titleView.setText(topTrackWorldwideView.section.title);
                    TopTrackAdapter adapter = topTrackWorldwideView.adapter;
                    ArrayList<SectionItemModel> items = section.items;
                    // Items are copied into the adapter's existing list rather than swapping the
                    // list reference, and notifyDataSetChanged then makes the inner list redraw
                    // every row.
                    adapter.models.clear();
                    adapter.models.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                // The view stores the display mode (screen width) it last drew with. The inner
                // list is redrawn only when the device's current mode differs, and storing the new
                // mode makes the next bind skip the redraw. DeviceInfo is initialised with the
                // application context before its mode is read.
                int displayMode = topTrackWorldwideView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && topTrackWorldwideView.adapter != null) {
                    // Example: a stored width of 720 and a current width of 1080 differ, so 1080
                    // is stored and the rows redraw; the next bind reads 1080 on both sides and
                    // skips the redraw.
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    topTrackWorldwideView.screenWidth = DeviceInfo.getScreenWidth();
                    topTrackWorldwideView.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same title match and width check as the worldwide section, applied to the genre grid
            // adapter's items list.
            case 4: {
                GenresTopView genreTopView = ((GenresTopHolder) holder).genresTopView;
                ForYouSection section = sections.get(position);
                if (genreTopView.sectionModel == null || !section.title.equals(genreTopView.sectionModel.title)) {
                    genreTopView.sectionModel = section;
                    genreTopView.titleView.setText(genreTopView.sectionModel.title);
                    GenresGridAdapter adapter = genreTopView.adapter;
                    ArrayList<SectionItemModel> items = section.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                int displayMode = genreTopView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && genreTopView.adapter != null) {
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    genreTopView.screenWidth = DeviceInfo.getScreenWidth();
                    genreTopView.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same title and width checks, but this view gets no title text set here, only its
            // items.
            case 5: {
                GenresBottomView genreBottomView = ((GenresBottomHolder) holder).genresBottomView;
                ForYouSection section = sections.get(position);
                if (genreBottomView.sectionModel == null || !section.title.equals(genreBottomView.sectionModel.title)) {
                    genreBottomView.sectionModel = section;
                    GenresItemAdapter adapter = genreBottomView.adapter;
                    ArrayList<SectionItemModel> items = section.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                int displayMode = genreBottomView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && genreBottomView.adapter != null) {
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    genreBottomView.screenWidth = DeviceInfo.getScreenWidth();
                    genreBottomView.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same pattern; this view's adapter field is criticalAdapter, which both the reload
            // and the width-triggered redraw use.
            case 6: {
                CriticalView criticalView = ((CriticalHolder) holder).criticalView;
                ForYouSection section = sections.get(position);
                if (criticalView.sectionModel == null || !section.title.equals(criticalView.sectionModel.title)) {
                    criticalView.sectionModel = section;
                    criticalView.titleView.setText(criticalView.sectionModel.title);
                    CriticalItemAdapter adapter = criticalView.criticalAdapter;
                    ArrayList<SectionItemModel> items = section.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                int displayMode = criticalView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && criticalView.criticalAdapter != null) {
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    criticalView.screenWidth = DeviceInfo.getScreenWidth();
                    criticalView.criticalAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Same pattern, with curatedAdapter as the inner adapter that receives the items and
            // the redraw.
            case 7: {
                CuratedView curatedView = ((CuratedHolder) holder).curatedView;
                ForYouSection section = sections.get(position);
                if (curatedView.sectionModel == null || !section.title.equals(curatedView.sectionModel.title)) {
                    curatedView.sectionModel = section;
                    curatedView.titleView.setText(curatedView.sectionModel.title);
                    CuratedItemAdapter adapter = curatedView.curatedAdapter;
                    ArrayList<SectionItemModel> items = section.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                int displayMode = curatedView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && curatedView.curatedAdapter != null) {
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    curatedView.screenWidth = DeviceInfo.getScreenWidth();
                    curatedView.curatedAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Same pattern, with discoverAdapter as the inner adapter that receives the items and
            // the redraw.
            case 8: {
                DiscoverView discoverView = ((DiscoverHolder) holder).discoverView;
                ForYouSection section = sections.get(position);
                if (discoverView.sectionModel == null || !section.title.equals(discoverView.sectionModel.title)) {
                    discoverView.sectionModel = section;
                    discoverView.titleView.setText(discoverView.sectionModel.title);
                    DiscoverItemAdapter adapter = discoverView.discoverAdapter;
                    ArrayList<SectionItemModel> items = section.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                int displayMode = discoverView.screenWidth;
                DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                if (displayMode != DeviceInfo.getScreenWidth() && discoverView.discoverAdapter != null) {
                    DeviceInfo.init(HDApplication.getInstance().getApplicationContext());
                    discoverView.screenWidth = DeviceInfo.getScreenWidth();
                    discoverView.discoverAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Unknown sectionIds fall back to 1 after the section is printed to standard output, so
        // they render as a new-music row. Example: 900003 gives 3, the worldwide top tracks row;
        // 900042 is printed and gives 1.
        int type = 1;
        switch (this.sections.get(position).sectionId) {
            case 900000: {
                type = 0;
                break;
            }
            case 900001: {
                type = 1;
                break;
            }
            case 900002: {
                type = 2;
                break;
            }
            case 900003: {
                type = 3;
                break;
            }
            case 900004: {
                type = 4;
                break;
            }
            case 900005: {
                type = 5;
                break;
            }
            case 900006: {
                type = 6;
                break;
            }
            case 900007: {
                type = 7;
                break;
            }
            case 900008: {
                type = 8;
                break;
            }
            default: {
                System.out.println("" + this.sections.get(position));
                break;
            }
        }
        return type;
    }

    @Override
    public final int getItemCount() {
        // One row per section, and since nothing in this class changes the list after
        // construction, the count stays fixed for the adapter's lifetime.
        return this.sections.size();
    }

    /**
     * Each holder looks up its section view once per inflated row so that binding needs no
     * findViewById; the enclosing adapter reads the private field directly, which Java allows for
     * nested classes.
     */
    public static final class NewEventHolder extends RecyclerView.ViewHolder {
        private NewEventView newEventView;

        public NewEventHolder(View itemView) {
            super(itemView);
            this.newEventView = (NewEventView) itemView.findViewById(R.id.newEventView);
        }
    }

    public static final class NewMusicThisWeekHolder extends RecyclerView.ViewHolder {
        private NewMusicView newMusicView;

        public NewMusicThisWeekHolder(View itemView) {
            super(itemView);
            this.newMusicView = (NewMusicView) itemView.findViewById(R.id.newMusicView);
        }
    }

    /**
     * Both this holder and the previous one look up the same id, since their two layouts each
     * carry a NewMusicView named newMusicView.
     */
    public static final class TopTrackUnitedStatesHolder extends RecyclerView.ViewHolder {
        private NewMusicView newMusicView;

        public TopTrackUnitedStatesHolder(View itemView) {
            super(itemView);
            this.newMusicView = (NewMusicView) itemView.findViewById(R.id.newMusicView);
        }
    }

    public static final class TopTrackWorldwideHolder extends RecyclerView.ViewHolder {
        private TopTrackWorldwideView topTrackWorldwideView;

        public TopTrackWorldwideHolder(View itemView) {
            super(itemView);
            this.topTrackWorldwideView = (TopTrackWorldwideView) itemView.findViewById(R.id.topTrackWorldwideView);
        }
    }

    /**
     * The ids used here and in the next holder are genreTopView and genreBottomView, spelled
     * differently from the class names.
     */
    public static final class GenresTopHolder extends RecyclerView.ViewHolder {
        private GenresTopView genresTopView;

        public GenresTopHolder(View itemView) {
            super(itemView);
            this.genresTopView = (GenresTopView) itemView.findViewById(R.id.genreTopView);
        }
    }

    public static final class GenresBottomHolder extends RecyclerView.ViewHolder {
        private GenresBottomView genresBottomView;

        public GenresBottomHolder(View itemView) {
            super(itemView);
            this.genresBottomView = (GenresBottomView) itemView.findViewById(R.id.genreBottomView);
        }
    }

    public static final class CriticalHolder extends RecyclerView.ViewHolder {
        private CriticalView criticalView;

        public CriticalHolder(View itemView) {
            super(itemView);
            this.criticalView = (CriticalView) itemView.findViewById(R.id.criticalView);
        }
    }

    public static final class CuratedHolder extends RecyclerView.ViewHolder {
        private CuratedView curatedView;

        public CuratedHolder(View itemView) {
            super(itemView);
            this.curatedView = (CuratedView) itemView.findViewById(R.id.curatedView);
        }
    }

    /**
     * Each cast assumes the view under this id is a DiscoverView; any other class there fails with
     * a ClassCastException when the row is created.
     */
    public static final class DiscoverHolder extends RecyclerView.ViewHolder {
        private DiscoverView discoverView;

        public DiscoverHolder(View itemView) {
            super(itemView);
            this.discoverView = (DiscoverView) itemView.findViewById(R.id.discoverView);
        }
    }
}
