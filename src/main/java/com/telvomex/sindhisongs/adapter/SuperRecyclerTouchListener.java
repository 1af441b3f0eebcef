/*
 * Points RecyclerTouchListener at the RecyclerView inside a SuperRecyclerView, since rows and
 * their positions are looked up on that inner list.
 */
package com.telvomex.sindhisongs.adapter;

import android.content.Context;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * RecyclerTouchListener for the list inside a SuperRecyclerView.
 */
public class SuperRecyclerTouchListener extends RecyclerTouchListener {

    public SuperRecyclerTouchListener(Context context, SuperRecyclerView superRecyclerView, ClickListener clickListener) {
        super(context, superRecyclerView.getRecyclerView(), clickListener);
    }
}
