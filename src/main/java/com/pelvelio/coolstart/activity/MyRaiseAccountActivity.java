/*
 * Shows an account's balance, total profit and withdrawn amount, taken from the account passed in
 * the launching intent, above a ViewPager whose two pages are embedded activities: profit detail
 * and withdrawal record. The embedded activities run under a LocalActivityManager, and each page
 * is the root view of one of them. Tapping a tab row and swiping a page both recolor the two
 * underline views and select the matching page. The withdraw button hands off to a presenter built
 * with this activity as its view, and showWithdrewSuccess swaps the account content for a success
 * panel whose button returns RESULT_OK to the caller.
 */
package com.pelvelio.coolstart.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyPagerAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcAccount;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyRaiseAccountPresenter;
import com.pelvelio.coolstart.presenter.MyRaiseAccountPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class MyRaiseAccountActivity extends CoolBaseActivity implements View.OnClickListener,IMyRaiseAccountView {
	@ViewById(R.id.statusBar)
	private StatusBar statusBar;
	@ViewById(R.id.tv_myRaiseAccount_balance)
	private TextView tv_myRaiseAccount_balance;
	@ViewById(R.id.tv_myRaiseAccount_totalProfit)
	private TextView tv_myRaiseAccount_totalProfit;
	@ViewById(R.id.tv_myRaiseAccount_HadWithdrew)
	private TextView tv_myRaiseAccount_HadWithdrew;
	@ViewById(R.id.rl_myRaiseAccount_profitDetail)
	private RelativeLayout rl_myRaiseAccount_profitDetail;//收益明细
	@ViewById(R.id.rl_myRaiseAccount_withdrewRecord)
	private RelativeLayout rl_myRaiseAccount_withdrewRecord;//提现记录
	@ViewById(R.id.view_myRaiseAccount_profitDetail)
	private View view_myRaiseAccount_profitDetail;
	@ViewById(R.id.view_myRaiseAccount_withdrewRecord)
	private View view_myRaiseAccount_withdrewRecord;
	@ViewById(R.id.btn_myRaiseAccount_successConfirm)
	private Button btn_myRaiseAccount_successConfirm;
	@ViewById(R.id.btn_myRaiseAccount_withdrewConfirm)
	private Button btn_myRaiseAccount_withdrewConfirm;
	@ViewById(R.id.ll_success)
	private LinearLayout ll_success;
	@ViewById(R.id.vp_myRaiseAccount)
	private ViewPager vp_myRaiseAccount;
	@ViewById(R.id.scrollView)
	private ScrollView scrollView;
	
	/**
	 * Page views are held in tab order: index 0 is profit detail and index 1 is withdrawal record.
	 */
	private List<View> viewList;
	private View profitDetailView;
	private View withdrewRecordView;
	/**
	 * These two strings are the ids the LocalActivityManager uses for the embedded activities.
	 */
	private static final String PROFITDETAILACTIVITY="MyRaiseAccountProfitDetailActivity";
	private static final String WITHDREWRECORDACTIVITY="MyRaiseAccountWithdrewRecordActivity";
	/**
	 * Maps a page position to its tab row id so onPageSelected can reuse the same cases as
	 * onClick; its order must match viewList.
	 */
	private int[] ids=new int[]{R.id.rl_myRaiseAccount_profitDetail,R.id.rl_myRaiseAccount_withdrewRecord};
	/**
	 * This screen's own manager of the embedded activities, created in onCreate and destroyed with
	 * them in onDestroy.
	 */
	LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: ViewUtils.inject can only bind the @ViewById fields after setContentView,
		// and the manager must get dispatchCreate before initViewPager starts embedded activities
		// through it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myraise_account);
		ViewUtils.inject(this);
		manager=new LocalActivityManager(this,true);
		manager.dispatchCreate(savedInstanceState);
		initData();
		initEvent();
		initViewPager();
	}
	
	private void initData(){
		// The account arrives as a Serializable extra under "mAccount"; without it all three
		// fields show "0.0", which the withdraw button later treats as no balance.
		YcAccount mAccount=(YcAccount)getIntent().getSerializableExtra("mAccount");
		if(mAccount!=null){
			// Stored amounts are multiplied by 10000 for display, so a getter returning 0.5 would
			// show "5000.0".
			tv_myRaiseAccount_balance.setText(String.valueOf(mAccount.getBalance()*10000));
			tv_myRaiseAccount_totalProfit.setText(String.valueOf(mAccount.getTotal()*10000));
			tv_myRaiseAccount_HadWithdrew.setText(String.valueOf(mAccount.getWithdrawals()*10000));
		}else{
			tv_myRaiseAccount_balance.setText("0.0");
			tv_myRaiseAccount_totalProfit.setText("0.0");
			tv_myRaiseAccount_HadWithdrew.setText("0.0");
		}
	}
	
	private void initEvent(){
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				// Back in the status bar closes this screen; the embedded activities are torn down
				// in onDestroy.
				finish();
				return true;
			}
		});
		rl_myRaiseAccount_profitDetail.setOnClickListener(this);
		rl_myRaiseAccount_withdrewRecord.setOnClickListener(this);
		btn_myRaiseAccount_withdrewConfirm.setOnClickListener(this);
		btn_myRaiseAccount_successConfirm.setOnClickListener(this);
	}
	
	/**
	 * =======================================初始化ViewPager=====================================================
	 */
	private void initViewPager(){
		viewList=new ArrayList<View>();
		// getView starts each embedded activity and takes its window's root view as a page, so
		// both activities live as long as the manager.
		profitDetailView=getView(PROFITDETAILACTIVITY, new Intent(MyRaiseAccountActivity.this,MyRaiseAccountProfitDetailActivity.class));
		withdrewRecordView=getView(WITHDREWRECORDACTIVITY, new Intent(MyRaiseAccountActivity.this,MyRaiseAccountWithdrewRecordActivity.class));
		viewList.add(profitDetailView);
		viewList.add(withdrewRecordView);
		MyPagerAdapter adapter=new MyPagerAdapter(viewList);
		vp_myRaiseAccount.setAdapter(adapter);
		// The pager opens on page 0, profit detail.
		vp_myRaiseAccount.setCurrentItem(0);
		vp_myRaiseAccount.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe to position 1 looks up ids[1], the withdrawal tab id, and applies the
				// same recoloring as tapping that tab; the setCurrentItem call names the page that
				// is already selected.
				switch(ids[position]){
				case R.id.rl_myRaiseAccount_profitDetail:
					view_myRaiseAccount_profitDetail.setBackgroundColor(getResources().getColor(R.color.cool_red_1));
					view_myRaiseAccount_withdrewRecord.setBackgroundColor(getResources().getColor(R.color.cool_white));
					vp_myRaiseAccount.setCurrentItem(0);
					break;
				case R.id.rl_myRaiseAccount_withdrewRecord:
					view_myRaiseAccount_withdrewRecord.setBackgroundColor(getResources().getColor(R.color.cool_red_1));
					view_myRaiseAccount_profitDetail.setBackgroundColor(getResources().getColor(R.color.cool_white));
					vp_myRaiseAccount.setCurrentItem(1);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private View getView(String ID,Intent intent){
		// startActivity returns the embedded activity's Window, and its decor view is the root
		// view the pager displays.
		return manager.startActivity(ID, intent).getDecorView();
	}
	
	@Override
	public void onClick(View v) {
		// A tab tap paints the tapped tab's underline cool_red_1, resets the other to cool_white
		// and moves the pager, mirroring onPageSelected.
		switch(v.getId()){
		case R.id.rl_myRaiseAccount_profitDetail:
			view_myRaiseAccount_profitDetail.setBackgroundColor(getResources().getColor(R.color.cool_red_1));
			view_myRaiseAccount_withdrewRecord.setBackgroundColor(getResources().getColor(R.color.cool_white));
			vp_myRaiseAccount.setCurrentItem(0);
			break;
		case R.id.rl_myRaiseAccount_withdrewRecord:
			view_myRaiseAccount_withdrewRecord.setBackgroundColor(getResources().getColor(R.color.cool_red_1));
			view_myRaiseAccount_profitDetail.setBackgroundColor(getResources().getColor(R.color.cool_white));
			vp_myRaiseAccount.setCurrentItem(1);
			break;
		case R.id.btn_myRaiseAccount_withdrewConfirm:
			// The check compares the displayed text with "0.0", so it catches the placeholder from
			// initData and any amount that formats as exactly "0.0".
			if(tv_myRaiseAccount_balance.getText().toString().equals("0.0")){
				Toast.makeText(MyRaiseAccountActivity.this, "您的余额不足", Toast.LENGTH_SHORT).show();
			}else{
				// A new presenter is built on each tap, with this activity as its view.
				MyRaiseAccountPresenter presenter=new MyRaiseAccountPresenterImpl(MyRaiseAccountActivity.this);
				presenter.submitWithdrewApply();
			}
			break;
		case R.id.btn_myRaiseAccount_successConfirm:
			// RESULT_OK tells the starting activity that the withdrawal went through.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroys the embedded activities, passing whether this screen is finishing, before the
		// base class tears down.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	public void showWithdrewError() {
		
	}

	@Override
	public void showWithdrewSuccess() {
		// On success the account content and the withdraw button are hidden and the success panel
		// is shown; its confirm button ends the screen.
		scrollView.setVisibility(View.GONE);
		btn_myRaiseAccount_withdrewConfirm.setVisibility(View.GONE);
		ll_success.setVisibility(View.VISIBLE);
	}
}
