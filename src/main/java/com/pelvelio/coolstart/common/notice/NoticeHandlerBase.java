/*
 * Shared state for all notices: sender, receiver and creation time. Subclasses supply the text and
 * the relation object. Neither constructor sets createTime, so it stays null until setCreateTime
 * is called. The no-argument constructor leaves every field null for the setters to fill.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

public abstract class NoticeHandlerBase<T> implements NoticeHandler<T>{

    private User sendUser;
    
    private User acceptUser;
    
    private String createTime;
    
    public NoticeHandlerBase() {
    }
    
    public NoticeHandlerBase(User sendUser, User acceptUser) {
        this.sendUser = sendUser;
        this.acceptUser = acceptUser;
    }
    
    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeHandler#getSendUser()
     */
    @Override
    public User getSendUser() {
        return sendUser;
    }


    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeHandler#getAcceptUser()
     */
    @Override
    public User getAcceptUser() {
        return this.acceptUser;
    }

    /**
     * Redeclared abstract so each subclass must choose the object its notice relates to.
     */
    @Override
    public abstract T getRelationObject();
    
    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeHandler#getCreateTime()
     */
    @Override
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }


    public void setAcceptUser(User acceptUser) {
        this.acceptUser = acceptUser;
    }



}
