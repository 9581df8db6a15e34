/*
 * Read-only holder for one video playback variant: pixel width and height as ints, plus size, play
 * URL, bitrate, definition, duration, format, frame rate and encryption as strings. Only getters
 * are defined; the class has no setters and no constructor that takes values.
 */
package com.bravivan.yicloudstore.goods.model;

public class VodInfo {

    private int width;


    private int height;
    /**
     * Values that read like numbers, such as size, bitrate, duration and fps, are held as String,
     * so this class does no numeric checking or conversion.
     */
    private String size;
    private String playURL;
    private String bitrate;
    private String definition;
    private String duration;
    private String format;
    private String fps;
    private String encrypt;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSize() {
        return size;
    }

    public String getPlayURL() {
        return playURL;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    public String getFps() {
        return fps;
    }

    public String getEncrypt() {
        return encrypt;
    }
}
