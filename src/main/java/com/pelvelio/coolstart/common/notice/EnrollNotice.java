/*
 * Notice that the sender signed up for the receiver's announcement. It has fixed wording, and the
 * announcement is its relation object.
 */
package com.pelvelio.coolstart.common.notice;

import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.AnnouncementSign;
import com.pelvelio.coolstart.common.pojo.User;

public class EnrollNotice extends NoticeHandlerBase<Announcement>{
    
    private Announcement announcement;
    
    /**
     * Exposed through its getter and setter only; neither the text nor the relation object reads
     * it.
     */
    private AnnouncementSign announcementSign;

    
    public AnnouncementSign getAnnouncementSign() {
        return announcementSign;
    }

    public void setAnnouncementSign(AnnouncementSign announcementSign) {
        this.announcementSign = announcementSign;
    }

    public EnrollNotice(){
    };
    
    public EnrollNotice(User sendUser, User acceptUser) {
        super(sendUser, acceptUser);
    }

    @Override
    public String getNoticeContent() {
        return "报名参加您的通告";
    }

    @Override
    public Announcement getRelationObject() {
        // Null until setAnnouncement runs, since the factory passes only the users.
        return getAnnouncement();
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

    
}
