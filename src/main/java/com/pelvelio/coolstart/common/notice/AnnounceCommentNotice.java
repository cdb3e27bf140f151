/*
 * Notice for a comment on an announcement. It holds the announcement and the comment on top of the
 * users kept by NoticeHandlerBase. AnnouncementCommentFactory passes only the users, so both
 * fields stay null until their setters run.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.common.pojo.User;

public class AnnounceCommentNotice extends NoticeHandlerBase<AnnounceCommentNotice>{

    private Announcement announcement;
    
    private Comment comment;
    
    public AnnounceCommentNotice(){};
    
    public AnnounceCommentNotice(User sendUser, User acceptUser) {
        super(sendUser, acceptUser);
    }
    
    public AnnounceCommentNotice(User sendUser, User acceptUser, Announcement announcement, Comment comment) {
        super(sendUser, acceptUser);
        this.announcement = announcement;
        this.comment = comment;
    }

    @Override
    public String getNoticeContent() {
        // A target user with a non-null, non-empty id selects the reply wording; otherwise the
        // text reads as a comment on the receiver's announcement. The comment text is appended in
        // both cases.
        return (null != comment && null != comment.getToUser() && null != comment.getToUser().getId() && !"".equals(comment.getToUser().getId())) ? 
                "回复你的评论："+comment.getContent():
                "对你的通告评论："+comment.getContent();
    }

    @Override
    public AnnounceCommentNotice getRelationObject() {
        // Returns a fresh notice with the same users, announcement and comment; createTime is not
        // copied and stays null.
        return new AnnounceCommentNotice(this.getSendUser(), this.getAcceptUser() ,this.announcement, this.comment);
    }

    /**
     * @return the announcement
     */
    public Announcement getAnnouncement() {
        return announcement;
    }

    /**
     * @param announcement the announcement to set
     */
    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    /**
     * @return the comment
     */
    public Comment getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(Comment comment) {
        this.comment = comment;
    }

}
