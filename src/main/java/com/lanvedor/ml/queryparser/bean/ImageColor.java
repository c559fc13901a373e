package com.lanvedor.ml.queryparser.bean;

/**
 * A colour found in an image and its share of the image, 0.4504 for 45.04%.
 */
public class ImageColor {

    private final String color;
    /**
     * A fraction from 0 to 1, not a percent: 0.3 is 30% of the image.
     */
    private final float percentage;

    public ImageColor(String color, float percentage) {
        this.color = color;
        this.percentage = percentage;
    }

    public String getColor() {
        return color;
    }

    public float getPercentage() {
        return percentage;
    }
}
