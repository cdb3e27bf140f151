/*
 * Maps an integer notice type to a freshly built handler: 0 is enroll, 1 praise, 2 a comment on a
 * Dynamic, and 3 a comment on an announcement. The codes are private, so callers pass the raw
 * numbers.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.User;

/**
 * 说明：通知的工具类 根据type来创建对应的处理类
 */
public class NoticeUtil {

    private static final int enroll = 0;

    private static final int praise = 1;

    private static final int dynamicComment = 2;

    private static final int announceComment = 3;

    public static NoticeHandler<?> getNoticeHandler(int type, User sendUser, User acceptUser) {
        NoticeHandler<?> noticeHandler;
        switch (type) {
            case enroll:
                noticeHandler = new EnrollFactory().create(sendUser, acceptUser);
                break;
            case praise:
                noticeHandler = new PraiseFatory().create(sendUser, acceptUser);
                break;
            case dynamicComment:
                noticeHandler = new DynamicCommentFactory().create(sendUser, acceptUser);
                break;
            case announceComment:
                noticeHandler = new AnnouncementCommentFactory().create(sendUser, acceptUser);
                break;
            default:
                // Any other type yields null, so callers must check the result. The wildcard
                // return type also means callers cast to the concrete class to reach its setters.
                noticeHandler = null;
                break;
        }
        return noticeHandler;
    }
}
