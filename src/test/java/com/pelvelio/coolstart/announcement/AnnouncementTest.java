/*
 * Drives the announcement screens end to end under Robolectric, acting as a user would. Each test
 * first seeds the stub server through call(): it registers users, adds professions and publishes
 * announcements as other clients. It then logs in and taps, types and drags through the
 * activities, and checks both the text on screen and the JSON the server returns afterwards.
 * Screens are chained by the helpers: open() and next() pick up the activity a tap started, back()
 * returns to the calling activity, and shown() and waitFor() poll until asynchronous loads have
 * landed. Profession ids follow the order in which professions were added, so "1" is the first one
 * added.
 */
package com.pelvelio.coolstart.announcement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.OpenActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.compment.city.ProvinceModel;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.myspace.AddressSetActivity;
import com.pelvelio.coolstart.myspace.AnnounceMentPublish;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Announcements (J26-J31, J03) and the city and date pickers (J84, J85), driven as users do
 * against the stub server.
 */
public class AnnouncementTest extends AppTestBase {

    /** Lets the screen's delayed work run, then starts the screen it opens. */
    private Activity open(Activity from) {
        // The wait has to come before next(). A screen that starts its next activity from delayed
        // work would otherwise show nothing started yet.
        later(300);
        return next(from);
    }

    /** The view with this id, also inside the tab pages (their windows are id namespaces of their own). */
    private View view(View v, int id) {
        // Matches on getId() through first(). If several views share an id, the result is
        // whichever one first() reaches. Callers narrow the search by passing a parent, as the
        // board's status bar is passed below.
        return first(v, f -> f.getId() == id);
    }

    /**
     * Polls until a view showing this text appears in the activity's window, then returns that
     * view.
     */
    private View shown(Activity a, String text) {
        // A one-element array lets the lambda hand the found view out, because a captured local
        // variable must be effectively final.
        View[] v = new View[1];
        waitFor(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null);
        return v[0];
    }

    /**
     * %tF gives the year-month-day form that the date pickers write into the form's time fields,
     * so the results compare as plain strings.
     */
    private String day(int addYears) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, addYears);
        return String.format("%tF", c);
    }

    /** J28 (with J29, J30, J85): publish from My space's add menu; the board then lists it. */
    @Test
    public void publishFromMySpace() {
        // The profession must exist before the types screen can offer "模特" for a tap.
        call("/userweb/profession/addProfession", "name", "模特");
        register("13800000011", "secret1", "甲");
        Activity home = login("13800000011", "secret1");
        click(home, R.id.tab_i);
        View[] plus = new View[1];
        // My space loads asynchronously, so the test polls for its add button instead of looking
        // it up once.
        waitFor(() -> (plus[0] = view(home.getWindow().getDecorView(), R.id.myspace_addtrace)) != null);
        tap(plus[0]);
        Activity add = next(home);
        click(add, R.id.addAnnouncement);
        Activity pub = next(add);
        // Without the stub.city property the form's city settles on this value. The final board
        // check for 北京市 depends on it.
        waitFor(() -> text(pub, R.id.announcement_city).equals("北京市 北京市"));
        type(pub, R.id.announcement_title, "夏季新品拍摄");
        type(pub, R.id.announcement_address, "朝阳区三里屯");
        type(pub, R.id.announcement_description, "为夏季新品拍摄一组外景照片，需要模特半天时间");
        click(pub, R.id.announcement_price);
        Activity price = open(pub);
        type(price, R.id.price, "800");
        // status_rightText is the confirm action on these sub-screens. The chosen value is handed
        // back to the form only through it.
        tap(price.findViewById(R.id.status_rightText));
        back(pub, price);
        click(pub, R.id.announcement_types);
        Activity types = open(pub);
        shown(types, "模特").performClick();
        tap(types.findViewById(R.id.status_rightText));
        back(pub, types);
        click(pub, R.id.announcement_time);
        Activity date = open(pub);
        // Confirming with no wheel moved keeps today's date, which is why the start time is
        // expected to equal day(0).
        click(date, R.id.btn_confirm);
        back(pub, date);
        click(pub, R.id.announcement_end_time);
        Activity end = open(pub);
        // Moving the year wheel one row forward gives the same day one year later, which is
        // day(1).
        drag(end, R.id.id_year, 1);
        click(end, R.id.btn_confirm);
        back(pub, end);
        assertEquals("800", text(pub, R.id.announcement_price));
        assertEquals("模特", text(pub, R.id.announcement_types));
        assertEquals(day(0), text(pub, R.id.announcement_time));
        assertEquals(day(1), text(pub, R.id.announcement_end_time));
        tap(pub.findViewById(R.id.announcement_publish_btn));
        // The publish request is asynchronous. The form finishing is the sign that the server
        // accepted it.
        waitFor(pub::isFinishing);
        back(add, pub);
        back(home, add);
        click(home, R.id.tab_announcement);
        // The board loads after the tab switch, so the test waits before searching its text.
        later(300);
        assertNotNull(shown(home, "夏季新品拍摄"));
        assertNotNull(shown(home, "北京市"));
    }

    /** Another user's client publishes an announcement; returns its id. */
    private long announce(String userId, String title, int price, int cityId, String professionId) {
        // professionList[0].id uses indexed form keys so that a list of professions binds on the
        // server side. The times are fixed to today and one year later.
        String body = call("/facade/addAnnouncement.do", "title", title, "content", "需要两位有经验的演员参加半天的外景拍摄工作",
                "price", "" + price, "address", "会展中心", "cityId", "" + cityId, "userId", userId,
                "announcementtime", day(0), "announcementEndtime", day(1), "professionList[0].id", professionId);
        // The new announcement's id is read from the response body, and later calls address the
        // announcement by it.
        return id(body);
    }

    /** The row of the list that shows this text. */
    private View row(View v) {
        // Precondition: v lies inside a ListView. The loop climbs the tree until it reaches the
        // ListView's direct child, which is the row that performItemClick and tap expect.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Opens the announcement board tab and taps the row with this title: its detail screen. */
    private Activity openFromBoard(Activity home, String title) {
        // The board loads on the tab switch. The pause lets its delayed load run before the title
        // is searched for.
        click(home, R.id.tab_announcement);
        later(300);
        tap(row(shown(home, title)));
        Activity detail = next(home);
        // Waits until the detail screen has loaded the announcement, so callers can assert on its
        // fields straight away.
        shown(detail, title);
        return detail;
    }

    /** J27: two users sign up, one from the detail screen (also opened by the id alone), and cancels again. */
    @Test
    public void signUpAndCancel() {
        String a = register("13800000031", "secret1", "甲");
        String b = register("13800000032", "secret1", "乙");
        call("/userweb/profession/addProfession", "name", "模特");
        long id = announce(a, "车展模特", 500, 440300, "1");
        // This endpoint toggles sign-up. Calling it once signs 乙 up, and calling it again for the
        // same user cancels.
        call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", "" + id, "userId", b);
        String c = register("13800000033", "secret1", "丙");
        Activity home = login("13800000033", "secret1");
        Activity detail = openFromBoard(home, "车展模特");
        // The count comes from the server asynchronously, so the test polls until it shows 乙's
        // single sign-up.
        waitFor(() -> "1".equals(text(detail, R.id.announcement_enroll_count)));
        assertNotNull(shown(detail, "乙"));
        // The logged-in user is 丙, so the button signs 丙 up. The label switches to the cancel text
        // and the count rises to 2.
        click(detail, R.id.sgin_announcement);
        waitFor(() -> text(detail, R.id.sgin_announcement).equals("取消报名(已报名)"));
        assertEquals("2", text(detail, R.id.announcement_enroll_count));
        assertNotNull(shown(detail, "丙"));
        assertTrue(call("/facade/queryAnnouncementById.do", "id", "" + id).contains("\"signNum\":2"));
        // A second tap cancels 丙 again, restoring the count of 1 both on screen and on the server.
        click(detail, R.id.sgin_announcement);
        waitFor(() -> text(detail, R.id.sgin_announcement).equals(string(R.string.announcement_will_enroll)));
        assertEquals("1", text(detail, R.id.announcement_enroll_count));
        assertTrue(call("/facade/queryAnnouncementById.do", "id", "" + id).contains("\"signNum\":1"));
        // Because each call toggles, 乙 leaves, 丙 joins and then 乙 joins again. That leaves two
        // sign-ups in that order.
        for (String signer : new String[] {b, c, b}) {  // 丙 signed up first, then 乙
            call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", "" + id, "userId", signer);
        }
        // The detail screen also opens from the id alone, without coming from the board.
        Activity byId = start(AnnouncementDetail.class, new Intent().putExtra("announcementId", id));
        waitFor(() -> "2".equals(text(byId, R.id.announcement_enroll_count)));
        // Tapping as 丙 cancels 丙's sign-up, so the count drops to 1 and only 乙 stays listed.
        click(byId, R.id.sgin_announcement);
        waitFor(() -> "1".equals(text(byId, R.id.announcement_enroll_count)));
        assertNull(find(byId.getWindow().getDecorView(), "丙"));
        assertNotNull(shown(byId, "乙"));
        // The announcement is deleted on the server while the first detail screen is still open.
        // Its sign-up tap must then fail with the error toast.
        call("/facade/deleteAnnouncement.do", "id", "" + id, "userId", a);
        click(detail, R.id.sgin_announcement);
        waitFor(() -> string(R.string.announcement_sign_error).equals(lastToast()));
    }

    /** J27: comment, the checks on its length, reply to another's comment, delete one's own. */
    @Test
    public void commentReplyAndDelete() {
        String a = register("13800000041", "secret1", "甲");
        String b = register("13800000042", "secret1", "乙");
        call("/userweb/profession/addProfession", "name", "模特");
        // A price of 0 is shown as the self-quoted price text instead of a number.
        long id = announce(a, "平面广告", 0, 110100, "1");
        call("/facade/addComment.do", "toObjectId", "" + id, "user.id", b, "content", "还缺人吗", "type", "1");
        register("13800000043", "secret1", "丙");
        Activity detail = openFromBoard(login("13800000043", "secret1"), "平面广告");
        assertEquals(string(R.string.announcement_price_self), text(detail, R.id.announcement_price));
        click(detail, R.id.sendComment);
        assertEquals("请输入评论内容后发送", lastToast());
        // Builds 141 copies of 好 by replacing the nul characters of a new char array. That is one
        // character over the 140 limit, so the send is refused.
        type(detail, R.id.commentContent, new String(new char[141]).replace('\0', '好'));
        click(detail, R.id.sendComment);
        assertEquals("评论内容不多于140字", lastToast());
        ListView list = detail.findViewById(R.id.comment_list);
        // Tapping another user's comment makes it the reply target, which the input shows as an @
        // hint.
        list.performItemClick(row(shown(detail, "还缺人吗")), 0, 0);
        assertEquals("@乙", ((TextView) detail.findViewById(R.id.commentContent)).getHint().toString());
        type(detail, R.id.commentContent, "还缺");
        click(detail, R.id.sendComment);
        shown(detail, "还缺");
        String json = call("/facade/queryAnnouncementById.do", "id", "" + id);
        // The reply is stored with 乙 as toUser.
        assertTrue(json, json.contains("\"toUser\":{\"id\":\"" + b));
        // After sending, the hint returns to the default, which shows the reply target has been
        // cleared.
        assertEquals(string(R.string.detail_limit_size), ((TextView) detail.findViewById(R.id.commentContent)).getHint().toString());
        // Position 1 is the comment just added below 乙's. Tapping one's own comment opens the
        // delete confirmation instead of a reply.
        list.performItemClick(row(shown(detail, "还缺")), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_yes).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The closing quote keeps this from matching 乙's comment "还缺人吗", which begins with the
        // same characters.
        assertFalse(call("/facade/queryAnnouncementById.do", "id", "" + id).contains("还缺\""));
        type(detail, R.id.commentContent, "几点开始");  // after the reply, a plain comment
        click(detail, R.id.sendComment);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // No toUser is left anywhere, because the reply was deleted and the new comment went out
        // without a target.
        assertFalse(call("/facade/queryAnnouncementById.do", "id", "" + id).contains("\"toUser\":{"));
    }

    /**
     * J27: the menu adds the publisher as a friend, shares, reports; the avatar opens the
     * publisher's space; one's own post has no sign-up.
     */
    @Test
    public void menuFriendShareReport() {
        String a = register("13800000051", "secret1", "甲");
        call("/userweb/profession/addProfession", "name", "模特");
        announce(a, "品牌走秀", 2000, 310100, "1");
        String c = register("13800000052", "secret1", "丙");
        Activity detail = openFromBoard(login("13800000052", "secret1"), "品牌走秀");
        tap(detail.findViewById(R.id.status_rightText));
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.addfriends).performClick();
        // Polls the friend status between 丙 and 甲 until the server reports "2" after the menu's
        // add-friend action.
        waitFor(() -> call("/userweb/user/" + c + "/" + a + "/queryFriendStatus").contains("\"2\""));
        tap(detail.findViewById(R.id.status_rightText));
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertEquals("分享成功", lastToast());
        tap(detail.findViewById(R.id.status_rightText));
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        // The report action starts a web screen whose url carries the reporter's and the
        // publisher's ids.
        Intent report = started(detail);
        assertTrue(report.getStringExtra("url").contains("jubao.html?userId=" + c + "&toUserId=" + a));
        click(detail, R.id.announcement_publisher_icon);
        assertEquals(a, started(detail).getStringExtra("userId"));

        announce(a, "春季走秀", 2000, 310100, "1");  // the board opens on the stored list, then shows the newer one
        Activity own = openFromBoard(login("13800000051", "secret1"), "春季走秀");
        // The publisher's own announcement hides the sign-up button entirely.
        assertEquals(View.GONE, own.findViewById(R.id.sgin_announcement).getVisibility());
    }

    /** J03: the share link opens the home screen with that announcement on top; one gone shows so. */
    @Test
    public void shareLinkOpensAnnouncement() {
        String a = register("13800000061", "secret1", "甲");
        call("/userweb/profession/addProfession", "name", "模特");
        long id = announce(a, "杂志封面", 3000, 110100, "1");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.share-site.example/facade/resources/share_tonggao.html?id=" + id));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the package manager checks that the manifest's intent filter
        // sends this link to OpenActivity.
        ResolveInfo to = RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0);
        assertEquals(OpenActivity.class.getName(), to.activityInfo.name);
        Activity open = start(OpenActivity.class, link);
        Activity detail = next(open);
        // Besides the detail screen, OpenActivity also starts the main screen, so that the
        // announcement opens on top of home.
        assertEquals(MainViewPageActivity.class.getName(), started(open).getComponent().getClassName());
        shown(detail, "杂志封面");
        click(detail, R.id.sgin_announcement);
        // No one is logged in at this point, so signing up sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        register("13800000062", "secret1", "乙");
        login("13800000062", "secret1");
        // After logging in, the same link opens the detail again, and this time the sign-up
        // reaches the server.
        detail = next(start(OpenActivity.class, link));
        shown(detail, "杂志封面");
        click(detail, R.id.sgin_announcement);
        waitFor(() -> call("/facade/queryAnnouncementById.do", "id", "" + id).contains("\"signNum\":1"));

        call("/facade/deleteAnnouncement.do", "id", "" + id, "userId", a);
        Activity again = start(OpenActivity.class, link);
        Activity gone = next(again);
        // Once the announcement is deleted, the link's detail screen shows the absent-announcement
        // view instead.
        waitFor(() -> gone.findViewById(R.id.absent_announcement).isShown());
    }

    /** Rows to drag the province wheel ("不限" first) to that province. */
    private int province(String name) {
        List<ProvinceModel> list =
                App.getInstance().getProvinceList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                // Adds one because the wheel's row 0 is "不限", so the province at list index k sits
                // k + 1 rows down.
                return i + 1;
            }
        }
        // An unknown name fails the test here rather than letting the drag land on a wrong row.
        throw new AssertionError(name);
    }

    /** J26 (with J84): filter the board by profession, city and price; the board reloads filtered. */
    @Test
    public void searchFiltersBoard() {
        String a = register("13800000071", "secret1", "甲");
        call("/userweb/profession/addProfession", "name", "模特");
        call("/userweb/profession/addProfession", "name", "摄影师");
        // The three announcements differ in exactly one filter each. Only 广州外拍 has the second
        // profession, a Guangzhou city and a price in the chosen band. 广州外景 fails on price and
        // 广州棚拍 on profession.
        announce(a, "广州外拍", 3000, 440100, "2");
        announce(a, "广州外景", 900, 440100, "2");
        announce(a, "广州棚拍", 3000, 440100, "1");
        register("13800000072", "secret1", "乙");
        Activity home = login("13800000072", "secret1");
        click(home, R.id.tab_announcement);
        later(300);
        shown(home, "广州棚拍");
        // The status bar's id is searched first because status_rightText also occurs inside the
        // other tab pages.
        tap(view(view(home.getWindow().getDecorView(), R.id.announcement_statusbar), R.id.status_rightText));
        Activity search = next(home);
        shown(search, "摄影师").performClick();
        click(search, R.id.choosecity);
        Activity city = open(search);
        // Only the province wheel is moved. The city is left at its first row, which yields 广州市.
        drag(city, R.id.id_province, province("广东省"));
        click(city, R.id.btn_confirm);
        back(search, city);
        assertEquals("广东省广州市", text(search, R.id.city));
        click(search, R.id.chooseprice);
        Activity price = open(search);
        // One row down on the price wheel selects the 2500-4500 band, which leaves out the 900
        // announcement.
        drag(price, R.id.id_valuse1, 1);
        click(price, R.id.btn_confirm);
        back(search, price);
        assertEquals("2500-4500", text(search, R.id.priceqone));
        click(search, R.id.search_announcement);
        back(home, search);
        // The board reloads with the filter once the search screen returns. The disappearance of
        // 广州棚拍 marks the filtered load.
        waitFor(() -> find(home.getWindow().getDecorView(), "广州棚拍") == null);
        shown(home, "广州外拍");
        assertNull(find(home.getWindow().getDecorView(), "广州外景"));
        assertNull(find(home.getWindow().getDecorView(), "广州棚拍"));
    }

    /** J26 (with J84): the filter opened without a condition; "不限" after a city drops the city. */
    @Test
    public void searchWithoutConditionDropsCity() {
        Activity search = start(AnnouncementSearch.class);
        click(search, R.id.choosecity);
        Activity city = open(search);
        drag(city, R.id.id_province, province("广东省"));
        click(city, R.id.btn_confirm);
        back(search, city);
        click(search, R.id.choosecity);
        city = open(search);
        click(city, R.id.btn_confirm);
        back(search, city);
        assertEquals("未填写", text(search, R.id.city));
        click(search, R.id.search_announcement);
        // The search screen returns its conditions as a serialized Announcement in its result
        // intent. A cityId of 0 means no city condition is set.
        assertEquals(0, ((Announcement) shadowOf(search).getResultIntent().getSerializableExtra("announcement")).getCityId());
    }

    /** J28 (with J29): from the board, an incomplete form is refused field by field; the price screen's checks. */
    @Test
    public void publishRejectsIncompleteForm() {
        register("13800000081", "secret1", "甲");
        Activity home = login("13800000081", "secret1");
        click(home, R.id.tab_announcement);
        // On the board, the status bar's back_button id opens the publish form.
        tap(view(view(home.getWindow().getDecorView(), R.id.announcement_statusbar), R.id.back_button));
        Activity pub = next(home);
        tap(pub.findViewById(R.id.announcement_publish_btn));
        // Fields are checked one at a time, and only the first failing one is reported: first the
        // title, then the price, then the address.
        assertEquals("输入活动标题且不超过50个字符", lastToast());
        type(pub, R.id.announcement_title, "婚纱摄影");
        tap(pub.findViewById(R.id.announcement_publish_btn));
        assertEquals("请输入正确的报价", lastToast());
        click(pub, R.id.announcement_price);
        Activity price = open(pub);
        // An eight-digit price is refused with price_error, and the price screen stays open.
        type(price, R.id.price, "12345678");
        tap(price.findViewById(R.id.status_rightText));
        assertEquals(string(R.string.price_error), lastToast());
        assertFalse(price.isFinishing());
        // Switching to the self-quoted price disables the number field, so the confirm no longer
        // depends on its content.
        price.findViewById(R.id.self_price).performClick();
        assertFalse(price.findViewById(R.id.price).isEnabled());
        tap(price.findViewById(R.id.status_rightText));
        back(pub, price);
        assertEquals("自报价", text(pub, R.id.announcement_price));  // the text the publish compares against
        tap(pub.findViewById(R.id.announcement_publish_btn));
        assertEquals("请输入活动地址", lastToast());
        // An empty page shows that no refused attempt ever reached the server.
        assertEquals("[]", call("/facade/queryAnnouncementByPage.do", "pageSize", "10"));
    }

    /** J28 (with J30): the publisher edits an announcement from My space; the types screen shows its types. */
    @Test
    public void editOwnAnnouncement() {
        String a = register("13800000091", "secret1", "甲");
        call("/userweb/profession/addProfession", "name", "模特");
        call("/userweb/profession/addProfession", "name", "摄影师");
        long id = announce(a, "旧的标题", 1000, 440300, "1");
        Activity home = login("13800000091", "secret1");
        click(home, R.id.tab_i);
        View[] edit = new View[1];
        // The edit button appears only once My space has loaded the user's announcements, hence
        // the poll.
        waitFor(() -> (edit[0] = view(home.getWindow().getDecorView(), R.id.announcement_edit_bt)) != null);
        edit[0].performClick();
        Activity pub = open(home);
        waitFor(() -> text(pub, R.id.announcement_title).equals("旧的标题"));
        assertEquals("广东省 深圳市", text(pub, R.id.announcement_city));
        assertEquals("模特", text(pub, R.id.announcement_types));
        click(pub, R.id.announcement_types);
        Activity types = open(pub);
        // Type rows toggle, so this pair selects 摄影师 and deselects 模特.
        shown(types, "摄影师").performClick();
        shown(types, "模特").performClick();
        tap(types.findViewById(R.id.status_rightText));
        back(pub, types);
        assertEquals("摄影师", text(pub, R.id.announcement_types));
        type(pub, R.id.announcement_title, "新的标题");
        tap(pub.findViewById(R.id.announcement_publish_btn));
        waitFor(pub::isFinishing);
        String json = call("/facade/queryAnnouncementById.do", "id", "" + id);
        // The edit replaces the title and the profession list but keeps the original city id.
        assertTrue(json, json.contains("\"title\":\"新的标题\"") && json.contains("\"name\":\"摄影师\"")
                && !json.contains("模特") && json.contains("\"cityId\":440300"));
    }

    /** A touch beside the wheels: the picker closes. */
    private void touchOutside(Activity picker) {
        long t = SystemClock.uptimeMillis();
        // A single down event at (5,5), near the window's corner and away from the wheels, closes
        // the picker without a choice. idle() lets the resulting finish run.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
    }

    /** J31 (nothing in the app opens it): city from the picker, opened at 广东省 深圳市, and the street. */
    @Test
    public void addressSet() {
        Activity address = start(AddressSetActivity.class);
        click(address, R.id.choosecity);
        Activity none = next(address);
        // This first picker is closed without a choice, and the city row must stay clickable
        // afterwards.
        touchOutside(none);  // closed without a choice: the row can be tapped again
        back(address, none);
        assertTrue(address.findViewById(R.id.choosecity).isClickable());
        click(address, R.id.choosecity);
        Activity city = next(address);
        // The picker opens at 广东省 深圳市, so confirming untouched returns that city.
        click(city, R.id.btn_confirm);
        back(address, city);
        assertEquals("广东省深圳市", text(address, R.id.city));
        type(address, R.id.address, "南山区科技园");
        tap(address.findViewById(R.id.status_rightText));
        // The result carries the chosen city as an int id and the street as text, for whichever
        // screen started this one.
        assertEquals(440300, shadowOf(address).getResultIntent().getIntExtra("cityId", 0));
        assertEquals("南山区科技园", shadowOf(address).getResultIntent().getStringExtra("detail"));
    }

    /** J84: the publish form's city: from the requester's address, the picker opens there, "不限", closing. */
    @Test
    public void citySelect() {
        // stub.city sets the address the stub reports for the requester, which makes the form
        // start at 广东省 深圳市. The finally block clears it so that other tests see the default city
        // again.
        System.setProperty("stub.city", "广东省深圳市");
        try {
            Activity pub = start(AnnounceMentPublish.class);
            waitFor(() -> text(pub, R.id.announcement_city).equals("广东省 深圳市"));
            pub.findViewById(R.id.announcement_city).performClick();
            Activity city = open(pub);
            // One row down on the city wheel, from the 深圳市 it opened at, gives 珠海市.
            drag(city, R.id.id_city, 1);
            click(city, R.id.btn_confirm);
            back(pub, city);
            assertEquals("广东省 珠海市", text(pub, R.id.announcement_city));
            pub.findViewById(R.id.announcement_city).performClick();
            city = open(pub);
            touchOutside(city);
            back(pub, city);
            assertEquals("广东省 珠海市", text(pub, R.id.announcement_city));
            pub.findViewById(R.id.announcement_city).performClick();
            city = open(pub);
            // A negative drag of the province's row count moves the wheel back to row 0, "不限".
            // That sets both fields to 不限.
            drag(city, R.id.id_province, -province("广东省"));
            click(city, R.id.btn_confirm);
            back(pub, city);
            assertEquals("不限 不限", text(pub, R.id.announcement_city));
        } finally {
            System.clearProperty("stub.city");
        }
    }

    /** J85: the date picker opens at today; in February the days end at the month's last day. */
    @Test
    public void dateSelect() {
        Activity pub = start(AnnounceMentPublish.class);
        pub.findViewById(R.id.announcement_end_time).performClick();
        Activity date = open(pub);
        Calendar c = Calendar.getInstance();
        // Drags by the difference in months to reach February. The distance is negative whenever
        // the current month lies after February.
        drag(date, R.id.id_month, Calendar.FEBRUARY - c.get(Calendar.MONTH));
        click(date, R.id.btn_confirm);
        back(pub, date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Setting the day to 1 before changing the month stops Calendar from rolling a day such as
        // the 30th past February's end into March.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        // The picker clamps the day to the month's length, so a current day of 31 expects the 28th
        // or the 29th, whichever getActualMaximum reports for this year.
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        assertEquals(String.format("%tF", c), text(pub, R.id.announcement_end_time));
        pub.findViewById(R.id.announcement_time).performClick();
        date = open(pub);
        touchOutside(date);
        back(pub, date);
        // Closing the start-date picker without confirming leaves the start time empty.
        assertEquals("", text(pub, R.id.announcement_time));
    }
}
