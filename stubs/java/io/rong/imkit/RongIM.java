/* Stand-in for the RongCloud IMKit 1.x entry point (io.rong.imkit.RongIM), which no registry serves:
   keeps conversations and messages in memory (through RongIMClient) for the app's own calls; it draws
   no chat screen. */
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * The kit: starts the client, opens and removes conversations and lists them with the names from
 * the user info cache. Opening a chat stands for showing its messages, so it marks them read.
 */
public class RongIM {

    private static RongIM sInstance;

    private final RongIMClient mClient;

    private RongIM(RongIMClient client) {
        mClient = client;
    }

    /** Starts a fresh store and user info cache. */
    public static void init(Context context) {
        sInstance = new RongIM(RongIMClient.init(context));
        RCloudContext.init();
    }

    /** Null until {@link #init}. */
    public static RongIM getInstance() {
        return sInstance;
    }

    /** Connects the user of the token; see {@link RongIMClient#connect}. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /**
     * Sets the listener the chat screens report message and portrait clicks to. The stand-in draws
     * no chat screen, so no click reaches it.
     */
    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void disconnect(boolean isReceivePush) {
        mClient.disconnect(isReceivePush);
    }

    /** The client's list, each sender's name filled in from the user info cache when known. */
    public List<RongIMClient.Conversation> getConversationList() {
        List<RongIMClient.Conversation> list = mClient.getConversationList();
        for (RongIMClient.Conversation conversation : list) {
            RongIMClient.UserInfo info = RCloudContext.getInstance().getUserInfoCache()
                    .get(conversation.getSenderUserId());
            if (info != null) {
                conversation.setSenderUserName(info.getName());
            }
        }
        return list;
    }

    public boolean removeConversation(Context context, RongIMClient.ConversationType type, String targetId) {
        return mClient.removeConversation(type, targetId);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        // The context and title are not used and no activity is started, unlike IMKit, which opens
        // its conversation screen for the target; only the unread count changes.
        mClient.clearMessagesUnreadStatus(RongIMClient.ConversationType.PRIVATE, targetUserId);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        // As in startPrivateChat, no group chat screen is opened here and the context and title
        // are ignored.
        mClient.clearMessagesUnreadStatus(RongIMClient.ConversationType.GROUP, targetGroupId);
    }

    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        // As in startPrivateChat, no discussion screen is opened here and the context and title
        // are ignored.
        mClient.clearMessagesUnreadStatus(RongIMClient.ConversationType.DISCUSSION, targetDiscussionId);
    }

    /** What the chat screens report; true when the app handled the click. */
    public interface ConversationBehaviorListener {

        boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
                RongIMClient.UserInfo userInfo);

        boolean onClickMessage(Context context, RongIMClient.Message message);
    }
}
