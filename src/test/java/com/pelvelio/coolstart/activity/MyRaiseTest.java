/*
 * UI tests of 我的艺筹 and the push receiver. Each test seeds the test server as several users through
 * /facade calls and admin-step helpers, logs in, and walks the screens by clicks and waits, with
 * results fed back through Robolectric's shadows. The helpers build the data in order: apply makes
 * an application, project approves it and adds a tier, and invest buys shares and has them marked
 * paid; myRaise then opens the screen from the head of the 艺筹 tab. Lists are read through rows,
 * which strips the pull-to-refresh wrapper and the header adapter, so counts and positions refer
 * to data rows only.
 */
package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.YcAccount;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My 艺筹 (J61-J67) from the head of the 艺筹 tab, and the push receiver (J93). Projects are applied
 * for by their creators' clients and approved or rejected by the admin step; investments are made by
 * the investors' clients and marked paid by the admin step.
 */
public class MyRaiseTest extends AppTestBase {

    private static final String PWD = "secret1";

    /** The creator's client applies for a project; returns the application id. */
    private int apply(String creator, String name) {
        // Every application uses the same fields, so money 100 and storyType 1 come back in the
        // edit form as 1000000.0 and 喜剧.
        String body = call("/facade/addApplyFundraising.do", "userId", creator, "name", name, "director", "王导",
                "contactCode", "13900000009", "plateform", "1,2", "period", "30", "money", "100",
                "storyAbstract", "一个故事", "storyType", "1");
        return id(body);
    }

    /** An approved project with one tier; returns its code. */
    private String project(String creator, String name) {
        String code = server.approveRaiseProject(apply(creator, name), 12, name + "的介绍", null);
        // One tier of 0.5 with 100 shares, enough that no test runs out.
        server.addRaiseLevel(code, "一份", 0.5, 100);
        return code;
    }

    /** The investor's client buys shares of the project's tier; the admin marks them paid. */
    private void invest(String userId, String code, int shares) {
        // Takes the digits after the first "id": in the levels answer, so for [{"id":7,...}] the
        // level is 7.
        String level = call("/facade/queryLevels.do", "code", code).replaceAll(".*?\"id\":(\\d+).*", "$1");
        // Money is shares times the 0.5 price, so 4 shares send 2.0, which shows later as 2.0万.
        server.markInvestmentPaid(id(call("/facade/addPayRecord.do", "userId", userId, "code", code,
                "levelsId", level, "number", "" + shares, "money", "" + shares * 0.5)));
    }

    /** The stored answer holds each of the JSON pairs. */
    private static void holds(String body, String... pairs) {
        // Each pair is matched as a substring, so field order in the JSON does not matter, and the
        // failure message is the whole answer.
        for (String pair : pairs) {
            assertTrue(body, body.contains(pair));
        }
    }

    /** The list's own rows (without a pull-to-refresh list's header and footer). */
    private static Adapter rows(View list) {
        // Pull-to-refresh lists are unwrapped to their inner ListView.
        ListView l = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        Adapter a = l.getAdapter();
        // Dropping the header and footer wrapper leaves counts and positions that refer to data
        // rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(View list) {
        // Returns -1 while no adapter is set, so a waitFor keeps polling.
        return rows(list) == null ? -1 : rows(list).getCount();
    }

    private static View row(View list, int i) {
        // The parent passed is the view given, which may be the pull-to-refresh wrapper rather
        // than the inner list.
        return rows(list).getView(i, null, (ViewGroup) list);
    }

    private static Activity page(Activity home, String id) {
        // Child pages live under string ids in the host's private LocalActivityManager.
        return ((LocalActivityManager) ReflectionHelpers.getField(home, "manager")).getActivity(id);
    }

    /** Opens the 艺筹 tab and my raise from its head. */
    private MyRaiseActivity myRaise(Activity home) {
        // The tab click comes first because it starts the tab activity that page then looks up.
        click(home, R.id.tab_contact);
        tap(page(home, "artRaiseMainActivity").findViewById(R.id.status_rightText));
        // follow turns the intent the home screen started into the running activity.
        return (MyRaiseActivity) follow(started(home));
    }

    private MyRaiseActivity myRaise(String phone) {
        return myRaise(login(phone, PWD));
    }

    /** J61: my raise shows my profile, my total profit and the projects I invested in. */
    @Test
    public void myRaiseShowsProfitAndInvestments() {
        String creator = register("13800000001", PWD, "老王");
        String code = project(creator, "山海");
        project(creator, "江湖");
        String me = register("13800000002", PWD, "小李");
        // Four shares of 0.5 show as 2.0万 in the row.
        invest(me, code, 4);
        // A dividend of 0.3 to the investor shows as a total profit of 3000.0.
        server.payDividend(code, me, 0.3, "首映分红");
        MyRaiseActivity my = myRaise("13800000002"); // 我 not opened
        assertEquals("小李", text(my, R.id.tv_myRaise_name));
        View list = my.findViewById(R.id.lv_myRaise);
        // 江湖 is approved but has no investment, so only one row appears.
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("《山海》", text(row, R.id.tv_movieName));
        assertEquals("2.0万", text(row, R.id.tv_myInvest));
        waitFor(() -> "3000.0".equals(text(my, R.id.tv_myRaise_totalProfit)));

        // The row's detail link starts the follow item detail, with the project passed as the
        // serialized data extra.
        row.findViewById(R.id.tv_projectDetail).performClick();
        Intent detail = started(my);
        assertEquals(MyFollowRaiseItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, ((YcMicrofilm) detail.getSerializableExtra("data")).getCode());
        // The head's right text opens a popup menu whose addfriends item is the help entry.
        tap(my.findViewById(R.id.status_rightText)); // the menu: help
        shadowOf(my.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addfriends).performClick();
        Intent help = started(my);
        assertEquals(ArtRaiseAgreementActivity.class.getName(), help.getComponent().getClassName());
        // Help starts the agreement page activity, with the help centre page as its url.
        assertTrue(help.getStringExtra("url").endsWith("/help_center.html"));
    }

    /** Opens my account from my total profit. */
    private MyRaiseAccountActivity account(MyRaiseActivity my, String total) {
        // Waiting for the total makes sure the account has loaded before the click opens it for a
        // result.
        waitFor(() -> total.equals(text(my, R.id.tv_myRaise_totalProfit)));
        click(my, R.id.tv_myRaise_totalProfit);
        // The account is opened for a result, so the test can later feed that result back to my.
        return (MyRaiseAccountActivity) follow(shadowOf(my).getNextStartedActivityForResult().intent);
    }

    /** J62: my balance is withdrawn, listed as being processed, and leaves nothing to withdraw; a screen left takes its pages along. */
    @Test
    public void accountWithdrawsBalance() {
        String creator = register("13800000001", PWD, "老王");
        String code = project(creator, "山海");
        String me = register("13800000002", PWD, "小李");
        invest(me, code, 4);
        server.payDividend(code, me, 0.3, "首映分红");
        MyRaiseActivity my = myRaise("13800000002");
        MyRaiseAccountActivity account = account(my, "3000.0");
        assertEquals("3000.0", text(account, R.id.tv_myRaiseAccount_balance));
        // Withdraws the whole balance of 3000.0.
        click(account, R.id.btn_myRaiseAccount_withdrewConfirm);
        waitFor(() -> account.findViewById(R.id.ll_success).isShown());
        click(account, R.id.btn_myRaiseAccount_successConfirm);
        // Confirming the success panel finishes the screen with its result code.
        assertTrue(account.isFinishing());
        // Robolectric does not deliver the result on its own; handing it to my makes my reload its
        // account.
        shadowOf(my).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), null);
        // the result reloads my account: nothing left to withdraw
        waitFor(() -> ReflectionHelpers.<YcAccount>getField(my, "mAccount").getBalance() == 0);

        // The total profit stays 3000.0 after the withdrawal, and only the balance drops to 0.0.
        MyRaiseAccountActivity again = account(my, "3000.0");
        assertEquals("0.0", text(again, R.id.tv_myRaiseAccount_balance));
        click(again, R.id.btn_myRaiseAccount_withdrewConfirm);
        // With a zero balance the withdrawal is refused on the client.
        assertEquals("您的余额不足", lastToast());
        click(again, R.id.rl_myRaiseAccount_withdrewRecord);
        // The record row switches to the records page, which is held in the screen's manager
        // field.
        Activity records = again.manager.getActivity("MyRaiseAccountWithdrewRecordActivity");
        View list = records.findViewById(R.id.lv_withdrew);
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("3000.0", text(row, R.id.tv_withdrewRecord_withdrewAmount));
        assertEquals("正在处理", text(row, R.id.tv_withdrewRecord_withdrewState));

        // left with back: the system destroys the screen, and its pages go with it
        ActivityController<MyRaiseAccountActivity> left = Robolectric.buildActivity(MyRaiseAccountActivity.class, again.getIntent()).setup();
        // A fresh screen built with setup creates the records page under its own manager.
        Activity page = left.get().manager.getActivity("MyRaiseAccountWithdrewRecordActivity");
        tap(left.get().findViewById(R.id.back_button));
        assertTrue(left.get().isFinishing());
        // Driving the rest of the lifecycle lets the host destroy the pages it started, and the
        // check below shows the records page went with it.
        left.pause().stop().destroy();
        assertTrue(page.isDestroyed());
    }

    /** J63: the profit detail lists my profit per project; a project opens its dividends, one at a time, also far down the list. */
    @Test
    public void profitDetailPerProject() {
        String creator = register("13800000001", PWD, "老王");
        String me = register("13800000002", PWD, "小李");
        // Eight older projects, each with 2 shares and a 0.1 dividend, add 8 × 1000 = 8000 to the
        // profit and fill groups 2 to 9.
        for (int i = 0; i < 8; i++) { // older projects, listed below
            String old = project(creator, "旧片" + i);
            invest(me, old, 2);
            server.payDividend(old, me, 0.1, "旧分红" + i);
        }
        String hills = project(creator, "山海");
        String river = project(creator, "江湖");
        invest(me, hills, 4);
        invest(me, river, 2);
        server.payDividend(hills, me, 0.3, "首映分红");
        server.payDividend(hills, me, 0.1, "网络分红");
        server.payDividend(river, me, 0.2, "版权分红");
        // The total of 14000.0 is 8000 from the older projects, 4000 from 山海 (0.3 + 0.1) and 2000
        // from 江湖.
        MyRaiseAccountActivity account = account(myRaise("13800000002"), "14000.0");
        Activity detail = account.manager.getActivity("MyRaiseAccountProfitDetailActivity");
        ExpandableListView list = detail.findViewById(R.id.expandListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Ten groups, one per invested project, with the newest project first.
        assertEquals(10, a.getGroupCount());
        View river0 = a.getGroupView(0, false, null, list);
        assertEquals("《江湖》", text(river0, R.id.tv_profitDetail_movieName));
        // 2 shares × 0.5 = 1.0万 invested, with a profit of 0.2万.
        assertEquals("1.0万", text(river0, R.id.tv_profitDetail_investAmount));
        assertEquals("0.2万", text(river0, R.id.tv_profitDetail_profitAmount));
        // Group 1 is 山海, with 0.3 + 0.1 = 0.4万.
        assertEquals("0.4万", text(a.getGroupView(1, false, null, list), R.id.tv_profitDetail_profitAmount));

        // With every group closed, flat position 1 is group 1.
        list.performItemClick(null, 1, 1); // the second project opens
        assertTrue(list.isGroupExpanded(1));
        // 山海 has two dividends, and child 1 is the later one.
        assertEquals(2, a.getChildrenCount(1));
        assertEquals("网络分红", text(a.getChildView(1, 1, true, null, list), R.id.tv_profitDetail_child_dividendExplain));
        // Only one group stays open at a time.
        list.performItemClick(null, 0, 0); // the first opens, the second closes
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertEquals("版权分红", text(a.getChildView(0, 0, true, null, list), R.id.tv_profitDetail_child_dividendExplain));
        // With group 0 open and holding one child, group 9 sits at flat position 10, so the
        // position is computed rather than written in.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(9)), 9); // the last, scrolled to
        // The last group is the oldest project, 旧片0, with its single dividend.
        assertEquals("旧分红0", text(a.getChildView(9, 0, true, null, list), R.id.tv_profitDetail_child_dividendExplain));
    }

    /** J64: the withdrawal records list my withdrawals newest first, paid out or being processed; offline, they stop loading. */
    @Test
    public void withdrawalRecordsShowTheirState() {
        String creator = register("13800000001", PWD, "老王");
        String code = project(creator, "山海");
        String me = register("13800000002", PWD, "小李");
        invest(me, code, 4);
        server.payDividend(code, me, 0.3, "首映分红");
        // The first withdrawal of 3000 is applied and processed, so it lists as 已提现.
        server.processWithdrawal(id(call("/facade/addWithdrawalsApply.do", "userId", me)));
        // A second dividend adds 1000, which is then withdrawn but not processed.
        server.payDividend(code, me, 0.1, "网络分红");
        call("/facade/addWithdrawalsApply.do", "userId", me);
        MyRaiseActivity my = myRaise("13800000002");
        // The total of 4000.0 is 3000 + 1000, of which 3000.0 shows as already withdrawn.
        MyRaiseAccountActivity account = account(my, "4000.0");
        assertEquals("3000.0", text(account, R.id.tv_myRaiseAccount_HadWithdrew));
        ((ViewPager) account.findViewById(R.id.vp_myRaiseAccount)).setCurrentItem(1); // a swipe to the records
        // Swiping to page 1 is what starts the records page.
        Activity records = account.manager.getActivity("MyRaiseAccountWithdrewRecordActivity");
        View list = records.findViewById(R.id.lv_withdrew);
        waitFor(() -> count(list) == 2);
        // The records are newest first: 1000 being processed, then 3000 paid out.
        assertEquals("1000.0", text(row(list, 0), R.id.tv_withdrewRecord_withdrewAmount));
        assertEquals("正在处理", text(row(list, 0), R.id.tv_withdrewRecord_withdrewState));
        assertEquals("3000.0", text(row(list, 1), R.id.tv_withdrewRecord_withdrewAmount));
        assertEquals("已提现", text(row(list, 1), R.id.tv_withdrewRecord_withdrewState));

        MyRaiseAccountActivity[] offline = new MyRaiseAccountActivity[1];
        // offline runs the block while the network is down, and the array carries the screen out
        // of the lambda.
        offline(() -> offline[0] = account(my, "4000.0"));  // the network lost: the records cannot load
        View loading = offline[0].manager.getActivity("MyRaiseAccountWithdrewRecordActivity").findViewById(R.id.progressBar);
        // After the failed load the progress bar is hidden rather than left spinning.
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Taps the views of the dialog just shown, in turn. */
    private void pick(int... ids) {
        // Uses the most recent dialog, so the click that opens it must come right before.
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : ids) {
            d.findViewById(id).performClick();
        }
        // idle runs the work that the clicks posted.
        idle();
    }

    /** Taps publish and expects that message. */
    private void publish(Activity form, String message) {
        click(form, R.id.btn_myPublishRaise_publishRaise);
        assertEquals(message, lastToast());
    }

    /**
     * J66: with nothing invested nor started yet, I start a project; each empty field, an emoji,
     * the unticked agreement and an amount that is no number give their messages in turn; then it
     * is sent, waiting for review.
     */
    @Test
    public void publishStartsAProject() {
        String me = register("13800000002", PWD, "小李");
        MyRaiseActivity my = myRaise("13800000002");
        // A new user has neither investments nor profit, so the no-data layout shows and the total
        // is 0.0.
        waitFor(() -> my.findViewById(R.id.layout_nodata).isShown() && "0.0".equals(text(my, R.id.tv_myRaise_totalProfit)));
        click(my, R.id.ll_myRaise_myRaiseProject);
        Activity projects = next(my);
        waitFor(() -> "您还没有众筹过".equals(text(projects, R.id.tv_nodata)));
        click(my, R.id.ll_myRaise_myPublishRaise);
        Activity form = next(my);
        // Each publish click checks the fields in form order and stops at the first that fails.
        publish(form, "片名不能为空");
        // A surrogate pair in the name is refused as an emoji.
        type(form, R.id.et_myPublishRaise_movieName, "山海\uD83D\uDE00");
        publish(form, "暂不支持输入表情，抱歉");
        type(form, R.id.et_myPublishRaise_movieName, "山海");
        publish(form, "导演不能为空");
        type(form, R.id.et_myPublishRaise_director, "王导");
        publish(form, "联系方式不能为空");
        type(form, R.id.et__myPublishRaise_phoneNum, "13900000009");
        publish(form, "收益途径不能为空");
        click(form, R.id.ll_myPublishRaise_profitSource);
        // Two platform boxes are ticked and confirmed; the label joins their names with a comma,
        // and they are stored as plateform 1,2.
        pick(R.id.ck_yk, R.id.ck_iqiyi, R.id.btn_myPublishRaise_confirm);
        assertEquals("优酷,爱奇艺", text(form, R.id.tv_myPublishRaise_profitSource));
        publish(form, "众筹周期不能为空");
        click(form, R.id.ll_myPublishRaise_raisePeriod);
        // The period is 45 days.
        pick(R.id.rb_45, R.id.btn_period_confirm);
        assertEquals("45天", text(form, R.id.tv_myPublishRaise_raisePeriod));
        publish(form, "众筹金额不能为空");
        // The amount is entered in 元, so 500000 is stored as money 50.0.
        assertNotNull(find(form.getWindow().getDecorView(), "众筹金额（元）")); // the input is in 元
        type(form, R.id.et_myPublishRaise_raiseMoney, "500000");
        publish(form, "故事类型不能为空");
        click(form, R.id.ll_myPublishRaise_movieType);
        // The story type shown as 爱情 is stored as type 3.
        pick(R.id.ck_bd, R.id.btn_myPublishRaise_confirm);
        assertEquals("爱情", text(form, R.id.tv_myPublishRaise_movieType));
        publish(form, "故事概要不能为空");
        type(form, R.id.et_myPublishRaise_movieIntro, "山里的故事");
        publish(form, "您得同意才行！！");
        // All these refusals happened on the client, and nothing was sent.
        assertEquals("[]", call("/facade/queryMyApplyFundraising.do", "userId", me));

        form.findViewById(R.id.ckBox_myPublishRaise_isChecked).performClick();
        // A lone dot passes the empty check but is not a number.
        type(form, R.id.et_myPublishRaise_raiseMoney, ".");
        publish(form, "众筹金额格式不正确");
        type(form, R.id.et_myPublishRaise_raiseMoney, "500000");
        click(form, R.id.btn_myPublishRaise_publishRaise);
        waitFor(() -> form.findViewById(R.id.ll_success).isShown());
        holds(call("/facade/queryMyApplyFundraising.do", "userId", me), "\"name\":\"山海\"", "\"plateform\":\"1,2\"",
                "\"period\":45", "\"money\":50.0", "\"storyType\":\"3\"", "\"auditStatus\":0");
        click(form, R.id.btn_myPublishRaise_successConfirm);
        assertTrue(form.isFinishing());
    }

    /** Taps the item of the row's swipe menu that has that title. */
    private void menu(View list, int position, String title) {
        // The row is built fresh, and its child 1 holds the swipe menu items, which are matched by
        // their text.
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ListView) list).getAdapter().getView(position, null, (ViewGroup) list)).getChildAt(1);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Fails the test when the row offers no item with that title.
        throw new AssertionError("no " + title);
    }

    /** A picture on the device, as the album picker hands it on. */
    private String picture() throws Exception {
        // A real 40 by 30 PNG in a temporary file, so the upload has a file to read.
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * J65: my projects by audit status: a rejected one is deleted, an approved one gets news with
     * a picture, which its follower is told of; the approved one opens its detail; back closes the
     * news panel, whose photo stays once when the pending one is edited.
     */
    @Test
    public void myProjectsByStatus() throws Exception {
        String me = register("13800000002", PWD, "小李");
        // Here the investor is also the creator, of one approved, one pending and one rejected
        // project.
        String code = project(me, "山海");
        apply(me, "江湖");
        server.rejectRaiseProject(apply(me, "风云"));
        String fan = register("13800000003", PWD, "小张");
        // A follower of the approved project, who should receive a system message about its news.
        call("/facade/addAttention.do", "code", code, "userId", fan, "content", "");
        MyRaiseActivity my = myRaise("13800000002");
        click(my, R.id.ll_myRaise_myRaiseProject);
        MyRaiseProjectActivity projects = (MyRaiseProjectActivity) next(my);
        View list = projects.findViewById(R.id.slideListView);
        waitFor(() -> count(list) == 3);
        // Applications are listed newest first, each with its audit state.
        String[][] shown = {{"风云", "审核不通过"}, {"江湖", "等待审核"}, {"山海", "审核通过"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i][0], text(row(list, i), R.id.tv_myRaiseProj_movieName));
            assertEquals(shown[i][1], text(row(list, i), R.id.tv_myRaiseProj_raiseState));
        }

        // The rejected row leaves the list before the server's toast arrives.
        menu(list, 0, "删除");
        assertEquals(2, count(list));
        waitFor(() -> "删除成功".equals(lastToast()));
        assertFalse(call("/facade/queryMyApplyFundraising.do", "userId", me).contains("风云"));

        // After the deletion, row 1 is the approved 山海.
        menu(list, 1, "添加动态");
        View pop = ReflectionHelpers.<PopupWindow>getField(projects, "pop").getContentView();
        pop.findViewById(R.id.btn_myRaiseProject_publishDynamic).performClick();
        assertEquals("至少说点什么吧~", lastToast());
        GridView grid = pop.findViewById(R.id.gridView_myRaiseProject);
        // The grid's first cell is the add tile, and clicking it opens the picture source dialog.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo).performClick();
        pick(R.id.change_icon_album);
        ShadowActivity.IntentForResult album = shadowOf(projects).getNextStartedActivityForResult();
        // The album may hand back up to eight pictures.
        assertEquals(8, album.intent.getIntExtra("max", 0));
        // Feeding one path back adds one cell beside the add tile, so the grid counts 2.
        shadowOf(projects).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("filePaths", new ArrayList<>(List.of(picture()))));
        assertEquals(2, grid.getAdapter().getCount());
        EditText content = pop.findViewById(R.id.et_myRaiseProject_content);
        content.setText("开机了\uD83C\uDFAC");
        pop.findViewById(R.id.btn_myRaiseProject_publishDynamic).performClick();
        assertEquals("暂不支持输入表情，抱歉", lastToast());
        content.setText("开机了");
        pop.findViewById(R.id.btn_myRaiseProject_publishDynamic).performClick();
        waitFor(() -> "动态发布成功".equals(lastToast()));
        // The news is stored with a png path, and the follower's type 4 system messages include
        // it.
        holds(call("/facade/queryYcNews.do", "code", code, "endTime", ""), "\"content\":\"开机了\"", ".png\"");
        holds(call("/facade/querySysMessage.do", "userId", fan, "type", "4"), "开机了");

        ((ListView) list).performItemClick(null, 1, 1);
        // Clicking row 1 started the detail with the projectID and creatorID extras.
        Intent detail = started(projects);
        assertEquals(ArtRaiseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, detail.getStringExtra("projectID"));
        assertEquals(me, detail.getStringExtra("creatorID"));

        // a photo taken for the next news, the panel closed with back, the pending project edited meanwhile
        menu(list, 1, "添加动态");
        PopupWindow next = ReflectionHelpers.getField(projects, "pop");
        GridView photos = next.getContentView().findViewById(R.id.gridView_myRaiseProject);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performClick();
        // The camera option checks external storage and starts nothing unless it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(R.id.change_icon_camera);
        // A camera result with no data still adds the taken photo to the grid.
        shadowOf(projects).receiveResult(shadowOf(projects).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, photos.getAdapter().getCount());
        View panel = next.getContentView().getRootView();
        // Back arrives as a down and up pair on the popup's root view, which closes the popup.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(next.isShowing());
        // Closing the popup puts the window alpha back to 1 and hides the comment bar.
        assertEquals(1f, projects.getWindow().getAttributes().alpha, 0);
        assertFalse(projects.findViewById(R.id.ll_comment).isShown());
        // Editing the pending project and returning with OK reloads the list, and the grid must
        // still count 2 without adding the photo again.
        menu(list, 0, "编辑");
        shadowOf(projects).receiveResult(shadowOf(projects).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(2, photos.getAdapter().getCount());
    }

    /** J65/J66: a pending project is edited in the publish form, which comes filled in, and is changed. */
    @Test
    public void editPendingProject() {
        String me = register("13800000002", PWD, "小李");
        apply(me, "江湖");
        MyRaiseActivity my = myRaise("13800000002");
        click(my, R.id.ll_myRaise_myRaiseProject);
        MyRaiseProjectActivity projects = (MyRaiseProjectActivity) next(my);
        View list = projects.findViewById(R.id.slideListView);
        waitFor(() -> count(list) == 1);
        menu(list, 0, "编辑");
        ShadowActivity.IntentForResult edit = shadowOf(projects).getNextStartedActivityForResult();
        // follow runs the form that the edit item started for a result.
        Activity form = follow(edit.intent);
        assertEquals(string(R.string.myPublishRaise_modifyRaise), text(form, R.id.btn_myPublishRaise_publishRaise));
        assertEquals("江湖", text(form, R.id.et_myPublishRaise_movieName));
        assertEquals("喜剧", text(form, R.id.tv_myPublishRaise_movieType));
        // Money 100 from the application shows in 元 as 1000000.0.
        assertEquals("1000000.0", text(form, R.id.et_myPublishRaise_raiseMoney));
        type(form, R.id.et_myPublishRaise_director, "李导");
        // The agreement has to be ticked again before a change is sent.
        form.findViewById(R.id.ckBox_myPublishRaise_isChecked).performClick();
        click(form, R.id.btn_myPublishRaise_publishRaise);
        waitFor(form::isFinishing);
        assertEquals("修改众筹成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Feeding OK back to the projects screen makes it reload its rows.
        shadowOf(projects).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> "李导".equals(text(row(list, 0), R.id.tv_myRaiseProj_director)));
        String mine = call("/facade/queryMyApplyFundraising.do", "userId", me);
        holds(mine, "\"director\":\"李导\"");
        // The old director is gone from the stored application.
        assertFalse(mine, mine.contains("王导"));
    }

    /** Pulls the list up, as for more. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pullUp(View list) {
        ((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(list, "mOnRefreshListener"))
                .onRefresh((PullToRefreshBase) list);
        // The list's private refresh listener is called directly, as a pull would, and idle runs
        // the load it posts.
        idle();
    }

    /**
     * J67: a follow and a comment on my project reach my system messages, newest first; the tabs
     * (shown by the first pull) file them by kind; a pull asks for the next page.
     */
    @Test
    public void systemMessagesInTabs() {
        String me = register("13800000002", PWD, "小李");
        String code = project(me, "山海");
        String fan = register("13800000003", PWD, "小张");
        call("/facade/addAttention.do", "code", code, "userId", fan, "content", "");
        String critic = register("13800000004", PWD, "小王");
        // The comment comes after the follow, so it becomes row 0 as the newest message.
        call("/facade/addYcComment.do", "code", code, "userId", critic, "content", "好故事");
        MyRaiseActivity my = myRaise("13800000002");
        click(my, R.id.ll_myRaise_systemInfo);
        Activity info = next(my);
        View list = info.findViewById(R.id.lv_myRaise);
        waitFor(() -> count(list) == 2);
        assertEquals("小王评论了您的项目《山海》：好故事", text(row(list, 0), R.id.tv_myRaise_systemInfo_content));
        assertEquals(string(R.string.myRaise_systemInfo_commentInfo), text(row(list, 0), R.id.tv_myRaise_systemInfo_infoType));
        assertEquals("小张关注了您的项目《山海》", text(row(list, 1), R.id.tv_myRaise_systemInfo_content));
        assertEquals(string(R.string.artRaiseDetail_follow), text(row(list, 1), R.id.tv_myRaise_systemInfo_infoType));

        View tabs = info.findViewById(R.id.ll_myRaise_systemInfo);
        // The first pull shows the filter tabs.
        pullUp(list);
        assertTrue(tabs.isShown());
        // The second pull asks for the next page; with only two messages there is none, a toast
        // says so, and the count stays at 2.
        pullUp(list);
        waitFor(() -> "没有更多数据了".equals(lastToast()));
        assertEquals(2, count(list));

        // The comment tab filters the list down to the one comment message.
        click(info, R.id.tv_myRaise_systemInfo_commentInfo);
        waitFor(() -> count(list) == 1);
        assertTrue(text(row(list, 0), R.id.tv_myRaise_systemInfo_content).startsWith("小王"));
        click(info, R.id.tv_myRaise_systemInfo_dynamicInfo);
        // The news tab has no messages, so it toasts and empties the list.
        waitFor(() -> "暂无数据".equals(lastToast()));
        assertEquals(0, count(list));
        click(info, R.id.tv_myRaise_systemInfo_allInfo);
        // The all tab shows both messages again without any wait.
        assertEquals(2, count(list));
    }

    /** J93: an opened push notification shows my 艺筹 system messages; other pushes open nothing. */
    @Test
    public void openedNotificationShowsSystemMessages() {
        String me = register("13800000002", PWD, "小李");
        login("13800000002", PWD);
        String online = "您的项目已上线";
        server.sendSystemMessage(me, online);
        Application app = RuntimeEnvironment.getApplication();
        for (String push : new String[]{JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.ACTION_NOTIFICATION_RECEIVED}) {
            // Received messages and received notifications start nothing.
            assertTrue(JPushInterface.deliver(app, me, push, online));
            idle();
            // getNextStartedActivity takes the intent off the queue, so null means this push
            // started nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Only an opened notification starts the system messages screen.
        assertTrue(JPushInterface.deliver(app, me, JPushInterface.ACTION_NOTIFICATION_OPENED, online));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyRaiseSystemInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is started from the application rather than an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity info = follow(opened);
        View list = info.findViewById(R.id.lv_myRaise);
        waitFor(() -> count(list) == 1);
        assertEquals(online, text(row(list, 0), R.id.tv_myRaise_systemInfo_content));
        // The admin step's message is labelled 系统.
        assertEquals("系统", text(row(list, 0), R.id.tv_myRaise_systemInfo_infoType));
    }
}
