/*
 * Base for per-type notice factories; create has package access, so outside callers go through
 * NoticeUtil.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

/**
 * 通知的类型的工厂类
 */
public abstract class NoticeFactory<T> {
    
    abstract NoticeHandler<T> create(User sendUser, User acceptUser);
    
    
}
