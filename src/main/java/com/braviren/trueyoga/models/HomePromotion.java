package com.braviren.trueyoga.models;

import java.io.Serializable;

/**
 * One banner of the content site: its image and the page it opens.
 */
public class HomePromotion implements Serializable {
    private String imageUrl;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
