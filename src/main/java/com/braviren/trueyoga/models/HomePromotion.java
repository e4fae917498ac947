package com.braviren.trueyoga.models;

/**
 * One banner of the content site: its image and the page it opens.
 */
public class HomePromotion {
    private String imageUrl;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
