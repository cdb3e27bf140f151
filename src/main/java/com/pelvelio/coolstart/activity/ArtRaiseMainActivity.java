/*
 * Shows a pull-to-refresh list of YcMicrofilm items under a header image carousel, and the
 * presenter answers through setArtRaiseMainData and setArtRaiseMainHead. Paging is keyed by
 * endTime, the createtime of the last item received: pull-up passes it as the second argument, and
 * pull-down passes an empty string. totalList backs the adapter and is only changed in place, so
 * notifyDataSetChanged sees every change. Each row animates a circular completion rate, either at
 * once or, while the list is scrolling, deferred through the bar's tag until it stops. Tapping a
 * row or a carousel image opens ArtRaiseDetailActivity with the item's code and user id.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.presenter.ArtRaiseMainPresenterImpl;
import com.pelvelio.coolstart.sqlite.ArtRaiseDB;
import com.pelvelio.coolstart.util.JsonUtil;
import com.pelvelio.coolstart.util.NetUtil;
import com.pelvelio.coolstart.view.CircleProgressbar;
import com.pelvelio.coolstart.view.ImageCycleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArtRaiseMainActivity extends CoolBaseActivity implements
        IArtRaiseMainView, AdapterView.OnItemClickListener {

    @ViewById(R.id.statusBar)
    private StatusBar statusBar;

    @ViewById(R.id.lv_myRaise)
    private PullToRefreshListView pullToRefreshLV;

    private ArtRaiseMainPresenterImpl presenter;

    private MyBaseAdapter adapter;

    private ImageCycleView imageCycleView;

    /**
     * Holds the most recent page reply, not only the first page; it is replaced by every reply.
     */
    private List<YcMicrofilm> firstPageList;

    /**
     * Stays null until a non-empty reply arrives, and while null, setArtRaiseMainData takes its
     * first-page branch.
     */
    private String endTime;

    /**
     * Created in initData and handed to the adapter in initAdapter, so this same list instance
     * must be kept and only cleared or added to.
     */
    private List<YcMicrofilm> totalList;

    /**
     * True from the first scroll movement until the list goes idle; createView reads it to decide
     * whether to animate now or park the rate.
     */
    private Boolean mScrollState = false;

    /**
     * Carousel image URLs, built in the same order as headList.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    private List<YcMicrofilm> headList = new ArrayList<YcMicrofilm>();

    private ArtRaiseDB artRaiseDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artraise_main);
        ViewUtils.inject(this);
        // initData must come first, because it creates totalList, which initAdapter hands to the
        // adapter.
        initData();
        initEvent();
        initAdapter();
    }

    /**
     * Reads a cached page and cached carousel entries from the local database. Only when both are
     * non-empty does it append the page to totalList and add their URLs to urlList, without
     * clearing urlList first.
     */
    private void showLocalData() {
        artRaiseDB = new ArtRaiseDB(this);
        try {
            artRaiseDB.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        firstPageList = artRaiseDB.selectYcMicrofilmList();
        headList = artRaiseDB.selectHeadList();
        if (firstPageList != null && firstPageList.size() > 0
                && headList.size() > 0 && headList != null) {
            totalList.addAll(firstPageList);
            for (YcMicrofilm cover : headList) {
                urlList.add("http://www.appserver.example/facade/" + cover.getCover());
            }
            updateHead();
        }
    }

    public void initData() {
        totalList = new ArrayList<YcMicrofilm>();
        presenter = new ArtRaiseMainPresenterImpl(this);
        // Requests are sent only while the device is online; offline, the list and carousel start
        // empty.
        if(NetUtil.isConnnected(this)){
            // The first page is asked for with an empty second argument; later pages pass endTime
            // there.
            presenter.getArtRaiseMainData("10", "");
            presenter.getArtRaiseHeadData();
        }
    }

    private void initEvent() {
        statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {

            @Override
            public boolean goRight(View view) {
                // MyRaiseActivity opens only when checkLogin allows it for the MSG modular type.
                if (App.getInstance().checkLogin(ModularType.MSG)) {
                    startActivity(new Intent(ArtRaiseMainActivity.this,
                            MyRaiseActivity.class));
                }
                return true;
            }
        });

        pullToRefreshLV.setOnItemClickListener(this);

        pullToRefreshLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Bars that parked a rate during the scroll are animated now, and their tags are
                // cleared so they do not run twice.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mScrollState = false;
                    for (int i = 0; i < view.getChildCount(); i++) {
                        ViewHolder viewholder = (ViewHolder) view
                                .getChildAt(i).getTag();
                        // Rows without a ViewHolder tag, such as header rows, give null and are
                        // skipped.
                        if (viewholder != null) {
                            CircleProgressbar pb_rate = viewholder.circleProgressBar;
                            if (pb_rate.getTag() != null) {
                                updateProgressbar(pb_rate,
                                        (Integer) pb_rate.getTag());
                                pb_rate.setTag(null);
                            }
                        }
                    }
                } else {
                    mScrollState = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // BOTH turns on pull-down and pull-up, which map to the two callbacks below.
        pullToRefreshLV.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // totalList is cleared only after a first page exists, and the list is told at
                // once. endTime keeps its value, so the refreshed reply goes through the paging
                // branch of setArtRaiseMainData.
                if (firstPageList != null) {
                    firstPageList.clear();
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                }
                // The carousel is fetched again only while it is still empty.
                if (headList.size() == 0) {
                    presenter.getArtRaiseHeadData();
                }
                presenter.getArtRaiseMainData("10", "");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Before any non-empty page has arrived, endTime is still null and is passed as
                // such.
                presenter.getArtRaiseMainData("10", endTime);

            }
        });
    }

    @Override
    public void showError() {
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        // Stops the refresh indicator, which would otherwise keep spinning after a failed request.
        pullToRefreshLV.onRefreshComplete();
    }

    @Override
    public void setArtRaiseMainData(String response) {
        // First branch example: a reply of three items whose last createtime is t3 sets endTime to
        // t3 and adds all three to totalList. An empty first reply leaves endTime null, so the
        // next reply takes this branch again and no toast is shown.
        if (endTime == null) {
            firstPageList = JsonUtil.parseArray(response, YcMicrofilm.class);
            if (firstPageList.size() > 0) {
                endTime = firstPageList.get(firstPageList.size() - 1)
                        .getCreatetime();
                totalList.addAll(firstPageList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Clearing the old page leaves totalList intact, since addAll copied its elements into
            // totalList. An empty later reply keeps endTime unchanged and shows the no-more-data
            // toast.
            firstPageList.clear();
            firstPageList = JsonUtil.parseArray(response, YcMicrofilm.class);
            if (firstPageList.size() > 0) {
                endTime = firstPageList.get(firstPageList.size() - 1)
                        .getCreatetime();
                totalList.addAll(firstPageList);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached on every path, so the pull indicator always finishes.
        pullToRefreshLV.onRefreshComplete();
    }

    @Override
    public void setArtRaiseMainHead(String response) {
        // The carousel's click handler indexes headList by the image position, so urlList must be
        // filled in the same order, and only from this reply.
        headList = JsonUtil.parseArray(response, YcMicrofilm.class);
        // An empty reply keeps the previous URLs and carousel as they are.
        if (headList.size() > 0) {
            urlList.clear();
            for (YcMicrofilm cover : headList) {
                urlList.add("http://www.appserver.example/facade/" + cover.getCover());
            }
            updateHead();
        }
    }

    /**
     * Steps progress from 0 to rate inclusive on the main thread, after the bindings queued before it,
     * with no delay. A rate of 75 makes 76 calls and ends at 75.
     */
    private void updateProgressbar(final CircleProgressbar pb_rate, final int rate) {
        pb_rate.post(new Runnable() {
            @Override
            public void run() {
                for (int p = 0; p <= rate; p++) {
                    pb_rate.setProgress(p);
                }
            }
        });
    }

    /**
     * Builds a fresh click and display listener on every call, then gives the carousel the current
     * urlList and restarts cycling; initAdapter calls it once while urlList may still be empty.
     */
    private void updateHead() {
        ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

            @Override
            public void onImageClick(int position, View imageView) {
                Intent i = new Intent(ArtRaiseMainActivity.this,
                        ArtRaiseDetailActivity.class);
                YcMicrofilm m = headList
                        .get(position);
                if (headList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("projectID", m.getCode());
                    bundle.putString("creatorID", m.getUserId());
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                App.getInstance().getImageLoader()
                        .displayImage(imageURL, imageView);
            }
        };

        imageCycleView.setImageResources(null, urlList, mAdCycleViewListener);
        imageCycleView.startImageCycle();
    }

    /**
     * The header must be added before setAdapter. The carousel is 3/10 of the screen height, for
     * example 1920 * 3 / 10 = 576 px.
     */
    private void initAdapter() {
        View headView = getLayoutInflater().inflate(
                R.layout.activity_artraise_main_head, null);
        imageCycleView = (ImageCycleView) headView
                .findViewById(R.id.cycleView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getScreenHeight() * 3 / 10);
        imageCycleView.setLayoutParams(lp);
        updateHead();

        ListView lv = pullToRefreshLV.getRefreshableView();

        lv.addHeaderView(headView);
        adapter = new MyBaseAdapter(totalList, this) {

            // A single holder field is reused by every createView call and reassigned before each
            // use.
            ViewHolder holder;

            @Override
            public View createView(int position, View convertView,
                                   ViewGroup parent) {
                if(convertView==null){
                    convertView = getLayoutInflater().inflate(
                            R.layout.activity_artraise_main_item,parent,false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                YcMicrofilm m = totalList.get(position);
                // The params exist because the row was inflated against its parent. Width is the
                // full screen width, and height is width times 0.618 truncated, so 1080 px becomes
                // 667.
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.width = calculatePhotoWidth();
                params.height = (int) (params.width * 0.618);
                convertView.setLayoutParams(params);
                holder.tv_artRaiseMain_item_movieName.setText(m.getName());
                holder.tv_artRaiseMain_item_movieIntro.setText(m.getDetail());
                holder.tv_artRaiseMain_item_movieScore.setText(String
                        .valueOf(m.getScore()) + "分");
                holder.tv_artRaiseMain_item_profitValue.setText("预期收益："
                        + String.valueOf(m.getPreYield()) + "%");
                App.getInstance()
                        .getImageLoader()
                        .displayImage(
                                "http://www.appserver.example/facade/"
                                        + m.getCover(), holder.iv_artRaiseMain_pic,
                                App.getInstance().getImageLoaderOptions());

                // while scrolling, the rate is parked in the tag and animated once scrolling stops
                if (!mScrollState) {
                    updateProgressbar(holder.circleProgressBar,
                            m.getCompletionRate());
                    // A recycled row may still carry a rate parked by its previous item; clearing
                    // the tag stops the idle listener from running that stale rate again.
                    holder.circleProgressBar.setTag(null);
                } else {
                    holder.circleProgressBar.setTag(m.getCompletionRate());
                }
                return convertView;
            }
        };
        pullToRefreshLV.setAdapter(adapter);
    }

    /**
     * Full display width in pixels, which sets the row width.
     */
    private int calculatePhotoWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The code treats the first two list positions as header rows, so position 2 maps to
        // totalList index 0.
        YcMicrofilm m = totalList.get(position - 2);
        Intent i = new Intent(this, ArtRaiseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("projectID", m.getCode());
        bundle.putString("creatorID", m.getUserId());
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Caches a row's child views and is stored as the row's tag, where both createView and the
     * scroll listener read it back.
     */
    private class ViewHolder {
        private ImageView iv_artRaiseMain_pic;

        private TextView tv_artRaiseMain_item_movieName;

        private TextView tv_artRaiseMain_item_movieIntro;

        private TextView tv_artRaiseMain_item_movieScore;

        private TextView tv_artRaiseMain_item_profitValue;

        private CircleProgressbar circleProgressBar;

        public ViewHolder(View view) {
            iv_artRaiseMain_pic = (ImageView) view
                    .findViewById(R.id.iv_artRaiseMain_pic);

            circleProgressBar = (CircleProgressbar) view
                    .findViewById(R.id.circleProgressBar);

            tv_artRaiseMain_item_movieName = (TextView) view
                    .findViewById(R.id.tv_artRaiseMain_item_movieName);

            tv_artRaiseMain_item_profitValue = (TextView) view
                    .findViewById(R.id.tv_artRaiseMain_item_profitValue);

            tv_artRaiseMain_item_movieIntro = (TextView) view
                    .findViewById(R.id.tv_artRaiseMain_item_movieIntro);

            tv_artRaiseMain_item_movieScore = (TextView) view
                    .findViewById(R.id.tv_artRaiseMain_item_movieScore);
        }

    }
}
