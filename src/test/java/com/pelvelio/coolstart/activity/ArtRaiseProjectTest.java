/*
 * UI tests of the 艺筹 crowdfunding flow from the home screen. Each test seeds the test server
 * through /facade calls and admin-step helpers, logs in as the investor, and then drives the real
 * activities by clicks and waits. The helpers chain in a fixed order: start sets up the projects
 * and the session, tab reaches the tab activity that the home screen's LocalActivityManager hosts,
 * open finds a project row and opens its detail, and invest and confirm walk on to the invest and
 * order screens. start fills creator, me and codes, and later helpers read them, so every test
 * calls start first.
 */
package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.YcComment;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;
import com.pelvelio.coolstart.compment.city.WheelView;
import com.pelvelio.coolstart.util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 艺筹 projects (J57-J60, J68-J75), each test from a project in the 艺筹 tab of the home screen.
 * 老王's client publishes the projects and the admin step approves them; 小李 uses the app.
 */
public class ArtRaiseProjectTest extends AppTestBase {

    /**
     * The user ids that register returns and a map from project name to the code returned on
     * approval, all filled only by start.
     */
    private String creator, me;
    private final Map<String, String> codes = new HashMap<>();

    /** 老王 publishes the projects (approved, one tier of ten shares of 5000), 小李 logs in: his home screen. */
    private Activity start(String... names) {
        // The creator is registered first because the application call below needs its user id.
        creator = register("13800000001", "secret1", "老王");
        for (String name : names) {
            // Every project is applied for with money 100, which the detail later shows as
            // 目标：100.0万.
            String body = call("/facade/addApplyFundraising.do", "userId", creator, "name", name, "director", "王导",
                    "contactCode", "13900000009", "plateform", "1,2", "period", "30", "money", "100",
                    "storyAbstract", "一个故事", "storyType", "1");
            // Approval turns the application id parsed from the answer into the project code that
            // the tests use to look projects up.
            codes.put(name, server.approveRaiseProject(id(body), 12, name + "的介绍", null));
            // One tier priced 0.5 with 10 shares, which the invest screen shows as 5000.0 and 10
            // left, so the price is in 万.
            server.addRaiseLevel(codes.get(name), "一份" + name, 0.5, 10);
        }
        me = register("13800000002", "secret1", "小李");
        // The returned activity is the investor's home screen, the root that every helper below
        // starts from.
        return login("13800000002", "secret1");
    }

    /**
     * Counts only data rows, and returns -1 while no adapter is set so that a waitFor keeps
     * polling instead of failing; for example, an adapter count of 12 with one header and one
     * footer gives 10.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a fresh row with no view to reuse, so it reflects the adapter's data for position i
     * rather than any row on screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Asks the server directly, so the follow state is checked apart from the UI; any answer
     * containing true counts as following.
     */
    private boolean follows(String name) {
        return call("/facade/isAttention.do", "code", codes.get(name), "userId", me).contains("true");
    }

    /** The 艺筹 tab of the home screen. */
    private ArtRaiseMainActivity tab(Activity home) {
        // The tab click makes the home screen start the tab's activity, so the lookup in its
        // private manager field must come after it.
        click(home, R.id.tab_contact);
        LocalActivityManager manager = ReflectionHelpers.getField(home, "manager");
        return (ArtRaiseMainActivity) manager.getActivity("artRaiseMainActivity");
    }

    /** Taps the project's row in the 艺筹 tab: its detail. */
    private ArtRaiseDetailActivity open(Activity home, String name) {
        ArtRaiseMainActivity tab = tab(home);
        // The row list sits inside the pull-to-refresh wrapper, and getItemAtPosition and
        // performItemClick share its indexing, header rows included.
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_myRaise)).getRefreshableView();
        // A one-element array lets the lambda store the position it finds, since a plain local
        // would have to stay effectively final.
        int[] at = {-1};
        waitFor(() -> {
            // Rescans on every poll until the project's row has loaded; if names repeat, the last
            // match wins.
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof YcMicrofilm
                        && name.equals(((YcMicrofilm) list.getItemAtPosition(i)).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The click reaches the tab's item listener with no view, and next then picks up the
        // activity it started.
        list.performItemClick(null, at[0], 0);
        ArtRaiseDetailActivity detail = (ArtRaiseDetailActivity) next(tab);
        // Waiting for the title in 《》 makes sure the detail has loaded from the server before
        // anything is asserted.
        waitFor(() -> text(detail, R.id.tv_artRaiseDetail_movieName).equals("《" + name + "》"));
        return detail;
    }

    /** J57: the detail shows the project; follow adds me to its followers, unfollow takes me off. */
    @Test
    public void detailShowsProjectAndFollows() {
        ArtRaiseDetailActivity detail = open(start("山海"), "山海");
        assertEquals("导演：王导", text(detail, R.id.tv_artRaiseDetail_director));
        // The title's parent is the scrolled content, which must lie on screen rather than be
        // pushed out by the page layout.
        assertTrue(onScreen((View) detail.findViewById(R.id.tv_artRaiseDetail_movieName).getParent()));  // the scrolled content
        assertEquals("山海的介绍", text(detail, R.id.tv_artRaiseDetail_detail));
        assertEquals("目标：100.0万", text(detail, R.id.tv_artRaiseDetail_needRaiseAmount));
        assertEquals(string(R.string.artRaiseDetail_follow), text(detail, R.id.btn_artRaiseDetail_follow));

        // Follow is a toggle on one button: this click follows, and the second click below
        // unfollows.
        click(detail, R.id.btn_artRaiseDetail_follow);
        waitFor(() -> "关注成功".equals(lastToast()));
        assertEquals(string(R.string.artRaiseDetail_cancelFollow), text(detail, R.id.btn_artRaiseDetail_follow));
        ViewGroup followers = detail.findViewById(R.id.ll_artRaiseDetail_followers);
        // The follower strip gains exactly one child, the investor, and falls back to none after
        // the unfollow.
        waitFor(() -> followers.getChildCount() == 1);
        assertTrue(follows("山海"));

        click(detail, R.id.btn_artRaiseDetail_follow);
        waitFor(() -> "已取消关注".equals(lastToast()));
        waitFor(() -> followers.getChildCount() == 0);
        assertFalse(follows("山海"));
    }

    /** J58: ten comments, "load more" the rest; an empty one is refused, mine is added under my name. */
    @Test
    public void commentsAreListedAndWritten() {
        Activity home = start("山海");
        // A third user writes the comments, so the investor's own comment later stands out by
        // name.
        String other = register("13800000003", "secret1", "小张");
        // Eleven comments are one more than a page of ten, so load more has exactly one row to
        // add.
        for (int i = 1; i <= 11; i++) {
            call("/facade/addYcComment.do", "code", codes.get("山海"), "userId", other, "content", "期待" + i);
        }
        ArtRaiseDetailActivity detail = open(home, "山海");
        assertEquals(string(R.string.artRaiseDetail_comment) + "(11)", text(detail, R.id.tv_artRaiseDetail_comment));
        Fragment comments = ReflectionHelpers.getField(detail, "commentFragment");
        ListView list = comments.getView().findViewById(R.id.lv_artRaiseDetail);
        // The first page holds the ten newest comments, so row 0 is 期待11 and 期待1 is left for the
        // second page.
        waitFor(() -> rows(list) == 10);
        assertEquals("期待11", text(row(list, 0), R.id.tv_artRaiseDetail_proComment_commentContent));
        // The load-more button is found inside the list as its footer, and performClick returns
        // true only if a listener is attached.
        assertTrue(list.findViewById(R.id.btn_loadmore).performClick());
        waitFor(() -> rows(list) == 11);
        assertEquals("期待1", text(row(list, 10), R.id.tv_artRaiseDetail_proComment_commentContent));

        // The comment popup's content view acts as the write button, and clicking it opens the
        // dialog that is read next.
        assertTrue(((PopupWindow) ReflectionHelpers.getField(comments, "pop")).getContentView().performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with the input empty is refused on the client with a toast.
        dialog.findViewById(R.id.btn_addComments_send).performClick();
        assertEquals("不能发表空白评论。", lastToast());
        ((EditText) dialog.findViewById(R.id.et_btn_addComments_content)).setText("好片");
        dialog.findViewById(R.id.btn_addComments_send).performClick();
        waitFor(() -> "评论成功".equals(lastToast()));
        // The header count goes from 11 to 12, and the investor's comment becomes row 0 as the
        // newest.
        assertEquals(string(R.string.artRaiseDetail_comment) + "(12)", text(detail, R.id.tv_artRaiseDetail_comment));
        assertEquals("小李", text(row(list, 0), R.id.tv_artRaiseDetail_proComment_name));
        // endId 0 asks for the first page, whose first entry is the newest comment, so this checks
        // what the server stored.
        YcComment stored = JsonUtil.parseArray(call("/facade/queryYcComment.do", "code", codes.get("山海"), "endId", "0"),
                YcComment.class).get(0);
        assertEquals("好片", stored.getContent());
        assertEquals("小李", stored.getUser().getNickName());
    }

    /** 老王's client posts news with one picture (p1.png), as the upload screens send it. */
    private void newsWithPicture(String code, String content) throws Exception {
        // The request is sent by hand rather than through call because the news needs a multipart
        // body with a file part.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example/facade/addYcNews.do").openConnection();
        c.setDoOutput(true);
        // The boundary declared here has to match every separator below and the closing one, which
        // ends with two dashes.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0und");
        String head = "";
        // Each text field becomes one part: a separator, a Content-Disposition with its name, a
        // blank line, then the value.
        for (String[] p : new String[][] {{"code", code}, {"userId", creator}, {"content", content}}) {
            head += "--b0und\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n";
        }
        // The file part is named p1.png, and that name later appears at the end of the picture's
        // path.
        head += "--b0und\r\nContent-Disposition: form-data; name=\"p1.png\"; filename=\"p1.png\"\r\n\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(head.getBytes("UTF-8"));
            // A blank 40 by 30 PNG is streamed right after the part head; only the number of
            // pictures is checked, never their content.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            out.write("\r\n--b0und--\r\n".getBytes("UTF-8"));
        }
        // Reading the answer is what completes the request, and the server must report true.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("true"));
    }

    /** J59, J60: the news tab lists the creator's news, newest first; a picture opens full screen. */
    @Test
    public void newsTabShowsNewsAndPictures() throws Exception {
        Activity home = start("山海");
        // The plain news goes first and the picture news second, so the picture news is the newest
        // and shows as row 0.
        call("/facade/addYcNews.do", "code", codes.get("山海"), "userId", creator, "content", "剧本定稿");
        newsWithPicture(codes.get("山海"), "开机");
        ArtRaiseDetailActivity detail = open(home, "山海");
        // The news label switches the detail to its news fragment, and isVisible confirms the
        // switch.
        click(detail, R.id.tv_artRaiseDetail_dynamic);
        Fragment news = ReflectionHelpers.getField(detail, "dynamicFragment");
        assertTrue(news.isVisible());
        ListView list = news.getView().findViewById(R.id.lv_artRaiseDynamic);
        waitFor(() -> rows(list) == 2);
        assertEquals("开机", text(row(list, 0), R.id.tv_artRaiseDetail_proDynamic_content));
        GridView pictures = row(list, 0).findViewById(R.id.gv_artRaiseDetail_proDynamic_pic);
        assertEquals(1, pictures.getCount());
        // The plain news row must get an empty picture grid rather than one left over from another
        // row.
        assertEquals(0, ((GridView) row(list, 1).findViewById(R.id.gv_artRaiseDetail_proDynamic_pic)).getCount());

        // Clicking the first picture starts the full-screen viewer, with the picture paths passed
        // as an extra.
        assertTrue(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.photo).performClick());
        Activity viewer = next(detail);
        String[] paths = viewer.getIntent().getStringArrayExtra("photoPaths");
        // The path must end in the creator's news folder and the uploaded name, and the assertion
        // message prints the path if it fails.
        assertTrue(paths[0], paths[0].endsWith("/facade/" + creator + "/ycNews/l/p1.png"));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(viewer, R.id.iv_back);
        // Back in the viewer finishes it and returns to the detail.
        assertTrue(viewer.isFinishing());
    }

    /** The project's invest screen, its tiers loaded. */
    private MyInvestActivity invest(Activity home, String name, int tiers) {
        // tiers must equal the project's tier count, or the wait below never ends.
        ArtRaiseDetailActivity detail = open(home, name);
        click(detail, R.id.btn_artRaiseDetail_invest);
        MyInvestActivity invest = (MyInvestActivity) next(detail);
        // The wait holds until every tier row has loaded from the server.
        waitFor(() -> rows(invest.findViewById(R.id.lv_common)) == tiers);
        return invest;
    }

    private static View tier(MyInvestActivity invest, int i) {
        return row(invest.findViewById(R.id.lv_common), i);
    }

    /** J68: the tiers with price and shares; a sold-out tier is disabled, not its reused row; the agreement must be ticked. */
    @Test
    public void investScreenListsTiersAndWantsTheAgreement() {
        Activity home = start("山海");
        // A second tier of 0.1 with a single share; the returned id is used to buy that share.
        int small = server.addRaiseLevel(codes.get("山海"), "一份小的", 0.1, 1);
        String other = register("13800000003", "secret1", "小张");
        // Another user buys the only share, so this tier shows 0 left.
        call("/facade/addPayRecord.do", "userId", other, "code", codes.get("山海"), "levelsId", "" + small,
                "number", "1", "money", "0.1");
        // Two tiers: the open one is row 0 and the sold-out one is row 1.
        MyInvestActivity invest = invest(home, "山海", 2);
        View open = tier(invest, 0), soldOut = tier(invest, 1);
        assertEquals("一份山海", text(open, R.id.tv_iInvest_investMovieContent));
        assertEquals("5000.0", text(open, R.id.tv_myInvest_investAmount));
        assertEquals("10", text(open, R.id.tv_myInvest_investAmountCopiesLeft));
        assertEquals("0", text(soldOut, R.id.tv_myInvest_investAmountCopiesLeft));
        assertFalse(soldOut.findViewById(R.id.btn_myInvest_confirmInvest).isEnabled());
        ListView tiers = invest.findViewById(R.id.lv_common); // the sold-out row scrolled away and reused for the open tier
        // Handing the sold-out row in as the view to reuse checks that the adapter enables the
        // button again for an open tier instead of keeping the disabled state.
        assertTrue(tiers.getAdapter().getView(0, soldOut, tiers).findViewById(R.id.btn_myInvest_confirmInvest).isEnabled());

        // Without the agreement ticked, the click only shows the toast and starts nothing.
        open.findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        assertEquals("您得同意才行！！", lastToast());
        ((CheckBox) invest.findViewById(R.id.rd_myInvestRaise_isChecked)).setChecked(true);
        open.findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        // With the box ticked, the same click starts the order screen for that tier.
        Activity confirm = next(invest);
        assertEquals("《山海》", text(confirm, R.id.tv_myInvestConfirm_movieName));
        assertEquals("一份山海", text(confirm, R.id.tv_myInvestConfirm_levelContent));
    }

    /** J73: the invest screen's risk notice shows the served page. */
    @Test
    public void riskNoticeShowsItsPage() throws Exception {
        MyInvestActivity invest = invest(start("山海"), "山海", 1);
        // The notice link starts a page activity that shows the notice title and loads a served
        // page in its WebView.
        click(invest, R.id.tv_stockAgreement);
        Activity page = next(invest);
        assertEquals(string(R.string.myInvestRaise_stockAgreement), text(page, R.id.status_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/facade/resources/yc_risk.html"));
        // The URL is fetched directly, outside the WebView, to check that the served page holds
        // the notice text.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("风险提示"));
    }

    /** The order screen of the project's tier, its address loaded. */
    private MyInvestConfirmActivity confirm(Activity home, String name, String address) {
        // Expects exactly one tier, as start creates it.
        MyInvestActivity invest = invest(home, name, 1);
        ((CheckBox) invest.findViewById(R.id.rd_myInvestRaise_isChecked)).setChecked(true);
        tier(invest, 0).findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        MyInvestConfirmActivity confirm = (MyInvestConfirmActivity) next(invest);
        // address is the text expected in the name field once it has loaded: 请添加合同地址 when the user
        // has no address, otherwise the recipient's name.
        waitFor(() -> address.equals(text(confirm, R.id.tv_myInvestConfirm_addressName)));
        return confirm;
    }

    /** Fills the address form, the city the picker's first one after 不限; saves. */
    private void fill(Activity form, String name, String phone, String address) {
        // The three text fields are filled before the city, because the city picker is a separate
        // activity whose result comes back to the form.
        type(form, R.id.et_AddContractAddress_recipientName, name);
        type(form, R.id.et_AddContractAddress_recipientNum, phone);
        type(form, R.id.et_AddContractAddress_address, address);
        click(form, R.id.ll_AddContractAddress_city);
        Activity city = next(form);
        ((WheelView) city.findViewById(R.id.id_province)).setCurrentItem(1);
        // Confirming with wheel index 1 picks the first real city, since index 0 is 不限, which the
        // form treats as no city.
        click(city, R.id.btn_confirm);
        // back hands the picker's result to the form, which sets the city label from it.
        back(form, city);
        // Save is always clicked, and callers read the toast to see whether the form accepted the
        // input.
        click(form, R.id.btn_addContractAddress_save);
    }

    /** J69, J72: no address, no order; the first address added from here; two shares recorded unpaid; the receipt. */
    @Test
    public void orderRecordsAnUnpaidInvestmentAndShowsTheReceipt() {
        MyInvestConfirmActivity confirm = confirm(start("山海"), "山海", "请添加合同地址");
        assertTrue(onScreen(confirm.findViewById(R.id.tv_myInvestConfirm_movieName)));
        // The order is refused while the user has no address.
        click(confirm, R.id.btn_myInvestConfirm_confirm);
        assertEquals("请添加合同地址", lastToast());
        click(confirm, R.id.ll_myInvestConfirm_address);
        Activity form = next(confirm);
        fill(form, "李四", "13900000001", "长安街1号");
        waitFor(() -> "添加合同地址成功".equals(lastToast()));
        // Coming back from the form makes the order screen load the new address from the server.
        back(confirm, form);
        waitFor(() -> "长安街1号".equals(text(confirm, R.id.tv_myInvestConfirm_address)));
        // Plus raises the share count from 1 to 2, so the total is 2 × 5000.0 = 10000.0.
        click(confirm, R.id.tv_myInvestConfirm_plus);
        assertEquals("合计：10000.0", text(confirm, R.id.tv_myInvestConfirm_totalMoney));

        click(confirm, R.id.btn_myInvestConfirm_confirm);
        Activity receipt = next(confirm);
        assertEquals("山海", text(receipt, R.id.tv_payResult_movieName));
        assertEquals("长安街1号", text(receipt, R.id.tv_payResult_address));
        // The receipt shows the price per share times the count, and the total as a debit of
        // -10000.0.
        assertEquals("5000.0/份 *2", text(receipt, R.id.tv_payResult_investMoney));
        assertEquals("-10000.0", text(receipt, R.id.tv_payResult_totalMoney));
        assertEquals("待支付", text(receipt, R.id.tv_payResult_payType));
        assertNull(find(receipt.getWindow().getDecorView(), "支付成功"));
        // The tier's 10 shares drop by the two ordered to 8, even though the order is unpaid.
        assertTrue(call("/facade/queryLevels.do", "code", codes.get("山海")).contains("\"surplus\":8"));
        // An unpaid order is not among the investor's investments, so that list is empty.
        assertEquals("[]", call("/facade/queryMyInvestMicrofilm.do", "userId", me));
        click(receipt, R.id.btn_payResult_confirm);
        // The receipt's confirm leads back to the main pager activity.
        assertEquals(MainViewPageActivity.class.getName(), started(receipt).getComponent().getClassName());
    }

    /** Taps the swiped row's menu item (0 edit, 1 delete). */
    private void menu(ListView list, int i, int item) {
        // Child 1 of a swiped row holds its menu, and performClick is true only when the item has
        // a listener; idle then runs the work the click posted.
        assertTrue(((ViewGroup) ((ViewGroup) row(list, i)).getChildAt(1)).getChildAt(item).performClick());
        idle();
    }

    /** The address list the order screen opens, loaded. */
    private ListView addresses(Activity confirm, int rows) {
        click(confirm, R.id.ll_myInvestConfirm_address);
        // The list belongs to the address screen the click started, and the wait holds until it
        // shows the expected rows.
        ListView list = next(confirm).findViewById(R.id.lv_myContractAddress);
        waitFor(() -> rows(list) == rows);
        return list;
    }

    /** J70: a second address is added, the first stays default (not a reused row); the second is picked; the first deleted. */
    @Test
    public void addressListAddsPicksAndDeletes() {
        MyInvestConfirmActivity confirm = confirm(start("山海"), "山海", "请添加合同地址");
        click(confirm, R.id.ll_myInvestConfirm_address);
        Activity form = next(confirm);
        // The first address added becomes the default and is marked in its row.
        fill(form, "李四", "13900000001", "长安街1号");
        back(confirm, form);
        // The order screen picks up the new address and shows its recipient.
        waitFor(() -> "李四".equals(text(confirm, R.id.tv_myInvestConfirm_addressName)));
        ListView list = addresses(confirm, 1);
        // The list's context is the address screen itself, which the add button and the second
        // form start from.
        Activity screen = (Activity) list.getContext();
        click(screen, R.id.btn_addContractAddress_add);
        Activity second = next(screen);
        fill(second, "王五", "13900000002", "南京路2号");
        back(screen, second);
        waitFor(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_myContractAddress_default).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_myContractAddress_default).getVisibility());
        // Reusing the default's row for position 1 must hide the mark again; an adapter that only
        // ever shows it would leave it visible.
        View reused = list.getAdapter().getView(1, row(list, 0), list); // the default's row scrolled away and reused
        assertEquals(View.GONE, reused.findViewById(R.id.tv_myContractAddress_default).getVisibility());
        // Picking row 1 chooses that address, and back returns it to the order screen.
        list.performItemClick(row(list, 1), 1, 0);
        back(confirm, screen);
        assertEquals("南京路2号", text(confirm, R.id.tv_myInvestConfirm_address));

        ListView again = addresses(confirm, 2);
        // Opened again, the picked address in row 1 carries the selected mark.
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_myContractAddress).getVisibility());
        // Deletes row 0, the first address, through its swipe menu.
        menu(again, 0, 1);
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals(1, rows(again));
        String mine = call("/facade/queryReceiptAddress.do", "userId", me);
        // The server keeps only the second address, and the message prints the answer if the check
        // fails.
        assertTrue(mine, mine.contains("南京路2号") && !mine.contains("长安街1号"));
    }

    /** J71: each empty field (the city too, also as 不限) is refused and nothing is saved; an address is edited, its city tapped before it loads. */
    @Test
    public void addressFormChecksItsFieldsAndEdits() {
        MyInvestConfirmActivity confirm = confirm(start("山海"), "山海", "请添加合同地址");
        click(confirm, R.id.ll_myInvestConfirm_address);
        Activity form = next(confirm);
        // The save is checked in field order (name, phone, city, address), and each missing field
        // gives its own toast.
        click(form, R.id.btn_addContractAddress_save);
        assertEquals("姓名不能为空", lastToast());
        type(form, R.id.et_AddContractAddress_recipientName, "李四");
        click(form, R.id.btn_addContractAddress_save);
        assertEquals("手机号不能为空", lastToast());
        type(form, R.id.et_AddContractAddress_recipientNum, "13900000001");
        click(form, R.id.btn_addContractAddress_save);
        assertEquals("您所在城市不能为空", lastToast());
        click(form, R.id.ll_AddContractAddress_city);
        Activity city = next(form);
        // Confirming without moving the wheel keeps 不限, which the form shows as 未填写 and still
        // refuses.
        click(city, R.id.btn_confirm);
        back(form, city);
        assertEquals("未填写", text(form, R.id.tv_AddContractAddress_city));
        click(form, R.id.btn_addContractAddress_save);
        assertEquals("您所在城市不能为空", lastToast());
        // fill sets the name, the phone and a real city with an empty address, so only the address
        // check fails.
        fill(form, "李四", "13900000001", "");
        assertEquals("收货地址不能为空", lastToast());
        // None of the refused saves reached the server.
        assertEquals("[]", call("/facade/queryReceiptAddress.do", "userId", me));
        type(form, R.id.et_AddContractAddress_address, "长安街1号");
        click(form, R.id.btn_addContractAddress_save);
        back(confirm, form);
        waitFor(() -> "长安街1号".equals(text(confirm, R.id.tv_myInvestConfirm_address)));

        ListView list = addresses(confirm, 1);
        // Edit in the swipe menu starts the edit form for that address.
        menu(list, 0, 0);
        // Stopping the app's request queue holds back the address request, so the city tap below
        // comes before the form has its data.
        App.getInstance().getMQueue().stop(); // a slow network: the city is tapped before the address comes
        // The edit form is built from the intent the address screen started, so its setup runs
        // while the queue is held.
        Activity edit = Robolectric.buildActivity(AddContractAddressActivity.class, started((Activity) list.getContext())).setup().get();
        assertTrue(edit.findViewById(R.id.ll_AddContractAddress_city).performClick());
        // The city row must still open the city picker even though the address has not arrived.
        assertEquals(CitySelectActivity.class.getName(), started(edit).getComponent().getClassName());
        // Restarting the queue lets the held request through, and the form then fills with the
        // stored address and city.
        App.getInstance().getMQueue().start();
        waitFor(() -> "长安街1号".equals(text(edit, R.id.et_AddContractAddress_address)));
        assertEquals("北京市", text(edit, R.id.tv_AddContractAddress_city));
        type(edit, R.id.et_AddContractAddress_address, "长安街9号");
        click(edit, R.id.btn_addContractAddress_save);
        waitFor(() -> "修改合同地址成功".equals(lastToast()));
        // Coming back from the edit form makes the address screen reload its rows and show the
        // changed street.
        back((Activity) list.getContext(), edit);
        waitFor(() -> "长安街9号".equals(text(row(list, 0), R.id.tv_myContractAddress_address)));
    }

    /** Follows the project from its detail and goes back. */
    private void follow(Activity home, String name) {
        ArtRaiseDetailActivity detail = open(home, name);
        click(detail, R.id.btn_artRaiseDetail_follow);
        // Waiting for the button to flip to unfollow makes sure the follow reached the server
        // before leaving.
        waitFor(() -> string(R.string.artRaiseDetail_cancelFollow).equals(text(detail, R.id.btn_artRaiseDetail_follow)));
        // The back button returns to the tab, so the next open starts from the list again.
        tap(detail.findViewById(R.id.back_button));
    }

    /** 我的艺筹, from the 艺筹 tab's head. */
    private Activity myRaise(Activity home) {
        Activity tab = tab(home);
        // The right text of the tab's head starts 我的艺筹.
        tap(tab.findViewById(R.id.status_rightText));
        return next(tab);
    }

    /** My follows, from 我的艺筹, loaded. */
    private ListView myFollows(Activity myRaise, int rows) {
        // The follow entry starts the follow list screen, whose rows are awaited.
        click(myRaise, R.id.ll_myRaise_myFollowRaise);
        ListView list = next(myRaise).findViewById(R.id.lv_myFollowRaise);
        waitFor(() -> rows(list) == rows);
        return list;
    }

    /** J74: my follows lists the projects I follow, newest follow first, with their latest disclosure. */
    @Test
    public void myFollowsListTheFollowedProjects() {
        // The third project is never followed and must not appear in the list.
        Activity home = start("山海", "星河", "无人问");
        // The project gets two disclosures, and only the later one, 开机了, is shown.
        server.addRaiseDisclosure(codes.get("山海"), "剧本完成");
        server.addRaiseDisclosure(codes.get("山海"), "开机了");
        follow(home, "山海");
        follow(home, "星河");
        // 山海 is followed before 星河, so the newest follow, 星河, is row 0.
        ListView list = myFollows(myRaise(home), 2);
        assertTrue(onScreen(list));
        assertEquals("《星河》", text(row(list, 0), R.id.tv_movieName));
        assertEquals("《山海》", text(row(list, 1), R.id.tv_movieName));
        // Money 100 shows as 100.0万.
        assertEquals("100.0万", text(row(list, 1), R.id.tv_needRaiseAmount));
        assertEquals("开机了", text(row(list, 1), R.id.tv_disclosureInfo));
    }

    /** J75: unfollowed from my follows, it leaves them; one I follow and invested in, from 我的艺筹, is unfollowed and followed. */
    @Test
    public void followedOrInvestedProjectIsFollowedOrUnfollowed() {
        Activity home = start("山海", "星河");
        // my earlier order of two shares of 星河, paid
        String order = call("/facade/addPayRecord.do", "userId", me, "code", codes.get("星河"),
                "levelsId", "" + id(call("/facade/queryLevels.do", "code", codes.get("星河"))), "number", "2", "money", "0.5");
        // Marking the order paid makes 星河 one of the investor's investments in 我的艺筹; its two
        // shares of the 0.5 tier show later as 我的投资：1.0万.
        server.markInvestmentPaid(id(order));
        follow(home, "山海");
        follow(home, "星河");
        Activity myRaise = myRaise(home);
        ListView list = myFollows(myRaise, 2);
        Activity follows = (Activity) list.getContext();
        // Row 1 is 山海, the older follow, and clicking it opens the follow item detail.
        list.performItemClick(row(list, 1), 1, 0);
        Activity item = next(follows);
        assertEquals("《山海》", text(item, R.id.tv_myFollowRaiseItemDetail_movieName));
        assertTrue(onScreen((View) item.findViewById(R.id.tv_myFollowRaiseItemDetail_movieName).getParent()));
        assertEquals(string(R.string.artRaiseDetail_cancelFollow), text(item, R.id.btn_myFollowRaiseItemDetail_follow));
        // Unfollow works from the item detail too: the button flips and the server agrees.
        click(item, R.id.btn_myFollowRaiseItemDetail_follow);
        waitFor(() -> "已取消关注".equals(lastToast()));
        assertEquals(string(R.string.artRaiseDetail_follow), text(item, R.id.btn_myFollowRaiseItemDetail_follow));
        assertFalse(follows("山海"));
        // The item's back button and back return to the follow list, which reloads without 山海.
        tap(item.findViewById(R.id.back_button));
        back(follows, item);
        waitFor(() -> rows(list) == 1);

        // 我的艺筹's own list holds investments rather than follows, so 星河 is its only row.
        ListView investments = myRaise.findViewById(R.id.lv_myRaise);
        waitFor(() -> rows(investments) == 1);
        investments.performItemClick(row(investments, 0), 0, 0);
        Activity mine = next(myRaise);
        assertEquals("我的投资：1.0万", text(mine, R.id.tv_myFollowRaiseItemDetail_myInvest));
        assertEquals(string(R.string.artRaiseDetail_cancelFollow), text(mine, R.id.btn_myFollowRaiseItemDetail_follow));
        // The invested project's detail toggles follow as well, once to unfollow and once to
        // follow again.
        click(mine, R.id.btn_myFollowRaiseItemDetail_follow);
        waitFor(() -> string(R.string.artRaiseDetail_follow).equals(text(mine, R.id.btn_myFollowRaiseItemDetail_follow)));
        assertFalse(follows("星河"));
        click(mine, R.id.btn_myFollowRaiseItemDetail_follow);
        waitFor(() -> "关注成功".equals(lastToast()));
        assertTrue(follows("星河"));
    }
}
