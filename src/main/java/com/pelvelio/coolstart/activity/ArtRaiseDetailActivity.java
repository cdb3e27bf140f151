/*
 * Shows one crowdfunding project and lets the user follow it, switch between comment and dynamic
 * tabs, and go on to invest. onCreate asks the presenter for the project data and the followers,
 * and asks whether the user follows only when a user id is saved; the presenter's callbacks then
 * fill the views. The tab fragments and every click listener are set up only on the first
 * successful data callback, so before then nothing on the screen reacts. isFollow is the state
 * shared by the follow callbacks: it decides which request a follow click sends, and each success
 * reloads the follower row.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.fragment.ArtRaiseProCommentFragment;
import com.pelvelio.coolstart.fragment.ArtRaiseProDynamicFragment;
import com.pelvelio.coolstart.presenter.ArtRaiseDetailPresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;
import com.pelvelio.coolstart.view.CircleProgressbar;

import java.util.List;

/**
 * 项目详情：项目信息、众筹进度、关注/取消关注、关注的人，评论和动态两个标签页，我要投资。
 * 入口传 "projectID"（项目编号 code）和 "creatorID"（发起人id）。
 */
public class ArtRaiseDetailActivity extends CoolBaseActivity implements IArtRaiseDetailView, View.OnClickListener {
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.iv_artRaiseDetail_cover)
    private ImageView iv_artRaiseDetail_cover;
    @ViewById(R.id.tv_artRaiseDetail_movieName)
    private TextView tv_artRaiseDetail_movieName;
    @ViewById(R.id.tv_artRaiseDetail_director)
    private TextView tv_artRaiseDetail_director;
    @ViewById(R.id.tv_artRaiseDetail_profit)
    private TextView tv_artRaiseDetail_profit;
    @ViewById(R.id.circleProgressbar)
    private CircleProgressbar circleProgressbar;
    @ViewById(R.id.tv_artRaiseDetail_haveRaiseAmount)
    private TextView tv_artRaiseDetail_haveRaiseAmount;
    @ViewById(R.id.tv_artRaiseDetail_needRaiseAmount)
    private TextView tv_artRaiseDetail_needRaiseAmount;
    @ViewById(R.id.tv_artRaiseDetail_participators)
    private TextView tv_artRaiseDetail_participators;
    @ViewById(R.id.tv_artRaiseDetail_detail)
    private TextView tv_artRaiseDetail_detail;
    @ViewById(R.id.ll_artRaiseDetail_followers)
    private LinearLayout ll_artRaiseDetail_followers;
    @ViewById(R.id.btn_artRaiseDetail_follow)
    private Button btn_artRaiseDetail_follow;
    @ViewById(R.id.tv_artRaiseDetail_comment)
    private TextView tv_artRaiseDetail_comment;
    @ViewById(R.id.tv_artRaiseDetail_dynamic)
    private TextView tv_artRaiseDetail_dynamic;
    @ViewById(R.id.btn_artRaiseDetail_invest)
    private Button btn_artRaiseDetail_invest;

    /**
     * 评论碎片先取走这个 handler（它发 what=2、arg1=评论数 过来），再用 setHandler 换成它自己的
     * handler（111 显示、222 隐藏底部评论栏）。
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what==2 is handled. Other codes fall through with no effect, including the 111
            // and 222 that onResume and onPause send while this handler is still installed.
            if (msg.what == 2) {
                // arg1 carries the new comment count. For example, arg1=5 gives the tab label
                // followed by "(5)", the same format setArtRaiseDetailData uses for the first
                // count.
                tv_artRaiseDetail_comment.setText(getString(R.string.artRaiseDetail_comment) + "(" + msg.arg1 + ")");
            }
        }
    };

    private ArtRaiseDetailPresenterImpl presenter;
    private String projectID;
    private String creatorID;
    private YcMicrofilm microfilm;
    private boolean isFollow;
    private ArtRaiseProCommentFragment commentFragment;
    private ArtRaiseProDynamicFragment dynamicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artraise_detail);
        ViewUtils.inject(this);
        // Neither id is checked. projectID keys every presenter request, and creatorID is only
        // handed on to the fragments.
        projectID = getIntent().getStringExtra("projectID");
        creatorID = getIntent().getStringExtra("creatorID");
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        presenter = new ArtRaiseDetailPresenterImpl(this);
        presenter.getArtRaiseDetailData(projectID);
        presenter.getFollowedPeople(projectID, "");
        // 未登录时不查是否关注，按钮显示"关注"，点击时先去登录
        if (getSavedUserId() != null) {
            presenter.haveFollowProject(projectID);
        }
    }

    /**
     * Replaces the handler that onResume and onPause post to. Code that kept the previous
     * reference still posts to the old handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 底部评论栏是依附本界面窗口的弹窗，离开界面时收起，回来时再显示。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume, right after onCreate and before any fragment exists,
        // while the activity's own handler is still installed and ignores 111.
        handler.sendEmptyMessage(111);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.sendEmptyMessage(222);
    }

    /**
     * 项目数据到了以后才建标签页（评论碎片要评论数）并响应关注、投资和标签的点击。
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("projectID", projectID);
        bundle.putString("creatorID", creatorID);
        // microfilm is non-null here because initFragment is only called from
        // setArtRaiseDetailData after a non-null parse. Both fragments get this same Bundle.
        bundle.putInt("commentQuantities", microfilm.getCommentCount());
        commentFragment = new ArtRaiseProCommentFragment();
        commentFragment.setArguments(bundle);
        dynamicFragment = new ArtRaiseProDynamicFragment();
        dynamicFragment.setArguments(bundle);
        // Both fragments share one container and the dynamic one starts hidden. Tab clicks only
        // show and hide them, never replace them, so each fragment keeps its state while hidden.
        getFragmentManager().beginTransaction()
                .add(R.id.fl_artRaiseDetail_content, commentFragment)
                .add(R.id.fl_artRaiseDetail_content, dynamicFragment)
                .hide(dynamicFragment)
                .commit();
        // Registering the listeners only here means follow and invest clicks can never read a null
        // microfilm.
        tv_artRaiseDetail_comment.setOnClickListener(this);
        tv_artRaiseDetail_dynamic.setOnClickListener(this);
        btn_artRaiseDetail_follow.setOnClickListener(this);
        btn_artRaiseDetail_invest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_artRaiseDetail_comment:
            // The selected tab gets cool_bar_background and the other tab gets cool_title_color;
            // the dynamic case mirrors this.
            tv_artRaiseDetail_comment.setTextColor(getResources().getColor(R.color.cool_bar_background));
            tv_artRaiseDetail_dynamic.setTextColor(getResources().getColor(R.color.cool_title_color));
            getFragmentManager().beginTransaction().show(commentFragment).hide(dynamicFragment).commit();
            break;
        case R.id.tv_artRaiseDetail_dynamic:
            tv_artRaiseDetail_dynamic.setTextColor(getResources().getColor(R.color.cool_bar_background));
            tv_artRaiseDetail_comment.setTextColor(getResources().getColor(R.color.cool_title_color));
            getFragmentManager().beginTransaction().show(dynamicFragment).hide(commentFragment).commit();
            break;
        case R.id.btn_artRaiseDetail_follow:
            // Nothing is sent unless checkLogin returns true. Then isFollow picks between the
            // cancel request and the follow request.
            if (checkLogin(ModularType.CONTACT)) {
                if (isFollow) {
                    presenter.submitCancelFollowProject(projectID);
                } else {
                    // The third argument is a text built from the project name: a project named X
                    // gives the prefix followed by 《X》.
                    presenter.submitFollowProject(projectID, getSavedUserId(), "关注了项目《" + microfilm.getName() + "》");
                }
            }
            break;
        case R.id.btn_artRaiseDetail_invest:
            // MyInvestActivity 把这些 extras 原样转给订单确认，支付结果页显示 projectName
            Intent intent = new Intent(this, MyInvestActivity.class);
            intent.putExtra("projectID", projectID);
            intent.putExtra("projectName", microfilm.getName());
            startActivity(intent);
            break;
        }
    }

    @Override
    public void setArtRaiseDetailData(String result) {
        // If parsing yields null, every view keeps its old content and no fragments are built.
        microfilm = JsonUtil.parseObject(result, YcMicrofilm.class);
        if (microfilm != null) {
            getBitmapUtils().display(iv_artRaiseDetail_cover, "http://www.app-host.example/facade/" + microfilm.getCover());
            tv_artRaiseDetail_movieName.setText("《" + microfilm.getName() + "》");
            tv_artRaiseDetail_director.setText("导演：" + microfilm.getDirector());
            tv_artRaiseDetail_profit.setText("预期收益：" + microfilm.getPreYield() + "%");
            circleProgressbar.setProgress(microfilm.getCompletionRate());
            // Amounts are shown with a 万 suffix, the same unit that MyInvestConfirmActivity
            // multiplies by 10000 for display.
            tv_artRaiseDetail_haveRaiseAmount.setText("已筹：" + microfilm.getCountMoney() + "万");
            tv_artRaiseDetail_needRaiseAmount.setText("目标：" + microfilm.getTotalMoney() + "万");
            tv_artRaiseDetail_participators.setText(microfilm.getCountJoin() + "人参与");
            tv_artRaiseDetail_detail.setText(microfilm.getDetail());
            tv_artRaiseDetail_comment.setText(getString(R.string.artRaiseDetail_comment) + "(" + microfilm.getCommentCount() + ")");
            // The null check lets a repeated data callback refresh the text views without adding a
            // second pair of fragments.
            if (commentFragment == null) {
                initFragment();
            }
        }
    }

    @Override
    public void showAddFollowSuccess() {
        // Both success callbacks update isFollow and the label, so the next click sends the
        // opposite request.
        isFollow = true;
        btn_artRaiseDetail_follow.setText(R.string.artRaiseDetail_cancelFollow);
        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
        // Reloads the followers so the avatar row gains or loses the current user.
        presenter.getFollowedPeople(projectID, "");
    }

    @Override
    public void showAddFollowError() {
        Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCancelFollowProjectSuccess() {
        isFollow = false;
        btn_artRaiseDetail_follow.setText(R.string.artRaiseDetail_follow);
        Toast.makeText(this, "已取消关注", Toast.LENGTH_SHORT).show();
        presenter.getFollowedPeople(projectID, "");
    }

    @Override
    public void showCancelFollowProjectError() {
        Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showIsFollowProject(String result) {
        // Any value other than exactly "true", including a missing field, counts as not following.
        isFollow = TextUtils.equals(JsonUtil.parseNote(result, "result"), "true");
        btn_artRaiseDetail_follow.setText(isFollow ? R.string.artRaiseDetail_cancelFollow : R.string.artRaiseDetail_follow);
    }

    /**
     * 关注了这个项目的人，一行头像。
     */
    @Override
    public void setFollowedPeople(String result) {
        List<User> users = JsonUtil.parseArray(result, User.class);
        // The row is rebuilt from scratch on every call, so reloads after follow changes do not
        // duplicate avatars.
        ll_artRaiseDetail_followers.removeAllViews();
        // Each avatar is a square of this dimension, with profession_internal_padding as its right
        // margin.
        int size = getResources().getDimensionPixelSize(R.dimen.artRaiseDetail_followerSize);
        for (User user : users) {
            ImageView icon = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
            icon.setLayoutParams(params);
            // The check uses getIcon, but the loaded URL comes from getIconUrl with the M pattern
            // value. Users with no icon get user_default.
            if (!TextUtils.isEmpty(user.getIcon())) {
                getBitmapUtils().display(icon, "http://www.app-host.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue()));
            } else {
                icon.setImageResource(R.drawable.user_default);
            }
            ll_artRaiseDetail_followers.addView(icon);
        }
    }
}
