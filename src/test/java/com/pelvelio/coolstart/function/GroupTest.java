/*
 * Drives the group features from a user's side under Robolectric. Users are registered and made
 * friends, and groups are built with the same server request the create screen sends. The tests
 * then walk the Android screens and check the screens, the server replies from call(), the chat
 * kit's conversation list and the app's GroupDB cache. The helpers chain into one navigation path:
 * contacts() reaches the contact page, headRow() and groups() open the group lists, and details()
 * and chatSettings() open a group's details. pickFriends() and pickIcon() play the picker and
 * image screens by handing their results back. Every test calls threeFriends() first, since the
 * user-id fields stay null until then.
 */
package com.pelvelio.coolstart.function;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.ContactActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.MsgActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.chatdetails.ChatDetailsActivity;
import com.pelvelio.coolstart.chatdetails.DiscussionGroupDetActivity;
import com.pelvelio.coolstart.chatdetails.GroupDetActivity;
import com.pelvelio.coolstart.chatdetails.GroupUpdateDateActivity;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolSelectMyFriendsActivity;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.CutImageActivity;
import com.pelvelio.coolstart.sqlite.GroupDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.Conversation;
import io.rong.imlib.RongIMClient.ConversationType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static io.rong.imlib.RongIMClient.ConversationType.DISCUSSION;
import static io.rong.imlib.RongIMClient.ConversationType.GROUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My groups, creating a group, its details and edit, discussion groups (J44-J50). */
public class GroupTest extends AppTestBase {

    /**
     * User ids returned by register() in threeFriends(), used later as group creators, members,
     * chat targets and myGroups() arguments.
     */
    private String a, b, c;

    /** 张三 (a) and his friends 李四 (b) and 王五 (c) (each request accepted by its receiver). */
    private void threeFriends() {
        a = register("13800000001", "secret1", "张三");
        b = register("13800000002", "secret1", "李四");
        c = register("13800000003", "secret1", "王五");
        befriend(b, a);
        befriend(c, a);
    }

    /** A group made by its creator's client as the create screen sends it; returns its id. */
    private String group(String creator, int type, String name, String... members) {
        // Parameters go to call() as one flat name, value, name, value list; the notice is the
        // name plus 的公告, which the details test reads back.
        List<String> p = new ArrayList<>(Arrays.asList("name", name, "notice", name + "的公告",
                "type", String.valueOf(type), "creator.id", creator));
        // Each member adds an indexed pair, so members b and c add "members[0].id", b,
        // "members[1].id", c; with no members only the four fixed pairs are sent.
        for (int i = 0; i < members.length; i++) {
            p.add("members[" + i + "].id");
            p.add(members[i]);
        }
        String body = call("/userweb/group/creategroup", p.toArray(new String[0]));
        // The regex keeps only the groupId value, so a reply like {"code":0,"groupId":"g7"} yields
        // "g7". A reply without a groupId, or one spanning lines because . does not match a line
        // break, comes back unchanged as the "id".
        return body.replaceAll(".*\"groupId\":\"([^\"]+)\".*", "$1");
    }

    /**
     * Reads a group's JSON from the server. JSONException is rethrown unchecked so the call can
     * sit inside a waitFor lambda, as in creatorEditsGroup.
     */
    private JSONObject serverGroup(String id) {
        try {
            return new JSONObject(call("/userweb/group/" + id + "/findGroupById"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the group as the app cached it, opening and closing GroupDB on every call.
     * SQLException is rethrown unchecked for the same lambda use as serverGroup().
     */
    private Group cachedGroup(String id) {
        try {
            GroupDB db = new GroupDB(App.getInstance()).open();
            Group cached = db.findGroupById(id);
            db.close();
            return cached;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The server's group list for a user, parsed as a JSON array; an empty list is the body "[]".
     */
    private JSONArray myGroups(String user) throws Exception {
        return new JSONArray(call("/userweb/group/" + user + "/getMyGroup"));
    }

    /** Logs in; home screen → MSG tab → contact page (its friends loaded). */
    private ContactActivity contacts(String phone, int friends) {
        Activity home = login(phone, "secret1");
        click(home, R.id.tab_msg);
        click(page(home, MsgActivity.class), R.id.recommend_title);
        ContactActivity contacts = page(home, ContactActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contactlist);
        // The list also counts its header rows, so two friends means headers plus two rows; with a
        // wrong friends count the condition never holds.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + friends);
        return contacts;
    }

    /** Taps a row of the contact page's head (my groups, discussion groups); returns the screen it opens. */
    private Activity headRow(ContactActivity contacts, int id) {
        ListView list = (ListView) contacts.findViewById(R.id.contactlist);
        // getView with no recycled view builds a fresh head row. performClick returns true only
        // when a click listener ran, so the assertion proves the row is wired.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(id).performClick());
        return next(contacts);
    }

    /** My groups, waiting for the server's list. */
    private GroupActivity groups(ContactActivity contacts, int count) {
        GroupActivity groups = (GroupActivity) headRow(contacts, R.id.myGroup);
        ListView list = (ListView) groups.findViewById(R.id.grouplistview);
        // Waits until the adapter holds exactly count groups, the number the server lists for this
        // user.
        waitFor(() -> list.getAdapter().getCount() == count);
        return groups;
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a new view for the position instead of reading an on-screen child, so the result
        // does not depend on which cells are laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The chat's settings, as the chat kit opens them for a conversation; returns the details screen. */
    private Activity chatSettings(ConversationType type, String targetId) {
        // Builds the URI the chat kit uses for conversation settings: for targetId "g7", the
        // type's name follows "/conversationsetting/" and "?targetId=g7" ends it.
        Uri uri = Uri.parse("rong://com.pelvelio.coolstart/conversationsetting/" + type.getName()
                + "?targetId=" + targetId);
        ChatDetailsActivity settings = start(ChatDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, uri).setClass(App.getInstance(), ChatDetailsActivity.class));
        // ChatDetailsActivity finishes at once after starting the real screen. For GROUP that
        // screen is GroupDetActivity and for DISCUSSION it is DiscussionGroupDetActivity, as the
        // tests cast and check.
        assertTrue(settings.isFinishing());
        return next(settings);
    }

    /** Group details of a group in my list: the row opens its chat, the chat's settings the details. */
    private GroupDetActivity details(GroupActivity groups, int position, int members) {
        ListView list = (ListView) groups.findViewById(R.id.grouplistview);
        // The item is read before the click so its id can feed chatSettings(). The row click
        // stands for opening the group's chat.
        Group g = (Group) list.getAdapter().getItem(position);
        list.performItemClick(null, position, 0);
        GroupDetActivity det = (GroupDetActivity) chatSettings(GROUP, g.getId());
        // The count label reads like "3人" once the members arrive, so callers can read the grid
        // only after this wait.
        waitFor(() -> text(det, R.id.groupConut).equals(members + "人"));
        return det;
    }

    /** The members grid's tile of that user id (or "add", "deleted"). */
    private static int tile(GroupDetActivity det, String id) {
        // Grid items are Users, and the special "add" and "deleted" tiles carry those strings as
        // ids, so one search finds both kinds. The first match wins; a missing id fails the test.
        AdapterView<?> grid = (AdapterView<?>) det.findViewById(R.id.groupmembers);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((User) grid.getAdapter().getItem(i)).getId().equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    private static void tapTile(Activity screen, int gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(gridId);
        // Passes a fresh row as the clicked view, with the position also used as the item id.
        grid.performItemClick(row(grid, position), position, position);
    }

    /**
     * Picks friends on the friend picker the screen opened ("+" tile): ticks the rows of these
     * names, confirms, and hands the result back. Returns the picker's list size.
     */
    private int pickFriends(Activity screen, String... names) {
        // The screen's last started intent is the picker launch; the same intent later carries the
        // picker's result back.
        Intent toPick = started(screen);
        Activity pick = follow(toPick);
        ListView list = (ListView) pick.findViewById(R.id.myfriends_list);
        // Row total before any ticking; callers assert it to check which friends the picker
        // offers.
        int count = list.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View r = row(list, i);
            // Rows are matched by displayed name, so two friends sharing a name would both be
            // ticked.
            if (Arrays.asList(names).contains(text(r, R.id.friendtitle))) {
                r.findViewById(R.id.tvcheckBoxSelect).performClick();
            }
        }
        // The right title text confirms. The picker must finish itself, then its result code and
        // intent are delivered to the screen as the system would.
        tap(pick.findViewById(R.id.status_rightText));
        assertTrue(pick.isFinishing());
        shadowOf(screen).receiveResult(toPick, shadowOf(pick).getResultCode(),
                shadowOf(pick).getResultIntent());
        return count;
    }

    /**
     * Chooses a group icon as a user does: the icon opens the camera/album dialog, the album
     * returns a picture, the crop screen the cropped file. Returns that file.
     */
    private File pickIcon(Activity screen, int iconId) throws Exception {
        // A real 40 by 40 RGB PNG, because the upload and the later file-existence waits need an
        // actual file.
        File picture = File.createTempFile("group", ".png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(screen, iconId);
        // The icon tap shows a CoolDialog, and its album entry starts ChoosePicActivity.
        View panel = ((CoolDialog) ShadowDialog.getLatestDialog()).getPanel();
        assertTrue(panel.findViewById(R.id.change_icon_album).performClick());
        Intent album = started(screen);
        assertEquals(ChoosePicActivity.class.getName(), album.getComponent().getClassName());
        // The album and crop steps both answer with the same path, so the "cropped" file is the
        // temp picture and its name is what the server stores.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("filePath", picture.getPath()));
        Intent cut = started(screen);
        assertEquals(CutImageActivity.class.getName(), cut.getComponent().getClassName());
        shadowOf(screen).receiveResult(cut, Activity.RESULT_OK,
                new Intent().putExtra("filePath", picture.getPath()));
        return picture;
    }

    private byte[] served(String path) throws Exception {
        URL url = new URL("http://www.server.example/facade/" + path);
        // Returns the whole body of a file the server publishes, e.g. "<groupId>/group/m/<icon
        // name>". HttpURLConnection throws from getInputStream on an error status, failing the
        // test.
        try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** J48: my groups from the server; filtered by name or pinyin; a row opens the group chat. */
    @Test
    public void myGroupsFilterAndOpenChat() throws Exception {
        threeFriends();
        // a is in the first two groups only, so his list must hold exactly two.
        String photo = group(a, 1, "周末摄影", b, c);
        group(b, 1, "模特之家", a, c);
        group(b, 1, "别人的群", c);
        // One text message to a in the photo group sets up the unread count checked below.
        RongIMClient.deliver(a, GROUP, photo, b, "RC:TxtMsg", "{\"content\":\"周六见\"}");
        GroupActivity groups = groups(contacts("13800000001", 2), 2);
        assertEquals("GroupActivity", App.getInstance().getActivityName());
        ListView list = (ListView) groups.findViewById(R.id.grouplistview);

        // "mote" can match 模特之家 only through its pinyin, while "摄影" matches the Chinese name
        // directly.
        type(groups, R.id.filter_edit, "mote");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("模特之家", text(row(list, 0), R.id.groupname));
        type(groups, R.id.filter_edit, "摄影");
        assertEquals("周末摄影", text(row(list, 0), R.id.groupname));
        // Nothing matches "xyz", so the empty layout shows; an empty filter brings both rows back.
        type(groups, R.id.filter_edit, "xyz");
        assertEquals(View.VISIBLE, groups.findViewById(R.id.title_layout_no_group).getVisibility());
        type(groups, R.id.filter_edit, "");
        assertEquals(2, list.getAdapter().getCount());

        // The only delivery went to the photo group, so it is conversation 0; opening row 0 takes
        // its unread count from 1 to 0.
        Conversation chat = RongIM.getInstance().getConversationList().get(0);
        assertEquals(1, chat.getUnreadMessageCount());
        list.performItemClick(null, 0, 0);
        assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
    }

    /** J49, J50: name, intro, icon; two friends picked; the server keeps the group of three, its icon. */
    @Test
    public void createGroupWithIconAndTwoFriends() throws Exception {
        threeFriends();
        // a is in no group yet, so the list waits for zero rows and then the empty notice.
        GroupActivity groups = groups(contacts("13800000001", 2), 0);
        waitFor(() -> groups.findViewById(R.id.notContent).getVisibility() == View.VISIBLE);
        click(groups, R.id.createGroup);
        assertTrue(groups.isFinishing());
        CreateGroupActivity create = (CreateGroupActivity) next(groups);
        // The button is disabled on empty fields; idle() lets pending UI work run before checking
        // that name and intro enable it.
        assertFalse(create.findViewById(R.id.createBut).isEnabled());
        type(create, R.id.creategroupName, "周末摄影");
        type(create, R.id.creategroupBrief, "每周六外拍");
        idle();
        assertTrue(create.findViewById(R.id.createBut).isEnabled());
        File icon = pickIcon(create, R.id.groupIcon);
        click(create, R.id.createBut);
        CreateGroupAddFriendsActivity add = (CreateGroupAddFriendsActivity) next(create);

        // Tile 0 opens the picker; both friends are offered, so it reports 2.
        tapTile(add, R.id.showFirends, 0);
        assertEquals(2, pickFriends(add, "李四", "王五"));
        // With two friends picked, the add screen's grid shows four cells.
        assertEquals(4, ((AdapterView<?>) add.findViewById(R.id.showFirends)).getAdapter().getCount());
        click(add, R.id.finishBut);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen ends with RESULT_OK and a true "close" extra; handing that to the create
        // screen finishes it too.
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("close", false));
        back(create, add);
        assertTrue(create.isFinishing());  // step 1 closes with it

        JSONObject g = myGroups(a).getJSONObject(0);
        assertEquals("周末摄影", g.getString("name"));
        assertEquals("每周六外拍", g.getString("notice"));
        assertEquals(a, g.getJSONObject("creator").getString("id"));
        // Three members: the creator a plus b and c.
        assertEquals(3, g.getJSONArray("members").length());
        assertEquals(icon.getName(), g.getString("icon"));
        waitFor(() -> !icon.exists());   // deleted once the server took it
        // The served copy is fetched by the stored icon name under the new group's id.
        assertTrue(served(g.getString("id") + "/group/m/" + icon.getName()).length > 0);
        // b also sees the new group in his list.
        assertEquals(1, myGroups(b).length());
    }

    /** J49, J50 checks: a name over 12 characters; fewer than two members; a failed request; a reply without the group. */
    @Test
    public void createGroupChecks() throws Exception {
        threeFriends();
        GroupActivity groups = groups(contacts("13800000001", 2), 0);
        click(groups, R.id.createGroup);
        CreateGroupActivity create = (CreateGroupActivity) next(groups);
        // Thirteen characters keep the button disabled and the twelve-character name below enables
        // it, so twelve is the longest name accepted.
        type(create, R.id.creategroupName, "一二三四五六七八九十一二三");
        type(create, R.id.creategroupBrief, "简介");
        idle();
        assertFalse(create.findViewById(R.id.createBut).isEnabled());
        type(create, R.id.creategroupName, "一二三四五六七八九十一二");
        idle();
        assertTrue(create.findViewById(R.id.createBut).isEnabled());
        click(create, R.id.createBut);
        CreateGroupAddFriendsActivity add = (CreateGroupAddFriendsActivity) next(create);
        Button finish = (Button) add.findViewById(R.id.finishBut);
        // Finish stays disabled with no friend picked and with only one.
        assertFalse(finish.isEnabled());
        tapTile(add, R.id.showFirends, 0);
        pickFriends(add, "李四");
        assertFalse(finish.isEnabled());

        // The tile at position 1 opens the picker again; it is expected to list just one friend,
        // and two picks enable finish.
        tapTile(add, R.id.showFirends, 1);
        assertEquals(1, pickFriends(add, "王五"));
        assertTrue(finish.isEnabled());

        // the network fails: the code's message, and the button can be pressed again
        offline(() -> {
            click(add, R.id.finishBut);
            waitFor(() -> "创建失败，请重试".equals(lastToast()));
        });
        // The failed request leaves the screen open and creates nothing on the server.
        assertFalse(add.isFinishing());
        assertTrue(finish.isClickable());
        assertEquals(0, myGroups(a).length());

        // a server that answers without the group id: the wait ends and the button can be pressed again
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        other.start();
        // The app's next request goes to the stub through http.proxyPort. server.port() is
        // restored after the wait so later calls reach the usual server again.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        click(add, R.id.finishBut);
        waitFor(finish::isClickable);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        other.stop(0);
        // After the id-less reply, the latest dialog is no longer shown and the add screen stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    /**
     * J44: the creator's group details: members, invite a friend, remove him again, too few to
     * remove, then delete the group: home screen and my groups again.
     */
    @Test
    public void creatorInvitesRemovesAndDeletes() throws Exception {
        threeFriends();
        // 赵六 is the friend to invite, so the contact page waits for three friends.
        String d = register("13800000004", "secret1", "赵六");
        befriend(d, a);
        String id = group(a, 1, "周末摄影", b, c);
        GroupActivity groups = groups(contacts("13800000001", 3), 1);
        GroupDetActivity det = details(groups, 0, 3);
        assertEquals("周末摄影", text(det, R.id.groupName));
        assertEquals("周末摄影的公告", text(det, R.id.groupNotice));
        // The creator sees the delete-group label; members get the leave label, as the discussion
        // test checks.
        assertEquals(string(R.string.deleted_join_group), text(det, R.id.delButton));

        // With three members the delete tile only shows the minimum-members toast.
        tapTile(det, R.id.groupmembers, tile(det, "deleted"));
        assertEquals("成员不少于3人", lastToast());
        tapTile(det, R.id.groupmembers, tile(det, "add"));
        assertEquals(1, pickFriends(det, "赵六"));
        waitFor(() -> text(det, R.id.groupConut).equals("4人"));
        // d must be on the server before removal is tried; later(100) gives the grid time to
        // redraw.
        waitFor(() -> call("/userweb/group/" + id + "/findGroupById").contains(d));
        later(100);  // the grid shows the new member

        tapTile(det, R.id.groupmembers, tile(det, "deleted"));
        // In delete mode d's cell shows a delete icon; tapping it brings the count back to 3人, and
        // the server drops d.
        View dRow = row((AdapterView<?>) det.findViewById(R.id.groupmembers), tile(det, d));
        assertEquals(View.VISIBLE, dRow.findViewById(R.id.deletedIcon).getVisibility());
        dRow.findViewById(R.id.deletedIcon).performClick();
        assertEquals("3人", text(det, R.id.groupConut));
        waitFor(() -> !call("/userweb/group/" + id + "/findGroupById").contains(d));
        // the "+" tile, now drawn in a member's recycled cell, still opens the friend picker
        AdapterView<?> grid = (AdapterView<?>) det.findViewById(R.id.groupmembers);
        later(100);
        // The child index is the adapter position minus the first visible position, e.g. position
        // 4 with first visible 0 is child 4.
        View icon = grid.getChildAt(tile(det, "add") - grid.getFirstVisiblePosition()).findViewById(R.id.publiUserIconOper);
        int[] g = new int[2], at = new int[2];
        grid.getLocationInWindow(g);
        icon.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A down/up pair 50 ms apart, 10 pixels inside the icon in grid coordinates, goes through
        // the grid's real touch handling instead of performClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] - g[0] + 10, at[1] - g[1] + 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] - g[0] + 10, at[1] - g[1] + 10, 0));
        later(500);
        assertEquals(CoolSelectMyFriendsActivity.class.getName(), started(det).getComponent().getClassName());

        // Confirming deletes the group. Successive started() calls then return the group list
        // launch and then the home screen launch.
        click(det, R.id.delButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        assertEquals(GroupActivity.class.getName(), started(det).getComponent().getClassName());
        assertEquals(MainViewPageActivity.class.getName(), started(det).getComponent().getClassName());
        assertNull(App.getInstance().getActivityName());
        // Afterwards the server lists no groups for a, and b has lost it too.
        waitFor(() -> call("/userweb/group/" + a + "/getMyGroup").equals("[]"));
        assertEquals(0, myGroups(b).length());
    }

    /**
     * J45: the creator edits name, notice and icon; the server, the cached list and the details follow.
     * A save the network fails keeps the screen and says so.
     */
    @Test
    public void creatorEditsGroup() throws Exception {
        threeFriends();
        String id = group(a, 1, "周末摄影", b, c);
        GroupDetActivity det = details(groups(contacts("13800000001", 2), 1), 0, 3);
        click(det, R.id.clickUpdate);
        Intent toEdit = started(det);
        GroupUpdateDateActivity edit = (GroupUpdateDateActivity) follow(toEdit);
        assertEquals("周末摄影", text(edit, R.id.update_groupName));
        // An empty name disables save.
        type(edit, R.id.update_groupName, "");
        idle();
        assertFalse(edit.findViewById(R.id.save_But).isEnabled());
        type(edit, R.id.update_groupName, "周日摄影");
        type(edit, R.id.update_groupBrief, "改到周日");
        idle();
        File icon = pickIcon(edit, R.id.update_groupIcon);
        // An offline save shows the network_exception toast and keeps the edit screen open.
        offline(() -> {
            click(edit, R.id.save_But);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        assertFalse(edit.isFinishing());
        click(edit, R.id.save_But);
        waitFor(edit::isFinishing);
        // the finished screen is destroyed, as the system does
        new Instrumentation().callActivityOnDestroy(edit);
        assertEquals(1, shadowOf(edit).getResultCode());
        shadowOf(det).receiveResult(toEdit, 1, shadowOf(edit).getResultIntent());
        assertEquals("周日摄影", text(det, R.id.groupName));
        assertEquals("改到周日", text(det, R.id.groupNotice));

        // Server and cache update after the screen closes, so the three conditions are awaited
        // together; the temp file's absence marks that the upload ended.
        waitFor(() -> !icon.exists() && serverGroup(id).optString("name").equals("周日摄影")
                && cachedGroup(id).getName().equals("周日摄影"));
        JSONObject g = serverGroup(id);
        assertEquals("改到周日", g.getString("notice"));
        // Server and cache both keep the icon under the temp file's name.
        assertEquals(icon.getName(), g.getString("icon"));
        assertTrue(served(id + "/group/m/" + icon.getName()).length > 0);
        assertEquals(icon.getName(), cachedGroup(id).getIcon());
    }

    /**
     * J47, J44: discussion groups are the chat's discussions; a row opens the discussion chat.
     * A member who leaves a group comes back to this list.
     */
    @Test
    public void discussionGroupsAndMemberLeaves() throws Exception {
        threeFriends();
        // Only the type-2 group appears in the discussion list, which therefore waits for one row.
        String talk = group(b, 2, "周末讨论", a, c);
        String photo = group(b, 1, "周末摄影", a, c);
        RongIMClient.deliver(a, DISCUSSION, talk, b, "RC:TxtMsg", "{\"content\":\"几点?\"}");
        RongIMClient.deliver(a, GROUP, photo, b, "RC:TxtMsg", "{\"content\":\"周六见\"}");
        ContactActivity contacts = contacts("13800000001", 2);
        Activity discussions = headRow(contacts, R.id.discussionGroup);
        ListView list = (ListView) discussions.findViewById(R.id.discussionlistview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("周末讨论", text(row(list, 0), R.id.groupname));
        list.performItemClick(null, 0, 0);
        // Opening the discussion reads only it: the discussion drops to 0 unread while the group
        // stays at 1.
        for (Conversation chat : RongIM.getInstance().getConversationList()) {
            if (chat.getConversationType() == DISCUSSION || chat.getConversationType() == GROUP) {
                assertEquals(chat.getConversationType() == DISCUSSION ? 0 : 1, chat.getUnreadMessageCount());
            }
        }

        // then the group chat's details: a member may leave
        GroupDetActivity det = (GroupDetActivity) chatSettings(GROUP, photo);
        waitFor(() -> text(det, R.id.groupConut).equals("3人"));
        // a is a plain member here, so the button shows the leave label.
        assertEquals(string(R.string.out_join_group), text(det, R.id.delButton));
        click(det, R.id.delButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        // Leaving starts the discussion list first, which is followed and checked later, then the
        // home screen.
        Activity back = follow(started(det));
        assertTrue(back instanceof GroupDiscussionActivity);
        assertEquals(MainViewPageActivity.class.getName(), started(det).getComponent().getClassName());
        waitFor(() -> !call("/userweb/group/" + photo + "/findGroupById").contains(a));
        for (Conversation chat : RongIM.getInstance().getConversationList()) {
            // The left group's conversation is gone from a's chat list.
            assertFalse(chat.getTargetId().equals(photo));
        }
        ListView again = (ListView) back.findViewById(R.id.discussionlistview);
        // The discussion still lists its single row after the leave.
        waitFor(() -> again.getAdapter().getCount() == 1);
    }

    /** J46: a discussion's chat settings open its details screen; back closes it. */
    @Test
    public void discussionDetailsOpenAndClose() {
        threeFriends();
        String talk = group(b, 2, "周末讨论", a, c);
        login("13800000001", "secret1");
        // The details come straight from the discussion's chat settings, after only a login.
        Activity det = chatSettings(DISCUSSION, talk);
        assertTrue(det instanceof DiscussionGroupDetActivity);
        // The back button finishes the details screen.
        tap(det.findViewById(R.id.back_button));
        assertTrue(det.isFinishing());
    }

    /**
     * J44: a member leaves a group from its chat (not opened from the group lists): the home
     * screen's messages; then the details of a group deleted meanwhile fail.
     */
    @Test
    public void memberLeavesFromChatAndDeletedGroupFails() throws Exception {
        threeFriends();
        String photo = group(b, 1, "周末摄影", a, c);
        String gone = group(b, 1, "模特之家", a, c);
        login("13800000001", "secret1");
        // Opened from the chat settings after a login, without passing the group lists.
        GroupDetActivity det = (GroupDetActivity) chatSettings(GROUP, photo);
        waitFor(() -> text(det, R.id.groupConut).equals("3人"));
        click(det, R.id.delButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        // Leaving here starts only the home screen, on the MSG tab, with no discussion list launch
        // first.
        assertEquals(MainViewPageActivity.class.getName(), started(det).getComponent().getClassName());
        assertEquals(ModularType.MSG, App.getInstance().getModularType());
        waitFor(() -> !call("/userweb/group/" + photo + "/findGroupById").contains(a));

        // The creator b is kicked from the second group with himself as admin. Its details then
        // end in the 获取信息失败 toast.
        call("/userweb/group/kickout", "userId", b, "groupId", gone, "adminId", b);
        chatSettings(GROUP, gone);
        waitFor(() -> "获取信息失败".equals(lastToast()));
    }
}
