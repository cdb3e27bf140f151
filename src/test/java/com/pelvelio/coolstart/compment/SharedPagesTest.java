/*
 * Drives the shared screens end to end under Robolectric against the server reached through the
 * base-class helpers. Each test seeds data with server calls, starts or follows activities, acts
 * on views, dialogs or a WebView's client, and then checks screen text, toasts, result intents or
 * server state. The web-page tests take the URL the WebView shadow last loaded, fetch it with a
 * plain URL stream to find links, and feed those links back into the page's WebViewClient. The
 * player tests register fake media with ShadowMediaPlayer before building the activity, and
 * advance the clock with later so that positions can be checked against elapsed milliseconds.
 */
package com.pelvelio.coolstart.compment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.activity.FullscreenActivity;
import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.function.AddFriendsActivity;
import com.pelvelio.coolstart.login.RegistActivityStep2;
import com.pelvelio.coolstart.myspace.ChooseProfessionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared pages: web pages (J81, J82), the wheel picker (J83), the video player (J87), the empty page (J88), the tag picker (J89). */
public class SharedPagesTest extends AppTestBase {

    /** What the browser gets at that address. */
    private static String get(String url) throws Exception {
        // Reads the whole response at that address and decodes it as UTF-8, so the test checks the
        // HTML the server serves rather than what the shadow WebView holds.
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Posts an announcement owned by userId and returns the id that id(...) parses from the reply;
     * all fields except the title are fixed, so two announcements differ only by title.
     */
    private long announce(String userId, String title) {
        String body = call("/facade/addAnnouncement.do", "userId", userId, "title", title, "price", "500",
                "content", "拍摄一天，需要有经验的模特，请带上作品集。", "cityId", "110100", "address", "朝阳区",
                "announcementtime", "2030-01-01", "announcementEndtime", "2030-01-05");
        return id(body);
    }

    /** J81: an advert of the board opens its page; it shares, and its link opens the announcement; another link only closes. */
    @Test
    public void advertPageSharesAndOpensAnnouncement() throws Exception {
        // The author gets a head photo and posts two announcements, so the board has two adverts
        // and either one may come first.
        String a = register("13800000201", "secret1", "阿花");
        upload("/facade/uploadHeadPhotoByIos.do", "ahua.png", png(), "userId", a, "modular", "headPhoto");
        call("/userweb/user/updateUser", "id", a, "icon", "ahua.png");
        long first = announce(a, "招模特");
        long second = announce(a, "招演员");
        // A second user logs in, so the board is seen by someone other than the author.
        register("13800000202", "secret1", "小明");
        Activity home = login("13800000202", "secret1");
        click(home, R.id.tab_announcement);
        // The board activity sits inside the home tab, so it is taken by calling page(...) with
        // its name through reflection.
        Activity board = ReflectionHelpers.callInstanceMethod(home, "page",
                ReflectionHelpers.ClassParameter.from(String.class, "announcementActivity"));
        // The advert fragment appears asynchronously, so each poll advances the clock by 100 ms
        // until the fragment can be found.
        waitFor(() -> {
            later(100);
            return board.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content) != null;
        });
        // The cycling pager is the first child of the fragment's root view.
        ViewPager ads = (ViewPager) ((ViewGroup) board.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content).getView()).getChildAt(0);
        // The expected count is two more than the two announcements posted.
        assertEquals(2 + 2, ads.getAdapter().getCount());
        // Which announcement the first page shows is not fixed, so the title is read back
        // afterwards and mapped to its id.
        ads.getChildAt(0).performClick();
        // The intent is kept so that the same page can be opened a second time at the end.
        Intent open = started(board);
        Activity web = follow(open);
        String title = text(web, R.id.status_title);
        assertTrue(title, title.equals("招模特") || title.equals("招演员"));
        long id = title.equals("招模特") ? first : second;
        WebView view = web.findViewById(R.id.word_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page loads the share template, with the announcement id as its query.
        assertTrue(url, url.endsWith("/facade/resources/share_tonggao.html?id=" + id));

        // Choosing a platform in the share dialog must toast success and close the dialog.
        tap(web.findViewById(R.id.status_rightText));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.weixinqun).performClick();
        assertEquals("分享成功", lastToast());
        assertFalse(share.isShowing());

        // The first href of the served page is resolved against the page URL, because it may be
        // relative, and is handed to the client as if it were tapped.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(get(url));
        assertTrue(link.find());
        String target = new URL(new URL(url), link.group(1)).toString();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, target);
        // This link finishes the web page and starts the announcement detail, which must show the
        // same title.
        assertTrue(web.isFinishing());
        Activity detail = follow(started(web));
        assertTrue(detail instanceof AnnouncementDetail);
        waitFor(() -> title.equals(text(detail, R.id.announcement_title)));

        // Following the kept intent again gives a fresh page; an unrelated link only finishes it
        // and starts nothing.
        Activity again = follow(open);
        WebView view2 = again.findViewById(R.id.word_web_view);
        shadowOf(view2).getWebViewClient().shouldOverrideUrlLoading(view2, "http://www.app.example/facade/resources/yingsi.html");
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** J82: the sign-up agreement opens as a page under its title; its links stay in the page; back closes it. */
    @Test
    public void agreementOpensInWebPage() throws Exception {
        // Step two of sign-up is started with the number in the cellphone extra.
        Intent in = new Intent().putExtra("cellphone", "13800000211");
        Activity step2 = start(RegistActivityStep2.class, in);
        click(step2, R.id.protocol);
        Activity web = next(step2);
        assertEquals("注册协议", text(web, R.id.status_title));
        WebView view = web.findViewById(R.id.cool_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The served HTML carries the agreement's title, so the right document was loaded.
        assertTrue(get(url).contains("<title>注册协议</title>"));
        String other = "http://app-server.example/facade/resources/yingsi.html";
        // The client returns true and the view then holds the new URL, so the link is loaded
        // inside the same page and does not leave it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other));
        assertEquals(other, shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // Only the back button finishes the page.
        tap(web.findViewById(R.id.back_button));
        assertTrue(web.isFinishing());
    }

    /** J83: the age range of the friend filter: two wheels, the second starting at the first's choice; confirmed unmoved or touched outside it keeps the range. */
    @Test
    public void rangePickerReturnsTwoValues() {
        Activity find = start(AddFriendsActivity.class);
        click(find, R.id.age);
        Activity picker = next(find);
        // The second wheel counts from the first wheel's choice: if the first lands on 20, five
        // steps on the second give 25, hence the text "20~25".
        drag(picker, R.id.id_valuse1, 2);
        drag(picker, R.id.id_valuse2, 5);
        click(picker, R.id.btn_confirm);
        back(find, picker);
        assertEquals("20~25", text(find, R.id.ageText));

        click(find, R.id.age);
        picker = next(find);
        click(picker, R.id.btn_confirm);  // the wheels start at the range chosen
        back(find, picker);
        assertEquals("20~25", text(find, R.id.ageText));

        click(find, R.id.age);
        picker = next(find);
        // A touch at (5, 5), in the corner of the picker's window, stands for a tap outside the
        // wheels; it must close the picker without changing the range.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        back(find, picker);
        assertEquals("20~25", text(find, R.id.ageText));
        // The age field must stay clickable so that the picker can be opened again.
        assertTrue(find.findViewById(R.id.age).isClickable());
    }

    /** J87: the full-screen player resumes where it was, hides its controls, pauses, plays on, shrinks back with its position. */
    @Test
    public void fullscreenPlayerPlaysPausesAndShrinks() {
        String url = "http://www.media.example/facade/u1/video/clip.mp4";
        // The fake clip lasts 20000 ms and takes 500 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 500));
        // Playback starts at 2000 ms and already playing, the state carried in by the three
        // extras.
        Intent in = new Intent().putExtra(CoolMediaPlayer.URL, url).putExtra(CoolMediaPlayer.POSITION, 2000)
                .putExtra(CoolMediaPlayer.PLAYING, true);
        ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class, in).setup();
        FullscreenActivity full = c.get();
        View spinner = full.findViewById(R.id.video_ImageView);
        View controls = full.findViewById(R.id.media_control);
        // The spinner shows until preparation ends, which is 500 ms later.
        assertTrue(spinner.isShown());
        later(500);
        assertFalse(spinner.isShown());
        // After a further 3300 ms of play with no touch, the controls have hidden themselves.
        later(3300);
        assertFalse(controls.isShown());
        click(full, R.id.video_view);
        later(300);
        assertTrue(controls.isShown());
        click(full, R.id.video_pause);
        assertTrue(full.findViewById(R.id.video_play).isShown());
        SeekBar bar = full.findViewById(R.id.video_seekbar);
        // Worked example: 2000 ms start plus 3300 and 300 ms of play give about 5600 ms; the
        // window allows for the timing of the progress updates.
        int paused = bar.getProgress();
        assertTrue("" + paused, paused > 5600 && paused < 6000);
        // While paused, the bar must not move over a whole second.
        later(1000);
        assertEquals(paused, bar.getProgress());
        click(full, R.id.video_play);
        assertTrue(full.findViewById(R.id.video_pause).isShown());
        // One more second of play puts the position near paused + 1000, which the result must
        // carry.
        later(1000);
        click(full, R.id.video_full_shrink);
        assertTrue(full.isFinishing());
        // Shrinking finishes with result code 100, the position and the playing flag.
        assertEquals(100, shadowOf(full).getResultCode());
        Intent out = shadowOf(full).getResultIntent();
        int position = out.getIntExtra(CoolMediaPlayer.POSITION, 0);
        assertTrue("" + position, position >= paused + 1000 && position < paused + 1100);
        assertTrue(out.getBooleanExtra(CoolMediaPlayer.PLAYING, false));
        // Pausing the activity stops the player held in the view's mediaPlayer field.
        c.pause();
        MediaPlayer player = ReflectionHelpers.getField(full.findViewById(R.id.mediaPlayer), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }

    /** J87: paused and left, the player stops its updates; come back to, it loads and plays on; closed, it is released. */
    @Test
    public void fullscreenPlayerPlaysAgainAfterLeaving() {
        String url = "http://www.media.example/facade/u1/video/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 500));
        Intent in = new Intent().putExtra(CoolMediaPlayer.URL, url).putExtra(CoolMediaPlayer.PLAYING, true);
        ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class, in).setup();
        FullscreenActivity full = c.get();
        CoolMediaPlayer view = full.findViewById(R.id.mediaPlayer);
        // The real MediaPlayer is taken out of the view by reflection so that its state can be
        // checked directly.
        MediaPlayer player = ReflectionHelpers.getField(view, "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);  // as a device: a wrong call is an error
        // This covers the 500 ms preparation plus about a second of play before the pause.
        later(1500);
        click(full, R.id.video_pause);
        c.pause();
        // After the pause, the handler must hold no pending updateThread callback, so progress
        // updates stop while the screen is left.
        Handler updates = ReflectionHelpers.getField(view, "handler");
        assertFalse(updates.hasCallbacks(ReflectionHelpers.getField(view, "updateThread")));
        // With invalid states emulated, playing a player in the wrong state would be an error, so
        // success here shows the player was ready again after resume.
        c.resume();
        click(full, R.id.video_play);
        later(1000);
        assertTrue(player.isPlaying());
        // One second of play from zero could not reach 1400 ms, so playback went on from the
        // earlier position.
        assertTrue("" + player.getCurrentPosition(), player.getCurrentPosition() >= 1400);
        // Full teardown must release the player, which leaves it in the END state.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** J88: the empty page shows that there is nothing. */
    @Test
    public void emptyPage() {
        Activity empty = start(CoolNnllActivity.class);
        // Searches the whole window for the empty-content text.
        assertNotNull(find(empty.getWindow().getDecorView(), "暂无内容"));
    }

    /** J89: the server's tags; a search lists two and one is picked; a tag with a "+" is refused; a new one is created. */
    @Test
    public void tagsSearchedPickedAndCreated() {
        // Three tags are seeded; two of them contain the keyword searched later.
        for (String name : new String[] {"模特", "摄影师", "平面模特"}) {
            call("/userweb/profession/addProfession", "name", name);
        }
        // The picker is started with a blank User in the user extra.
        Intent in = new Intent().putExtra("user", new User());
        ChooseProfessionActivity choose = start(ChooseProfessionActivity.class, in);
        AdapterView<?> grid = choose.findViewById(R.id.professions);
        // The grid fills once the server's tags have loaded.
        waitFor(() -> grid.getChildCount() == 3);
        choose.findViewById(R.id.keywords).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.profession_keywords)).setText("模特");
        AdapterView<?> found = search.findViewById(R.id.professionlist);
        waitFor(() -> found.getChildCount() == 2);
        // The second search row holds the longer of the two matching tags.
        assertEquals("平面模特", text(found.getChildAt(1), R.id.professionname));
        // Picking a row must close the search dialog.
        found.performItemClick(found.getChildAt(1), 1, 1);
        idle();
        assertFalse(search.isShowing());

        // After reopening, the later lookups still go through search, so the same dialog instance
        // is reused.
        settle();
        choose.findViewById(R.id.keywords).performClick();
        TextView keyword = search.findViewById(R.id.profession_keywords);
        keyword.setText("C++");
        // The queue's set of in-flight requests is read by reflection; it must hold exactly one
        // request right after the keyword change.
        Set<?> queries = ReflectionHelpers.getField(App.getInstance().getMQueue(), "mCurrentRequests");
        assertEquals(1, queries.size());  // one query for the change, however often the search opened
        View add = search.findViewById(R.id.add_tag);
        // The add-tag row shows once the search for this keyword has answered.
        waitFor(add::isShown);
        // The plus signs make the new tag refused with the special-character toast.
        search.findViewById(R.id.add_tag_bt).performClick();
        assertEquals("您添加的标签含有特殊字符，标签只能由中文或英文字符构成", lastToast());
        // A tag of plain characters is accepted: the dialog closes, the grid grows to four, and
        // the server can find the tag by name.
        keyword.setText("化妆师");
        search.findViewById(R.id.add_tag_bt).performClick();
        waitFor(() -> !search.isShowing());
        waitFor(() -> grid.getChildCount() == 4);
        assertTrue(call("/userweb/profession/queryProfessionLikeName", "name", "化妆").contains("化妆师"));

        // The picked tags come back as numbered extras in the order they were picked, with nothing
        // after the last.
        choose.doneMyProfession(null);
        Intent out = shadowOf(choose).getResultIntent();
        assertEquals("平面模特", ((Profession) out.getSerializableExtra("profession0")).getName());
        assertEquals("化妆师", ((Profession) out.getSerializableExtra("profession1")).getName());
        assertNull(out.getSerializableExtra("profession2"));
    }

    /** J89: the hot tags fail to load; a tag found by search is still picked and returned. */
    @Test
    public void tagPickedWithoutHotTags() throws Exception {
        call("/userweb/profession/addProfession", "name", "模特");
        ChooseProfessionActivity[] started = new ChooseProfessionActivity[1];
        // The start runs offline, so loading the hot tags fails with the network toast; the
        // one-slot array lets the lambda hand back the activity.
        offline(() -> started[0] = start(ChooseProfessionActivity.class, new Intent().putExtra("user", new User())));
        ChooseProfessionActivity choose = started[0];
        assertEquals(string(R.string.network_exception), lastToast());
        choose.findViewById(R.id.keywords).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.profession_keywords)).setText("模特");
        AdapterView<?> found = search.findViewById(R.id.professionlist);
        // The search runs after the offline block and finds the single seeded tag.
        waitFor(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        AdapterView<?> grid = choose.findViewById(R.id.professions);
        // The grid then holds only the tag that was picked.
        waitFor(() -> grid.getChildCount() == 1);
        choose.doneMyProfession(null);
        assertEquals("模特", ((Profession) shadowOf(choose).getResultIntent().getSerializableExtra("profession0")).getName());
    }
}
