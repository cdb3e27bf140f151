/*
 * NoticeUtil uses this factory for type 2; the DynamicCommentNotice it builds carries only sender
 * and receiver, so comment and dynamic must be set afterwards.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

public class DynamicCommentFactory extends NoticeFactory<DynamicCommentNotice> {

    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeFactory#create(com.pelvelio.coolstart.common.pojo.User, com.pelvelio.coolstart.common.pojo.User)
     */
    @Override
    NoticeHandler<DynamicCommentNotice> create(User sendUser, User acceptUser) {
        return new DynamicCommentNotice(sendUser,acceptUser);
    }

}
