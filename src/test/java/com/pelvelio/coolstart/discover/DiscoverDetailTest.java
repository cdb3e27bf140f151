/*
 * Tests the discover post detail and its photo viewer against the server through the
 * DiscoverTestBase helpers. Each test seeds users, posts, comments or praise by server calls,
 * signs a viewer up, opens the first post of the feed with openPost(0), and acts on views and
 * dialogs. It then checks both the screen and the server's copy of the post, read through post(id)
 * and replyTo. Praise and comment changes land asynchronously, so counts are awaited with waitFor
 * before rows are read.
 */
package com.pelvelio.coolstart.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18, J19: a post of the discover feed opened by a tap, its photo viewer, and the comment checks. */
public class DiscoverDetailTest extends DiscoverTestBase {

    /** J18: praise and unpraise, comment, reply to another's comment, delete one's own. */
    @Test
    public void praiseCommentReplyAndDeleteOnAPost() {
        // Another user adds one comment and one praise before the viewer signs up, so both counts
        // start at 1.
        String author = register("13800000002", "secret1", "小红");
        long id = postPhoto(author, "海边的早晨");
        String other = register("13800000004", "secret1", "阿强");
        call("/facade/addComment.do", "toObjectId", "" + id, "user.id", other, "content", "拍得真好", "type", "0");
        call("/facade/addOrDeletePraiseToDynamic.do", "dynamicId", "" + id, "userId", other);
        String me = signUp("13800000003", "小明");

        DiscoverDetail detail = openPost(0);
        assertEquals("海边的早晨", text(detail, R.id.discover_summary));
        assertEquals("小红", text(detail, R.id.dynamic_nickname));
        assertEquals("1", text(detail, R.id.dicover_praise_count));
        assertEquals("1", text(detail, R.id.dicover_comment_count));
        ListView comments = detail.findViewById(R.id.comment_list);
        assertEquals("拍得真好", rowText(comments, 0, R.id.comment_content));

        // Praise toggles: the count goes to 2 and back to 1, the server's post gains and then
        // loses the viewer's userId, and the icon row follows the count.
        click(detail, R.id.discover_praise_bt);
        waitFor(() -> text(detail, R.id.dicover_praise_count).equals("2"));
        assertTrue(post(id).contains("\"userId\":\"" + me + "\""));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.praise_icons)).getChildCount());
        click(detail, R.id.discover_praise_bt);
        waitFor(() -> text(detail, R.id.dicover_praise_count).equals("1"));
        assertTrue(!post(id).contains("\"userId\":\"" + me + "\""));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.praise_icons)).getChildCount());

        comment(detail, R.id.commentContent, R.id.sendComment, "真漂亮");
        waitFor(() -> text(detail, R.id.dicover_comment_count).equals("2"));
        assertEquals("真漂亮", rowText(comments, 1, R.id.comment_content));
        assertEquals("小明", rowText(comments, 1, R.id.comment_nickname));

        // Tapping another user's comment sets the hint to "@" plus their nickname, so the next
        // comment becomes a reply, and the server records its target.
        tapRow(comments, 0);
        assertEquals("@阿强", ((TextView) detail.findViewById(R.id.commentContent)).getHint().toString());
        comment(detail, R.id.commentContent, R.id.sendComment, "谢谢分享");
        waitFor(() -> text(detail, R.id.dicover_comment_count).equals("3"));
        assertEquals("谢谢分享", rowText(comments, 2, R.id.comment_content));
        assertEquals("阿强", replyTo(id, "谢谢分享"));

        // Tapping one's own comment opens a confirm dialog instead; confirming deletes the comment
        // on the server.
        tapRow(comments, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_yes).performClick();
        waitFor(() -> text(detail, R.id.dicover_comment_count).equals("2"));
        assertTrue(!post(id).contains("真漂亮"));
        // After the delete, two rows remain: the first comment and the reply.
        assertEquals(2, comments.getAdapter().getCount());
    }

    /** J18: a video post plays; its menu adds the author as a friend, shares on three platforms, reports. */
    @Test
    public void videoPostMenuAddsFriendSharesAndReports() {
        String author = register("13800000002", "secret1", "小红");
        long id = postVideo(author);
        String me = signUp("13800000003", "小明");
        DiscoverDetail detail = openPost(0);
        // A video post hides the photo container.
        assertEquals(View.GONE, detail.findViewById(R.id.photos_parent).getVisibility());
        VideoView video = detail.findViewById(R.id.discover_video);
        String uri = shadowOf(video).getVideoURIString();
        // The video URI points at the author's dynamic video path, with a numbered file name.
        assertTrue(uri, uri.matches("http://.*/facade/" + author + "/dynamic/video/v\\d+\\.mp4"));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // the menu offers "add friend" once the friend status has come back
        waitFor(() -> "0".equals(ReflectionHelpers.getField(detail, "friendsStatus")));
        // While friend status is "0", the menu shows the add-friend entry.
        tap(detail.findViewById(R.id.status_rightico));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.addfriends).getVisibility());
        menu.findViewById(R.id.addfriends).performClick();
        // A waiting dialog shows while the request runs; once it closes, the author's friend
        // applications must list the viewer.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertTrue(call("/userweb/user/" + author + "/getApplyFriends").contains(me));

        // Each platform's view id is found from its name with getIdentifier, and the toast record
        // is reset so that each success toast is checked on its own.
        String[] platforms = {"weixin", "weixinqun", "sina"};
        for (String platform : platforms) {
            tap(detail.findViewById(R.id.status_rightico));
            // Once the application is sent, the add-friend entry stays hidden each time the menu
            // opens.
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.addfriends).getVisibility());
            ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(detail.getResources().getIdentifier(platform, "id", detail.getPackageName())).performClick();
            assertEquals("分享成功", lastToast());
            ShadowToast.reset();
        }

        // Reporting opens a web page whose URL carries the viewer, the author, the post id and
        // ctype 0.
        tap(detail.findViewById(R.id.status_rightico));
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        Activity report = next(detail);
        assertEquals("举报", text(report, R.id.status_title));
        String url = shadowOf((WebView) report.findViewById(R.id.cool_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("jubao.html?userId=" + me + "&toUserId=" + author + "&objectId=" + id + "&ctype=0"));
    }

    /** The comment checks: not logged in opens the login (as praise does), empty and over 140 characters are refused. */
    @Test
    public void commentChecksLoginEmptyAndLength() {
        String author = register("13800000002", "secret1", "小红");
        long id = postPhoto(author, "海边的早晨");
        // Nobody is logged in here, so commenting and praising must both send the user to the
        // login screen.
        start(MainViewPageActivity.class);
        DiscoverDetail detail = openPost(0);
        comment(detail, R.id.commentContent, R.id.sendComment, "路过");
        Intent login = started(detail);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the DISCOVER modular type under modularTypeKey.
        assertEquals(ModularType.DISCOVER.getValue(), login.getExtras().getInt("modularTypeKey"));
        tap(detail.findViewById(R.id.discover_praise_bt));  // praise asks for the login too, and can be tapped again
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        assertTrue(detail.findViewById(R.id.discover_praise_bt).isEnabled());
        // The detail is finished before signing up, so the next one opens as the logged-in viewer.
        detail.finish();

        signUp("13800000003", "小明");
        DiscoverDetail mine = openPost(0);
        // Whitespace alone counts as empty and gets the same toast as no text.
        comment(mine, R.id.commentContent, R.id.sendComment, "   ");
        assertEquals("请输入评论内容后发送", lastToast());
        // Turns an array of 141 zero chars into 141 copies of one character, one more than the 140
        // allowed.
        comment(mine, R.id.commentContent, R.id.sendComment, new String(new char[141]).replace('\0', '好'));
        assertEquals("评论内容不多于140字", lastToast());
        // Neither refused comment reaches the server: the comment list stays empty and the count
        // stays at 0.
        assertTrue(post(id).contains("\"commentList\":[]"));
        assertEquals("0", text(mine, R.id.dicover_comment_count));
    }

    /** J19: the photo of the post opens the full-screen viewer, with its comments to add (not empty), reply and delete. */
    @Test
    public void photoViewerShowsPhotoAndComments() {
        String author = register("13800000002", "secret1", "小红");
        long id = postPhoto(author, "海边的早晨");
        String other = register("13800000004", "secret1", "阿强");
        call("/facade/addComment.do", "toObjectId", "" + id, "user.id", other, "content", "拍得真好", "type", "0");
        signUp("13800000003", "小明");
        DiscoverDetail detail = openPost(0);

        // Tapping the photos opens the full-screen viewer; one photo gives one page, and its image
        // loads asynchronously.
        tap(detail.findViewById(R.id.discover_photos));
        ViewDynamicActivity viewer = (ViewDynamicActivity) next(detail);
        assertEquals("小红", text(viewer, R.id.nickname));
        ViewPager pager = viewer.findViewById(R.id.discover_photos);
        assertEquals(1, pager.getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        ListView comments = viewer.findViewById(R.id.commentlist);
        // The viewer's rows prefix each comment's content with a colon.
        assertEquals(":拍得真好", rowText(comments, 0, R.id.content));

        // An empty comment is refused here with the same toast as in the detail.
        comment(viewer, R.id.commnet_content, R.id.comment_send, "");
        assertEquals("请输入评论内容后发送", lastToast());
        comment(viewer, R.id.commnet_content, R.id.comment_send, "好看");
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals(":好看", rowText(comments, 1, R.id.content));
        // Tapping the other user's comment makes the next comment a reply to them.
        tapRow(comments, 0);
        comment(viewer, R.id.commnet_content, R.id.comment_send, "同感");
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals("阿强", replyTo(id, "同感"));

        // Row 1 is the viewer's own comment, so tapping it asks to delete it, leaving two rows.
        tapRow(comments, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_yes).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertTrue(!post(id).contains("好看"));
        // The close button finishes the viewer.
        tap(viewer.findViewById(R.id.veiw_close_bt));
        assertTrue(viewer.isFinishing());
    }
}
