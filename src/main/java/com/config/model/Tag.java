package com.config.model;

/**
 * One tag of /tag/tagList: a name that devices of one category can carry. id is sent in "ids" to
 * delete it.
 */
public class Tag {
    private int id;
    private String categoryKey;
    private String categoryName;
    private String tagName;

    public int getId() {
        return id;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTagName() {
        return tagName;
    }
}
