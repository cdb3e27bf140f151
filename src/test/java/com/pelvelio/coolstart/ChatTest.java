/*
 * Drives the MSG tab and the screens it opens. Each test builds its state before logging in:
 * users, friendships and groups through server calls, and chat messages through
 * RongIMClient.deliver, which files a message under an owner's conversation with a target. It then
 * logs in, opens the tab, waits for the list to fill, and acts as the user, checking unread
 * counts, previews, search, settings links, paging, deletion and photo saving.
 */
package com.pelvelio.coolstart;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.chatdetails.ChatDetailsActivity;
import com.pelvelio.coolstart.chatdetails.GroupDetActivity;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static com.pelvelio.coolstart.function.FriendsTest.items;
import static com.pelvelio.coolstart.function.FriendsTest.pullUp;
import static com.pelvelio.coolstart.function.FriendsTest.row;
import static io.rong.imlib.RongIMClient.ConversationType.DISCUSSION;
import static io.rong.imlib.RongIMClient.ConversationType.GROUP;
import static io.rong.imlib.RongIMClient.ConversationType.PRIVATE;
import static io.rong.imlib.RongIMClient.ConversationType.SYSTEM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chats, the conversation-settings link, system messages and chat photos. */
public class ChatTest extends AppTestBase {

    /** A message as the chat cloud carries it: a copy in the sender's and in the receiver's conversation. */
    static void send(String from, String to, String objectName, String json) {
        // Arguments run owner, conversation type, target, sender, kind, content: the receiver gets
        // it in the chat with from, and the sender in the chat with to, both marked as sent by
        // from.
        RongIMClient.deliver(to, PRIVATE, from, from, objectName, json);
        RongIMClient.deliver(from, PRIVATE, to, from, objectName, json);
    }

    MsgActivity msgTab(Activity home) {
        // The tab's page is a child activity, found through its views' context.
        click(home, R.id.tab_msg);
        return page(home, MsgActivity.class);
    }

    /**
     * J41: two new friends chat; the MSG list shows the chat with its unread count, opening it reads it.
     * Their earlier discussion is listed under its name and opens too; its latest message, a notice of
     * a type the app does not show, leaves the preview empty and is not handled on a tap. The next
     * start shows both.
     */
    @Test
    public void friendsExchangeMessages() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        call("/userweb/user/" + a + "/" + b + "/applyFriend");
        call("/userweb/user/" + b + "/" + a + "/true");
        // A type 2 group created by b with a as a member; its groupId is cut out of the answer and
        // used as the discussion's target.
        String talk = call("/userweb/group/creategroup", "name", "周末讨论", "type", "2", "creator.id", b, "members[0].id", a)
                .replaceAll(".*\"groupId\":\"([^\"]+)\".*", "$1");
        RongIMClient.deliver(a, DISCUSSION, talk, b, "RC:TxtMsg", "{\"content\":\"几点?\"}");
        // Delivered last in that discussion, so it is its latest message, the one the preview and
        // the tap checks use.
        RongIMClient.Message notice = RongIMClient.deliver(a, DISCUSSION, talk, b, "RC:DizNtf", "{\"type\":1}");
        // One message from a, then two from b; only b's are unread for a.
        send(a, b, "RC:TxtMsg", "{\"content\":\"你好\"}");
        send(b, a, "RC:TxtMsg", "{\"content\":\"你好呀\"}");
        send(b, a, "RC:TxtMsg", "{\"content\":\"在吗\"}");
        MsgActivity msg = msgTab(login("13800000001", "secret1"));
        ListView chats = (ListView) msg.findViewById(R.id.datalist);
        // Two rows: the private chat with b and the discussion.
        waitFor(() -> chats.getAdapter().getCount() == 2);
        View chat = row(chats, 0);
        assertEquals("李四", text(chat, R.id.name));
        assertEquals("在吗", text(chat, R.id.msg));
        // the acceptance notice and two messages
        assertEquals("3", text(chat, R.id.msgCount));

        // Opening the chat marks it read, both on the row and in the client's conversation.
        chats.performItemClick(chat, 0, 0);
        idle();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.msgCount).getVisibility());
        assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
        assertEquals("周末讨论", text(row(chats, 1), R.id.name));
        assertEquals("", text(row(chats, 1), R.id.msg));
        // The notice's type is one the app does not show, so the click callback reports it
        // unhandled.
        assertFalse(msg.onClickMessage(msg, notice));
        chats.performItemClick(row(chats, 1), 1, 0);
        idle();
        assertEquals(0, RongIM.getInstance().getConversationList().get(1).getUnreadMessageCount());

        // started anew, the page shows them from its local copy while the server's answers come
        ListView again = (ListView) start(MsgActivity.class).findViewById(R.id.datalist);
        assertEquals("周末讨论", text(row(again, 1), R.id.name));
    }

    /**
     * Chats whose user or group the server no longer has: listed without a name, passed over by the
     * search, opened by a tap.
     */
    @Test
    public void chatsWithoutUserOrGroupSearchAndOpen() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        // A type 1 group that b creates with a as a member.
        String gone = call("/userweb/group/creategroup", "name", "模特之家", "type", "1", "creator.id", b, "members[0].id", a)
                .replaceAll(".*\"groupId\":\"([^\"]+)\".*", "$1");
        RongIMClient.deliver(a, GROUP, gone, b, "RC:TxtMsg", "{\"content\":\"周六见\"}");
        // After this kickout the server no longer has the group, so the chat has no group name to
        // show.
        call("/userweb/group/kickout", "userId", b, "groupId", gone, "adminId", b);
        // A private chat from an id that no registered user has.
        RongIMClient.deliver(a, PRIVATE, "99999999", "99999999", "RC:TxtMsg", "{\"content\":\"你好\"}");
        MsgActivity msg = msgTab(login("13800000001", "secret1"));
        ListView chats = (ListView) msg.findViewById(R.id.datalist);
        waitFor(() -> chats.getAdapter().getCount() == 2);
        // Neither row has a name, so the filter leaves no row even for b's initial.
        type(msg, R.id.filter_edit, "李");
        assertEquals(0, chats.getAdapter().getCount());
        // Clearing the filter brings both rows back before they are tapped.
        type(msg, R.id.filter_edit, "");
        for (int i = 0; i < 2; i++) {
            chats.performItemClick(row(chats, i), i, 0);
            idle();
        }
        // Tapping opened each chat and read it, with or without a name.
        for (RongIMClient.Conversation chat : RongIM.getInstance().getConversationList()) {
            assertEquals(0, chat.getUnreadMessageCount());
        }
    }

    /**
     * J42: RongCloud's conversation-settings link opens the private chat's user card or the group's
     * details, on a Turkish phone too (whose upper case of "private" has a dotted I).
     */
    @Test
    public void conversationSettingsLinkOpensDetails() {
        String b = register("13800000002", "secret1", "李四");
        signUp("13800000001", "张三");
        // Turkish default locale: upper-casing "private" under it gives a dotted capital I, which
        // does not equal "PRIVATE".
        Locale.setDefault(new Locale("tr", "TR"));
        String[][] links = {{"private", b, IndividualDetActivity.class.getName()}, {"group", "g1", GroupDetActivity.class.getName()}};
        for (String[] link : links) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("rong://com.pelvelio.coolstart/conversationsetting/" + link[0] + "?targetId=" + link[1]));
            // Resolved through the manifest's intent filters, as the system would route the link.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals(ChatDetailsActivity.class.getName(), info.activityInfo.name);
            // Made explicit so follow can build the resolved activity with the link's data.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity details = follow(intent);
            // The settings screen forwards: it starts the details screen with targetId as the
            // userId extra, for a group too, and finishes.
            Intent opened = started(details);
            assertEquals(link[2], opened.getComponent().getClassName());
            assertEquals(link[1], opened.getStringExtra("userId"));
            assertTrue(details.isFinishing());
        }
    }

    /** J76: system messages: the SYSTEM row opens them, 10 at a time, a row opens its announcement, long press deletes. */
    @Test
    public void systemMessages() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        String added = call("/facade/addAnnouncement.do", "userId", b, "title", "招募模特", "content", "周末拍摄一组服装照片，需要两位模特，欢迎报名。");
        long id = id(added);
        // Twelve announcement messages, 通告1 to 通告12, all pointing at the same announcement; the
        // content is a JSON string inside JSON, hence the double escaping.
        for (int i = 1; i <= 12; i++) {
            RongIMClient.deliver(a, SYSTEM, "00000000", "00000000", "RC:TxtMsg", "{\"content\":\"{\\\"type\\\":\\\"ANNOUNCEMENT\\\","
                    + "\\\"objectId\\\":" + id + ",\\\"messageContent\\\":\\\"通告" + i + "\\\"}\"}");
        }
        MsgActivity msg = msgTab(login("13800000001", "secret1"));
        ListView chats = (ListView) msg.findViewById(R.id.datalist);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        // All system messages share one SYSTEM conversation, shown as a single row.
        assertEquals("系统消息", text(row(chats, 0), R.id.name));
        chats.performItemClick(row(chats, 0), 0, 0);
        Activity system = next(msg);
        PullToRefreshListView pull = (PullToRefreshListView) system.findViewById(R.id.system_Msg_list);
        ListView list = pull.getRefreshableView();
        // Paged 10 at a time; position 1 is the first message row and holds the newest.
        assertEquals(10, items(list));
        assertEquals("通告12", text(row(list, 1), R.id.msgContent));
        // Pulling up loads the remaining two.
        pullUp(pull);
        assertEquals(12, items(list));

        // The newest message opens the announcement it points at, passed whole as a Serializable
        // extra.
        list.performItemClick(null, 1, 0);
        Intent open = started(system);
        assertEquals(AnnouncementDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((Announcement) open.getSerializableExtra("announcement")).getId());

        // Long press asks first; confirming with prompt_ok deletes the newest message, so 通告11
        // moves to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        assertEquals(11, items(list));
        assertEquals("通告11", text(row(list, 1), R.id.msgContent));
    }

    /** J77: tapping a chat photo shows the chat's photos to swipe through; the shown one is saved. */
    @Test
    public void chatPhotosSwipeAndSave() throws Exception {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        // Bytes of the second picture, kept to compare with the file saved at the end.
        byte[] second = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        // Both pictures are uploaded as b's photo dynamics, so the server serves them under the
        // dynamic path the messages below use.
        upload("/facade/addAndroidPhotoDynamic.do", "p1.png", png(), "userId", b, "dynamicType", "0");
        upload("/facade/addAndroidPhotoDynamic.do", "p2.png", second, "userId", b, "dynamicType", "0");
        // Two image messages from b to a, p1 first, then p2.
        for (String name : new String[] {"p1.png", "p2.png"}) {
            send(b, a, "RC:ImgMsg", "{\"imageUri\":\"http://www.server.example/facade/" + b + "/dynamic/l/" + name + "\"}");
        }
        MsgActivity msg = msgTab(login("13800000001", "secret1"));
        // a's stored history with b, up to 10 messages.
        List<RongIMClient.Message> photos = RongIM.getInstance().getRongIMClient().getHistoryMessages(PRIVATE, b, -1, 10);
        // the chat screen reports a tap on the first photo
        assertTrue(msg.onClickMessage(msg, photos.get(1)));
        Activity show = next(msg);
        ViewPager pager = (ViewPager) show.findViewById(R.id.photos_show);
        // Both of the chat's photos are in the pager, which starts at the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Swiping to the second photo makes it the one that a save takes.
        pager.setCurrentItem(1);
        // With storage removed, the save fails and says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The save button acts on touches, so it gets a tap rather than a click.
        tap(show.findViewById(R.id.status_rightText));
        waitFor(() -> "保存失败".equals(lastToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(show.findViewById(R.id.status_rightText));
        waitFor(() -> lastToast() != null && lastToast().startsWith("图片已保存到"));
        // The toast ends with the folder; it must hold only the one saved file, with the second
        // picture's exact bytes.
        File[] saved = new File(lastToast().substring("图片已保存到".length())).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(second, Files.readAllBytes(saved[0].toPath()));
    }
}
