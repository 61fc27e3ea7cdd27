/*
 * Serializable value holder for a GIF's details, so it can travel in an Intent or Bundle. Every
 * field is null or zero until set. The duration is an int and the file size a long, so large files
 * do not overflow the size field.
 */
package com.lordavia.gifemoji.bean;

import java.io.Serializable;

/**
 * What the info dialog shows of a GIF: path, duration in ms, pixel size and file size in bytes.
 */
public class GifInfo implements Serializable {

    private String path;
    private int duration;
    private int width;
    private int height;
    private long fileSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
