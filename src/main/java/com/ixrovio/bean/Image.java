package com.ixrovio.bean;

/**
 * One picture to show: its url, its size in dp, and the key (post or chat id) its bitmap is cached under.
 */
public class Image {
    private String url;
    private int width;
    private int height;
    private String quanId;

    public Image(String url, int width, int height, String quanId) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.quanId = quanId;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getQuanId() {
        return quanId;
    }
}
