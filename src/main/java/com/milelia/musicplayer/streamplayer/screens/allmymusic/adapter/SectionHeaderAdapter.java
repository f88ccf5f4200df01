/*
 * Wraps another RecyclerView adapter and inserts titled header rows between its items, translating
 * row positions between the combined list and the wrapped adapter. Sections are stored in a
 * SparseArray keyed by their row in the combined list and filled by setSections, and the
 * translation helpers count the headers at or before a position. An observer registered in the
 * constructor and removed on detach relays the wrapped adapter's change notifications with shifted
 * positions. Header rows use view type 0, and wrapped view types are shifted up by one.
 */
package com.milelia.musicplayer.streamplayer.screens.allmymusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;

import java.util.Arrays;
import java.util.Comparator;

public final class SectionHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keyed by adjustedPosition, so iterating valueAt in index order visits the headers from top
     * to bottom.
     */
    SparseArray<Section> sections = new SparseArray<>();
    /**
     * Updated only from the wrapped adapter's notifications; while false, the whole list, headers
     * included, reports zero rows.
     */
    private boolean hasItems = true;
    private LayoutInflater inflater;
    private int headerLayoutId;
    private int headerTextId;
    private RecyclerView.AdapterDataObserver wrappedObserver;
    private RecyclerView.Adapter wrappedAdapter;
    private final Context context;

    public SectionHeaderAdapter(Context context, RecyclerView.Adapter baseAdapter) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayoutId = R.layout.view_header;
        headerTextId = R.id.txtSectionHeader;
        wrappedAdapter = baseAdapter;
        this.context = context;


        wrappedObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                int offset = 0;
                for (int i = 0; i < sections.size(); i++) {
                    // Counts the headers whose base position is at or before the change: with
                    // sections at base 0 and 5, a change at base 3 gives offset 1 and row 4.
                    if (sections.valueAt(i).position <= positionStart) {
                        offset++;
                    } else {
                        break;
                    }
                }
                SectionHeaderAdapter.this.notifyItemRangeChanged(positionStart + offset, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                SectionHeaderAdapter.this.notifyItemRangeInserted(toAdjustedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                SectionHeaderAdapter.this.notifyItemRangeRemoved(toAdjustedPosition(positionStart), itemCount);
            }

        };

        baseAdapter.registerAdapterDataObserver(wrappedObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new SectionTitleViewHolder(LayoutInflater.from(context).inflate(headerLayoutId, parent, false), headerTextId);

        // Undoes the +1 from getItemViewType; the round trip holds even at the extremes, since
        // Integer.MAX_VALUE + 1 wraps to MIN_VALUE and subtracting 1 wraps back.
        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isHeaderPosition(position)) {
            ((SectionTitleViewHolder) holder).titleView.setText(sections.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by base position, because the offsets below assume
        // ascending order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return o1.position == o2.position ? 0 : o1.position < o2.position ? -1 : 1;
            }
        });

        int offset = 0;
        for (Section section : sections) {
            // Each earlier header pushes this one down a row, so bases 0 and 5 become rows 0 and
            // 6; equal bases give consecutive header rows.
            section.adjustedPosition = section.position + offset;
            this.sections.append(section.adjustedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    private int toWrappedPosition(int position) {

        if (isHeaderPosition(position)) {
            // Header rows have no counterpart in the wrapped adapter, hence -1.
            return -1;
        } else {
            int offset = 0;
            for (int i = 0; i < sections.size(); i++) {
                // Subtracts one for each header at or above this row: row 7, with headers at rows
                // 0 and 6, maps to base 5.
                if (sections.valueAt(i).adjustedPosition <= position) {
                    offset--;
                } else {
                    break;
                }
            }
            return position + offset;
        }


    }

    /**
     * Adds the headers at or before this base row: with sections at base 0 and 5, base 5 is row 7.
     */
    private int toAdjustedPosition(int position) {
        int offset = 0;
        while (offset < sections.size() && sections.valueAt(offset).position <= position) {
            offset++;
        }
        return position + offset;
    }

    private boolean isHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so the second header gets
        // MAX_VALUE - 1.
        return isHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemCount() {
        return (hasItems ? wrappedAdapter.getItemCount() + sections.size() : 0);
    }

    /**
     * position is the base index in the wrapped adapter that the header appears before;
     * adjustedPosition is the header's row in the combined list, set by setSections.
     */
    public static final class Section {
        int position;
        CharSequence title;
        int adjustedPosition;

        public Section(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }
    }

    public static final class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SectionTitleViewHolder(View itemView, int textResourceId) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(textResourceId);
        }
    }
}
