/*
 * Lists the projects the user follows. The presenter fetches them in onCreate and fetches again
 * whenever the detail screen returns RESULT_OK. setMyFollowRaise refills the same list object that
 * the adapter was built with, then notifies the adapter, so that list must be changed in place and
 * never reassigned. A row click and a row's project-detail text both go through openItemDetail.
 * The presenter drives the progress bar and the error toast through showLoading, hideLoading and
 * showError.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcDisclosureInfo;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyFollowRaisePresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;
import com.pelvelio.coolstart.view.CircleProgressbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：关注的项目列表，点一行打开 MyFollowRaiseItemDetailActivity（"data"），
 * 在那里取消关注后回来重新加载。
 */
public class MyFollowRaiseActivity extends CoolBaseActivity implements IMyFollowRaiseView {
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewById(R.id.tv_myFollowRaise_nodata)
    private TextView tv_myFollowRaise_nodata;
    @ViewById(R.id.lv_myFollowRaise)
    private ListView lv_myFollowRaise;

    private MyFollowRaisePresenterImpl presenter;
    /**
     * The adapter holds this same instance, so reassigning the field would cut the adapter off
     * from new data.
     */
    private List<YcMicrofilm> list = new ArrayList<YcMicrofilm>();
    private MyBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollowraise);
        ViewUtils.inject(this);
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        lv_myFollowRaise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the adapter to return the YcMicrofilm at that position.
                openItemDetail((YcMicrofilm) parent.getItemAtPosition(position));
            }
        });
        initAdapter();
        presenter = new MyFollowRaisePresenterImpl(this);
        presenter.getMyFollowRaiseData();
    }

    private void openItemDetail(YcMicrofilm ycMicrofilm) {
        Intent intent = new Intent(this, MyFollowRaiseItemDetailActivity.class);
        // The detail screen reads this extra with getSerializableExtra.
        intent.putExtra("data", ycMicrofilm);
        // Request code 1 is not checked in onActivityResult; only the result code matters there.
        startActivityForResult(intent, 1);
    }

    private void initAdapter() {
        adapter = new MyBaseAdapter(list, this) {
            @Override
            public View createView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row view is inflated only when there is none to reuse; its findViewById
                // lookups are done once and kept in the tag.
                if (convertView == null) {
                    // attachToRoot is false because the ListView adds the returned view itself.
                    convertView = getLayoutInflater().inflate(R.layout.activity_myfollowraise_lv_item, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final YcMicrofilm ycMicrofilm = list.get(position);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The height is 0.618 of the computed width. For example, a width of 500 px gives
                // (int)309.0 = 309 px.
                params.width = calculateImageWidth();
                params.height = (int) (calculateImageWidth() * 0.618);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.trace_image_margin_photos);
                holder.rl_pic.setLayoutParams(params);
                getBitmapUtils().display(holder.rl_pic, "http://www.app-host.example/facade/" + ycMicrofilm.getCover());
                holder.tv_movieName.setText("《" + ycMicrofilm.getName() + "》");
                holder.tv_haveRaiseAmount.setText(ycMicrofilm.getCountMoney() + "万");
                holder.tv_needRaiseAmount.setText(ycMicrofilm.getTotalMoney() + "万");
                // 关注的项目不一定投资过，不显示我的投资额
                holder.ll_myInvestAmount.setVisibility(View.GONE);
                holder.tv_participators.setText(ycMicrofilm.getCountJoin() + "人");
                holder.circleProgressbar.setProgress(ycMicrofilm.getCompletionRate());
                // The list must be non-null. An empty list hides the disclosure block.
                List<YcDisclosureInfo> disclosureInfoList = ycMicrofilm.getDisclosureInfos();
                // 只显示最新一条信息披露
                if (disclosureInfoList.size() > 0) {
                    // Visibility is set in both branches so that a reused row never keeps another
                    // project's disclosure state.
                    holder.ll_disclosure.setVisibility(View.VISIBLE);
                    holder.tv_disclosureInfo.setText(disclosureInfoList.get(disclosureInfoList.size() - 1).getContent());
                } else {
                    holder.ll_disclosure.setVisibility(View.GONE);
                }
                // The listener is set again on every bind, so a reused row opens its current
                // project and not the one it first showed.
                holder.tv_projectDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItemDetail(ycMicrofilm);
                    }
                });
                return convertView;
            }
        };
        lv_myFollowRaise.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在详情里改过关注状态
        if (resultCode == RESULT_OK) {
            // Reloads the whole list so a project whose follow was cancelled drops out.
            presenter.getMyFollowRaiseData();
        }
    }

    @Override
    public void setMyFollowRaise(String result) {
        // Clearing and refilling in place keeps the adapter's reference valid. An empty result
        // shows the no-data text.
        list.clear();
        list.addAll(JsonUtil.parseArray(result, YcMicrofilm.class));
        adapter.notifyDataSetChanged();
        tv_myFollowRaise_nodata.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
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
    }

    /**
     * Holds the row's subviews so each view is looked up once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout rl_pic;
        private CircleProgressbar circleProgressbar;
        private TextView tv_movieName;
        private TextView tv_needRaiseAmount;
        private TextView tv_haveRaiseAmount;
        private TextView tv_participators;
        private TextView tv_disclosureInfo;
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
            tv_projectDetail = (TextView) view.findViewById(R.id.tv_projectDetail);
            ll_disclosure = (LinearLayout) view.findViewById(R.id.ll_disclosure);
            ll_myInvestAmount = (LinearLayout) view.findViewById(R.id.ll_myInvestAmount);
        }
    }
}
