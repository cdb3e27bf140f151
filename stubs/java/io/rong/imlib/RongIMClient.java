/* Stand-in for the RongCloud IM SDK 1.x client (io.rong.imlib.RongIMClient), which no registry serves:
   keeps each user's conversations and messages in memory for the process, for the app's own calls. */
package io.rong.imlib;

import android.content.Context;

import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat client. The stand-in plays both the cloud and the device: it holds, per user id, the
 * conversations (keyed by type and target id) with their messages and unread counts, and a session
 * (the user connected with {@link #connect}). Every read and write acts on the session user's
 * conversations; with no session there are none.
 */
public class RongIMClient {

    /** The process's client; a new one (an empty store) on every {@link #init}. */
    private static RongIMClient sClient;

    /** Conversations of each user id, keyed by "type:targetId". */
    private final Map<String, Map<String, Conv>> mStore = new HashMap<String, Map<String, Conv>>();
    private String mUserId;
    private int mNextMessageId = 1;

    private RongIMClient() {
    }

    /** Starts a fresh, empty store and returns the process's client (called by RongIM.init). */
    public static RongIMClient init(Context context) {
        sClient = new RongIMClient();
        return sClient;
    }

    /**
     * Opens a session. The app's backend issues tokens of the form {@code rc-<userId>}; such a token
     * connects that user and reports the id to {@code onSuccess}. Any other token (null, "null",
     * malformed) ends the current session and reports {@code TOKEN_INCORRECT}. The check needs no
     * network, so the callback runs on the calling thread before connect returns.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        String userId = token != null && token.startsWith("rc-") ? token.substring(3).trim() : "";
        synchronized (sClient) {
            sClient.mUserId = userId.length() > 0 ? userId : null;
        }
        if (userId.length() == 0) {
            callback.onError(ConnectCallback.ErrorCode.TOKEN_INCORRECT);
            return null;
        }
        callback.onSuccess(userId);
        return sClient;
    }

    /**
     * Test and backend entry point (not part of the app's API): a message arrives through the cloud
     * for user {@code toUserId}, in that user's conversation {@code type}/{@code targetId} (for a
     * private or system message the target is the sender, for a group or discussion the group id).
     * {@code content} is the message's JSON as it travels on the wire, e.g. {@code {"content":"hi"}}
     * for "RC:TxtMsg" (decoded into a {@link TextMessage}); other object names keep the JSON as is
     * ("RC:InfoNtf" {@code {"message":"3"}}, "RC:ImgMsg" {@code {"imageUri":"http://..."}}, ...).
     * Counts as unread unless the sender is the recipient. Returns the stored message.
     */
    public static Message deliver(String toUserId, ConversationType type, String targetId,
            String senderUserId, String objectName, String content) {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        MessageContent messageContent = "RC:TxtMsg".equals(objectName)
                ? new TextMessage(data) : new JsonContent(data);
        return sClient.receive(toUserId, type, targetId, senderUserId, objectName, messageContent);
    }

    private synchronized Message receive(String toUserId, ConversationType type, String targetId,
            String senderUserId, String objectName, MessageContent content) {
        Map<String, Conv> conversations = mStore.get(toUserId);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, Conv>();
            mStore.put(toUserId, conversations);
        }
        String key = type.getName() + ":" + targetId;
        Conv conv = conversations.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            conversations.put(key, conv);
        }
        Message message = new Message();
        message.messageId = mNextMessageId++;
        message.conversationType = type;
        message.targetId = targetId;
        message.senderUserId = senderUserId;
        message.objectName = objectName;
        message.content = content;
        message.sentTime = System.currentTimeMillis();
        conv.messages.add(message);
        if (!senderUserId.equals(toUserId)) {
            conv.unread++;
        }
        return message;
    }

    /** Ends the session; the user's conversations stay in the cloud for the next connect. */
    public synchronized void disconnect(boolean isReceivePush) {
        // isReceivePush is ignored here, whereas in the RongCloud SDK it decides whether push
        // messages keep arriving after the disconnect.
        mUserId = null;
    }

    private Conv find(ConversationType type, String targetId) {
        Map<String, Conv> conversations = mStore.get(mUserId);
        return conversations == null ? null : conversations.get(type.getName() + ":" + targetId);
    }

    /**
     * The session user's conversations that hold messages, newest latest message first, as
     * snapshots carrying the latest message, its sender, object name and time, and the unread count.
     */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        Map<String, Conv> conversations = mStore.get(mUserId);
        if (conversations != null) {
            for (Conv conv : conversations.values()) {
                if (conv.messages.isEmpty()) {
                    continue;
                }
                Message latest = conv.messages.get(conv.messages.size() - 1);
                Conversation conversation = new Conversation();
                conversation.setConversationType(conv.type);
                conversation.setTargetId(conv.targetId);
                conversation.setObjectName(latest.objectName);
                conversation.setReceivedTime(latest.sentTime);
                conversation.latestMessage = latest.content;
                conversation.latestMessageId = latest.messageId;
                conversation.senderUserId = latest.senderUserId;
                conversation.unreadMessageCount = conv.unread;
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.latestMessageId - a.latestMessageId;
            }
        });
        return list;
    }

    /**
     * Up to {@code count} messages of the conversation older than message {@code oldestMessageId}
     * (-1: from the newest), newest first. Empty when the conversation does not exist.
     */
    public List<Message> getHistoryMessages(ConversationType type, String targetId,
            int oldestMessageId, int count) {
        return getHistoryMessages(type, targetId, null, oldestMessageId, count);
    }

    /** As above, counting only messages of the given object name (all when null). */
    public synchronized List<Message> getHistoryMessages(ConversationType type, String targetId,
            String objectName, int oldestMessageId, int count) {
        List<Message> list = new ArrayList<Message>();
        Conv conv = find(type, targetId);
        if (conv == null) {
            return list;
        }
        for (int i = conv.messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message message = conv.messages.get(i);
            if ((oldestMessageId == -1 || message.messageId < oldestMessageId)
                    && (objectName == null || objectName.equals(message.objectName))) {
                list.add(message);
            }
        }
        return list;
    }

    /** Marks the conversation's messages read; false when it does not exist. */
    public synchronized boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        Conv conv = find(type, targetId);
        if (conv == null) {
            return false;
        }
        conv.unread = 0;
        return true;
    }

    /** Deletes the session user's messages with these ids; true when any was deleted. */
    public synchronized boolean deleteMessages(int[] messageIds) {
        boolean deleted = false;
        Map<String, Conv> conversations = mStore.get(mUserId);
        if (conversations == null) {
            return false;
        }
        for (Conv conv : conversations.values()) {
            for (Iterator<Message> it = conv.messages.iterator(); it.hasNext(); ) {
                Message message = it.next();
                for (int id : messageIds) {
                    if (message.messageId == id) {
                        it.remove();
                        deleted = true;
                        break;
                    }
                }
            }
            conv.unread = Math.min(conv.unread, conv.messages.size());
        }
        return deleted;
    }

    /** Removes the conversation with its messages from the session user's list. */
    public synchronized boolean removeConversation(ConversationType type, String targetId) {
        Map<String, Conv> conversations = mStore.get(mUserId);
        return conversations != null
                && conversations.remove(type.getName() + ":" + targetId) != null;
    }

    /** One conversation as stored: its messages (oldest first) and unread count. */
    private static class Conv {
        final ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<Message>();
        int unread;

        Conv(ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    /** Content of a message type without its own class: the JSON it arrived with. */
    private static class JsonContent extends MessageContent {
        private final byte[] data;

        JsonContent(byte[] data) {
            this.data = data;
        }

        @Override
        public byte[] encode() {
            return data;
        }
    }

    /** Result of {@link #connect}. */
    public interface ConnectCallback {

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);

        enum ErrorCode {
            TOKEN_INCORRECT
        }
    }

    /** Kinds of conversation; {@code getName()} is the lower-case name used in chat URIs. */
    public enum ConversationType {
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        SYSTEM(4, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The type with this value, or null. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * A conversation as listed. Built by {@link #getConversationList()}; the app also builds its own
     * from its SQLite copy with the setters.
     */
    public static class Conversation {
        private ConversationType conversationType;
        private String targetId;
        private String objectName;
        private long receivedTime;
        private String senderUserName;
        private String senderUserId;
        private MessageContent latestMessage;
        private int latestMessageId;
        private int unreadMessageCount;

        public ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        /** Object name of the latest message, e.g. "RC:TxtMsg". */
        public String getObjectName() {
            return objectName;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public long getReceivedTime() {
            return receivedTime;
        }

        public void setReceivedTime(long receivedTime) {
            this.receivedTime = receivedTime;
        }

        public String getSenderUserName() {
            return senderUserName;
        }

        public void setSenderUserName(String senderUserName) {
            this.senderUserName = senderUserName;
        }

        public String getSenderUserId() {
            return senderUserId;
        }

        public MessageContent getLatestMessage() {
            return latestMessage;
        }

        public int getUnreadMessageCount() {
            return unreadMessageCount;
        }
    }

    /** One stored message. */
    public static class Message {
        private int messageId;
        private ConversationType conversationType;
        private String targetId;
        private String senderUserId;
        private String objectName;
        private MessageContent content;
        private long sentTime;

        public int getMessageId() {
            return messageId;
        }

        public ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getObjectName() {
            return objectName;
        }

        public MessageContent getContent() {
            return content;
        }

        public long getSentTime() {
            return sentTime;
        }
    }

    /** Body of a message; {@link #encode()} gives its JSON. */
    public abstract static class MessageContent {
        public abstract byte[] encode();
    }

    /** A user's name and portrait, as the chat screens show them. */
    public static class UserInfo {
        private final String userId;
        private final String name;
        private final String portraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            this.userId = userId;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
