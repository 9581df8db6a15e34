package com.bravivan.yicloudstore.main.model;

/**
 * The background image of the share poster.
 */
public class PosterData {

    private String image;

    public String getImage() {
        return image;
    }
}
