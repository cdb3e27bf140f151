/*
 * Builds a personal summary screen for the signed-in user: avatar, nickname, VIP mark, profession
 * tags, a total-profit figure and a list of investment records. onCreate loads the layout, injects
 * the annotated view fields, then runs init, which reads the current user and asks a presenter for
 * two JSON payloads. The presenter answers through the IMyRaiseView callbacks: setInvestRecord
 * fills investRecordList and builds the list adapter, and setMyAccount stores mAccount and shows
 * the profit. The profit view and the shortcut rows open other screens. Coming back from the
 * account screen with RESULT_OK fetches the account data again.
 */
package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.common.pojo.YcAccount;
import com.pelvelio.coolstart.common.pojo.YcDisclosureInfo;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyRaisePresenterImpl;
import com.pelvelio.coolstart.util.EditUtil;
import com.pelvelio.coolstart.util.JsonUtil;
import com.pelvelio.coolstart.view.CircleProgressbar;

import java.util.List;

/**
 * Acts as the presenter's view (loading, error and data callbacks) and as the single click handler
 * for the profit text and the four shortcut rows.
 */
public class MyRaiseActivity extends CoolBaseActivity implements IMyRaiseView, OnClickListener {
    @ViewById(R.id.tv_myRaise_name)
    private TextView tv_myRaise_name;
    @ViewById(R.id.tv_myRaise_totalProfit)
    private TextView tv_myRaise_totalProfit;
    @ViewById(R.id.iv_myRaise_pic)
    private RoundImageView iv_myRaise_pic;
    @ViewById(R.id.ll_myRaise_systemInfo)
    private LinearLayout ll_myRaise_systemInfo;
    @ViewById(R.id.ll_myRaise_myPublishRaise)
    private LinearLayout ll_myRaise_myPublishRaise;
    @ViewById(R.id.ll_myRaise_myFollowRaise)
    private LinearLayout ll_myRaise_myFollowRaise;
    @ViewById(R.id.ll_myRaise_myRaiseProject)
    private LinearLayout ll_myRaise_myRaiseProject;
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.noNetwork)
    private TextView noNetwork;
    @ViewById(R.id.myRaise_progressbar)
    private ProgressBar progressBar;
    @ViewById(R.id.layout_nodata)
    private LinearLayout layout_nodata;
    @ViewById(R.id.professions)
    private LinearLayout professions;
    @ViewById(R.id.lv_myRaise)
    private CoolListView lv;

    /**
     * A new instance is created on every init call, so a retry from the no-network banner replaces
     * the old presenter.
     */
    private MyRaisePresenterImpl presenter;
    /**
     * Set only by setInvestRecord. Each row's createView reads this field by position.
     */
    private List<YcMicrofilm> investRecordList;
    private MyBaseAdapter adapter;
    /**
     * Null until setMyAccount parses a non-null object. It is passed as an extra even while null.
     */
    private YcAccount mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myraise);
        // Must come before init and initEvent, since both dereference the injected fields.
        ViewUtils.inject(this);
        init();
        initEvent();
    }

    private void init() {
        lv.setFocusable(false);
        presenter = new MyRaisePresenterImpl(this);
        // Both requests are started together. Their results come back separately through
        // setInvestRecord and setMyAccount.
        presenter.getInvestRecord();
        presenter.getMyRaiseAccountData();
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            // The URL is built whenever a user exists, but it is only used when the user's icon is
            // non-empty; otherwise the bundled default picture is set.
            String imgUrl = "http://app.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue());
            if (!TextUtils.isEmpty(user.getIcon())) {
                App.getInstance().getBitmapUtils().display(iv_myRaise_pic, imgUrl);
            } else {
                iv_myRaise_pic.setImageResource(R.drawable.user_default);
            }
            if (!TextUtils.isEmpty(user.getNickName())) {
                tv_myRaise_name.setText(user.getNickName());
            } else {
                tv_myRaise_name.setText("取个名呗");
            }
            // getIsVip is a Boolean that may be null, so it is checked before unboxing. The VIP
            // mark is only ever switched on here, never off.
            if (user.getIsVip() != null && user.getIsVip()) {
                iv_myRaise_pic.setVip(true);
            }
            // Clearing first keeps a second init call, such as the retry, from adding the
            // profession tags twice.
            professions.removeAllViews();
            for (Profession profession : user.getMyProfessions()) {
                CoolProfession coolProfession = new CoolProfession(this, profession.getName(), 1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every tag, including the last one, gets the same right margin as the gap between
                // tags.
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
                coolProfession.setLayoutParams(params);
                professions.addView(coolProfession);
            }
        }
    }

    /**
     * Called only after a non-empty list arrives. Each call builds a new adapter and replaces the
     * list's adapter.
     */
    private void initAdapter() {
        adapter = new MyBaseAdapter(investRecordList, this) {

            @Override
            public View createView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Standard holder reuse: a freshly inflated row gets a ViewHolder stored as its
                // tag, and a recycled row reuses that holder, so findViewById runs once per row
                // view.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_myfollowraise_lv_item, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final YcMicrofilm ycMicrofilm = investRecordList.get(position);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Height is the width times 0.618, truncated by the int cast. For example, a width
                // of 300 gives 185.4, which becomes 185.
                params.width = calculateImageWidth();
                params.height = (int) (calculateImageWidth() * 0.618);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.trace_image_margin_photos);
                holder.rl_pic.setLayoutParams(params);
                App.getInstance().getBitmapUtils()
                        .display(holder.rl_pic, "http://app.example/facade/" + ycMicrofilm.getCover());
                holder.tv_movieName.setText("《" + ycMicrofilm.getName() + "》");
                // Amounts are printed as String.valueOf of the raw value followed by a unit
                // character, with no rounding or formatting applied.
                holder.tv_haveRaiseAmount.setText(String.valueOf(ycMicrofilm.getCountMoney()) + "万");
                holder.tv_needRaiseAmount.setText(String.valueOf(ycMicrofilm.getTotalMoney()) + "万");
                // Switched visible on every bind, whatever state the row layout starts in.
                holder.ll_myInvestAmount.setVisibility(View.VISIBLE);
                holder.tv_myInvest.setText(String.valueOf(ycMicrofilm.getDividendRecord().getTotalRecordMoney()) + "万");
                holder.tv_participators.setText(String.valueOf(ycMicrofilm.getCountJoin()) + "人");
                // The project's completion rate becomes the progress target for this row's
                // circular bar.
                updateProgressbar(holder.circleProgressbar, ycMicrofilm.getCompletionRate());
                List<YcDisclosureInfo> disclosureInfoList = ycMicrofilm.getDisclosureInfos();
                // Only the last entry of the disclosure list is shown. The else branch hides the
                // block again, so a recycled row that showed a disclosure does not keep it for a
                // project with none.
                if (disclosureInfoList.size() > 0) {
                    holder.ll_disclosure.setVisibility(View.VISIBLE);
                    YcDisclosureInfo ycDisclosureInfo = disclosureInfoList.get(disclosureInfoList.size() - 1);
                    holder.tv_disclosureInfo.setText(ycDisclosureInfo.getContent());
                } else {
                    holder.ll_disclosure.setVisibility(View.GONE);
                }
                // The listener is rebound on each bind so that it captures this row's project. A
                // recycled view therefore opens the project it now shows, not the one it showed
                // before. This path and the row click both pass a "myInvest" string, but with
                // different fixed values.
                holder.tv_projectDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyRaiseActivity.this, MyFollowRaiseItemDetailActivity.class);
                        intent.putExtra("myInvest", "111");
                        // Putting the project in an Intent requires YcMicrofilm to be Serializable
                        // or Parcelable.
                        intent.putExtra("data", ycMicrofilm);
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        };
        lv.setAdapter(adapter);
    }

    private void initEvent() {
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                // Closes this screen. The listener returns true, while the right-button listener
                // below returns false.
                finish();
                return true;
            }
        });
        statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
            @Override
            public boolean goRight(View view) {
                // The status bar is the anchor view for the popup menu.
                openMenu(statusBar);
                return false;
            }
        });
        ll_myRaise_myFollowRaise.setOnClickListener(this);
        ll_myRaise_myRaiseProject.setOnClickListener(this);
        ll_myRaise_systemInfo.setOnClickListener(this);
        ll_myRaise_myPublishRaise.setOnClickListener(this);
        tv_myRaise_totalProfit.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter's items are YcMicrofilm objects. A tap on the row
                // body opens the same detail screen as the row's detail text.
                YcMicrofilm ycMicrofilm = (YcMicrofilm) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyRaiseActivity.this, MyFollowRaiseItemDetailActivity.class);
                intent.putExtra("data", ycMicrofilm);
                intent.putExtra("myInvest", "aaa");
                startActivity(intent);
            }
        });
        // The retry banner reruns the whole of init. That makes a new presenter, starts both
        // requests again and rebuilds the header, and then the banner is hidden.
        noNetwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
                noNetwork.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInvestRecord(String response) {
        investRecordList = JsonUtil.parseArray(response, YcMicrofilm.class);
        // An empty list only reveals the no-data layout. No adapter is built, and nothing here
        // hides that layout again.
        if (investRecordList.size() > 0) {
            initAdapter();
        } else {
            layout_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a 120 by 110 dp popup near the top-right of the anchor's window, offset 3 dp from the
     * right and 70 dp from the top. Setting it focusable and outside-touchable, with a non-null
     * transparent background, lets a tap outside close it.
     */
    private void openMenu(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.cool_contact_title_add, null);
        final PopupWindow pop = new PopupWindow(contentView, EditUtil.dp2px(view.getContext(), 120),
                EditUtil.dp2px(view.getContext(), 110));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setAnimationStyle(R.style.AnimationPreview);
        // The popup reuses a layout whose two buttons are relabelled here as help and feedback.
        Button help = (Button) contentView.findViewById(R.id.addfriends);
        help.setText(getString(R.string.help));
        Button feedback = (Button) contentView.findViewById(R.id.createGroup);
        feedback.setText(getString(R.string.setting_sugguest));
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.example/facade/resources/help_center.html");
                bundle.putString("title", MyRaiseActivity.this.getString(R.string.help));
                // Help opens ArtRaiseAgreementActivity, while feedback below opens
                // CoolWebActivity. Both receive a "url" and a "title" string in the bundle.
                Intent intent = new Intent(MyRaiseActivity.this, ArtRaiseAgreementActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // The popup is dismissed only after the next screen has been started.
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });

        feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.example/facade/resources/starcool_yijian.html");
                bundle.putString("title", MyRaiseActivity.this.getString(R.string.setting_sugguest));
                Intent intent = new Intent(MyRaiseActivity.this, CoolWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        pop.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, EditUtil.dp2px(view.getContext(), 3),
                EditUtil.dp2px(view.getContext(), 70));
    }

    @Override
    public void setMyAccount(String response) {
        // A null parse result falls back to the literal "0.0".
        mAccount = JsonUtil.parseObject(response, YcAccount.class);
        if (mAccount != null) {
            // The stored total is multiplied by 10000 before display. For example, a total of 1.5
            // is shown as "15000.0".
            tv_myRaise_totalProfit.setText(String.valueOf(mAccount.getTotal() * 10000.0F));
        } else {
            tv_myRaise_totalProfit.setText("0.0");
        }
    }

    @Override
    public void onClick(View v) {
        // The profit view is the only target started for a result, with request code 1. The four
        // rows use plain startActivity.
        switch (v.getId()) {
        case R.id.tv_myRaise_totalProfit:
            Intent intent = new Intent(this, MyRaiseAccountActivity.class);
            intent.putExtra("mAccount", mAccount);
            startActivityForResult(intent, 1);
            break;
        case R.id.ll_myRaise_myFollowRaise:
            startActivity(new Intent(this, MyFollowRaiseActivity.class));
            break;
        case R.id.ll_myRaise_myRaiseProject:
            startActivity(new Intent(this, MyRaiseProjectActivity.class));
            break;
        case R.id.ll_myRaise_systemInfo:
            startActivity(new Intent(this, MyRaiseSystemInfoActivity.class));
            break;
        case R.id.ll_myRaise_myPublishRaise:
            startActivity(new Intent(this, MyPublishRaiseActivity.class));
            break;
        }
    }

    /**
     * Called once per row bind, with the project's completion rate as max.
     */
    private void updateProgressbar(final CircleProgressbar circleProgressbar, final int max) {
        circleProgressbar.post(new Runnable() {
            @Override
            public void run() {
                // Steps the progress from 0 up to max inclusive, on the main thread after the
                // bindings queued before it, so a recycled row ends at its last project's rate. A
                // max below 0 makes no calls, and the bar keeps whatever value it already had.
                for (int progress = 0; progress <= max; progress++) {
                    circleProgressbar.setProgress(progress);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK refreshes the account, whatever the request code. Only the profit view
        // starts a screen for a result here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            presenter.getMyRaiseAccountData();
        }
    }

    /**
     * Caches the child views of one inflated list row. It is stored as the row's tag by
     * createView.
     */
    private class ViewHolder {
        private TextView tv_needRaiseAmount;
        private TextView tv_haveRaiseAmount;
        private CircleProgressbar circleProgressbar;
        private TextView tv_movieName;
        private TextView tv_participators;
        private TextView tv_myInvest;
        private TextView tv_disclosureInfo;
        private RelativeLayout rl_pic;
        private LinearLayout ll_des;
        private TextView tv_projectDetail;
        private LinearLayout ll_disclosure;
        private LinearLayout ll_myInvestAmount;

        public ViewHolder(View view) {
            rl_pic = (RelativeLayout) view.findViewById(R.id.rl_pic);
            circleProgressbar = (CircleProgressbar) view.findViewById(R.id.circleProgressbar);
            tv_movieName = (TextView) view.findViewById(R.id.tv_movieName);
            tv_needRaiseAmount = (TextView) view.findViewById(R.id.tv_needRaiseAmount);
            tv_haveRaiseAmount = (TextView) view.findViewById(R.id.tv_haveRaiseAmount);
            tv_participators = (TextView) view.findViewById(R.id.tv_participators);
            tv_disclosureInfo = (TextView) view.findViewById(R.id.tv_disclosureInfo);
            tv_disclosureInfo = (TextView) view.findViewById(R.id.tv_disclosureInfo);
            tv_projectDetail = (TextView) view.findViewById(R.id.tv_projectDetail);
            ll_disclosure = (LinearLayout) view.findViewById(R.id.ll_disclosure);
            ll_myInvestAmount = (LinearLayout) view.findViewById(R.id.ll_myInvestAmount);
            tv_myInvest = (TextView) view.findViewById(R.id.tv_myInvest);
            ll_des = (LinearLayout) view.findViewById(R.id.ll_des);
        }
    }
}
