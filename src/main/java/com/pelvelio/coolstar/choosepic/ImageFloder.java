/*
 * Holds one picture folder for the folder list: its path, the picture used as its cover, the
 * display name and the picture count.
 */
package com.pelvelio.coolstar.choosepic;

import java.io.File;

/**
 * 一个有图片的文件夹：路径、第一张图片(封面)、名称和图片数
 */
public class ImageFloder {

    // 文件夹路径
    private String dir;
    // 第一张图片的路径
    private String firstImagePath;
    // 文件夹名称，由路径得出
    private String name;
    // 图片数
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * 设置路径，名称取路径的最后一段
     */
    public void setDir(String dir) {
        this.dir = dir;
        // Takes the text after the last separator, so "/sdcard/DCIM/Camera" gives "Camera"; a path
        // with no separator gives itself, one ending in a separator gives an empty name, and a
        // null dir throws.
        this.name = dir.substring(dir.lastIndexOf(File.separator) + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
