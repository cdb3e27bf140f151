/*
 * Robolectric tests that drive the launcher's home screen and each of its tab pages. Every test
 * first seeds the backend with users, photo posts, announcements, fundraising projects or
 * chat-cloud messages, then logs in so the pages' first loads already see that data. The tests
 * then switch tabs and check each page's lists, carousels, dialogs and started intents. The
 * helpers under "what a user does and sees" unwrap pull-to-refresh wrappers and header adapters,
 * so that row indexes count data rows only. waitTicking advances the main looper in 100 ms steps
 * while it polls, because the pages post their loads with a delay. Results of activities started
 * for a result are handed back to the home activity explicitly, matched by request code.
 */
package com.pelvelio.coolstart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.myspace.IActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConversationType;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (J09) and its tab pages (J10-J16), driven from the launcher. */
public class HomeTest extends AppTestBase {

    // ---- what other users' clients and the backend send ----

    String user(String phone, String nickName) {
        // Every account gets the same password, and home(phone) depends on that to log in with
        // only a phone number; the returned id is whatever register returns.
        return register(phone, "secret1", nickName);
    }

    /** A photo post (PictureDynamic); returns its id. */
    long postPhoto(String userId, String text) {
        // A random file name for each upload keeps repeated posts by the same user on distinct
        // picture names.
        String body = upload("/facade/addAndroidPhotoDynamic.do", UUID.randomUUID() + ".png", png(),
                "description", text, "userId", userId, "dynamicType", "0");
        // Cuts the digits after "dynamicId": out of the raw response body. For example,
        // {"code":0,"dynamicId":42} becomes "42", then 42. If the key is absent, replaceAll leaves
        // the whole body in place, parseLong throws NumberFormatException and the calling test
        // fails.
        return Long.parseLong(body.replaceAll(".*\"dynamicId\":(\\d+).*", "$1"));
    }

    /**
     * A price of 0 is what the board test later expects to see rendered as the
     * announcement_price_self label, and the search test expects a 400-1000 range to drop it.
     */
    void announce(String userId, String title, int price) {
        call("/facade/addAnnouncement.do", "userId", userId, "title", title, "price", "" + price,
                "content", "拍摄一天，需要有经验的模特，请带上作品集。", "cityId", "110100", "address", "朝阳区",
                "announcementtime", "2030-01-01", "announcementEndtime", "2030-01-05");
    }

    /** A message or notice that reaches the user through the chat cloud. */
    static void deliver(String to, ConversationType type, String from, String objectName, String json) {
        // The sender id fills two of the client's arguments, so the delivered message and its
        // sender entry carry the same id.
        io.rong.imlib.RongIMClient.deliver(to, type, from, from, objectName, json);
    }

    // ---- what a user does and sees ----

    MainViewPageActivity home(String phone) {
        // The cast assumes that a successful login lands on the launcher; any other activity would
        // throw ClassCastException here.
        return (MainViewPageActivity) login(phone, "secret1");
    }

    /** As waitFor, letting the app's clock run too (the pages post their loads with a delay). */
    void waitTicking(BooleanSupplier condition) {
        // Each poll first lets 100 ms of app time pass on the main looper and only then evaluates
        // the condition, so work posted with a delay eventually runs. A load posted 6 s ahead
        // needs about 60 polls.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Pulls a list up to load more: the gesture ends in the list's refresh listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullUp(View view) {
        // The gesture itself is not simulated; the listener stored in the view is read by
        // reflection and called directly. The two-way listener is preferred and told the pull was
        // upward; otherwise the single listener's onRefresh is used. If neither field is set, the
        // second branch fails with a NullPointerException.
        Object two = ReflectionHelpers.getField(view, "mOnRefreshListener2");
        if (two != null) {
            ((PullToRefreshBase.OnRefreshListener2) two).onPullUpToRefresh((PullToRefreshBase) view);
        } else {
            ((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener"))
                    .onRefresh((PullToRefreshBase) view);
        }
    }

    /** The list in a (pull-to-refresh) list view; its own rows without header rows; row i as shown. */
    static AdapterView<?> list(View list) {
        // Pull-to-refresh views wrap the real AdapterView; plain lists and grids are returned as
        // they are.
        return list instanceof PullToRefreshAdapterViewBase
                ? (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView() : (AdapterView<?>) list;
    }

    static Adapter rows(View list) {
        // When a list has header or footer views its adapter is a HeaderViewListAdapter.
        // Unwrapping it makes index 0 the first data row, while item clicks on the list itself
        // still count the header positions.
        Adapter a = list(list).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(View list) {
        // A missing adapter counts as zero rows, so wait conditions can poll a page that has not
        // set its adapter yet instead of throwing.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    static View row(View list, int i) {
        // Builds a fresh row with no view to recycle, so the result reflects the adapter's current
        // data at position i even when that row is off screen.
        return rows(list).getView(i, null, list(list));
    }

    static String text(View list, int i, int id) {
        // The view found under id must be a TextView; a missing id throws NullPointerException.
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** The pager of a carousel (ImageCycleView; CycleViewPager: the adverts) */
    static ViewPager carousel(View frame) {
        // Takes the frame's first child to be the ViewPager.
        return (ViewPager) ((ViewGroup) frame).getChildAt(0);
    }

    static ViewPager adverts(Activity page) {
        // The fragment exists only once the page has built its adverts; calling this earlier
        // throws NullPointerException, which is why the board test waits for the fragment first.
        return carousel(page.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView());
    }

    static boolean shown(Activity page) {
        // A page the launcher has not created yet comes back as null and counts as not shown.
        return page != null && page.getWindow().getDecorView().isShown();
    }

    // ---- J09 ----

    /** J09: each tab shows its page, the page heads switch pages, and results come back to the pages. */
    @Test
    public void tabsSwitchPagesAndResultsComeBack() {
        // The data seeded here is one photo post and two announcements priced 500 and 0. The later
        // 400-1000 price search keeps only the 500 one.
        String me = user("13800000101", "小明");
        postPhoto(me, "海边");
        announce(me, "招模特", 500);
        announce(me, "招演员", 0);
        MainViewPageActivity home = home("13800000101");
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        int[] tabs = {R.id.tab_discover, R.id.tab_announcement, R.id.tab_msg, R.id.tab_contact, R.id.tab_i};
        String[] pages = {"discoverActivity", "announcementActivity", "msgActivity", "artRaiseMainActivity", "iActivity"};
        // The loop walks the tabs from the last to the first, so every click really moves the
        // pager, including the click on tab 0 that is current at start. The pager index must equal
        // the tab's position in the array.
        for (int tab = 4; tab >= 0; tab--) {
            click(home, tabs[tab]);
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(pages[tab], shown(home.page(pages[tab])));
        }
        Activity discover = home.page("discoverActivity");
        // The discover and recommend page heads swap the two pages within the same tab, showing
        // one and hiding the other.
        click(discover, R.id.recommend_title);
        assertTrue(shown(home.page("recommendActivity")));
        assertFalse(shown(discover));
        click(home.page("recommendActivity"), R.id.discove_title);
        assertTrue(shown(discover));

        // 1: the discover search (videos only) comes back to the feed, which finds none
        waitTicking(() -> count(discover.findViewById(R.id.discoverList)) == 1);  // the feed has loaded
        click(discover, R.id.status_rightico);
        // Request code 1 identifies the discover search; receiveResult below matches the result
        // back to it by the intent.
        IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, search.requestCode);
        Activity s = follow(search.intent);
        // the tag list comes from the server before a search can read the chosen tags
        GridView tags = s.findViewById(R.id.professions);
        // Starting the search before the tag grid has its adapter would let the search read no
        // chosen tags.
        waitFor(() -> tags.getAdapter() != null);
        click(s, R.id.viewpicture);
        tap(s.findViewById(R.id.search_discover));
        // The result code and intent the search activity set on finishing are handed back to the
        // launcher, which passes them to the discover page.
        shadowOf(home).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // The only post is a photo, so the search finds nothing and the page shows its empty view.
        waitFor(() -> discover.findViewById(R.id.absent_discover).isShown());

        // 2: the announcement search (400-1000 yuan) comes back to the board
        click(home, R.id.tab_announcement);
        View board = home.page("announcementActivity").findViewById(R.id.announcements);
        // Both seeded announcements load before the search, so the drop to one row below shows
        // that the filter took effect.
        waitTicking(() -> count(board) == 2);
        tap(home.page("announcementActivity").findViewById(R.id.status_rightText));
        search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, search.requestCode);
        s = follow(search.intent);
        GridView types = s.findViewById(R.id.professions);
        waitFor(() -> types.getAdapter() != null);
        ((TextView) s.findViewById(R.id.priceqone)).setText("400-1000");
        click(s, R.id.search_announcement);
        shadowOf(home).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Of the two announcements, 500 is within 400-1000 and 0 is not, so exactly one row
        // remains.
        waitFor(() -> count(board) == 1);
        assertEquals("招模特", text(board, 0, R.id.announcement_title));

        // 5: my profile, changed, asks my space to show it again
        click(home, R.id.tab_i);
        Activity space = home.page("iActivity");
        waitFor(() -> "小明".equals(text(space, R.id.nickname)));
        click(space, R.id.mytrace_tab);
        IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        // The profile screen uses request code 5, the same code the VIP button uses in the
        // my-space test.
        assertEquals(5, profile.requestCode);
        // The server-side nickname changes before the result arrives, so the page can only show
        // the new name if the UPDATEPROFILE flag makes it load the profile again.
        call("/userweb/user/updateUser", "id", me, "nickName", "小明同学");
        shadowOf(home).receiveResult(profile.intent, Activity.RESULT_OK, new Intent().putExtra("flag", IActivity.UPDATEPROFILE));
        waitFor(() -> "小明同学".equals(text(space, R.id.nickname)));
    }

    /** J09 logged out: the launcher opens on 发现; 消息, 我 and the pages' own actions ask for a login. */
    @Test
    public void loggedOutPagesAskForLogin() {
        user("13800000102", "小红");
        MainViewPageActivity home = start(MainViewPageActivity.class);
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        click(home, R.id.tab_msg);
        // A logged-out tap on the message tab starts an activity carrying modular type 2 and
        // leaves the pager on page 0.
        assertEquals(2, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        assertEquals(0, pager.getCurrentItem());
        click(home, R.id.tab_announcement);
        tap(home.page("announcementActivity").findViewById(R.id.back_button));
        // Actions inside the pages ask for a login as well, each with its own modular type: 0 from
        // the board's back button, 2 from the fundraising page's right text.
        assertEquals(0, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        click(home, R.id.tab_contact);
        tap(home.page("artRaiseMainActivity").findViewById(R.id.status_rightText));
        assertEquals(2, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        click(home, R.id.tab_i);
        Activity login = follow(started(home));
        // The pager stays on the contact page, index 3, the last page it moved to, while the login
        // opens.
        assertEquals(3, pager.getCurrentItem());
        // logging in there opens 我
        type(login, R.id.cellphone, "13800000102");
        type(login, R.id.user_pwd, "secret1");
        click(login, R.id.login_bt);
        MainViewPageActivity again = (MainViewPageActivity) next(login);
        // A login that began from the 我 tab reopens the launcher on that tab, index 4.
        assertEquals(4, ((ViewPager) again.findViewById(R.id.main_viewpager)).getCurrentItem());
        waitFor(() -> "小红".equals(text(again.page("iActivity"), R.id.nickname)));
    }

    // ---- J10-J16 ----

    /** J10: the feed shows the posts newest first with the avatars, 15 a page and more on pull-up, as a list or a grid. */
    @Test
    public void discoverFeedPagesNewestFirst() {
        String a = user("13800000111", "阿花");
        String b = user("13800000112", "Bob");
        // Only Bob gets an avatar; his post is the newest, so the avatar check below looks at row
        // 0.
        upload("/facade/uploadHeadPhotoByIos.do", "bob.png", png(), "userId", b, "modular", "headPhoto");
        call("/userweb/user/updateUser", "id", b, "icon", "bob.png");
        long oldest = postPhoto(a, "第1张");
        // Sixteen posts in total is one more than a page of 15, so the pull-up below loads exactly
        // one row.
        for (int i = 2; i <= 15; i++) {
            postPhoto(a, "第" + i + "张");
        }
        long newest = postPhoto(b, "Bob的照片");
        Activity discover = home("13800000111").page("discoverActivity");
        PullToRefreshListView list = discover.findViewById(R.id.discoverList);
        waitTicking(() -> count(list) == 15);
        assertEquals("Bob", text(list, 0, R.id.dynamic_nickname));
        // Newest first: Bob's post is row 0, and row 14 is the second post of the other user, 第2张.
        assertEquals("阿花", text(list, 14, R.id.dynamic_nickname));
        BooleanSupplier avatar = () -> ((ImageView) row(list, 0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable;
        waitFor(avatar);
        pullUp(list);
        waitFor(() -> count(list) == 16);
        // After the pull-up the sixteenth row is the very first post.
        assertEquals(oldest, ((Dynamic) rows(list).getItem(15)).getId());
        tap(row(list, 0));
        assertEquals(newest, started(discover).getLongExtra("dynamicId", 0));
        click(discover, R.id.status_back);
        View grid = discover.findViewById(R.id.discoverGrid);
        // The back button toggles the feed between list and grid; the grid's children appear only
        // after layout runs, hence the ticking wait.
        waitTicking(() -> list(grid).getChildCount() > 0);  // the grid's cells show
        assertFalse(list.isShown());
        assertEquals(16, count(grid));
        click(discover, R.id.status_back);
        assertTrue(list.isShown());
        assertFalse(grid.isShown());
        // The list rows are built again after switching back, and the avatar still shows without a
        // new load.
        assertTrue(avatar.getAsBoolean());  // the rows built again show the avatar the loader keeps
    }

    /** J11: the recommend page cycles the newest photo posts as adverts and shows the three rankings. */
    @Test
    public void recommendShowsAdvertsAndRankings() {
        String a = user("13800000121", "阿花");
        String b = user("13800000122", "Bob");
        String me = user("13800000123", "小明");
        postPhoto(a, "阿花的第一张");
        postPhoto(a, "阿花的第二张");
        long newest = postPhoto(b, "Bob的照片");
        announce(a, "招模特", 500);
        announce(b, "招演员", 0);
        announce(b, "招化妆师", 300);
        befriend(a, me);
        MainViewPageActivity home = home("13800000123");
        click(home.page("discoverActivity"), R.id.recommend_title);
        Activity rec = home.page("recommendActivity");
        ViewPager ads = adverts(rec);
        waitFor(() -> ads.getAdapter() != null);
        // Three photo posts give three adverts; the carousel adapter holds two more pages than
        // adverts.
        assertEquals(3 + 2, ads.getAdapter().getCount());
        ads.getChildAt(0).performClick();
        Intent web = started(rec);
        assertEquals("Bob的照片", web.getStringExtra("title"));
        // Page 0 of the carousel is the newest post, and its click opens a web page whose url ends
        // in that post's id.
        assertTrue(web.getStringExtra("url").endsWith("share_detail.html?id=" + newest));

        View art = rec.findViewById(R.id.art);
        View agents = rec.findViewById(R.id.broker);
        View recommended = rec.findViewById(R.id.groombang);
        // The product is positive only when all three rankings have at least one row, so the wait
        // covers all three loads at once.
        waitFor(() -> count(art) * count(agents) * count(recommended) > 0);
        // The two users rank in opposite orders on the first two lists, and the recommended list
        // holds three users.
        assertEquals(2, count(art));
        assertEquals("阿花", text(art, 0, R.id.publishUserNickname));
        assertEquals("Bob", text(art, 1, R.id.publishUserNickname));
        assertEquals("Bob", text(agents, 0, R.id.publishUserNickname));
        assertEquals("阿花", text(agents, 1, R.id.publishUserNickname));
        assertEquals(3, count(recommended));
        assertEquals("Bob", text(recommended, 2, R.id.publishUserNickname));
        click(rec, R.id.brokerwhole);
        // The "whole" link of the agent ranking opens the full ranking at index 1.
        assertEquals(1, started(rec).getIntExtra("index", -1));
    }

    /** J12: the board shows announcements newest first, 10 a page (a failed pull ends), with the publishers' adverts on top. */
    @Test
    public void announcementBoardPagesWithAdverts() throws Exception {
        String a = user("13800000131", "阿花");
        String b = user("13800000132", "Bob");
        upload("/facade/uploadHeadPhotoByIos.do", "ahua.png", png(), "userId", a, "modular", "headPhoto");
        call("/userweb/user/updateUser", "id", a, "icon", "ahua.png");
        // Ten announcements from the user with an icon and one newer from Bob make 11, one more
        // than a page of 10.
        for (int i = 1; i <= 10; i++) {
            announce(a, "通告" + i, 100 * i);
        }
        announce(b, "Bob的通告", 0);
        MainViewPageActivity home = home("13800000132");
        click(home, R.id.tab_announcement);
        Activity board = home.page("announcementActivity");
        View list = board.findViewById(R.id.announcements);
        waitTicking(() -> count(list) == 10);
        assertEquals("Bob的通告", text(list, 0, R.id.announcement_title));
        // Bob's announcement, priced 0, shows the announcement_price_self label instead of a
        // number.
        assertEquals(string(R.string.announcement_price_self), text(list, 0, R.id.announcement_price));
        assertEquals("通告2", text(list, 9, R.id.announcement_title));
        pullUp(list);
        waitFor(() -> count(list) == 11);
        assertEquals("通告1", text(list, 10, R.id.announcement_title));
        // Row 0 is Bob's, so row 1 is the newest of the others, 通告10.
        tap(row(list, 1));
        assertEquals("通告10", ((Announcement) started(board).getSerializableExtra("announcement")).getTitle());

        // after 6 s the adverts: the newest announcements of publishers with an icon
        waitTicking(() -> board.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content) != null);
        ViewPager ads = adverts(board);
        // Only the publisher with an icon qualifies, and five of their ten announcements become
        // adverts; the adapter again holds two extra pages.
        assertEquals(5 + 2, ads.getAdapter().getCount());
        ads.getChildAt(0).performClick();
        Intent web = started(board);
        assertEquals("通告10", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("imgUrl").endsWith("/ahua.png"));

        // With the network down, a pull-down must end in the network-exception toast and stop the
        // spinner, so it does not keep refreshing.
        offline(() -> {     // the network fails on pulling down: the spinner stops
            pull(list, false);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        assertFalse(((PullToRefreshListView) list).isRefreshing());
    }

    /** J13: the conversations, newest first with their unread counts; filter, open and delete them. */
    @Test
    public void conversationsFilterOpenDelete() {
        String a = user("13800000141", "阿花");
        String b = user("13800000142", "Bob");
        String me = user("13800000143", "小明");
        // Three messages from two senders make two conversations; Bob's two are the newest, so his
        // conversation is first with 2 unread.
        deliver(me, ConversationType.PRIVATE, a, "RC:TxtMsg", "{\"content\":\"你好\"}");
        deliver(me, ConversationType.PRIVATE, b, "RC:TxtMsg", "{\"content\":\"在吗\"}");
        deliver(me, ConversationType.PRIVATE, b, "RC:TxtMsg", "{\"content\":\"明天拍摄\"}");
        MainViewPageActivity home = home("13800000143");
        click(home, R.id.tab_msg);
        Activity msg = home.page("msgActivity");
        ListView list = msg.findViewById(R.id.datalist);
        waitFor(() -> count(list) == 2);
        assertEquals("Bob", text(list, 0, R.id.name));
        assertEquals("明天拍摄", text(list, 0, R.id.msg));
        assertEquals("2", text(list, 0, R.id.msgCount));
        assertEquals("阿花", text(list, 1, R.id.name));

        // A filter matching no conversation shows the notMsg view with its no-match text rather
        // than an empty list.
        type(msg, R.id.filter_edit, "zz");
        assertTrue(msg.findViewById(R.id.notMsg).isShown());
        assertEquals("没有匹配的消息", text(msg, R.id.notMsgText));
        type(msg, R.id.filter_edit, "a");
        assertEquals(1, count(list));
        assertEquals("阿花", text(list, 0, R.id.name));
        // Clearing the filter brings both conversations back.
        type(msg, R.id.filter_edit, "");
        assertEquals(2, count(list));

        // Opening Bob's conversation clears its unread count in the chat client's own list, not
        // only in the row.
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
        // A long click on row 1 followed by the confirm button deletes that conversation from both
        // the adapter and the client.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        idle();
        assertEquals(1, count(list));
        assertEquals(1, RongIM.getInstance().getConversationList().size());
    }

    /** J14: the contacts are my friends on the server, by pinyin; the friend requests and their count above. */
    @Test
    public void contactsListFriendsByPinyin() {
        String me = user("13800000150", "小明");
        String[] names = {"陈晨", "白雪", "阿花", "Bob"};
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // The phone numbers run 13800000151 to 13800000154, and 13800000159 is left for the
            // user who applies.
            ids[i] = user("1380000015" + (i + 1), names[i]);
            befriend(ids[i], me);
        }
        String dan = user("13800000159", "Dan");
        // The friend application on the server plus the contact notice through the chat cloud
        // produce the 1 on the message tab badge.
        call("/userweb/user/" + dan + "/" + me + "/applyFriend");
        deliver(me, ConversationType.PRIVATE, dan, "RC:ContactNtf", "{\"message\":\"请求添加你为好友\"}");
        MainViewPageActivity home = home("13800000150");
        waitTicking(() -> home.findViewById(R.id.tab_msg_num).isShown());
        assertEquals("1", text(home, R.id.tab_msg_num));
        click(home, R.id.tab_msg);
        click(home.page("msgActivity"), R.id.recommend_title);
        Activity contact = home.page("contactActivity");
        ListView list = contact.findViewById(R.id.contactlist);
        waitFor(() -> count(list) == 4);
        String[] sorted = {"阿花", "Bob", "白雪", "陈晨"};
        // A catalog letter shows only on the first row of each group, so the second B row carries
        // no letter and is checked as null.
        String[] letters = {"A", "B", null, "C"};
        for (int i = 0; i < 4; i++) {
            assertEquals(sorted[i], text(list, i, R.id.title));
            TextView letter = row(list, i).findViewById(R.id.catalog);
            assertEquals(letters[i], letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : null);
        }
        assertEquals("1", text(contact, R.id.applyFriendsCount));
        waitFor(() -> ((ViewGroup) contact.findViewById(R.id.newFriendsList)).getChildCount() == 1);
        assertEquals("Dan", text(contact, R.id.friendtitle));

        // Item clicks count the header views, so the header count is added to reach data row 0,
        // the friend ids[2].
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        assertEquals(ids[2], started(contact).getStringExtra("userId"));
        assertEquals("ContactActivity", App.getInstance().getActivityName());
        click(contact, R.id.status_rightico);
        // The right icon opens a popup window; its createGroup entry starts the group-creation
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.createGroup).performClick();
        assertTrue(started(contact).getComponent().getClassName().endsWith(".CreateGroupActivity"));
    }

    /** J15: my space: profile, album, my posts and announcements (10 a page), VIP button, new-notice count. */
    @Test
    public void mySpaceShowsProfileAlbumTracesAndNotices() {
        String me = user("13800000161", "小明");
        for (int i = 1; i <= 10; i++) {
            postPhoto(me, "照片" + i);
        }
        announce(me, "招模特", 500);
        // A system notice with message "3" sets the 我 tab badge, and the same number appears on my
        // space's tip count.
        deliver(me, ConversationType.SYSTEM, "11111111", "RC:InfoNtf", "{\"message\":\"3\"}");
        MainViewPageActivity home = home("13800000161");
        waitTicking(() -> home.findViewById(R.id.tab_i_num).isShown());
        assertEquals("3", text(home, R.id.tab_i_num));
        click(home, R.id.tab_i);
        Activity space = home.page("iActivity");
        waitFor(() -> "小明".equals(text(space, R.id.nickname)));
        // The prompt opens because the new account has no profession tag or city.
        assertEquals("请填写职业标签及所在城市",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_msg)).getText().toString());
        waitFor(() -> space.findViewById(R.id.tip_num).isShown());
        assertEquals("3", text(space, R.id.tip_num));
        View album = space.findViewById(R.id.my_photos);
        // Waiting for item 7 ensures that at least eight album entries have loaded before the
        // traces are checked.
        waitFor(() -> count(album) > 0 && rows(album).getItem(7) != null);
        View traces = space.findViewById(R.id.mytrace);
        // Ten photos and one announcement make 11 traces; the first page shows 10, newest first,
        // so the announcement leads.
        waitFor(() -> count(traces) == 10);
        assertEquals("招模特", text(traces, 0, R.id.announcement_title));
        assertEquals("照片10", text(traces, 1, R.id.dynamic_description));
        // My space pages through its outer pull-to-refresh scroll view, not through the traces
        // list itself.
        pullUp(space.findViewById(R.id.pushscroll));
        waitFor(() -> count(traces) == 11);
        assertEquals("照片1", text(traces, 10, R.id.dynamic_description));
        waitFor(() -> space.findViewById(R.id.applyVipBt).isShown());
        click(space, R.id.applyVipBt);
        IntentForResult vip = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, vip.requestCode);
        // The VIP request shares code 5 with the profile and passes a status of 2 in its intent.
        assertEquals(2, vip.intent.getIntExtra("status", -1));
    }

    /** J16: the approved fundraising projects newest first, 10 a page, the top ones cycling above. */
    @Test
    public void artRaiseListsProjectsWithCarousel() {
        String a = user("13800000171", "阿花");
        // The array is indexed by project number 1 to 11, so codes[i] holds the code the server
        // returned for project i.
        String[] codes = new String[12];
        for (int i = 1; i <= 11; i++) {
            String apply = call("/facade/addApplyFundraising.do", "userId", a, "name", "项目" + i, "director", "张导",
                    "contactCode", "138", "plateform", "0", "period", "30", "money", "100", "storyAbstract", "微电影",
                    "storyType", "1");
            // Each project is approved with an 8 in its second argument; the list shows that value
            // as the 8% expected profit.
            codes[i] = server.approveRaiseProject(id(apply), 8, "第" + i + "部", png());
        }
        MainViewPageActivity home = home("13800000171");
        click(home, R.id.tab_contact);
        Activity art = home.page("artRaiseMainActivity");
        PullToRefreshListView list = art.findViewById(R.id.lv_myRaise);
        waitFor(() -> count(list) == 10);
        // Newest first: project 11 leads the first page of 10, and project 1 arrives alone with
        // the first pull-up.
        assertEquals("项目11", text(list, 0, R.id.tv_artRaiseMain_item_movieName));
        assertEquals("预期收益：8%", text(list, 0, R.id.tv_artRaiseMain_item_profitValue));
        pullUp(list);
        waitFor(() -> count(list) == 11);
        assertEquals("项目1", text(list, 10, R.id.tv_artRaiseMain_item_movieName));
        pullUp(list);
        // A pull-up past the last page loads nothing and ends in the no-more-data toast.
        waitFor(() -> "没有更多数据了".equals(lastToast()));

        ViewPager cycle = carousel(((ViewGroup) art.findViewById(R.id.cycleView)).getChildAt(0));
        // Five projects give five covers, and the carousel adapter holds a thousand pages for each
        // cover.
        waitFor(() -> cycle.getAdapter() != null && cycle.getAdapter().getCount() == 5 * 1000);
        cycle.getChildAt(0).performClick();
        assertEquals(codes[11], started(art).getStringExtra("projectID"));
        // Positions include the list's two header positions, so position 3 is the second project,
        // project 10.
        list.getRefreshableView().performItemClick(null, 3, 3);
        Intent detail = started(art);
        assertEquals(codes[10], detail.getStringExtra("projectID"));
        assertEquals(a, detail.getStringExtra("creatorID"));
    }

    /** J16: pulled down before its first answers, the carousel shows each cover once. */
    @Test
    public void artRaisePulledDownEarlyShowsEachCoverOnce() {
        String a = user("13800000172", "阿花");
        for (int i = 1; i <= 2; i++) {
            String apply = call("/facade/addApplyFundraising.do", "userId", a, "name", "项目" + i, "director", "张导",
                    "contactCode", "138", "plateform", "0", "period", "30", "money", "100", "storyAbstract", "微电影",
                    "storyType", "1");
            server.approveRaiseProject(id(apply), 8, "第" + i + "部", png());
        }
        MainViewPageActivity home = home("13800000172");
        RequestQueue queue = App.getInstance().getMQueue();
        settle();
        // With the queue stopped, the first load and the pull-down both wait, and their answers
        // arrive together when it restarts.
        queue.stop(); // a slow network: the answers come once it starts again
        click(home, R.id.tab_contact);
        Activity art = home.page("artRaiseMainActivity");
        pull(art.findViewById(R.id.lv_myRaise), false);
        queue.start();
        settle();
        // Two projects must yield 2 × 1000 pages; answers that both added their covers would
        // double the count.
        assertEquals(2 * 1000, carousel(((ViewGroup) art.findViewById(R.id.cycleView)).getChildAt(0)).getAdapter().getCount());
    }
}
