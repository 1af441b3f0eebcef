/*
 * Shows comments in a RecyclerView as platform two-line rows, with the text on top and the date
 * below, all drawn in one typeface loaded in the constructor. The adapter holds the caller's list
 * itself; add appends to that list and tells the view about the one new row.
 */
package com.telvomex.sindhisongs.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvomex.sindhisongs.model.Comment;
import com.telvomex.sindhisongs.util.Util;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * A row a comment, showing its text and date.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private final ArrayList<Comment> comments;
    private final Typeface typeface;

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
        typeface = Util.getTypeface(context, Util.MUKTAVANI_MEDIUM);
    }

    public void add(Comment comment) {
        comments.add(comment);
        // The new comment sits at the old size: with three comments it lands at index 3, and only
        // that row is bound instead of the whole list.
        notifyItemInserted(comments.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.comment.setText(comment.getComment());
        // Formats the date with the device's default locale and time zone.
        holder.date.setText(DateFormat.getDateTimeInstance().format(comment.getDate()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView comment, date;

        /**
         * Inner, not static, so it can read the adapter's typeface; the font is set once per row
         * view, not on every bind.
         */
        ViewHolder(View view) {
            super(view);
            comment = view.findViewById(android.R.id.text1);
            date = view.findViewById(android.R.id.text2);
            comment.setTypeface(typeface);
            date.setTypeface(typeface);
        }
    }
}
