package com.bravivan.yicloudstore.sales.model;

/**
 * A theme tile on the mall home page. themeType 1 and 2 open themeContent (a URL) in a web page.
 */
public class ThemeData {

    private String coverImage;
    private int themeType;
    private String themeName;
    private String themeContent;

    public String getCoverImage() {
        return coverImage;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemeContent() {
        return themeContent;
    }
}
