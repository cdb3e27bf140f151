/*
 * Notice that the sender liked the receiver's Dynamic. It has fixed text, and the Dynamic is its
 * relation object.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.User;

public class PraiseNotice extends NoticeHandlerBase<Dynamic> {
    
    private Dynamic dynamic;
    
    public PraiseNotice(){
    };
    
    public PraiseNotice(User sendUser, User acceptUser) {
        super(sendUser, acceptUser);
    }

    @Override
    public String getNoticeContent() {
        return "对你的动态点赞";
    }
    
    @Override
    public Dynamic getRelationObject() {
        // Null until setDynamic runs, since the factory supplies only the users.
        return getDynamic();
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
