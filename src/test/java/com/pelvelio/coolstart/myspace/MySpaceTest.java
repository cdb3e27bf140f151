/*
 * Exercises the 我 tab and the screens it leads to: another user's space, profile editing,
 * professions, circle, VIP, album, notices, settings, app update, avatar upload, the notice badge,
 * pull-to-refresh and deleting traces. The private helpers set up data by calling server endpoints
 * directly (complete, photoPost, announce), open the tab with its parent set, and return results
 * by hand with back, so a screen started for a result must be followed and later handed back with
 * the exact request intent. Most checks wait on asynchronous loads with waitFor and read views
 * through text, rows and pictures.
 */
package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.compment.city.WheelView;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.service.UploadIconService;
import com.pelvelio.coolstart.util.MultipartEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My space: my profile, other users' spaces, circle, VIP, album, notices, settings, update. */
public class MySpaceTest extends AppTestBase {

    /** Opens the "我" tab of the home screen; returns its page. */
    private IActivity iTab(Activity home) {
        click(home, R.id.tab_i);
        // Runs 500 ms of main-looper time after the tab click so the page exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        IActivity i = page(home, IActivity.class);
        // Robolectric's shadow hides the parent that LocalActivityManager gives its pages
        shadowOf(i).setParent(home);
        return i;
    }

    /**
     * Registers the default user and completes its profile, so my space does not prompt for a
     * missing profession and city.
     */
    private String me() {
        return complete(register("13800000001", "secret1", "小明"));
    }

    /**
     * Logs in as the default user and waits until the nickname shows, which marks the profile as
     * loaded; the user must have been registered first.
     */
    private IActivity mySpace() {
        IActivity i = iTab(login("13800000001", "secret1"));
        waitFor(() -> "小明".equals(text(i, R.id.nickname)));
        return i;
    }

    /**
     * Reads the message of the latest dialog, which must have a prompt_msg view.
     */
    private static String prompt() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_msg)).getText().toString();
    }

    /**
     * Saving is the right-hand text of the profile's status bar, not a view with an id of its own.
     */
    private void save(MyProfileActivity p) {
        tap(p.findViewById(R.id.space_profile_statusbar).findViewById(R.id.status_rightText));
    }

    /** Hands the result of a screen started for a result back to the one that started it. */
    private void back(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Opens the picker the row starts, turns its wheels to these items and confirms. */
    private void pick(Activity screen, int row, int... items) {
        // Each picker layout has either the three value wheels or the single province wheel; a set
        // whose first wheel is absent is skipped. Items go to the wheels in order, so 40, 12, 42
        // turns three wheels, one index turns only the first, and with no items the shown values
        // are confirmed unchanged.
        click(screen, row);
        Intent request = started(screen);
        Activity picker = follow(request);
        int[][] wheels = {{R.id.id_valuse1, R.id.id_valuse2, R.id.id_valuse3}, {R.id.id_province}};
        for (int[] set : wheels) {
            for (int i = 0; i < items.length && picker.findViewById(set[0]) != null; i++) {
                ((WheelView) picker.findViewById(set[i])).setCurrentItem(items[i]);
            }
        }
        click(picker, R.id.btn_confirm);
        back(picker, request, screen);
    }

    /**
     * Opens the profession picker from the profile and waits until the grid shows the given number
     * of tags, one for each profession added on the server.
     */
    private ChooseProfessionActivity professions(MyProfileActivity p, int tags) {
        click(p, R.id.chooseprofessions);
        ChooseProfessionActivity c = (ChooseProfessionActivity) follow(started(p));
        AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.professions);
        waitFor(() -> grid.getChildCount() == tags);
        return c;
    }

    /**
     * The text view of the k-th tag, which is both what gets clicked and what carries the selected
     * state.
     */
    private static View tag(ChooseProfessionActivity c, int k) {
        return ((ViewGroup) c.findViewById(R.id.professions)).getChildAt(k).findViewById(R.id.discover_search_profession);
    }

    /**
     * Calls the picker's done handler directly, then returns its result to the profile with the
     * picker's own intent as the request.
     */
    private void done(ChooseProfessionActivity c, MyProfileActivity p) {
        c.doneMyProfession(null);
        back(c, c.getIntent(), p);
    }

    /** The user picks the camera in the latest dialog, and the camera takes a picture. */
    private void camera(Activity screen) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.change_icon_camera).performClick();
        Intent request = started(screen);
        // Plays the camera's part: writes a PNG to the file EXTRA_OUTPUT names, then answers
        // RESULT_OK with no data, since the picture is already at that path.
        Files.write(Paths.get(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    /** A photo post of two pictures, uploaded as the user's client does; returns its id. */
    private String photoPost(String userId) throws Exception {
        // Builds the multipart body with two images and the user id, posts it and cuts dynamicId
        // out of the reply: "dynamicId":57 gives 57.
        MultipartEntity entity = new MultipartEntity();
        entity.addBinaryPart("p1.png", png());
        entity.addBinaryPart("p2.png", png());
        entity.addStringPart("userId", userId);
        return post("/facade/addAndroidPhotoDynamic.do", entity).replaceAll(".*\"dynamicId\":(\\d+).*", "$1");
    }

    /**
     * Creates an announcement with a fixed title and content and returns the id that id() reads
     * from the reply.
     */
    private String announce(String userId) {
        return String.valueOf(id(call("/facade/addAnnouncement.do", "userId", userId, "title", "招募模特", "content", "内容")));
    }

    /** Gives the user a profession and a city as the profile screen saves them (no prompt then). */
    private String complete(String userId) {
        // Adds a profession and takes its quoted id from the reply, "id":"5" giving 5, then gives
        // the user city 110100 and that profession.
        String profession = call("/userweb/profession/addProfession", "name", "模特").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        call("/userweb/user/updateUser", "id", userId, "cityId", "110100", "myProfessions[0].id", profession);
        return userId;
    }

    private static int pictures(AdapterView<?> album) {
        int n = 0;
        // Counts the non-null items among the first eight; null items are blank filler cells, so
        // the count is the real photos. It is 0 while no adapter is set, and the grid must have
        // eight items once it has one.
        for (int i = 0; album.getAdapter() != null && i < 8; i++) {
            n += album.getAdapter().getItem(i) != null ? 1 : 0; // blank cells fill up the grid
        }
        return n;
    }

    private static ListView list(Activity a, int id) {
        // The pull-to-refresh wrapper holds the ListView, whose adapter also counts header and
        // footer rows.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static View row(ListView list, int k) {
        // Builds the view of the k-th data row by skipping the header rows, with no view passed to
        // recycle.
        return list.getAdapter().getView(list.getHeaderViewsCount() + k, null, list);
    }

    private static int rows(ListView list) {
        // Data rows only: the count minus headers and footers, or 0 before an adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** J32: another user's space shows her header, album and posts; chat and her profile open from it. */
    @Test
    public void otherUsersSpace() throws Exception {
        // Her completed profile with one photo post and one announcement gives her space two
        // traces and two photos.
        String her = complete(register("13800000002", "secret1", "小红"));
        photoPost(her);
        announce(her);
        String me = register("13800000001", "secret1", "小明");
        // A message from her arrives before her space is opened, leaving one unread conversation.
        RongIMClient.deliver(me, RongIMClient.ConversationType.PRIVATE, her, her, "RC:TxtMsg", "{\"content\":\"你好\"}");
        login("13800000001", "secret1");
        // her avatar anywhere opens her space with her id
        OtherSpaceActivity space = start(OtherSpaceActivity.class, new Intent().putExtra("userId", her));
        waitFor(() -> "小红".equals(text(space, R.id.nickname)) && rows((ListView) space.findViewById(R.id.mytrace)) == 2
                && pictures((AdapterView<?>) space.findViewById(R.id.my_photos)) == 2);
        click(space, R.id.sendmessage);
        // Opening the chat from her space marks that conversation read.
        assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
        click(space, R.id.viewprofile);
        MyProfileActivity profile = (MyProfileActivity) next(space);
        assertEquals("小红", text(profile, R.id.nickname));
        // Her profile opens read-only: the nickname row is not clickable.
        assertFalse(profile.findViewById(R.id.choose_nickname).isClickable());

        // A space opened with the user's own id leads to the home screen instead, with module I.
        start(OtherSpaceActivity.class, new Intent().putExtra("userId", me));
        assertEquals(MainViewPageActivity.class.getName(), started(space).getComponent().getClassName());
        assertEquals(ModularType.I, App.getInstance().getModularType());
    }

    /** J33: I edit my profile from my space and save it; the server, the session and my space hold it. */
    @Test
    public void editedProfileIsSaved() {
        String me = me();
        IActivity i = mySpace();
        // The mytrace_tab control opens the profile for a result.
        click(i, R.id.mytrace_tab);
        Intent request = started(i);
        MyProfileActivity p = (MyProfileActivity) follow(request);
        // City 110100 set by complete shows as 北京市.
        assertEquals("北京市", text(p, R.id.city));
        click(p, R.id.choose_nickname);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nickname)).setText("小明明");
        d.findViewById(R.id.finish_change).performClick();
        // Wheel index 75 is saved as height 175, as the server check below shows.
        pick(p, R.id.choose_height, 75);
        // With no items the birthday wheels keep their shown values, which give 1990/07/10.
        pick(p, R.id.chooseBirthday);
        // Gender index 1 is saved as sex 1.
        pick(p, R.id.choosegender, 1);
        // Indexes 40, 12 and 42 are saved as 90/62/92, each value 50 above its index.
        pick(p, R.id.choose_measurements, 40, 12, 42);
        assertEquals("1990/07/10", text(p, R.id.birthday));
        save(p);
        waitFor(p::isFinishing);

        String info = call("/userweb/user/" + me + "/getInfo");
        assertTrue(info, info.contains("\"nickName\":\"小明明\"") && info.contains("\"height\":175")
                && info.contains("\"birthDay\":\"1990/07/10\"") && info.contains("\"sex\":1")
                && info.contains("\"measurements\":\"90/62/92\""));
        // The new nickname also reaches the chat's user cache and the coolstar preferences.
        assertEquals("小明明", RCloudContext.getInstance().getUserInfoCache().get(me).getName());
        assertEquals("小明明", App.getInstance().getSharedPreferences("coolstar", 0).getString("nickname", null));
        // The profile was started by the home screen, the tab's parent, so the result goes there.
        back(p, request, i.getParent());
        waitFor(() -> "小明明".equals(text(i, R.id.nickname)));
    }

    /** J33: a profile without professions, then without a city, is not saved. */
    @Test
    public void incompleteProfileIsRejected() {
        // A profession exists, but the user has none and no city, so my space prompts on opening.
        call("/userweb/profession/addProfession", "name", "模特");
        String me = register("13800000001", "secret1", "小明");
        IActivity i = iTab(login("13800000001", "secret1"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请填写职业标签及所在城市", prompt());
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        // Confirming the prompt opens the profile.
        MyProfileActivity p = (MyProfileActivity) next(i);
        save(p);
        // The missing profession is refused first, before the city is checked.
        assertEquals("请填写您的职业信息", lastToast());

        ChooseProfessionActivity c = professions(p, 1);
        tag(c, 0).performClick();
        done(c, p);
        // City item 0 leaves the city unset.
        pick(p, R.id.choosecity, 0);
        assertEquals("未填写", text(p, R.id.city));
        save(p);
        assertEquals("请填写城市信息", lastToast());
        assertFalse(p.isFinishing());
        // Nothing was saved: the server still lists no professions for the user.
        assertTrue(call("/userweb/user/" + me + "/getInfo").contains("\"myProfessions\":[]"));
    }

    /** J34: the profession picker shows the tags with mine chosen, up to three, and hands the choice back. */
    @Test
    public void professionsAreChosen() {
        // me() adds 模特 and gives it to the user, so with the three added below the picker shows
        // four tags, 模特 first and selected.
        me();
        for (String name : new String[] {"摄影师", "演员", "歌手"}) {
            call("/userweb/profession/addProfession", "name", name);
        }
        IActivity i = mySpace();
        click(i, R.id.mytrace_tab);
        MyProfileActivity p = (MyProfileActivity) next(i);
        ChooseProfessionActivity c = professions(p, 4);
        assertEquals("模特", text(tag(c, 0), R.id.discover_search_profession));
        assertTrue(tag(c, 0).isSelected());
        // Starting from tag 0 selected, clicking 0 clears it, 1 to 3 select three, and the last
        // click on 0 would be a fourth, so it is refused with the limit toast and 0 stays clear.
        for (int k : new int[] {0, 1, 2, 3, 0}) {
            tag(c, k).performClick();
        }
        assertEquals("最多只能选择3个类型", lastToast());
        assertFalse(tag(c, 0).isSelected());
        done(c, p);
        assertEquals("摄影师，演员，歌手", text(p, R.id.professions));
    }

    /** J35: my circle lists my friends' posts and mine, with a bar for my unread notices. */
    @Test
    public void myCircle() throws Exception {
        String her = register("13800000002", "secret1", "小红");
        String me = me();
        // Each user applies to the other, after which her posts count as a friend's in the circle.
        call("/userweb/user/" + her + "/" + me + "/applyFriend");
        call("/userweb/user/" + me + "/" + her + "/applyFriend");
        // Her announcement and my post are the two circle rows; her praise and comment on my post
        // are the two unread notices.
        announce(her);
        String post = photoPost(me);
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", post, "userId", her);
        call("/facade/addComment.do", "user.id", her, "type", "0", "toObjectId", post, "content", "好看");
        IActivity i = mySpace();
        click(i, R.id.mycircle_tab);
        MyCircleActivity circle = (MyCircleActivity) next(i);
        View bar = circle.findViewById(R.id.space_new_message);
        waitFor(() -> rows(list(circle, R.id.space_friend_circle)) == 2 && bar.getVisibility() == View.VISIBLE);
        assertEquals("2条新信息", text(circle, R.id.messagecount));

        tap(bar);
        Intent unread = started(circle);
        // The bar opens the notices with noRead set.
        assertTrue(unread.getBooleanExtra("noRead", false));
        Activity messages = follow(unread);
        waitFor(() -> rows(list(messages, R.id.space_new_message)) == 2);  // read once shown
        messages.finish();
        // Once the notices return, the circle hides the bar.
        back(messages, unread, circle);
        waitFor(() -> bar.getVisibility() == View.GONE);
        tap(circle.findViewById(R.id.space_circle_statusbar).findViewById(R.id.back_button));
        // Closing the circle reports result code 2 with flag 4 to its caller.
        assertEquals(2, shadowOf(circle).getResultCode());
        assertEquals(4, shadowOf(circle).getResultIntent().getIntExtra("flag", 0));
    }

    /** J36: I apply for VIP with my ID photo, then my space shows the pending application read-only. */
    @Test
    public void vipApplication() throws Exception {
        String me = me();
        IActivity i = mySpace();
        // Waits for the apply button to show before clicking it.
        waitFor(() -> i.findViewById(R.id.applyVipBt).getVisibility() == View.VISIBLE);
        click(i, R.id.applyVipBt);
        Intent request = started(i);
        ApplyVip apply = (ApplyVip) follow(request);
        // Each submit with something missing gives one toast, in the order name, ID number, photo.
        click(apply, R.id.vip_submit);
        assertEquals("请输入真实姓名", lastToast());
        type(apply, R.id.realname, "王小明");
        click(apply, R.id.vip_submit);
        assertEquals("请输入正确身份证号", lastToast());
        type(apply, R.id.cardId, "110101199007100011");
        click(apply, R.id.vip_submit);
        assertEquals("请上传手持身份证照片", lastToast());
        // changeCard opens the camera and album dialog that camera() answers.
        apply.changeCard(null);
        camera(apply);
        // Offline, the submit fails with the network message and leaves the button clickable for a
        // retry.
        offline(() -> {
            click(apply, R.id.vip_submit);
            settle();
        });
        assertEquals(string(R.string.network_exception), lastToast());
        assertTrue(apply.findViewById(R.id.vip_submit).isClickable());
        click(apply, R.id.vip_submit);
        waitFor(apply::isFinishing);
        assertEquals("提交成功，我们将在7个工作日内完成审核", lastToast());
        assertFalse(server.sentPlain("/facade/applyVip"));
        back(apply, request, i.getParent());
        // The returned result turns the button's label into the pending one.
        waitFor(() -> "会员审核中".equals(text(i, R.id.applyVipBt)));

        click(i, R.id.applyVipBt);
        ApplyVip pending = (ApplyVip) next(i);
        waitFor(() -> "王小明".equals(text(pending, R.id.realname)));
        assertEquals("110101199007100011", text(pending, R.id.cardId));
        // The pending application is shown with its fields disabled.
        assertFalse(pending.findViewById(R.id.realname).isEnabled());
        assertFalse(server.sentPlain("/facade/" + me + "/findVipRecord"));
        // Takes the stored photo's name from the VIP record and fetches it under vipPhoto/l.
        String pic = call("/facade/" + me + "/findVipRecord").replaceAll(".*\"pic\":\"([^\"]+)\".*", "$1");
        assertTrue(call("/facade/" + me + "/vipPhoto/l/" + pic).startsWith("\ufffdPNG"));
    }

    /** J37: a photo of my album opens full screen on that photo, within the whole album. */
    @Test
    public void albumViewer() throws Exception {
        // One post with two photos, so the album holds two.
        photoPost(complete(register("13800000001", "secret1", "小明")));
        IActivity i = mySpace();  // the viewer shows the album with my profile
        AdapterView<?> album = (AdapterView<?>) i.findViewById(R.id.my_photos);
        waitFor(() -> pictures(album) == 2);
        // the grid hands a blank cell's view back for the first photo: that view shows it
        ImageView cell = (ImageView) album.getAdapter().getView(0, album.getChildAt(3), album).findViewById(R.id.photo);
        waitFor(() -> ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() != ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
        // Clicking position 1 opens the viewer on the second photo, with both photos in the pager.
        album.performItemClick(album.getChildAt(1), 1, 1);
        ViewPictureActivity viewer = (ViewPictureActivity) next(i);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.discover_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        tap(viewer.findViewById(R.id.veiw_close_bt));
        assertTrue(viewer.isFinishing());
    }

    /** J78: my notices list sign-ups to my announcement and praises; I accept and reject sign-ups. */
    @Test
    public void myNotices() throws Exception {
        String her = register("13800000002", "secret1", "小红");
        String him = register("13800000003", "secret1", "小刚");
        String me = me();
        String ann = announce(me);
        String post = photoPost(me);
        // The second announcement gets his comment, ann both sign-ups and post her praise: four
        // notices in all.
        String other = announce(me);
        call("/facade/addComment.do", "user.id", him, "type", "1", "toObjectId", other, "content", "档期？");
        call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", ann, "userId", her);
        call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", ann, "userId", him);
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", post, "userId", her);
        IActivity i = mySpace();
        click(i, R.id.mycircle_tab);
        MyCircleActivity circle = (MyCircleActivity) next(i);
        tap(circle.findViewById(R.id.space_circle_statusbar).findViewById(R.id.status_rightText));
        MyMessageActivity messages = (MyMessageActivity) next(circle);
        ListView list = list(messages, R.id.space_new_message);
        waitFor(() -> rows(list) == 4);
        // Rows come newest first: the praise, his sign-up, her sign-up, then the comment.
        View praise = row(list, 0), signHim = row(list, 1), signHer = row(list, 2);
        assertEquals("对你的动态点赞", text(praise, R.id.detail_content));
        assertEquals("小刚", text(signHim, R.id.detail_nickname));
        assertEquals("报名参加您的通告", text(signHer, R.id.detail_content));
        assertEquals("招募模特", text(signHer, R.id.announcement_title));

        // Accepting his sign-up and rejecting hers must leave statuses 1 and 2 on the server,
        // which the loop checks.
        signHim.findViewById(R.id.announcement_accept).performClick();
        signHer.findViewById(R.id.announcement_reject).performClick();
        waitFor(() -> "你已经接受他的报名".equals(text(signHim, R.id.sign_result))
                && "你已经拒绝他的报名".equals(text(signHer, R.id.sign_result)));
        for (JsonElement sign : JsonParser.parseString(call("/facade/queryAnnouncementById.do", "id", ann))
                .getAsJsonObject().getAsJsonArray("announcementSign")) {
            JsonObject o = sign.getAsJsonObject();
            assertEquals(o.get("userId").getAsString().equals(him) ? 1 : 2, o.get("status").getAsInt());
        }
        assertEquals("你已经接受他的报名", text(row(list, 1), R.id.sign_result));  // scrolled away and back
        praise.performClick();
        assertEquals(Long.parseLong(post), started(messages).getLongExtra("dynamicId", 0));
        signHer.findViewById(R.id.detail_icon).performClick();
        assertEquals(her, started(messages).getStringExtra("userId"));
        // the comment's row in the view the sign-up's row had: its title opens the commented announcement
        list.getAdapter().getView(list.getHeaderViewsCount() + 3, signHer, list).findViewById(R.id.announcement_title).performClick();
        // The announcement is passed as a Serializable whose id is the commented one.
        assertEquals(Long.parseLong(other), ((Announcement) started(messages).getSerializableExtra("announcement")).getId());
    }

    /** J79: settings: clean the cache, privacy and store pages, edit my profile, log out. */
    @Test
    public void settingsAndLogout() {
        String me = me();
        IActivity i = mySpace();
        click(i, R.id.settings);
        Intent request = started(i);
        SettingActivity settings = (SettingActivity) follow(request);
        // The settings handlers take a View and are called directly with null.
        settings.clean(null);
        assertEquals("已清理", lastToast());
        settings.privacy(null);
        assertTrue(started(settings).getStringExtra("url").endsWith("/facade/resources/yingsi.html"));
        settings.score(null);
        // Rating opens the market page for the app's package.
        assertEquals("market://details?id=com.pelvelio.coolstart", started(settings).getDataString());
        // With checkActivities on, Robolectric throws when nothing resolves the intent, which
        // leads to the not-found toast.
        shadowOf(App.getInstance()).checkActivities(true);  // no app store on the device
        settings.score(null);
        assertEquals("未找到应用市场", lastToast());
        // Turned off again so later starts are recorded without a resolver.
        shadowOf(App.getInstance()).checkActivities(false);
        settings.changeProfile(null);
        Intent edit = started(settings);
        MyProfileActivity p = (MyProfileActivity) follow(edit);
        save(p);
        waitFor(p::isFinishing);
        back(p, edit, settings);
        tap(settings.findViewById(R.id.setting_statusbar).findViewById(R.id.back_button));
        // Returning from the profile editor makes settings report flag 1.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("flag", 0));

        click(settings, R.id.loginout);
        assertEquals("亲，确定退出星酷么?", prompt());
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        // Logout clears the user id, resets the module to DISCOVER, stops push and leaves the
        // chat, so a new message opens no conversation.
        assertNull(App.getInstance().getValidateUserId());
        assertEquals(ModularType.DISCOVER, App.getInstance().getModularType());
        assertFalse(JPushInterface.deliver(settings, me, JPushInterface.ACTION_MESSAGE_RECEIVED, "hi"));
        RongIMClient.deliver(me, RongIMClient.ConversationType.PRIVATE, "9", "9", "RC:TxtMsg", "{\"content\":\"hi\"}");
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
    }

    /** Opens About from the settings with a newer version on the server and accepts the update. */
    private AboutCoolstar acceptUpdate(byte[] apk) {
        // Server version 2 named 2.0, against the installed 1.0 shown in the prompt.
        server.publishVersion(2, "2.0", apk);
        me();
        IActivity i = mySpace();
        click(i, R.id.settings);
        ((SettingActivity) next(i)).aboutCoolstar(null);
        AboutCoolstar about = (AboutCoolstar) next(i);
        waitFor(() -> "点击升级星酷 2.0".equals(text(about, R.id.versionName)));
        assertEquals("当前版本:1.0, 发现新版本:2.0, 是否更新?", prompt());
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        return about;
    }

    private static ShadowDownloadManager.ShadowRequest download(Activity about) {
        // The download id is kept in the downloadCoolstar preferences under coolstar, -1 if none
        // was saved.
        long id = about.getSharedPreferences("downloadCoolstar", 0).getLong("coolstar", -1);
        return Shadow.extract(shadowOf(about.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /** J80: About tells of the newer version on the server and downloads its APK. */
    @Test
    public void aboutOffersUpdate() {
        Uri uri = download(acceptUpdate("PK-2.0".getBytes())).getUri();
        assertEquals("https://www.app-host.example/facade/resources/coolstar.apk", uri.toString());
        // Fetching the request's path from the server returns the published bytes.
        assertEquals("PK-2.0", call(uri.getPath()));
    }

    /** J92: when the update's download completes, the installer opens on it; other downloads are ignored. */
    @Test
    public void finishedUpdateIsInstalled() {
        AboutCoolstar about = acceptUpdate("PK".getBytes());
        ShadowDownloadManager.ShadowRequest download = download(about);
        // the system's download service completes it
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // An id one above the update's is another download and must start nothing.
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getId() + 1));
        idle();
        assertNull(shadowOf(about).getNextStartedActivity());
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getId()));
        Intent install = started(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is given the download's content URI with read permission and NEW_TASK.
        assertEquals("content://downloads/all_downloads/" + download.getId(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** J90: a new avatar taken in my profile is cropped, uploaded in the background and saved as my icon. */
    @Test
    public void avatarIsUploaded() throws Exception {
        String me = me();
        IActivity i = mySpace();
        click(i, R.id.mytrace_tab);
        MyProfileActivity p = (MyProfileActivity) next(i);
        click(p, R.id.changeIcon);
        camera(p);
        Intent crop = started(p);
        Activity cut = follow(crop);
        click(cut, R.id.ok);
        // 100 ms of looper time let the crop screen finish before its result is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        back(cut, crop, p);
        // The upload service is started from the application.
        Intent upload = shadowOf(App.getInstance()).getNextStartedService();
        Robolectric.buildIntentService(UploadIconService.class, upload).create().handleIntent();
        File cropped = new File(upload.getStringExtra("filePath"));
        // The cropped file is deleted after the upload, which marks it done.
        waitFor(() -> !cropped.exists());
        String icon = upload.getStringExtra("iconName");
        assertTrue(call("/facade/" + me + "/headPhoto/m/" + icon).startsWith("\ufffd\ufffd"));
        // Only saving the profile records the icon name on the account.
        save(p);
        waitFor(p::isFinishing);
        assertTrue(call("/userweb/user/" + me + "/getInfo").contains("\"icon\":\"" + icon + "\""));
    }

    /** J94: the unread-notice badge of my space shows the count the app broadcasts, and hides at 0. */
    @Test
    public void noticeBadge() {
        me();
        IActivity i = mySpace();
        TextView tip = (TextView) i.findViewById(R.id.tip_num);
        // Count 3 shows the badge with text 3, and count 0 hides it.
        i.sendBroadcast(new Intent(IActivity.FLG).putExtra("num", 3));
        idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("3", tip.getText().toString());
        i.sendBroadcast(new Intent(IActivity.FLG).putExtra("num", 0));
        idle();
        assertEquals(View.GONE, tip.getVisibility());
        // Building and destroying another page must leave the receiver count unchanged, so each
        // page unregisters what it registered.
        int receivers = shadowOf(App.getInstance()).getReceiversForIntent(new Intent(IActivity.FLG)).size();
        Robolectric.buildActivity(IActivity.class).setup().destroy();  // a my space page opened and closed
        assertEquals(receivers, shadowOf(App.getInstance()).getReceiversForIntent(new Intent(IActivity.FLG)).size());
    }

    /** Pulls on my notices, my circle and her space, with nothing loaded yet, then offline: each ends. */
    @Test
    public void pullsEnd() throws Exception {
        String her = complete(register("13800000002", "secret1", "小红"));
        me();
        login("13800000001", "secret1");
        for (Activity screen : new Activity[] {start(MyMessageActivity.class), start(MyCircleActivity.class),
                start(OtherSpaceActivity.class, new Intent().putExtra("userId", her))}) {
            // The first PullToRefreshBase in each screen's view tree.
            View list = first(screen.getWindow().getDecorView(), v -> v instanceof PullToRefreshBase);
            int toasts = ShadowToast.shownToastCount();
            pull(list, true);
            settle();
            // The pull-up is tried only where the list allows both directions.
            if (((PullToRefreshBase<?>) list).getMode() == PullToRefreshBase.Mode.BOTH) {
                pull(list, false);
                settle();
            }
            assertEquals(toasts, ShadowToast.shownToastCount());  // they ask from the time the screen opened
            offline(() -> pull(list, true));
            // Offline, the pull still ends and shows the network message.
            assertFalse(((PullToRefreshBase<?>) list).isRefreshing());
            assertEquals(string(R.string.network_exception), lastToast());
        }
    }

    /** My traces: offline, their load and a pull-up fail and end; a new post's result loads them; deleted elsewhere, they go. */
    @Test
    public void myTracesReload() throws Exception {
        String me = me();
        Activity home = login("13800000001", "secret1");
        // An array, so the lambda can keep the page it opens while offline.
        IActivity[] space = new IActivity[1];
        // The tab is opened and pulled while offline, so its first load and the pull both fail.
        offline(() -> pull((space[0] = iTab(home)).findViewById(R.id.pushscroll), true));
        IActivity i = space[0];
        assertFalse(((PullToRefreshBase<?>) i.findViewById(R.id.pushscroll)).isRefreshing());
        String post = photoPost(me);
        ListView traces = (ListView) i.findViewById(R.id.mytrace);
        tap(i.findViewById(R.id.myspace_addtrace));
        // Flag 2 returned to the home screen makes the page reload its traces and find the new
        // post.
        shadowOf(home).receiveResult(started(home), Activity.RESULT_OK, new Intent().putExtra("flag", 2));
        waitFor(() -> rows(traces) == 1);
        call("/facade/deleteDynamic.do", "userId", me, "id", post);
        tap(i.findViewById(R.id.myspace_addtrace));
        // Flag 3 reloads as well, and the post deleted on the server goes.
        shadowOf(home).receiveResult(started(home), Activity.RESULT_OK, new Intent().putExtra("flag", 3));
        settle();
        later(100);
        assertEquals(0, traces.getChildCount());
    }

    /** I delete an announcement, a post and an announcement of my space, each before the one before has answered. */
    @Test
    public void tracesDeletedInARow() throws Exception {
        String me = me();
        announce(me);
        photoPost(me);
        announce(me);
        IActivity i = mySpace();
        ListView traces = (ListView) i.findViewById(R.id.mytrace);
        waitFor(() -> rows(traces) == 3);
        // The row views are built once before deleting, so each delete acts on the view bound to
        // its own item.
        View[] shown = {row(traces, 0), row(traces, 1), row(traces, 2)};
        int[] delete = {R.id.announcement_delete_bt, R.id.delete_bt, R.id.announcement_delete_bt};
        // Each delete is confirmed in the dialog, and the next starts before the screen has taken
        // the previous answer.
        for (int k = 0; k < 3; k++) {
            shown[k].findViewById(delete[k]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.detail_yes).performClick();
            Thread.sleep(300);  // the server has answered; the screen has not taken it yet
        }
        settle();
        assertEquals(0, rows(traces));
    }
}
