/*
 * Holds one video's id, title, video code, link and subcategory id; implementing Serializable lets
 * it travel whole as the "Video" extra of an Intent.
 */
package com.telvomex.sindhisongs.model;

import java.io.Serializable;

public class Video implements Serializable {

    private String id;
    private String title;
    private String videoCode;
    private String videoLink;
    private int subCategoryId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }
}
