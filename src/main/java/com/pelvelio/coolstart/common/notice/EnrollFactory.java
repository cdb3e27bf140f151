/*
 * NoticeUtil uses this factory for type 0. Its type parameter is Announcement because an
 * EnrollNotice's relation object is the announcement itself.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.User;

public class EnrollFactory extends NoticeFactory<Announcement> {

    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeFactory#create(com.pelvelio.coolstart.common.pojo.User, com.pelvelio.coolstart.common.pojo.User)
     */
    @Override
    NoticeHandler<Announcement> create(User sendUser, User acceptUser) {
        return new EnrollNotice(sendUser, acceptUser);
    }

}
