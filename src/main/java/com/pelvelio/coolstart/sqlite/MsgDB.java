/*
 * Stores a per-login list of recent conversations in the table msg_tab_name of the shared CommDB
 * database and rebuilds them as ConversationUser objects. open must run before any other call
 * because it sets mDb, and close releases the helper. insertContact flattens one conversation into
 * one row. It uses getName, getIconUrl, getType and msgType to pick the name, icon URL, type label
 * and preview text, and tags the row with the logged-in user's id. findAllMsg reads one user's
 * rows back, newest first, and turns each into a Conversation plus a User or Group. deletedAllMsg
 * clears that user's rows.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.ConversationUser;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.enumtype.MsgType;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MsgDB {

    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    // columns
    public static final String ID = "_id";
    public static final String UID = "userid";
    public static final String NAME = "name";
    public static final String MSGCONYEXT = "msgcontext";
    public static final String TIME = "time";
    public static final String IMGURL = "imgurl";
    public static final String TYPE = "type";
    public static final String MSGTYPE = "msgType";
    public static final String BElONGTOUSERID = "belongToUserId"; //登录者的userid

    public static final String MSG_TAB_NAME = "msg_tab_name"; // table name

    /**
     * Helper whose onCreate and onUpgrade do nothing, so opening through it never creates or
     * alters msg_tab_name; the table must already exist in the database named by
     * CommDB.DATABASE_NAME.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory,
                              final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        }
    }

    /**
     * Only keeps the context; nothing touches the database until open is called.
     */
    public MsgDB(final Context ctx) {
        mCtx = ctx;
    }

    public MsgDB open() throws SQLException {
        // Each call to open builds a new helper and replaces mDb, and close only closes the latest
        // helper.
        mDbHelper = new DatabaseHelper(mCtx, CommDB.DATABASE_NAME, null, CommDB.DB_VERSION);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // The guard makes close a no-op when open was never called.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Writes one row for cUser under the logged-in userId and returns the new row id. insert
     * itself returns -1 on a database error, and 0 comes back only when it throws. Name and icon
     * are null unless the conversation is PRIVATE or GROUP with its user or group set.
     */
    public long insertContact(ConversationUser cUser, String userId) {

        long result = 0;
        ContentValues initialValues = new ContentValues();

        initialValues.put(NAME, getName(cUser));
        initialValues.put(UID, cUser.getConversation().getTargetId());
        initialValues.put(MSGCONYEXT, msgType(cUser));
        initialValues.put(IMGURL, getIconUrl(cUser));
        // The received time is stored as a long, and findAllMsg reads it back as text and parses
        // it with Long.parseLong.
        initialValues.put(TIME, cUser.getConversation().getReceivedTime());
        // The stored "PRIVATE"/"GROUP"/"DISCUSSION"/"SYSTEM" text is what findAllMsg compares
        // against; only a GROUP or PRIVATE row comes back with its group or user set. Any other
        // conversation type is stored as "" and comes back without a type.
        initialValues.put(TYPE, getType(cUser));
        initialValues.put(MSGTYPE, cUser.getConversation().getObjectName());
        initialValues.put(BElONGTOUSERID, userId);

        try {
            result = mDb.insert(MSG_TAB_NAME, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every row owned by userId. It returns true only when at least one row was deleted,
     * so false covers both "no rows" and a caught error.
     */
    public boolean deletedAllMsg(String userId) {

        int doneDelete = 0;

        try {
            doneDelete = mDb.delete(MSG_TAB_NAME, BElONGTOUSERID + "=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doneDelete > 0;
    }

    public List<ConversationUser> findAllMsg(String userId) {
        List<ConversationUser> conversationUserList = new ArrayList<ConversationUser>();

        // Selects all columns for userId ordered by _id descending, so the most recently inserted
        // row comes first; no rows gives an empty list.
        Cursor mCursor = mDb.query(MSG_TAB_NAME, null, BElONGTOUSERID + "=?", new String[]{userId}, null, null, ID + " DESC");

        if (mCursor.moveToFirst()) {
            do {
                ConversationUser conversationUser = new ConversationUser();
                RongIMClient.Conversation conversation = new RongIMClient.Conversation();
                conversation.setTargetId(mCursor.getString(mCursor.getColumnIndexOrThrow(UID)));//ID
                conversation.setReceivedTime(Long.parseLong(mCursor.getString(mCursor.getColumnIndexOrThrow(TIME))));//time
                conversation.setObjectName(mCursor.getString(mCursor.getColumnIndexOrThrow(MSGTYPE)));//type
                // For rows written by insertContact, type is never null, because getType returns
                // "" rather than null.
                String type = mCursor.getString(mCursor.getColumnIndexOrThrow(TYPE));
                if (type.equals("PRIVATE")) {
                    User user = new User();
                    user.setId(mCursor.getString(mCursor.getColumnIndexOrThrow(UID))); //用户Id
                    user.setNickName(mCursor.getString(mCursor.getColumnIndexOrThrow(NAME))); // 用户名字
                    user.setIcon(mCursor.getString(mCursor.getColumnIndexOrThrow(IMGURL))); //用户头像url
                    conversationUser.setUser(user);
                    conversation.setConversationType(RongIMClient.ConversationType.PRIVATE);
                } else if (type.equals("GROUP")) {
                    Group group = new Group();
                    group.setId(mCursor.getString(mCursor.getColumnIndexOrThrow(UID))); //群Id
                    group.setName(mCursor.getString(mCursor.getColumnIndexOrThrow(NAME))); // 群名字
                    group.setIcon(mCursor.getString(mCursor.getColumnIndexOrThrow(IMGURL))); //群头像url
                    conversationUser.setGroup(group);
                    conversation.setConversationType(RongIMClient.ConversationType.GROUP);
                } else if (type.equals("DISCUSSION") || type.equals("SYSTEM")) {
                    conversation.setConversationType(RongIMClient.ConversationType.valueOf(type));
                }
                conversation.setSenderUserName(mCursor.getString(mCursor.getColumnIndexOrThrow(MSGCONYEXT)));// 消息内容用setSenderUserName代替
                conversationUser.setConversation(conversation);
                conversationUserList.add(conversationUser);
            } while (mCursor.moveToNext());
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        return conversationUserList;
    }

    /**
     * Maps the conversation type to the label kept in the type column; any type other than the
     * four listed stays "".
     */
    private String getType(ConversationUser conversationUser) {
        String type = "";
        switch (conversationUser.getConversation().getConversationType()) {
            case PRIVATE:
                type = "PRIVATE";
                break;
            case GROUP:
                type = "GROUP";
                break;
            case DISCUSSION:
                type = "DISCUSSION";
                break;
            case SYSTEM:
                type = "SYSTEM";
                break;
        }
        return type;
    }

    /**
     * Picks the display name: the user's nickname for PRIVATE, the group's name for GROUP, and
     * null for other types or when the matching object is absent.
     */
    private String getName(ConversationUser user) {
        String name = null;
        switch (user.getConversation().getConversationType()) {
            case PRIVATE:
                if (user.getUser() != null)
                    name = user.getUser().getNickName();
                break;
            case GROUP:
                if (user.getGroup() != null)
                    name = user.getGroup().getName();
                break;
        }
        return name;
    }

    /**
     * Builds the preview text stored in msgcontext; an empty object name, a name without a colon,
     * a type MsgType does not list, or a type without a case, yields null. The part after the
     * first colon selects the MsgType, so a name like "prefix:TxtMsg" becomes TXTMSG.
     */
    public String msgType(ConversationUser user) {
        String objectName = user.getConversation().getObjectName();
        user.getConversation().getConversationType().getName();
        if (!objectName.equals("")) {
            MsgType msgType;
            try {
                // Upper-casing lets a suffix in any letter case match the enum constant name.
                msgType = MsgType.valueOf(objectName.split(":")[1].toUpperCase());
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                return null;
            }
            switch (msgType) {
                case TXTMSG:
                    // Whenever the object name maps to TXTMSG, the latest message must be a
                    // TextMessage, or this cast throws ClassCastException.
                    TextMessage textMsg = (TextMessage) user.getConversation().getLatestMessage();
                    return textMsg.getContent();
                case IMGMSG: {
                    return "[图片]";
                }
                case VCMSG: {
                    return "[语音]";
                }
                case IMGTEXTMSG: {
                    return "[图文]";
                }
                case LBSMSG: {
                    return "[位置]";
                }
                case CONTACTNTF: {//对方发起添加好友的消息
                    return "请求添加你为好友";
                }
                case INFONTF: {//对方通过验证
                    return "同意添加你为好友,你可以发起聊天";
                }
                default:
                    break;
            }
        }

        return null;
    }


    /**
     * Makes the same choice as getName but returns the icon URL: the user's icon for PRIVATE, the
     * group's for GROUP, and null otherwise.
     */
    private String getIconUrl(ConversationUser user) {
        String name = null;
        switch (user.getConversation().getConversationType()) {
            case PRIVATE:
                if (user.getUser() != null)
                    name = user.getUser().getIcon();
                break;
            case GROUP:
                if (user.getGroup() != null)
                    name = user.getGroup().getIcon();
                break;
        }
        return name;
    }

}
