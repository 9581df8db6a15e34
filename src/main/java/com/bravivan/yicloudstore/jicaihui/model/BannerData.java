package com.bravivan.yicloudstore.jicaihui.model;

/**
 * An advertisement. sourceType says what sourceContent holds: 1 a goods id, 2 a class id, 3 a
 * brand id; sourceContentName is the title shown for the class or brand list.
 */
public class BannerData {

    private String coverImage;
    private int sourceType;
    private String sourceContent;
    private String sourceContentName;

    public String getCoverImage() {
        return coverImage;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public String getSourceContentName() {
        return sourceContentName;
    }
}
