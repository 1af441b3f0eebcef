package com.telvomex.sindhisongs.adapter;

import android.content.Context;

/**
 * The dividers of the SuperRecyclerView lists.
 */
public class DividerItemDecoration2 extends DividerItemDecoration {

    public DividerItemDecoration2(Context context, int orientation) {
        super(context, orientation);
    }
}
