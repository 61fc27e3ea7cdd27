/*
 * Serializable list entry: either a media file with id, name, path and content URI, or an ad
 * marker whose flag PhotoAdapter reads to choose the ad row type.
 */
package com.lordavia.gifemoji.bean;

import java.io.Serializable;

/**
 * One GIF of the list (a MediaStore row), or the ad row when {@link #isAd()} is true.
 */
public class PhotoItem implements Serializable {

    private long id;
    private String name;
    private String filePath;
    private String contentUri;
    /**
     * Defaults to false, so an item is a GIF row unless marked.
     */
    private boolean ad;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
