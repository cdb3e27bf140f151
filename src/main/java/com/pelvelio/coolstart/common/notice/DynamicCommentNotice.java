/*
 * Notice for a comment on a Dynamic, shaped like AnnounceCommentNotice but holding a Dynamic.
 * DynamicCommentFactory supplies only the users, so comment and dynamic are filled by setters
 * before the notice is read.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.User;

public class DynamicCommentNotice extends NoticeHandlerBase<DynamicCommentNotice> {

    private Comment comment;
    
    private Dynamic dynamic;
    
    public DynamicCommentNotice(){};
    
    public DynamicCommentNotice(User sendUser, User acceptUser) {
        super(sendUser, acceptUser);
    }
    
    /**
     * Private, and called only by getRelationObject to copy all four values at once.
     */
    private DynamicCommentNotice(User sendUser, User acceptUser, Comment comment, Dynamic dynamic) {
        super(sendUser, acceptUser);
        this.comment = comment;
        this.dynamic = dynamic;
    }
    


    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeHandler#getNoticeContent()
     */
    @Override
    public String getNoticeContent() {
        // comment must be set before this call, because it is dereferenced directly. A target user
        // with a non-empty id selects the reply wording; otherwise the text addresses the
        // receiver's Dynamic.
        return (null != comment.getToUser() && null != comment.getToUser().getId() && !"".equals(comment.getToUser().getId())) ? 
                "回复你的评论："+comment.getContent():
                "对你的动态评论："+comment.getContent();
    }

    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeHandler#getRelationObject()
     */
    @Override
    public DynamicCommentNotice getRelationObject() {
        // The copy keeps the users, comment and dynamic but not createTime.
        return new DynamicCommentNotice(this.getSendUser(), this.getAcceptUser() ,this.comment, this.dynamic);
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

    /**
     * @return the dynamic
     */
    public Dynamic getDynamic() {
        return dynamic;
    }

    /**
     * @param dynamic the dynamic to set
     */
    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

}
