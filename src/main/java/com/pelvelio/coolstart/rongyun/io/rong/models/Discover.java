/*
 * Plain holder of icon, cover, user id and praise and comment counts, with no accessors.
 */
package com.pelvelio.coolstart.rongyun.io.rong.models;

/**
 * 刷新朋友圈类
 */
public class Discover {
    private String icon;
    private int praise;
    private int comments;
    private String cover;
    private String userId;
}
