/*
 * Pairs a comment's text with its date, both fixed in the constructor and read by CommentAdapter
 * for one row.
 */
package com.telvomex.sindhisongs.model;

import java.util.Date;

public class Comment {

    private String comment;
    private Date date;

    public Comment(String comment, Date date) {
        this.comment = comment;
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return date;
    }
}
