package com.telvomex.sindhisongs.adapter;

import android.content.Context;

/**
 * Dividers between rows, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
