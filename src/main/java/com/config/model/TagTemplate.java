package com.config.model;

/**
 * One device category of /category/categoryList. productLine 1 is ZHA, 2 is NB. categoryId is sent
 * when a tag is saved.
 */
public class TagTemplate {
    private String categoryId;
    private String categoryKey;
    private String categoryName;
    private int productLine;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getProductLine() {
        return productLine;
    }

    /**
     * The category picker shows this text, and the create screen copies it into its label.
     */
    @Override
    public String toString() {
        return categoryName;
    }
}
