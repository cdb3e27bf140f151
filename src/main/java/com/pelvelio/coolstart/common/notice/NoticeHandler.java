/*
 * Every notice exposes both users, a creation-time string, display text and one related object of
 * type T.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

/**
 * 通告接口
 */
public interface  NoticeHandler<T> {
    
    public User getSendUser();

    public User getAcceptUser();
    
    public String getCreateTime();
    
    public String getNoticeContent();
    
    public T getRelationObject();
}
