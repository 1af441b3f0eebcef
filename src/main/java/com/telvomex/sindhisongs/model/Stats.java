/*
 * Holds four integer counts (total, trending, favourite, history) behind getters; no code in this
 * class assigns them.
 */
package com.telvomex.sindhisongs.model;

public class Stats {

    private int total;
    private int trending;
    private int favourite;
    private int history;

    public int getTotal() {
        return total;
    }

    public int getTrending() {
        return trending;
    }

    public int getFavourite() {
        return favourite;
    }

    public int getHistory() {
        return history;
    }
}
