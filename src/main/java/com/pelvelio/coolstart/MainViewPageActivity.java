/*
 * Runs the main tabbed screen: a ViewPager of five FrameLayouts, one per ModularType value, each
 * holding the window of a child activity started through a LocalActivityManager. PAGES and
 * PAGE_CLASSES are parallel tables indexed by tab then page, and shown remembers which page each
 * tab last showed. Moving to a tab runs onPageSelected, which turns back a guest from the
 * login-only tabs and otherwise calls showTab to mark the tab, store it in App and start or resume
 * its page. While resumed, a self-repeating runnable polls App every second for the unread badges;
 * the static instance lets updateViewPager switch pages from other activities.
 */
package com.pelvelio.coolstart;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.activity.ArtRaiseMainActivity;
import com.pelvelio.coolstart.announcement.AnnouncementActivity;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.discover.DiscoverActivity;
import com.pelvelio.coolstart.discover.RecommendActivity;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.IActivity;
import com.pelvelio.coolstart.util.HttpDataRequests;

/**
 * 主界面: one tab per ModularType, each tab showing its pages as child activities. The pages
 * start through the parent with request codes 1 (discover search), 2 (announcement search) and
 * 5 (my space), and their results are handed back to them here. The message and my-space tabs
 * need a login. The tabs show the unread counts the message page keeps in App: friend applications
 * on 消息, dynamic notices on 我 (also told to my space, which shows them at "my circle").
 */
public class MainViewPageActivity extends CoolBaseActivity {

    /** page ids of each tab, in ModularType order; the first is shown when the tab opens */
    private static final String[][] PAGES = {
            {"discoverActivity", "recommendActivity"},
            {"announcementActivity"},
            {"msgActivity", "contactActivity"},
            {"artRaiseMainActivity"},
            {"iActivity"}};
    /**
     * Must match PAGES entry for entry; the id in PAGES names the child in the manager and the
     * class here is what gets started.
     */
    private static final Class<?>[][] PAGE_CLASSES = {
            {DiscoverActivity.class, RecommendActivity.class},
            {AnnouncementActivity.class},
            {MsgActivity.class, ContactActivity.class},
            {ArtRaiseMainActivity.class},
            {IActivity.class}};
    /**
     * The nth view here moves the pager to tab n.
     */
    private static final int[] TAB_IDS = {R.id.tab_discover, R.id.tab_announcement, R.id.tab_msg,
            R.id.tab_contact, R.id.tab_i};

    /** how often the unread counts are looked at (ms) */
    private static final int TIP_DELAY = 1000;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so an
     * older instance never clears a newer one.
     */
    private static MainViewPageActivity instance;

    private App app;
    /** the tab shown */
    private int current;
    /** the dynamic-notice count last told to my space */
    private int noticeCount;
    private Handler tipHandler = new Handler();
    /**
     * Reposts itself after each run, so it keeps going until onPause removes it.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            showTips();
            tipHandler.postDelayed(this, TIP_DELAY);
        }
    };

    private LocalActivityManager manager;
    private ViewPager viewPager;
    private FrameLayout[] containers = new FrameLayout[PAGES.length];
    /** the page each tab shows */
    private int[] shown = new int[PAGES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_main_viewpage);
        instance = this;
        app = (App) getApplication();
        noticeCount = app.getDynamicNoticeCount();
        // Single mode keeps only one child resumed at a time; dispatchCreate has to run before any
        // child is started.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        for (int i = 0; i < PAGES.length; i++) {
            // The containers exist before the adapter is set, so instantiateItem always has a view
            // to add.
            containers[i] = new FrameLayout(this);
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is assigned below, but the listener reads it only when tapped.
                    viewPager.setCurrentItem(tab);
                }
            });
        }
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return containers.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(containers[position]);
                return containers[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A guest who opens 消息 or 我 is sent back to the tab shown before, without
                // animation, and showTab is not run.
                if (needsLogin(position) && !checkLogin(ModularType.valueOf(position))) {
                    viewPager.setCurrentItem(current, false);
                    return;
                }
                showTab(position);
            }
        });
        // Skipped for guests; loadUser fills App's current user.
        if (getValidateUserId() != null) {
            // the message page keeps the unread counts
            showPage(ModularType.MSG.getValue(), 0);
            loadUser(getValidateUserId());
        }
        openModularTab();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openModularTab();
    }

    /** Loads the user that my space sets and my raise reads (App.getCurrentUser), whatever tab opens first. */
    private void loadUser(final String userId) {
        new Thread() {
            @Override
            public void run() {
                User user = HttpDataRequests.getUserById(userId, app);
                // Sets the user only when none is set yet, so a user stored by another screen in
                // the meantime is kept.
                if (user != null && app.getCurrentUser() == null) {
                    app.setUser(user);
                }
            }
        }.start();
    }

    /** Opens the tab that the caller chose through App.setModularType. */
    private void openModularTab() {
        ModularType type = app.getModularType();
        // A null type, as at first start, opens tab 0.
        int tab = type == null ? 0 : type.getValue();
        // Moving to the tab already shown fires no onPageSelected, so showTab is called directly
        // in that case.
        if (viewPager.getCurrentItem() == tab) {
            showTab(tab);
        } else {
            viewPager.setCurrentItem(tab, false);
        }
    }

    /** 消息 and 我 are the logged-in user's */
    private static boolean needsLogin(int tab) {
        return tab == ModularType.MSG.getValue() || tab == ModularType.I.getValue();
    }

    private void showTab(int tab) {
        current = tab;
        // Stored so that App.getModularType reports this tab and onResume can tell when another
        // screen changed it.
        app.setModularType(ModularType.valueOf(tab));
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        // Shows the page the tab showed last, 0 at first; e.g. the contact page stays when
        // returning to 消息 after it was opened.
        showPage(tab, shown[tab]);
        IActivity.mRunnable.run();
    }

    /** Shows the unread counts on their tabs; a new dynamic-notice count is also sent to my space. */
    private void showTips() {
        // Broadcasts only when the count changes; noticeCount is seeded in onCreate so the
        // starting count is not sent again.
        if (app.getDynamicNoticeCount() != noticeCount) {
            noticeCount = app.getDynamicNoticeCount();
            app.setDynamicNoticeCountShow(noticeCount);
            sendBroadcast(new Intent(IActivity.FLG).putExtra("num", noticeCount));
        }
        showTip(R.id.tab_msg_num, app.getApplyFriendsConut());
        showTip(R.id.tab_i_num, app.getDynamicNoticeCountShow());
    }

    private void showTip(int id, int count) {
        TextView tip = (TextView) findViewById(id);
        tip.setText(String.valueOf(count));
        // GONE hides the badge and frees its space when the count is zero.
        tip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Starts the page, or resumes it when it runs already, and puts its window into its tab. */
    private void showPage(int tab, int page) {
        // With an id already started the manager reuses that child instead of making a new one;
        // its window then replaces whatever the tab's container held.
        shown[tab] = page;
        Intent intent = new Intent(this, PAGE_CLASSES[tab][page]);
        View view = manager.startActivity(PAGES[tab][page], intent).getDecorView();
        containers[tab].removeAllViews();
        containers[tab].addView(view);
    }

    /**
     * Shows the page with this id (e.g. "recommendActivity", "contactActivity") in its tab.
     */
    public static void updateViewPager(String id) {
        for (int tab = 0; tab < PAGES.length; tab++) {
            for (int page = 0; page < PAGES[tab].length; page++) {
                // The pager is moved first, which may run showTab with the tab's old page;
                // showPage then replaces it with the requested one. If the tab is already current
                // no onPageSelected fires and only showPage runs. instance must be set, so the
                // main screen has to exist.
                if (PAGES[tab][page].equals(id)) {
                    instance.viewPager.setCurrentItem(tab, false);
                    instance.showPage(tab, page);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, such as a cancelled screen, is ignored.
        if (data == null) {
            return;
        }
        // Each request code hands the result to the child that started it, found by its id in the
        // manager.
        switch (requestCode) {
            case 1:
                ((DiscoverActivity) page("discoverActivity")).searchDiscover((Dynamic) data.getSerializableExtra("dynamic"));
                break;
            case 2:
                ((AnnouncementActivity) page("announcementActivity")).searcheAnnouncement((Announcement) data.getSerializableExtra("announcement"));
                break;
            case 5:
                ((IActivity) page("iActivity")).updateView(data.getIntExtra("flag", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the child started under this id, or null when none was.
     */
    Activity page(String id) {
        return manager.getActivity(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
        // e.g. logging out in the settings sends the app back to DISCOVER
        if (app.getModularType() != null && app.getModularType().getValue() != current) {
            openModularTab();
        }
        IActivity.mRunnable.run();
        // post rather than postDelayed, so the badges update at once on return.
        tipHandler.post(tipRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling before the children are paused.
        tipHandler.removeCallbacks(tipRunnable);
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        // Children are destroyed before this activity, and dispatchDestroy is told whether it is
        // finishing.
        manager.dispatchDestroy(isFinishing());
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
