/*
 * String constants naming image categories, such as "headPhoto" for icon and "group" for
 * groupPhoto.
 */
package com.pelvelio.coolstart.common;

public interface ImageModule {

    /**
     * 头像文件夹
     */
    String icon = "headPhoto";
    
    /**
     * 动态模块
     */
    String dynamic = "dynamic";
    
    /**
     * 群组模块
     */
    String groupPhoto = "group";
    
    /**
     * vip信息模块
     */
    String vip = "vipPhoto";

    /**
     * 岳池新闻模块
     */
    String ycNews = "ycNews";
}
