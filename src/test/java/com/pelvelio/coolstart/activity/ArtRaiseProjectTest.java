package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.city.WheelView;
import com.pelvelio.coolstart.common.pojo.YcComment;
import com.pelvelio.coolstart.util.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 艺筹 projects (J57-J60, J68-J75): each test starts at a project in the 艺筹 tab of the home
 * screen. Projects are published by their creator's client and approved by the admin step.
 */
public class ArtRaiseProjectTest extends AppTestBase {

    /** The creator's client publishes a project; the admin approves it and adds a tier. Returns its code. */
    private String project(String creator, String name, int shares) {
        String body = call("/facade/addApplyFundraising.do", "userId", creator, "name", name, "director", "王导",
                "contactCode", "13900000009", "plateform", "1,2", "period", "30", "money", "100",
                "storyAbstract", "一个故事", "storyType", "1");
        String code = server.approveRaiseProject(id(body), 12, name + "的介绍", null);
        server.addRaiseLevel(code, "一份" + name, 0.5, shares);
        return code;
    }

    private static int id(String body) {
        return Integer.parseInt(body.replaceAll(".*\"id\":(\\d+).*", "$1"));
    }

    /** The list's rows, headers and footers aside. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The 艺筹 tab of the home screen. */
    private ArtRaiseMainActivity tab(Activity home) {
        click(home, R.id.tab_contact);
        LocalActivityManager manager = ReflectionHelpers.getField(home, "manager");
        return (ArtRaiseMainActivity) manager.getActivity("artRaiseMainActivity");
    }

    /** Taps the project's row in the 艺筹 tab and opens its detail. */
    private ArtRaiseDetailActivity open(Activity home, String name) {
        ArtRaiseMainActivity tab = tab(home);
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_myRaise)).getRefreshableView();
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null && name.equals(ReflectionHelpers.getField(item, "name"))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(null, at[0], 0);
        ArtRaiseDetailActivity detail = (ArtRaiseDetailActivity) next(tab);
        waitFor(() -> text(detail, R.id.tv_artRaiseDetail_movieName).contains(name));
        return detail;
    }

    /** J57: the detail shows the project; follow adds me to its followers, unfollow takes me off. */
    @Test
    public void detailShowsProjectAndFollows() {
        String creator = register("13800000001", "secret1", "老王");
        String code = project(creator, "山海", 10);
        server.addRaiseDisclosure(code, "开机了");
        String me = register("13800000002", "secret1", "小李");
        ArtRaiseDetailActivity detail = open(login("13800000002", "secret1"), "山海");
        assertEquals("导演：王导", text(detail, R.id.tv_artRaiseDetail_director));
        assertEquals("目标：100.0万", text(detail, R.id.tv_artRaiseDetail_needRaiseAmount));
        assertEquals(string(R.string.artRaiseDetail_follow), text(detail, R.id.btn_artRaiseDetail_follow));

        click(detail, R.id.btn_artRaiseDetail_follow);
        waitFor(() -> "关注成功".equals(lastToast()));
        assertEquals(string(R.string.artRaiseDetail_cancelFollow), text(detail, R.id.btn_artRaiseDetail_follow));
        ViewGroup followers = detail.findViewById(R.id.ll_artRaiseDetail_followers);
        waitFor(() -> followers.getChildCount() == 1);
        assertTrue(call("/facade/isAttention.do", "code", code, "userId", me).contains("true"));

        click(detail, R.id.btn_artRaiseDetail_follow);
        waitFor(() -> "已取消关注".equals(lastToast()));
        waitFor(() -> followers.getChildCount() == 0);
        assertTrue(call("/facade/isAttention.do", "code", code, "userId", me).contains("false"));
    }


    /** J58: the comments tab lists the project's comments; an empty one is refused, mine is added under my name. */
    @Test
    public void commentsAreListedAndWritten() {
        String creator = register("13800000001", "secret1", "老王");
        String code = project(creator, "山海", 10);
        String other = register("13800000003", "secret1", "小张");
        call("/facade/addYcComment.do", "code", code, "userId", other, "content", "期待");
        register("13800000002", "secret1", "小李");
        ArtRaiseDetailActivity detail = open(login("13800000002", "secret1"), "山海");
        assertEquals(string(R.string.artRaiseDetail_comment) + "(1)", text(detail, R.id.tv_artRaiseDetail_comment));
        Fragment comments = ReflectionHelpers.getField(detail, "commentFragment");
        ListView list = comments.getView().findViewById(R.id.lv_artRaiseDetail);
        waitFor(() -> rows(list) == 2);
        assertEquals("期待", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_artRaiseDetail_proComment_commentContent)).getText().toString());

        PopupWindow bar = ReflectionHelpers.getField(comments, "pop");
        assertTrue(bar.getContentView().performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_addComments_send).performClick();
        assertEquals("不能发表空白评论。", lastToast());
        ((EditText) dialog.findViewById(R.id.et_btn_addComments_content)).setText("好片");
        dialog.findViewById(R.id.btn_addComments_send).performClick();
        waitFor(() -> "评论成功".equals(lastToast()));
        assertEquals(string(R.string.artRaiseDetail_comment) + "(2)", text(detail, R.id.tv_artRaiseDetail_comment));
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("小李", ((TextView) mine.findViewById(R.id.tv_artRaiseDetail_proComment_name)).getText().toString());
        YcComment stored = JsonUtil.parseArray(call("/facade/queryYcComment.do", "code", code, "endId", "0"),
                YcComment.class).get(0);
        assertEquals("好片", stored.getContent());
        assertEquals("小李", stored.getUser().getNickName());
    }

    /** A multipart POST of text fields and one PNG picture, as the upload screens send it. */
    private String upload(String path, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0und");
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                head.append("--b0und\r\nContent-Disposition: form-data; name=\"").append(params[i])
                        .append("\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(params[i + 1]).append("\r\n");
            }
            head.append("--b0und\r\nContent-Disposition: form-data; name=\"p1.png\"; filename=\"p1.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            try (OutputStream out = c.getOutputStream()) {
                out.write(head.toString().getBytes("UTF-8"));
                out.write(png.toByteArray());
                out.write("\r\n--b0und--\r\n".getBytes("UTF-8"));
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** J59, J60: the news tab lists the creator's news, newest first; a picture opens full screen. */
    @Test
    public void newsTabShowsNewsAndPictures() {
        String creator = register("13800000001", "secret1", "老王");
        String code = project(creator, "山海", 10);
        call("/facade/addYcNews.do", "code", code, "userId", creator, "content", "剧本定稿");
        upload("/facade/addYcNews.do", "code", code, "userId", creator, "content", "开机");
        register("13800000002", "secret1", "小李");
        ArtRaiseDetailActivity detail = open(login("13800000002", "secret1"), "山海");
        click(detail, R.id.tv_artRaiseDetail_dynamic);
        Fragment news = ReflectionHelpers.getField(detail, "dynamicFragment");
        assertTrue(news.isVisible());
        ListView list = news.getView().findViewById(R.id.lv_artRaiseDynamic);
        waitFor(() -> rows(list) == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("开机", ((TextView) first.findViewById(R.id.tv_artRaiseDetail_proDynamic_content)).getText().toString());
        GridView pictures = first.findViewById(R.id.gv_artRaiseDetail_proDynamic_pic);
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals(0, ((GridView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.gv_artRaiseDetail_proDynamic_pic)).getCount());

        assertTrue(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.photo).performClick());
        Activity viewer = next(detail);
        assertTrue(viewer instanceof ViewProDynamicPicActivity);
        String[] paths = viewer.getIntent().getStringArrayExtra("photoPaths");
        assertTrue(paths[0], paths[0].endsWith("/facade/" + creator + "/ycNews/l/p1.png"));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(viewer, R.id.iv_back);
        assertTrue(viewer.isFinishing());
    }

    /** Opens the project's invest screen and waits for its tiers. */
    private MyInvestActivity invest(Activity home, String name, int tiers) {
        ArtRaiseDetailActivity detail = open(home, name);
        click(detail, R.id.btn_artRaiseDetail_invest);
        MyInvestActivity invest = (MyInvestActivity) next(detail);
        ListView list = invest.findViewById(R.id.lv_common);
        waitFor(() -> rows(list) == tiers);
        return invest;
    }

    private View tier(MyInvestActivity invest, int i) {
        ListView list = invest.findViewById(R.id.lv_common);
        return list.getAdapter().getView(i, null, list);
    }

    /** J68: the tiers with price and shares; a sold-out tier is disabled; the agreement must be ticked. */
    @Test
    public void investScreenListsTiersAndWantsTheAgreement() {
        String creator = register("13800000001", "secret1", "老王");
        String code = project(creator, "山海", 10);
        int small = server.addRaiseLevel(code, "一份小的", 0.1, 1);
        String other = register("13800000003", "secret1", "小张");
        call("/facade/addPayRecord.do", "userId", other, "code", code, "levelsId", "" + small, "number", "1", "money", "0.1");
        register("13800000002", "secret1", "小李");
        MyInvestActivity invest = invest(login("13800000002", "secret1"), "山海", 2);
        View open = tier(invest, 0), soldOut = tier(invest, 1);
        assertEquals("一份山海", ((TextView) open.findViewById(R.id.tv_iInvest_investMovieContent)).getText().toString());
        assertEquals("5000.0", ((TextView) open.findViewById(R.id.tv_myInvest_investAmount)).getText().toString());
        assertEquals("10", ((TextView) open.findViewById(R.id.tv_myInvest_investAmountCopiesLeft)).getText().toString());
        assertEquals("0", ((TextView) soldOut.findViewById(R.id.tv_myInvest_investAmountCopiesLeft)).getText().toString());
        assertFalse(soldOut.findViewById(R.id.btn_myInvest_confirmInvest).isEnabled());

        open.findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        assertEquals("您得同意才行！！", lastToast());
        ((CheckBox) invest.findViewById(R.id.rd_myInvestRaise_isChecked)).setChecked(true);
        open.findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        Activity confirm = next(invest);
        assertTrue(confirm instanceof MyInvestConfirmActivity);
        assertEquals("《山海》", text(confirm, R.id.tv_myInvestConfirm_movieName));
        assertEquals("一份山海", text(confirm, R.id.tv_myInvestConfirm_levelContent));
    }

    /** J73: the risk notice of the invest screen shows the served page. */
    @Test
    public void riskNoticeShowsItsPage() {
        String creator = register("13800000001", "secret1", "老王");
        project(creator, "山海", 10);
        MyInvestActivity invest = invest(login("13800000001", "secret1"), "山海", 1);
        click(invest, R.id.tv_stockAgreement);
        Activity page = next(invest);
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/facade/resources/yc_risk.html"));
        assertTrue(get(url).contains("风险提示"));
    }

    private String get(String url) {
        try {
            return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the finished screen's result to the screen that started it. */
    private void back(Activity caller, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The confirm screen of the project's first tier. */
    private MyInvestConfirmActivity confirm(Activity home, String name) {
        MyInvestActivity invest = invest(home, name, 1);
        ((CheckBox) invest.findViewById(R.id.rd_myInvestRaise_isChecked)).setChecked(true);
        tier(invest, 0).findViewById(R.id.btn_myInvest_confirmInvest).performClick();
        return (MyInvestConfirmActivity) next(invest);
    }

    /** Fills the address form, the city from the picker as it opens. */
    private void fill(Activity form, String name, String phone, String address) {
        type(form, R.id.et_AddContractAddress_recipientName, name);
        type(form, R.id.et_AddContractAddress_recipientNum, phone);
        type(form, R.id.et_AddContractAddress_address, address);
        click(form, R.id.ll_AddContractAddress_city);
        Activity city = next(form);
        ((WheelView) city.findViewById(R.id.id_province)).setCurrentItem(1);
        click(city, R.id.btn_confirm);
        back(form, city);
    }

    /**
     * J69, J72: with no address the order is refused; the first address is added from the order; two
     * shares are ordered and recorded unpaid; the receipt shows them and leads home.
     */
    @Test
    public void orderRecordsAnUnpaidInvestmentAndShowsTheReceipt() {
        String creator = register("13800000001", "secret1", "老王");
        String code = project(creator, "山海", 10);
        String me = register("13800000002", "secret1", "小李");
        MyInvestConfirmActivity confirm = confirm(login("13800000002", "secret1"), "山海");
        waitFor(() -> "请添加合同地址".equals(text(confirm, R.id.tv_myInvestConfirm_addressName)));
        click(confirm, R.id.btn_myInvestConfirm_confirm);
        assertEquals("请添加合同地址", lastToast());

        click(confirm, R.id.ll_myInvestConfirm_address);
        Activity form = next(confirm);
        assertTrue(form instanceof AddContractAddressActivity);
        fill(form, "李四", "13900000001", "长安街1号");
        click(form, R.id.btn_addContractAddress_save);
        waitFor(() -> "添加合同地址成功".equals(lastToast()));
        back(confirm, form);
        waitFor(() -> "长安街1号".equals(text(confirm, R.id.tv_myInvestConfirm_address)));
        click(confirm, R.id.tv_myInvestConfirm_plus);
        assertEquals("合计：10000.0", text(confirm, R.id.tv_myInvestConfirm_totalMoney));

        click(confirm, R.id.btn_myInvestConfirm_confirm);
        Activity receipt = next(confirm);
        assertTrue(receipt instanceof PayResultActivity);
        assertEquals("山海", text(receipt, R.id.tv_payResult_movieName));
        assertEquals("长安街1号", text(receipt, R.id.tv_payResult_address));
        assertEquals("5000.0/份 *2", text(receipt, R.id.tv_payResult_investMoney));
        assertEquals("-10000.0", text(receipt, R.id.tv_payResult_totalMoney));
        String levels = call("/facade/queryLevels.do", "code", code);
        assertTrue(levels, levels.contains("\"surplus\":8"));
        assertTrue(call("/facade/queryMyInvestMicrofilm.do", "userId", me).equals("[]"));
        click(receipt, R.id.btn_payResult_confirm);
        assertEquals(MainViewPageActivity.class.getName(), started(receipt).getComponent().getClassName());
    }
}
