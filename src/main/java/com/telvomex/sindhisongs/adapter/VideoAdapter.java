/*
 * Shows videos in a RecyclerView as platform one-line rows holding only the title, in one typeface
 * loaded once. add appends a whole page and tells the view which range was added, so rows already
 * shown stay in place.
 */
package com.telvomex.sindhisongs.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvomex.sindhisongs.model.Video;
import com.telvomex.sindhisongs.util.Util;

import java.util.ArrayList;

/**
 * A row a video, showing its title. The list is the caller's own, so a page added here is in the
 * caller's list too.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private final ArrayList<Video> videos;
    private final Typeface typeface;

    public VideoAdapter(Context context, ArrayList<Video> videos) {
        this.videos = videos;
        typeface = Util.getTypeface(context, Util.MUKTAVANI_MEDIUM);
    }

    public void add(ArrayList<Video> page) {
        // Taken before adding, so with 20 rows and a page of 10 the range reported covers
        // positions 20 to 29; an empty page reports a range of zero rows.
        int start = videos.size();
        videos.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(videos.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        /**
         * Inner class so it can read the adapter's typeface, which is applied once per row view.
         */
        ViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            title.setTypeface(typeface);
        }
    }
}
