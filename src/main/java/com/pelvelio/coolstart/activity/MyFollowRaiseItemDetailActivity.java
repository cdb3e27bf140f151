/*
 * Shows a project that the caller passes in whole as the serialized "data" extra; nothing is
 * loaded from the server here. The follow state is worked out once in onCreate from the project's
 * attention list, and after that it changes only through the presenter's success callbacks. A
 * success flips isFollow, relabels the button and sets RESULT_OK so the list screen reloads. An
 * error only shows a toast and leaves the state as it was.
 */
package com.pelvelio.coolstart.activity;

import android.os.Bundle;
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
import com.pelvelio.coolstart.common.pojo.YcAttention;
import com.pelvelio.coolstart.common.pojo.YcDisclosureInfo;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyFollowRaiseItemDetailPresenterImpl;
import com.pelvelio.coolstart.view.CircleProgressbar;

/**
 * 我关注或投资的项目详情：项目信息、全部信息披露，关注/取消关注。
 * extras："data"（YcMicrofilm）；从我的投资打开时还有 "myInvest"，这时显示我的投资额。
 * 项目的关注列表里有我就是已关注；关注状态改过时返回 RESULT_OK。
 */
public class MyFollowRaiseItemDetailActivity extends CoolBaseActivity implements MyFollowRaiseItemDetailView {
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.iv_myFollowRaiseItemDetail_cover)
    private ImageView iv_myFollowRaiseItemDetail_cover;
    @ViewById(R.id.tv_myFollowRaiseItemDetail_movieName)
    private TextView tv_myFollowRaiseItemDetail_movieName;
    @ViewById(R.id.circleProgressbar)
    private CircleProgressbar circleProgressbar;
    @ViewById(R.id.tv_myFollowRaiseItemDetail_haveRaiseAmount)
    private TextView tv_myFollowRaiseItemDetail_haveRaiseAmount;
    @ViewById(R.id.tv_myFollowRaiseItemDetail_needRaiseAmount)
    private TextView tv_myFollowRaiseItemDetail_needRaiseAmount;
    @ViewById(R.id.tv_myFollowRaiseItemDetail_participators)
    private TextView tv_myFollowRaiseItemDetail_participators;
    @ViewById(R.id.tv_myFollowRaiseItemDetail_myInvest)
    private TextView tv_myFollowRaiseItemDetail_myInvest;
    @ViewById(R.id.ll_myFollowRaiseItemDetail_disclosure)
    private LinearLayout ll_myFollowRaiseItemDetail_disclosure;
    @ViewById(R.id.btn_myFollowRaiseItemDetail_follow)
    private Button btn_myFollowRaiseItemDetail_follow;

    private MyFollowRaiseItemDetailPresenterImpl presenter;
    private YcMicrofilm microfilm;
    private boolean isFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollowraise_itemdetail);
        ViewUtils.inject(this);
        // The extra must be present; every line after this dereferences microfilm.
        microfilm = (YcMicrofilm) getIntent().getSerializableExtra("data");
        String myInvest = getIntent().getStringExtra("myInvest");
        // isFollow becomes true if any attention user id equals the saved id. An empty attention
        // list leaves it false.
        for (YcAttention attention : microfilm.getAttentionList()) {
            isFollow = isFollow || TextUtils.equals(attention.getUserId(), getSavedUserId());
        }
        presenter = new MyFollowRaiseItemDetailPresenterImpl(this);

        getBitmapUtils().display(iv_myFollowRaiseItemDetail_cover, "http://www.app-host.example/facade/" + microfilm.getCover());
        tv_myFollowRaiseItemDetail_movieName.setText("《" + microfilm.getName() + "》");
        circleProgressbar.setProgress(microfilm.getCompletionRate());
        tv_myFollowRaiseItemDetail_haveRaiseAmount.setText("已筹：" + microfilm.getCountMoney() + "万");
        tv_myFollowRaiseItemDetail_needRaiseAmount.setText("目标：" + microfilm.getTotalMoney() + "万");
        tv_myFollowRaiseItemDetail_participators.setText(microfilm.getCountJoin() + "人参与");
        // Only whether the extra is present matters, not its value. When it is present,
        // getDividendRecord must be non-null.
        if (myInvest != null) {
            tv_myFollowRaiseItemDetail_myInvest.setVisibility(View.VISIBLE);
            tv_myFollowRaiseItemDetail_myInvest.setText("我的投资："
                    + microfilm.getDividendRecord().getTotalRecordMoney() + "万");
        }
        // Every disclosure is appended in list order as a plain TextView, whereas the list screen
        // shows only one.
        for (YcDisclosureInfo disclosureInfo : microfilm.getDisclosureInfos()) {
            TextView content = new TextView(this);
            content.setText(disclosureInfo.getContent());
            ll_myFollowRaiseItemDetail_disclosure.addView(content);
        }
        // The label reflects the value computed above before any click can happen.
        updateFollowButton();

        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        btn_myFollowRaiseItemDetail_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollow) {
                    // Both requests are keyed by the project code. The follow request also sends
                    // the saved user id and a text built from the name.
                    presenter.submitCancelFollow(microfilm.getCode());
                } else {
                    presenter.submitAddFollow(microfilm.getCode(), getSavedUserId(), "关注了项目《" + microfilm.getName() + "》");
                }
            }
        });
    }

    private void updateFollowButton() {
        btn_myFollowRaiseItemDetail_follow.setText(isFollow ? R.string.artRaiseDetail_cancelFollow : R.string.artRaiseDetail_follow);
    }

    @Override
    public void showAddFollowSuccess() {
        isFollow = true;
        updateFollowButton();
        // Both success callbacks set RESULT_OK, so following and then unfollowing still makes the
        // list screen reload.
        setResult(RESULT_OK);
        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAddFollowError() {
        Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCancelFollowSuccess() {
        isFollow = false;
        updateFollowButton();
        setResult(RESULT_OK);
        Toast.makeText(this, "已取消关注", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCancelFollowError() {
        Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
    }
}
