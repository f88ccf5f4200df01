package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

/**
 * Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter: a RecyclerView adapter whose rows hold
 * a SwipeLayout. onBindViewHolder hands each row to mItemManger.bindView(itemView, position).
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl();
}
