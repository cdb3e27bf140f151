/*
 * NoticeUtil uses this factory for type 3; the AnnounceCommentNotice it builds carries only sender
 * and receiver, so announcement and comment must be set afterwards.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

public class AnnouncementCommentFactory extends NoticeFactory<AnnounceCommentNotice> {

    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeFactory#create(com.pelvelio.coolstart.common.pojo.User, com.pelvelio.coolstart.common.pojo.User)
     */
    @Override
    NoticeHandler<AnnounceCommentNotice> create(User sendUser, User acceptUser) {
        return new AnnounceCommentNotice(sendUser, acceptUser);
    }
    
}
