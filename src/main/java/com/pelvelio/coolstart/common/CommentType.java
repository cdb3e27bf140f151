package com.pelvelio.coolstart.common;

/**
 * 评论类型
 */
public interface CommentType {
    /**
     * 评论类型：动态
     */
    int DYNAMIC = 0;
    
    /**
     * 评论类型：通知
     */
    int ANNOUNCEMENT = 1;
}
