/*
 * Checks the discover feed's search filter and the ranking screen end to end under Robolectric.
 * Each test first seeds the server over HTTP with users, profession tags, posts and likes. It then
 * walks the UI from the home screen's pages to the screen under test and checks what its lists
 * show and what the server stored. userWith, rankings and ranking build the shared setup: a tagged
 * user, and the path feed → recommend page → GroomActivity → one tab list. pullUp plays a finger
 * pulling a list for its next page. Private fields such as handler, manager and mResumed are read
 * by reflection to wait on or check state the views don't expose.
 */
package com.pelvelio.coolstart.discover;

import android.app.Activity;
import android.content.Intent;
import android.app.LocalActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.compment.CoolSwitch;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17, J20, J21: the feed's filter and the ranking lists. */
public class DiscoverListsTest extends DiscoverTestBase {

    /** A user with this profession tag (made as the tag picker and the profile screen make them). */
    String userWith(String phone, String nick, String profession) {
        String id = register(phone, "secret1", nick);
        // The greedy leading .* makes the capture the last "id":"…" in the reply. If the reply
        // holds no such field, the whole reply comes back unchanged and is sent as the tag id.
        String tag = call("/userweb/profession/addProfession", "name", profession).replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        // The tag is bound as the user's first profession through an indexed form field name.
        call("/userweb/user/updateUser", "id", id, "myProfessions[0].id", tag);
        return id;
    }

    /** J17: photos only and the tag 模特 reload the feed (here the grid) with the server's filtered posts. */
    @Test
    public void searchFiltersTheFeedByTypeAndTag() throws Exception {
        // Three posts: a photo and a video from 模特 users, and a photo from a 歌手 user. Filtering on
        // photos and 模特 should leave only 小红's photo.
        postPhoto(userWith("13800000002", "小红", "模特"), "模特的照片");
        postPhoto(userWith("13800000004", "阿强", "歌手"), "歌手的照片");
        postVideo(userWith("13800000005", "小兰", "模特"));
        // The viewer signs up only after the posts exist, so the feed it loads holds all three.
        signUp("13800000003", "小明");
        DiscoverActivity discover = feed();
        // Unfiltered, the feed shows every post: 3.
        assertEquals(3, feedSize(feedList(discover)));

        click(discover, R.id.status_rightico);
        // The search screen is started for a result from the home activity, not from the discover
        // page, so the request is read from home's shadow.
        ShadowActivity.IntentForResult request = shadowOf(home()).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        DiscoverSearch search = (DiscoverSearch) follow(request.intent);
        GridView tags = search.findViewById(R.id.professions);
        // The tags load asynchronously. Two are expected, although userWith was called with 模特
        // twice.
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);
        // Both type toggles are clicked, so neither photos nor videos is chosen and the search is
        // refused with a toast.
        click(search, R.id.viewpicture);
        click(search, R.id.viewvedio);
        tap(search.findViewById(R.id.search_discover));
        assertEquals("视频和图片至少选一种", lastToast());
        // Photos are chosen again, which leaves photos only.
        click(search, R.id.viewpicture);
        // The 模特 switch is found by its label, not by position. Each row is bound fresh with
        // getView, so the click must reach the selection state through the listener that getView
        // attached.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            CoolSwitch tag = tags.getAdapter().getView(i, null, tags).findViewById(R.id.discover_search_profession);
            if (tag.getText().toString().equals("模特")) {
                tag.performClick();
            }
        }
        tap(search.findViewById(R.id.search_discover));
        assertTrue(search.isFinishing());
        // With only photos chosen, the result carries type 0, the same value postPhoto sends as
        // dynamicType.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(0, result.getIntExtra("type", -1));

        // The view is switched to the grid before the result arrives, so the filtered answer lands
        // while the grid is the view in use.
        click(discover, R.id.status_back);  // the grid, which the user scrolls while the filtered first page comes
        // The grid still shows the three unfiltered posts.
        waitFor(() -> ((GridView) discover.findViewById(R.id.gridview)).getChildCount() == 3);
        // The result goes to home, because home started the search.
        shadowOf(home()).receiveResult(request.intent, Activity.RESULT_OK, result);
        Handler answers = ReflectionHelpers.getField(discover, "handler");
        // The main looper runs one task at a time until the SEARCHFIRST answer is queued on
        // discover's handler but not yet handled. There are at most 3000 rounds, sleeping 10 ms
        // whenever the looper is idle. This leaves the answer pending while the drag below
        // happens.
        for (int i = 0; i < 3000 && !answers.hasMessages(DiscoverModel.SEARCHFIRST); i++) {  // the answer is queued
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        GridView grid = discover.findViewById(R.id.gridview);  // dragged up a little from its first row, let go
        // The finger goes down at y 50, moves to y 10 half a second later and lifts at one second:
        // a 40-pixel drag up.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView list = feedList(discover);
        // Once the pending answer runs, the list holds only the one filtered post, even after the
        // drag.
        waitFor(() -> feedSize(list) == 1);
        idle();
        // The first row after the headers is 小红's photo.
        assertEquals("小红", rowText(list, list.getHeaderViewsCount(), R.id.dynamic_nickname));
    }

    /** From the feed to the recommend page's whole art list: the ranking screen (J20). */
    GroomActivity rankings() {
        // feed() loads the discover page first, so its recommend title is laid out and clickable.
        click(feed(), R.id.recommend_title);
        Activity recommend = page("recommendActivity");
        click(recommend, R.id.palywhole);
        // The whole-list button starts GroomActivity from the recommend page.
        GroomActivity groom = (GroomActivity) next(recommend);
        // viewPager is assigned after the activity starts, so its field is polled.
        waitFor(() -> groom.viewPager != null);
        return groom;
    }

    /** One list of the ranking screen once its first page has loaded. */
    ListView ranking(GroomActivity groom, String name) {
        // Each tab is a child activity kept by GroomActivity's LocalActivityManager under its tab
        // name.
        LocalActivityManager lists = ReflectionHelpers.getField(groom, "manager");
        ListView list = ((PullToRefreshListView) lists.getActivity(name).findViewById(R.id.groom_user_list)).getRefreshableView();
        // This waits for at least one item, so a tab whose first page is empty would make it time
        // out.
        waitFor(() -> feedSize(list) > 0);
        return list;
    }

    /** Scrolls to the end of the list, drags it up past there and lets go, as a user pulls up for more. */
    void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The list scrolls in 200-pixel steps, at most 20 of them, until its last row (the footer
        // included) is visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(200);
        }
        // The drag starts from the centre of the pull view.
        int x = pull.getWidth() / 2, y = pull.getHeight() / 2;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are twenty moves of 20 pixels each, ending 400 pixels above the start. The lift
        // follows at that same point.
        for (int dy = 20; dy <= 400; dy += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** J20: the four ranking lists in tabs, each as the server ranks, and the explanation page. */
    @Test
    public void rankingScreenShowsFourListsAndExplanation() {
        String red = register("13800000002", "secret1", "小红");
        postPhoto(red, "一");
        postPhoto(red, "二");
        // 小蓝's only post is the one 小红 likes below.
        long blue = postPhoto(register("13800000004", "secret1", "小蓝"), "三");
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", "" + blue, "userId", red);
        signUp("13800000003", "小明");
        GroomActivity groom = rankings();
        // The screen has four tabs and opens on the first.
        assertEquals(4, groom.viewPager.getAdapter().getCount());
        assertEquals(0, groom.viewPager.getCurrentItem());
        ListView art = ranking(groom, "art");
        // Art ranks users: 小红 with two posts first, then 小蓝. Row 0 is the header.
        assertEquals(2, feedSize(art));
        assertEquals("小红", rowText(art, 1, R.id.friendtitle));
        assertEquals("小蓝", rowText(art, 2, R.id.friendtitle));
        // The recommend tab lists all three posts.
        assertEquals(3, feedSize(ranking(groom, "recommend")));
        LocalActivityManager lists = ReflectionHelpers.getField(groom, "manager");
        // The like tab's activity is already resumed while tab 0 is shown.
        assertTrue(ReflectionHelpers.<Boolean>getField(lists.getActivity("like"), "mResumed"));  // the shown list runs

        click(groom, R.id.text_from);
        // The text_from title selects the fourth tab, index 3.
        assertEquals(3, groom.viewPager.getCurrentItem());
        ListView like = ranking(groom, "like");
        assertEquals(1, feedSize(like));
        // Only 小蓝's post has a like, so the like list has one row.
        assertEquals("小蓝", rowText(like, 1, R.id.friendtitle));

        tap(groom.findViewById(R.id.status_rightico));
        Activity web = next(groom);
        assertEquals("说明", text(web, R.id.status_title));
        // The right icon opens a web page titled 说明 that loads the explanation page from the
        // server's resources.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.cool_web_view)).getLastLoadedUrl().endsWith("/facade/resources/shuoming.html"));
    }

    /** J21: a ranking list pages on pulling up, also after a failed pull; a row opens the user; "add" asks the user for friendship. */
    @Test
    public void rankingListPagesOpensUserAndAddsFriend() throws Exception {
        // Eleven users each post one photo, one more than the first page holds.
        for (int i = 0; i < 11; i++) {
            postPhoto(register(String.format("138000001%02d", i), "secret1", "艺人" + i), "照片");
        }
        String me = signUp("13800000003", "小明");
        ListView art = ranking(rankings(), "art");
        // The first page holds 10 rows.
        assertEquals(10, feedSize(art));
        offline(() -> {     // the network fails: the list can be pulled again, for the same page
            // The ListView sits two levels under its PullToRefreshListView, hence the two
            // getParent calls.
            pullUp((PullToRefreshListView) art.getParent().getParent());
            waitFor(() -> "获取失败".equals(lastToast()));
        });
        pullUp((PullToRefreshListView) art.getParent().getParent());
        // The retried pull brings the eleventh row, so the failed pull did not skip the page or
        // block further pulls.
        waitFor(() -> feedSize(art) == 11);

        tapRow(art, 1);
        // The user screen is started from the tab's own activity, which is the list's context.
        Intent user = started((Activity) art.getContext());
        String first = user.getExtras().getString("userId");
        assertEquals(IndividualDetActivity.class.getName(), user.getComponent().getClassName());

        // The add box is read from a freshly bound row 1.
        CheckBox add = art.getAdapter().getView(1, null, art).findViewById(R.id.tvcheckBoxSelect);
        add.performClick();
        assertEquals("已添加", add.getText().toString());
        // The server's list of friend requests for the first user then contains the viewer's id.
        waitFor(() -> call("/userweb/user/" + first + "/getApplyFriends").contains(me));
    }

    /** Adding from a ranking list while logged out opens the login. */
    @Test
    public void rankingAddNeedsLogin() {
        register("13800000002", "secret1", "小红");
        postPhoto(register("13800000004", "secret1", "小蓝"), "三");
        // Nobody has signed up or logged in here; the home screen is started directly.
        start(MainViewPageActivity.class);
        ListView art = ranking(rankings(), "art");
        CheckBox add = art.getAdapter().getView(1, null, art).findViewById(R.id.tvcheckBoxSelect);
        add.performClick();
        // The login screen is started from the application context, as appStarted reads it.
        assertEquals(LoginActivity.class.getName(), appStarted().getComponent().getClassName());
        // The box keeps its 加好友 label, so no request was counted as sent.
        assertEquals("加好友", add.getText().toString());
    }
}
