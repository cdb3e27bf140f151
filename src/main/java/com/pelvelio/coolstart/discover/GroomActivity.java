/*
 * Hosts a four-tab ranking screen in which each tab is the window of a GroomDataActivity run
 * inside this activity through a LocalActivityManager, shown by a ViewPager and headed by four
 * text tabs with a sliding underline. onCreate shows a wait dialog and starts a thread that sleeps
 * 200 ms and then messages mHandler. mHandler builds the underline, tabs and pager in a fixed
 * order, selects the tab passed in the "index" extra and closes the dialog. Tab clicks and swipes
 * both end in onPageSelected, which moves the underline and recolours the tabs. The lifecycle
 * overrides forward to the manager so the embedded activities follow this one.
 */
package com.pelvelio.coolstart.discover;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolNnllActivity;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.StatusBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 星游荐
 * 
 */
public class GroomActivity extends CoolBaseActivity {
	/**
	 * Application object, used as the Context for the Intents of the embedded pages.
	 */
	private App context;
	TextView text_one, text_two, text_three,text_from;			//按钮
	ViewPager viewPager;	// 切换页面
	List<View> views;		// 页面
	private StatusBar statusBar;	//导航条
	View view1, view2, view3,view4;
	private int defaultColos;		//默认字体背景颜色
	private int selectColos;		//选择后的字体颜色
	private CoolDialog coolDialog;
	ImageView img_bottom_line;		// 动画图片
	int offset;						// 动画图片偏移量
	int bmpW;						// 动画图片宽度
	/**
	 * Tab the underline currently sits under; onPageSelected animates from it and then overwrites
	 * it.
	 */
	int currIndex = 0;				// 当前页卡编号
	/**
	 * Tab to open first, read from the "index" extra; stays 0 when no extras are passed.
	 */
	private int index = 0;			//默认显示索引
	
	/**
	 * Runs the embedded page activities; created in onCreate and driven by the lifecycle overrides
	 * below.
	 */
	LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_groom_activity);
		// Kept open until mHandler finishes building the pages, then hidden and dismissed there.
		coolDialog = CoolDialog.show(GroomActivity.this,"请稍后...", true, null);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			index = bundle.getInt("index");
		}
		context = (App) getApplication();
		// The true argument puts the manager in single mode, so only one embedded activity is
		// treated as current at a time.
		manager = new LocalActivityManager(this, true); 
		// Must run before any manager.startActivity call in initViewPager, which happens later on
		// the handler.
		manager.dispatchCreate(savedInstanceState); 
		// Pages are built after a 200 ms delay, which lets the dialog appear first; the finally
		// block posts the message even when the sleep is interrupted.
		new Thread() {
			public void run() {
				try {
					sleep(200);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				} finally {
					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			/* 初始化 */
			initImageView();
			initTextView();
			initViewPager();
			viewPager.setCurrentItem(index);
			// Called directly so the opening tab is highlighted even if setting the current item
			// raises no page-selected callback.
			updateTextColor(index);
			if(coolDialog!=null)
			{
				coolDialog.hide();
				coolDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 初始化头标
	 */
	public void initTextView() {
		text_one = (TextView) findViewById(R.id.text_one);      
		text_two = (TextView) findViewById(R.id.text_two);
		text_three = (TextView) findViewById(R.id.text_three);
		text_from = (TextView) findViewById(R.id.text_from);
		statusBar = (StatusBar)findViewById(R.id.groom_top);
		text_one.setOnClickListener(new MyOnClick(0));
		text_two.setOnClickListener(new MyOnClick(1));
		text_three.setOnClickListener(new MyOnClick(2));
		text_from.setOnClickListener(new MyOnClick(3));
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	public void initImageView() {
		img_bottom_line = (ImageView) findViewById(R.id.img_bottom_line);
		bmpW = img_bottom_line.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the underline in the first quarter of the screen: with a 1080 px width and a 60
		// px line, offset = (270 - 60) / 2 = 105.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		img_bottom_line.setImageMatrix(matrix);
		// These colours are read by updateTextColor, so this method must run before it.
		defaultColos = getResources().getColor(R.color.cool_title_color);
		selectColos = getResources().getColor(R.color.cool_bar_background);
	}

	/**
	 * 初始化Viewpager页
	 */
	public void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		// One Intent is shared by all four pages; getView sets its "listname" extra to each page's
		// id before that page is started.
		Intent announcementIntent = new Intent(context,GroomDataActivity.class);
		// Each id is both the embedded activity's key in the manager and the ranking list name
		// that page requests.
		view1 = getView("art",announcementIntent);
		view2 = getView("agent",announcementIntent);
		view3 = getView("recommend",announcementIntent);
		view4 = getView("like",announcementIntent);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		// Pages are created here once and kept; the adapter only attaches and detaches them.
		viewPager.setAdapter(new MyViewPageAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		/**状态条关闭响应事件*/
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		// The status bar's right button opens an explanation page in CoolWebActivity, passing its
		// url and title as extras.
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {

			@Override
			public boolean goRight(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.service.example/facade/resources/shuoming.html");
				bundle.putString("title","说明");
				Intent intent = new Intent(GroomActivity.this, CoolWebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * Resets all four tabs to the default colour, then paints the one at index; an index outside 0
	 * to 3 leaves every tab in the default colour.
	 */
	private void updateTextColor(int index){
		text_one.setTextColor(defaultColos);      
		text_two.setTextColor(defaultColos);
		text_three.setTextColor(defaultColos);
		text_from.setTextColor(defaultColos);
		switch (index) {
		case 0:
			text_one.setTextColor(selectColos);
			break;
		case 1:
			text_two.setTextColor(selectColos);
			break;
		case 2:
			text_three.setTextColor(selectColos);
			break;
		case 3:
			text_from.setTextColor(selectColos);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 文章标题索引
	 * 
	 */
	class MyOnClick implements View.OnClickListener {
		/**
		 * Page this tab selects; setCurrentItem then triggers onPageSelected, which moves the
		 * underline and recolours the tabs.
		 */
		int index = 0;

		MyOnClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**获取页面视图*/
	private View getView(String id, Intent intent) {
		if (intent == null) {
			Intent coolNUllIntent = new Intent(context,CoolNnllActivity.class);
			return manager.startActivity(id, coolNUllIntent).getDecorView();
		}
		Bundle bundle = new Bundle();
		bundle.putString("listname", id);
		intent.putExtras(bundle);
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 自定义ViewPager页面适配器
	 * 
	 */
	class MyViewPageAdapter extends PagerAdapter {
		private List<View> listViews;
		MyViewPageAdapter(List<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for the page and returns the view itself as the page key,
			// which is why isViewFromObject compares by identity.
			container.addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between two tab positions, read when the listener is built, so initImageView
		 * must already have run; with offset 105 and bmpW 60 it is 270, one quarter of a 1080 px
		 * screen.
		 */
		int one = offset * 2 + bmpW;
		int two = offset * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Slides from the old tab's position to the new one: going from tab 0 to tab 2 with
			// one = 270 animates x from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true); 		// True:图片停在动画结束位置 
			animation.setDuration(300);			//300毫秒动画时间
			img_bottom_line.startAnimation(animation);
			updateTextColor(viewPager.getCurrentItem());
		}
	}
}
