/*
 * Pairs a RongIMClient conversation with the profile shown for it, a User for a one-to-one chat or
 * a Group for a group chat; it is a plain holder with no logic of its own.
 */
package com.pelvelio.coolstart;

import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;

import io.rong.imlib.RongIMClient;

/**
 * 会话列表的一项：融云会话，加上对方用户（单聊）或群组（群聊）的资料。
 */
public class ConversationUser {

    private RongIMClient.Conversation conversation;
    private User user;
    private Group group;

    public RongIMClient.Conversation getConversation() {
        return conversation;
    }

    public void setConversation(RongIMClient.Conversation conversation) {
        this.conversation = conversation;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
