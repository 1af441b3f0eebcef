/*
 * Holds a list of videos and a favourite flag, both read through getters only.
 */
package com.telvomex.sindhisongs.model;

import java.util.ArrayList;

public class Favourite {

    private ArrayList<Video> videos;
    private boolean favourite;

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
