/*
 * Shows each stored backup code as a button in a list row and records the code of the button
 * tapped last in chosenCode, which the owning screen reads when the user restores. Rows are
 * recycled: a row is inflated only when no old row is offered, and its ViewHolder rides in the
 * row's tag, so each later bind just rewrites the button's text and tag from the item at that
 * position.
 */
package com.milelia.musicplayer.streamplayer.screens.backuptranfer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.milelia.musicplayer.streamplayer.R;

import java.util.ArrayList;

public final class PreviousBackupAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so getCount
     * and getView read whatever the caller holds.
     */
    ArrayList<PreviousBackupItem> items = new ArrayList<>();
    /**
     * The code on the button tapped last; the screen's restore item restores it.
     */
    public String chosenCode;

    public PreviousBackupAdapter(Context context, ArrayList<PreviousBackupItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Rows read items directly in getView, so nothing here relies on getItem or getItemId.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;

        // A click listener is attached only here, once per inflated row; a recycled row keeps the
        // listener from its creation.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.previous_listview_item, parent, false);
            holder = new ViewHolder();

            holder.button = (Button) row.findViewById(R.id.btnPreviousItem);
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // The button's own text and tag, set at each bind, as rows are recycled and
                    // position is the first bind's.
                    chosenCode = ((Button) view).getText().toString();
                    Toast.makeText(context, "Pos: " + view.getTag(), Toast.LENGTH_SHORT).show();
                }
            });
            // Keeping the holder in the row's tag lets a recycled row reach its button without
            // another findViewById.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        PreviousBackupItem item = items.get(position);
        holder.button.setText(item.code);
        // Rewritten at every bind, so the toast shows the row's current position, not the one it
        // was first inflated for.
        holder.button.setTag(position);

        return row;
    }

    static final class ViewHolder {
        Button button;
    }
}
