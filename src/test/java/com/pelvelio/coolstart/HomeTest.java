package com.pelvelio.coolstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelvelio.coolstart.activity.ArtRaiseMainActivity;
import com.pelvelio.coolstart.announcement.AnnouncementActivity;
import com.pelvelio.coolstart.announcement.AnnouncementSearch;
import com.pelvelio.coolstart.discover.DiscoverActivity;
import com.pelvelio.coolstart.discover.DiscoverSearch;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.myspace.IActivity;
import com.pelvelio.coolstart.myspace.MyProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (J09) and its tab pages (J10-J16), driven from the launcher. */
public class HomeTest extends AppTestBase {

    static final String[] PAGES = {"discoverActivity", "announcementActivity", "msgActivity",
            "artRaiseMainActivity", "iActivity"};
    static final int[] TABS = {R.id.tab_discover, R.id.tab_announcement, R.id.tab_msg, R.id.tab_contact, R.id.tab_i};

    // ---- what other users' clients send ----

    /** A picture as a client uploads it: a small one-colour PNG. */
    static byte[] png(int rgb) {
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 30; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A multipart POST with one picture, as the app's upload screens send it; returns the body. */
    String upload(String path, String fileName, byte[] file, String... params) {
        try {
            String b = "b0undary";
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + params[i + 1] + "\r\n");
            }
            head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileName + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: image/png\r\n\r\n");
            try (OutputStream out = c.getOutputStream()) {
                out.write(head.toString().getBytes("UTF-8"));
                out.write(file);
                out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A photo post (PictureDynamic); returns its id. */
    long postPhoto(String userId, String text) {
        String body = upload("/facade/addAndroidPhotoDynamic.do", UUID.randomUUID() + ".png", png(0x3366cc),
                "description", text, "userId", userId, "dynamicType", "0");
        return Long.parseLong(body.replaceAll(".*\"dynamicId\":(\\d+).*", "$1"));
    }

    void announce(String userId, String title, int price) {
        call("/facade/addAnnouncement.do", "userId", userId, "title", title, "price", "" + price,
                "content", "拍摄一天，需要有经验的模特，请带上作品集。", "cityId", "110100", "address", "朝阳区",
                "announcementtime", "2030-01-01", "announcementEndtime", "2030-01-05");
    }

    void befriend(String from, String to) {
        call("/userweb/user/" + from + "/" + to + "/applyFriend");
        call("/userweb/user/" + to + "/" + from + "/true");
    }

    // ---- what a user does ----

    /** As waitFor, letting the app's clock run too (the pages post their loads with a delay). */
    void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A tap on a view that reacts to touches rather than clicks. */
    void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Pulls the list up to load more (the gesture ends in the list's refresh listener). */
    void pullUp(PullToRefreshBase<?> view) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
    }

    /** The list's own rows (without the pull-to-refresh and other header rows). */
    static Adapter rows(PullToRefreshAdapterViewBase<?> view) {
        ListAdapter a = (ListAdapter) view.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(PullToRefreshAdapterViewBase<?> view) {
        return rows(view) == null ? 0 : rows(view).getCount();
    }

    /** The text of a view in row i as the list shows it. */
    static String text(Adapter rows, int i, ViewGroup parent, int id) {
        return ((TextView) rows.getView(i, null, parent).findViewById(id)).getText().toString();
    }

    static boolean shown(Activity page) {
        return page != null && page.getWindow().getDecorView().isShown();
    }

    static MainViewPageActivity home(Activity a) {
        return (MainViewPageActivity) a;
    }

    // ---- J09 ----

    /** J09: each tab shows its page, the page heads switch pages, and results come back to the pages. */
    @Test
    public void tabsSwitchPagesAndResultsComeBack() {
        String me = register("13800000101", "secret1", "小明");
        postPhoto(me, "海边");
        announce(me, "招模特", 500);
        announce(me, "招演员", 0);
        MainViewPageActivity home = home(login("13800000101", "secret1"));
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        for (int tab = 4; tab >= 0; tab--) {
            click(home, TABS[tab]);
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(PAGES[tab], shown(home.page(PAGES[tab])));
        }
        Activity discover = home.page("discoverActivity");
        click(discover, R.id.recommend_title);
        assertTrue(shown(home.page("recommendActivity")));
        assertFalse(shown(discover));
        click(home.page("recommendActivity"), R.id.discove_title);
        assertTrue(shown(discover));

        // 1: the discover search (videos only) comes back to the feed, which finds none
        click(discover, R.id.status_rightico);
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, search.requestCode);
        Activity s = follow(search.intent);
        click(s, R.id.viewpicture);
        touch(s.findViewById(R.id.search_discover));
        shadowOf(home).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        waitFor(() -> discover.findViewById(R.id.absent_discover).isShown());

        // 2: the announcement search (400-1000 yuan) comes back to the board
        click(home, R.id.tab_announcement);
        Activity board = home.page("announcementActivity");
        waitTicking(() -> count(board.findViewById(R.id.announcements)) == 2);
        touch(board.findViewById(R.id.status_rightText));
        search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, search.requestCode);
        s = follow(search.intent);
        ((TextView) s.findViewById(R.id.priceqone)).setText("400-1000");
        click(s, R.id.search_announcement);
        shadowOf(home).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        waitFor(() -> count(board.findViewById(R.id.announcements)) == 1);
        assertEquals("招模特", text(rows(board.findViewById(R.id.announcements)), 0,
                board.findViewById(R.id.announcements), R.id.announcement_title));

        // 5: my profile, changed, asks my space to show it again
        click(home, R.id.tab_i);
        Activity space = home.page("iActivity");
        waitFor(() -> "小明".equals(((TextView) space.findViewById(R.id.nickname)).getText().toString()));
        click(space, R.id.mytrace_tab);
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, profile.requestCode);
        assertEquals(MyProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        call("/userweb/user/updateUser", "id", me, "nickName", "小明同学");
        shadowOf(home).receiveResult(profile.intent, Activity.RESULT_OK, new Intent().putExtra("flag", IActivity.UPDATEPROFILE));
        waitFor(() -> "小明同学".equals(((TextView) space.findViewById(R.id.nickname)).getText().toString()));
    }

    /** J09 logged out: the launcher opens on 发现; 消息, 我 and the pages' own actions ask for a login. */
    @Test
    public void loggedOutPagesAskForLogin() {
        register("13800000102", "secret1", "小红");
        MainViewPageActivity home = start(MainViewPageActivity.class);
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        assertEquals(0, pager.getCurrentItem());
        click(home, R.id.tab_msg);
        assertEquals(2, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        assertEquals(0, pager.getCurrentItem());
        click(home, R.id.tab_announcement);
        touch(home.page("announcementActivity").findViewById(R.id.back_button));
        assertEquals(0, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        click(home, R.id.tab_contact);
        touch(home.page("artRaiseMainActivity").findViewById(R.id.status_rightText));
        assertEquals(2, started(home).getIntExtra(CoolBaseActivity.modularTypeKey, -1));
        click(home, R.id.tab_i);
        Intent login = started(home);
        assertEquals(3, pager.getCurrentItem());
        // logging in there opens 我
        Activity l = follow(login);
        type(l, R.id.cellphone, "13800000102");
        type(l, R.id.user_pwd, "secret1");
        click(l, R.id.login_bt);
        MainViewPageActivity again = home(next(l));
        assertEquals(4, ((ViewPager) again.findViewById(R.id.main_viewpager)).getCurrentItem());
        Activity space = again.page("iActivity");
        waitFor(() -> "小红".equals(((TextView) space.findViewById(R.id.nickname)).getText().toString()));
    }
}
