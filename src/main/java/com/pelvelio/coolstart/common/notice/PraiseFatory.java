/*
 * NoticeUtil uses this factory for type 1. The PraiseNotice it builds holds only the users, and
 * its Dynamic, the type parameter, must be set afterwards.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.User;

public class PraiseFatory extends NoticeFactory<Dynamic> {

    /* (non-Javadoc)
     * @see com.pelvelio.coolstart.common.notice.NoticeFactory#create(com.pelvelio.coolstart.common.pojo.User, com.pelvelio.coolstart.common.pojo.User)
     */
    @Override
    NoticeHandler<Dynamic> create(User sendUser, User acceptUser) {
        return new PraiseNotice(sendUser,acceptUser);
    }

}
