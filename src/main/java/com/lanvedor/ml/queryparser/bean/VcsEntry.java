package com.lanvedor.ml.queryparser.bean;

/**
 * The vertical and category of a category prediction.
 */
public class VcsEntry {

    /**
     * No setters here; each field stays null unless the reader of a prediction fills it.
     */
    private String vertical;
    private String category;

    public String getVertical() {
        return vertical;
    }

    public String getCategory() {
        return category;
    }
}
