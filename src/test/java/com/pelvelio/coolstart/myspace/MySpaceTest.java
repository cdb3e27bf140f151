package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.city.WheelView;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.util.MultipartEntity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My space (issue 6): my profile, other users' spaces, circle, VIP, album, notices, settings. */
public class MySpaceTest extends AppTestBase {

    // ---- helpers ----

    /** Opens the "我" tab of the home screen; returns its page. */
    private IActivity iTab(Activity home) {
        click(home, R.id.tab_i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        IActivity i = page(home.getWindow().getDecorView(), IActivity.class);
        // Robolectric's shadow hides the parent that LocalActivityManager gives its pages
        shadowOf(i).setParent(home);
        return i;
    }

    private static <T extends Activity> T page(View v, Class<T> cls) {
        if (cls.isInstance(v.getContext())) {
            return cls.cast(v.getContext());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = page(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger down and up on the view (the status bars and some buttons act on the touch). */
    private void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Hands the result of a screen started for a result back to the one that started it. */
    private void back(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Opens the picker the row starts, turns its wheels to these items and confirms. */
    private void pick(Activity screen, int row, int... items) {
        click(screen, row);
        Intent request = started(screen);
        Activity picker = follow(request);
        int[][] wheels = {{R.id.id_valuse1, R.id.id_valuse2, R.id.id_valuse3},
                {R.id.id_year, R.id.id_month, R.id.id_day}, {R.id.id_province, R.id.id_city}};
        for (int[] set : wheels) {
            for (int i = 0; i < items.length && picker.findViewById(set[0]) != null; i++) {
                ((WheelView) picker.findViewById(set[i])).setCurrentItem(items[i]);
            }
        }
        click(picker, R.id.btn_confirm);
        back(picker, request, screen);
    }

    /** Types into the latest dialog's field and presses its button. */
    private void dialogText(int edit, String text, int done) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(edit)).setText(text);
        d.findViewById(done).performClick();
        idle();
    }

    /** The user picks the camera in the latest dialog, and the camera takes a picture. */
    private void camera(Activity screen) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.change_icon_camera).performClick();
        Intent request = started(screen);
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            o.write(png());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A multipart upload of a picture under each name, as another user's client posts it. */
    private String upload(String path, String[] pictures, String... params) {
        MultipartEntity entity = new MultipartEntity();
        for (String name : pictures) {
            entity.addBinaryPart(name, png());
        }
        for (int i = 0; i < params.length; i += 2) {
            entity.addStringPart(params[i], params[i + 1]);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", entity.getContentType());
            try (OutputStream out = c.getOutputStream()) {
                out.write(entity.getBody());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A photo post of the user with two pictures; returns its id. */
    private String photoPost(String userId) {
        String body = upload("/facade/addAndroidPhotoDynamic.do", new String[] {"p1.png", "p2.png"},
                "userId", userId, "description", "照片", "dynamicType", "0");
        return body.replaceAll(".*\"dynamicId\":(\\d+).*", "$1");
    }

    private String announce(String userId, String title) {
        return call("/facade/addAnnouncement.do", "userId", userId, "title", title, "content", "内容", "cityId", "110100")
                .replaceAll(".*\"id\":(\\d+).*", "$1");
    }

    /** Gives the user a profession and a city as the profile screen saves them (no prompt then). */
    private void complete(String userId) {
        String profession = call("/userweb/profession/addProfession", "name", "模特")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        call("/userweb/user/updateUser", "id", userId, "cityId", "110100", "myProfessions[0].id", profession);
    }

    /** The album's photos (its grid fills up with blank cells). */
    private static int pictures(AdapterView<?> album) {
        int n = 0;
        for (int i = 0; album.getAdapter() != null && i < album.getAdapter().getCount(); i++) {
            n += album.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return n;
    }

    /** The view of a row of the list, as the list shows it when scrolled there. */
    private static View row(ListView list, int k) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + k, null, list);
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // ---- jobs ----

    /** J32: another user's space shows their header, album and posts; chat and profile open from it. */
    @Test
    public void otherUsersSpace() {
        String her = register("13800000002", "secret1", "小红");
        complete(her);
        photoPost(her);
        announce(her, "招募模特");
        String me = register("13800000001", "secret1", "小明");
        RongIMClient.deliver(me, RongIMClient.ConversationType.PRIVATE, her, her, "RC:TxtMsg", "{\"content\":\"你好\"}");
        Activity home = login("13800000001", "secret1");
        // her avatar anywhere opens her space with her id
        OtherSpaceActivity space = start(OtherSpaceActivity.class, new Intent().putExtra("userId", her));
        waitFor(() -> "小红".equals(text(space, R.id.nickname)));
        AdapterView<?> album = (AdapterView<?>) space.findViewById(R.id.my_photos);
        waitFor(() -> pictures(album) == 2);
        ListView posts = (ListView) space.findViewById(R.id.mytrace);
        waitFor(() -> rows(posts) == 2);
        assertEquals(1, ((ViewGroup) space.findViewById(R.id.professions)).getChildCount());

        click(space, R.id.sendmessage);
        assertEquals(0, RongIM.getInstance().getConversationList().get(0).getUnreadMessageCount());
        click(space, R.id.viewprofile);
        MyProfileActivity profile = (MyProfileActivity) next(space);
        assertEquals("小红", text(profile, R.id.nickname));
        assertEquals(View.GONE, profile.findViewById(R.id.space_profile_statusbar).getVisibility());
        assertFalse(profile.findViewById(R.id.choose_nickname).isClickable());

        start(OtherSpaceActivity.class, new Intent().putExtra("userId", me));
        assertEquals(MainViewPageActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals(ModularType.I, App.getInstance().getModularType());
    }

    /** J37: a photo of my album opens full screen on that photo, and I can swipe through the album. */
    @Test
    public void albumViewer() {
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        photoPost(me);
        IActivity i = iTab(login("13800000001", "secret1"));
        AdapterView<?> album = (AdapterView<?>) i.findViewById(R.id.my_photos);
        waitFor(() -> pictures(album) == 2);
        album.performItemClick(album.getChildAt(1), 1, 1);
        ViewPictureActivity viewer = (ViewPictureActivity) next(i);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.discover_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("小明", text(viewer, R.id.nickname));
        pager.setCurrentItem(0);
        tap(viewer.findViewById(R.id.veiw_close_bt));
        assertTrue(viewer.isFinishing());
    }

    /** J36: I apply for VIP with my ID photo, then my space shows the pending application read-only. */
    @Test
    public void vipApplication() {
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        Activity home = login("13800000001", "secret1");
        IActivity i = iTab(home);
        waitFor(() -> i.findViewById(R.id.applyVipBt).getVisibility() == View.VISIBLE);
        click(i, R.id.applyVipBt);
        Intent request = started(home);
        ApplyVip apply = (ApplyVip) follow(request);
        click(apply, R.id.vip_submit);
        assertEquals("请输入真实姓名", lastToast());
        type(apply, R.id.realname, "王小明");
        click(apply, R.id.vip_submit);
        assertEquals("请输入正确身份证号", lastToast());
        type(apply, R.id.cardId, "110101199007100011");
        click(apply, R.id.vip_submit);
        assertEquals("请上传手持身份证照片", lastToast());
        apply.changeCard(null);
        camera(apply);
        click(apply, R.id.vip_submit);
        waitFor(apply::isFinishing);
        assertEquals("提交成功，我们将在7个工作日内完成审核", lastToast());
        back(apply, request, home);
        waitFor(() -> "会员审核中".equals(text(i, R.id.applyVipBt)));

        click(i, R.id.applyVipBt);
        ApplyVip pending = (ApplyVip) next(home);
        waitFor(() -> "王小明".equals(text(pending, R.id.realname)));
        assertEquals("110101199007100011", text(pending, R.id.cardId));
        assertFalse(pending.findViewById(R.id.realname).isEnabled());
        assertEquals(View.GONE, pending.findViewById(R.id.vip_submit).getVisibility());
        String record = call("/facade/" + me + "/findVipRecord");
        String pic = record.replaceAll(".*\"pic\":\"([^\"]+)\".*", "$1");
        assertTrue(call("/facade/" + me + "/vipPhoto/l/" + pic).startsWith("\ufffdPNG"));
    }

    /** J35: my circle lists my friends' posts and mine, with a bar for my unread notices. */
    @Test
    public void myCircle() {
        String her = register("13800000002", "secret1", "小红");
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        call("/userweb/user/" + me + "/" + her + "/applyFriend");
        call("/userweb/user/" + her + "/" + me + "/applyFriend");
        announce(her, "招募模特");
        String post = photoPost(me);
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", post, "userId", her);
        call("/facade/addComment.do", "user.id", her, "type", "0", "toObjectId", post, "content", "好看");
        Activity home = login("13800000001", "secret1");
        IActivity i = iTab(home);
        click(i, R.id.mycircle_tab);
        Intent request = started(home);
        MyCircleActivity circle = (MyCircleActivity) follow(request);
        ListView posts = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                circle.findViewById(R.id.space_friend_circle)).getRefreshableView();
        waitFor(() -> rows(posts) == 2);
        View bar = circle.findViewById(R.id.space_new_message);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("2条新信息", text(circle, R.id.messagecount));

        tap(bar);
        Intent unread = started(circle);
        assertTrue(unread.getBooleanExtra("noRead", false));
        Activity messages = follow(unread);
        messages.finish();
        back(messages, unread, circle);
        waitFor(() -> bar.getVisibility() == View.GONE);
        tap(circle.findViewById(R.id.space_circle_statusbar).findViewById(R.id.back_button));
        assertEquals(2, shadowOf(circle).getResultCode());
        assertEquals(4, shadowOf(circle).getResultIntent().getIntExtra("flag", 0));
    }

    /** J78: my notices list sign-ups to my announcement, praises and comments; I accept and reject sign-ups. */
    @Test
    public void myNotices() {
        String her = register("13800000002", "secret1", "小红");
        String him = register("13800000003", "secret1", "小刚");
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        String ann = announce(me, "招募模特");
        String post = photoPost(me);
        call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", ann, "userId", her);
        call("/facade/addOrDeleteAnnouncementSign.do", "announcementId", ann, "userId", him);
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", post, "userId", her);
        IActivity i = iTab(login("13800000001", "secret1"));
        click(i, R.id.mycircle_tab);
        MyCircleActivity circle = (MyCircleActivity) next(i.getParent());
        tap(circle.findViewById(R.id.space_circle_statusbar).findViewById(R.id.status_rightText));
        MyMessageActivity messages = (MyMessageActivity) next(circle);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                messages.findViewById(R.id.space_new_message)).getRefreshableView();
        waitFor(() -> rows(list) == 3);
        View praise = row(list, 0);
        View signHim = row(list, 1);
        View signHer = row(list, 2);
        assertEquals("对你的动态点赞", text(praise, R.id.detail_content));
        assertEquals("小刚", text(signHim, R.id.detail_nickname));
        assertEquals("报名参加您的通告", text(signHer, R.id.detail_content));
        assertEquals("招募模特", text(signHer, R.id.announcement_title));

        signHim.findViewById(R.id.announcement_accept).performClick();
        signHer.findViewById(R.id.announcement_reject).performClick();
        waitFor(() -> "你已经接受他的报名".equals(text(signHim, R.id.sign_result))
                && "你已经拒绝他的报名".equals(text(signHer, R.id.sign_result)));
        Map<String, Integer> status = new HashMap<>();
        for (JsonElement sign : JsonParser.parseString(call("/facade/queryAnnouncementById.do", "id", ann))
                .getAsJsonObject().getAsJsonArray("announcementSign")) {
            status.put(sign.getAsJsonObject().get("userId").getAsString(), sign.getAsJsonObject().get("status").getAsInt());
        }
        assertEquals(Integer.valueOf(1), status.get(him));
        assertEquals(Integer.valueOf(2), status.get(her));

        praise.performClick();
        assertEquals(Long.parseLong(post), started(messages).getLongExtra("dynamicId", 0));
        signHer.findViewById(R.id.detail_icon).performClick();
        assertEquals(her, started(messages).getStringExtra("userId"));
    }

    /** J79: settings: clean the cache, the store and privacy pages, edit my profile, log out. */
    @Test
    public void settingsAndLogout() {
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        Activity home = login("13800000001", "secret1");
        IActivity i = iTab(home);
        waitFor(() -> "小明".equals(text(i, R.id.nickname)));
        click(i, R.id.settings);
        Intent request = started(home);
        SettingActivity settings = (SettingActivity) follow(request);
        settings.clean(null);
        assertEquals("已清理", lastToast());
        settings.privacy(null);
        assertTrue(started(settings).getStringExtra("url").endsWith("/facade/resources/yingsi.html"));
        settings.score(null);
        assertEquals("market://details?id=com.pelvelio.coolstart", started(settings).getDataString());

        settings.changeProfile(null);
        Intent edit = started(settings);
        MyProfileActivity p = (MyProfileActivity) follow(edit);
        tap(p.findViewById(R.id.space_profile_statusbar).findViewById(R.id.status_rightText));
        waitFor(p::isFinishing);
        back(p, edit, settings);
        tap(settings.findViewById(R.id.setting_statusbar).findViewById(R.id.back_button));
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("flag", 0));

        click(settings, R.id.loginout);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("亲，确定退出星酷么?", ((TextView) prompt.findViewById(R.id.prompt_msg)).getText().toString());
        prompt.findViewById(R.id.prompt_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        assertNull(App.getInstance().getValidateUserId());
        assertEquals(ModularType.DISCOVER, App.getInstance().getModularType());
        assertFalse(JPushInterface.deliver(settings, me, JPushInterface.ACTION_MESSAGE_RECEIVED, "hi"));
        RongIMClient.deliver(me, RongIMClient.ConversationType.PRIVATE, "10009", "10009", "RC:TxtMsg", "{\"content\":\"hi\"}");
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
    }

    /** Opens About from the settings with a newer version on the server and accepts the update. */
    private AboutCoolstar acceptUpdate(byte[] apk) {
        server.publishVersion(2, "2.0", apk);
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        IActivity i = iTab(login("13800000001", "secret1"));
        click(i, R.id.settings);
        SettingActivity settings = (SettingActivity) next(i.getParent());
        settings.aboutCoolstar(null);
        AboutCoolstar about = (AboutCoolstar) next(settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前版本:1.0, 发现新版本:2.0, 是否更新?", ((TextView) prompt.findViewById(R.id.prompt_msg)).getText().toString());
        prompt.findViewById(R.id.prompt_ok).performClick();
        return about;
    }

    /** J80: About tells of the newer version on the server and downloads its APK. */
    @Test
    public void aboutOffersUpdate() {
        byte[] apk = "PK-apk-2.0".getBytes();
        AboutCoolstar about = acceptUpdate(apk);
        assertEquals("点击升级星酷 2.0", text(about, R.id.versionName));
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = about.getSharedPreferences("downloadCoolstar", 0).getLong("coolstar", -1);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
        Uri uri = request.getUri();
        assertEquals("http://www.app-host.example/facade/resources/coolstar.apk", uri.toString());
        assertEquals(new String(apk), call(uri.getPath()));
    }

    /** J92: when the update's download completes, the installer is opened on it; other downloads are ignored. */
    @Test
    public void finishedUpdateIsInstalled() {
        AboutCoolstar about = acceptUpdate("PK".getBytes());
        long id = about.getSharedPreferences("downloadCoolstar", 0).getLong("coolstar", -1);
        // the system's download service finishes the download
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(id)))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertNull(shadowOf(about).getNextStartedActivity());
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = started(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** J33: I edit my profile from my space and save it; the server, the session and my space hold it. */
    @Test
    public void editedProfileIsSaved() {
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        Activity home = login("13800000001", "secret1");
        IActivity i = iTab(home);
        waitFor(() -> "小明".equals(text(i, R.id.nickname)));
        click(i, R.id.mytrace_tab);
        Intent request = started(home);
        MyProfileActivity p = (MyProfileActivity) follow(request);
        assertEquals("北京市", text(p, R.id.city));

        click(p, R.id.choose_nickname);
        dialogText(R.id.nickname, "小明明", R.id.finish_change);
        pick(p, R.id.choose_height, 75);
        pick(p, R.id.chooseBirthday);
        pick(p, R.id.choosegender, 1);
        pick(p, R.id.choose_measurements, 40, 12, 42);
        assertEquals("175 CM", text(p, R.id.user_height));
        assertEquals("1990/07/10", text(p, R.id.birthday));
        tap(p.findViewById(R.id.space_profile_statusbar).findViewById(R.id.status_rightText));
        waitFor(p::isFinishing);

        String info = call("/userweb/user/" + me + "/getInfo");
        assertTrue(info, info.contains("\"nickName\":\"小明明\"") && info.contains("\"height\":175")
                && info.contains("\"birthDay\":\"1990/07/10\"") && info.contains("\"sex\":1")
                && info.contains("\"measurements\":\"90/62/92\""));
        assertEquals("小明明", RCloudContext.getInstance().getUserInfoCache().get(me).getName());
        assertEquals("小明明", App.getInstance().getSharedPreferences("coolstar", 0).getString("nickname", null));
        back(p, request, home);
        waitFor(() -> "小明明".equals(text(i, R.id.nickname)));
    }

    /** J34: the profession picker shows the tags with mine chosen, up to three, and hands the choice back. */
    @Test
    public void professionsAreChosen() {
        String me = register("13800000001", "secret1", "小明");
        complete(me);
        for (String name : new String[] {"摄影师", "演员", "歌手"}) {
            call("/userweb/profession/addProfession", "name", name);
        }
        IActivity i = iTab(login("13800000001", "secret1"));
        waitFor(() -> "小明".equals(text(i, R.id.nickname)));
        click(i, R.id.mytrace_tab);
        MyProfileActivity p = (MyProfileActivity) next(i.getParent());
        assertEquals("模特", text(p, R.id.professions));
        click(p, R.id.chooseprofessions);
        Intent choose = started(p);
        ChooseProfessionActivity c = (ChooseProfessionActivity) follow(choose);
        AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.professions);
        waitFor(() -> grid.getChildCount() == 4);
        View[] tags = new View[4];
        for (int t = 0; t < 4; t++) {
            tags[t] = grid.getChildAt(t).findViewById(R.id.discover_search_profession);
        }
        assertEquals("模特", ((TextView) tags[0]).getText().toString());
        assertTrue(tags[0].isSelected());
        tags[0].performClick();
        tags[1].performClick();
        tags[2].performClick();
        tags[3].performClick();
        tags[0].performClick();
        assertEquals("最多只能选择3个类型", lastToast());
        assertFalse(tags[0].isSelected());
        c.doneMyProfession(null);
        back(c, choose, p);
        assertEquals("摄影师，演员，歌手", text(p, R.id.professions));
    }

    /** J33: a profile without professions, then without a city, is not saved. */
    @Test
    public void incompleteProfileIsRejected() {
        call("/userweb/profession/addProfession", "name", "模特");
        String me = register("13800000001", "secret1", "小明");
        Activity home = login("13800000001", "secret1");
        IActivity i = iTab(home);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请填写职业标签及所在城市", ((TextView) prompt.findViewById(R.id.prompt_msg)).getText().toString());
        prompt.findViewById(R.id.prompt_ok).performClick();
        MyProfileActivity p = (MyProfileActivity) next(home);
        View save = p.findViewById(R.id.space_profile_statusbar).findViewById(R.id.status_rightText);
        tap(save);
        assertEquals("请填写您的职业信息", lastToast());

        click(p, R.id.chooseprofessions);
        Intent choose = started(p);
        ChooseProfessionActivity c = (ChooseProfessionActivity) follow(choose);
        AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.professions);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.discover_search_profession).performClick();
        c.doneMyProfession(null);
        back(c, choose, p);
        pick(p, R.id.choosecity, 0);
        assertEquals("未填写", text(p, R.id.city));
        tap(save);
        assertEquals("请填写城市信息", lastToast());
        assertFalse(p.isFinishing());
        assertTrue(call("/userweb/user/" + me + "/getInfo").contains("\"myProfessions\":[]"));
    }

}
