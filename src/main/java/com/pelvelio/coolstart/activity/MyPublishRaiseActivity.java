/*
 * Runs a form screen for applying for fundraising, either a new application or an edit of one
 * passed in the launching intent under "raisingData". Annotated views are injected, then initData
 * fills the form when editing and creates the presenter. The platform and story type pickers share
 * one dialog with the period picker, and their choices are kept in profitSource, storyType and
 * raisePeriod. The type choices are stored as comma-separated checkbox positions such as "1,4".
 * Publishing first rejects emoji and then calls the presenter; getPublishRaise, showSuccessLayout
 * and showErrorLayout are the view methods through which the form is read and the result is shown.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcApplyFundraising;
import com.pelvelio.coolstart.common.pojo.YcPlateformType;
import com.pelvelio.coolstart.common.pojo.YcStoryType;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.StatusBar.OnBackEventListener;
import com.pelvelio.coolstart.presenter.MyPublishRaisePresenterImpl;
import com.pelvelio.coolstart.util.EditUtil;
import com.pelvelio.coolstart.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IMyPublishRaiseView and passes itself to the presenter, so the presenter reaches the
 * form only through the interface methods below.
 */
public class MyPublishRaiseActivity extends
		CoolBaseActivity implements OnClickListener,
		IMyPublishRaiseView {

	@ViewById(R.id.btn_myPublishRaise_publishRaise)
	private Button btn_myPublishRaise_publishRaise;

	@ViewById(R.id.btn_myPublishRaise_successConfirm)
	private Button btn_myPublishRaise_successConfirm;

	@ViewById(R.id.ll_myPublishRaise_movieName)
	private LinearLayout ll_myPublishRaise_movieName;

	@ViewById(R.id.ll_myPublishRaise_director)
	private LinearLayout ll_myPublishRaise_director;

	@ViewById(R.id.ll_myPublishRaise_raisePeriod)
	private LinearLayout ll_myPublishRaise_raisePeriod;

	@ViewById(R.id.ll_myPublishRaise_raiseAmount)
	private LinearLayout ll_myPublishRaise_raiseAmount;

	@ViewById(R.id.ll_myPublishRaise_movieType)
	private LinearLayout ll_myPublishRaise_movieType;

	@ViewById(R.id.ll_myPublishRaise_profitSource)
	private LinearLayout ll_myPublishRaise_profitSource;

	@ViewById(R.id.et_myPublishRaise_movieName)
	private EditText et_myPublishRaise_movieName;

	@ViewById(R.id.statusBar)
	private StatusBar statusBar;

	@ViewById(R.id.tv_myPublishRaiseNotice)
	private TextView tv_artRaiseNotice;

	@ViewById(R.id.ckBox_myPublishRaise_isChecked)
	private CheckBox ckBox_myPublishRaise_isChecked;

	@ViewById(R.id.et_myPublishRaise_director)
	private EditText et_myPublishRaise_director;

	@ViewById(R.id.et__myPublishRaise_phoneNum)
	private EditText et_myPublishRaise_phoneNum;

	/**
	 * Null for a new application; when editing it holds the passed-in object, which
	 * getPublishRaise fills in place.
	 */
	YcApplyFundraising myPublishRaise;

	/**
	 * Created lazily by whichever picker opens first and then reused by both; each opening calls
	 * showInCenter with its own layout and binds new button listeners.
	 */
	private CoolDialog dialog;

	private MyPublishRaisePresenterImpl presenterIml;

	@ViewById(R.id.scrollView)
	private ScrollView scrollView;

	@ViewById(R.id.ll_success)
	private LinearLayout ll_success;

	@ViewById(R.id.tv_myPublishRaise_movieType)
	private TextView tv_myPublishRaise_movieType;

	@ViewById(R.id.tv_myPublishRaise_profitSource)
	private TextView tv_myPublishRaise_profitSource;

	@ViewById(R.id.tv_myPublishRaise_raisePeriod)
	private TextView tv_myPublishRaise_raisePeriod;

	@ViewById(R.id.et_myPublishRaise_raiseMoney)
	private EditText et_myPublishRaise_raiseMoney;

	@ViewById(R.id.et_myPublishRaise_movieIntro)
	private EditText et_myPublishRaise_movieIntro;

	/**
	 * Comma-separated checkbox positions, set from the edited object or by the type picker; null
	 * or empty fails validation.
	 */
	private String storyType;

	private String profitSource;

	/**
	 * Days, one of 30, 45, 60 or 90 once chosen; 0 means unset and is refused by getPublishRaise.
	 */
	private int raisePeriod;
	
	/**
	 * Rebuilt each time a type picker opens, so a list position always refers to a checkbox in the
	 * dialog currently shown.
	 */
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypublishraise);
		// Must follow setContentView so the annotated ids resolve, and must precede initData,
		// which writes to the injected views.
		ViewUtils.inject(this);
		initData();
		initEvent();
	}

	private void initData() {
		myPublishRaise = (YcApplyFundraising) getIntent().getSerializableExtra(
				"raisingData");
		if (myPublishRaise != null) {
			// The button label also serves as the mode flag: showSuccessLayout compares it with
			// this same string to tell an edit from a new application.
			btn_myPublishRaise_publishRaise
					.setText(getString(R.string.myPublishRaise_modifyRaise));
			storyType = myPublishRaise.getStoryType();
			profitSource = myPublishRaise.getPlateform();
			raisePeriod = myPublishRaise.getPeriod();
			setEditText();
		}
		// Created after the fields are seeded, so the presenter starts against a form that is
		// already filled.
		presenterIml = new MyPublishRaisePresenterImpl(this);
	}

	private void initEvent() {
		btn_myPublishRaise_publishRaise.setOnClickListener(this);
		btn_myPublishRaise_successConfirm.setOnClickListener(this);
		// Returning true reports the back event as handled after the screen closes.
		statusBar.setOnBackEvent(new OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		tv_artRaiseNotice.setOnClickListener(this);
		ll_myPublishRaise_profitSource.setOnClickListener(this);
		ll_myPublishRaise_raisePeriod.setOnClickListener(this);
		ll_myPublishRaise_movieType.setOnClickListener(this);

	}

	/**
	 * 发起众筹
	 */
	private void publishRaise() {
		// Only the name, director and introduction fields are checked for emoji; any hit shows a
		// toast and stops before the presenter is called.
		if (EditUtil.restrictInputEmoji(et_myPublishRaise_movieName) || EditUtil.restrictInputEmoji(et_myPublishRaise_director)
				||EditUtil.restrictInputEmoji(et_myPublishRaise_movieIntro)) {
			Toast.makeText(this, "暂不支持输入表情，抱歉", Toast.LENGTH_SHORT).show();
			return;
		}
		presenterIml.submitPublishRaise();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myPublishRaise_movieName:
			EditUtil.letEditTextFocus(this, et_myPublishRaise_movieName);
			break;
		case R.id.ll_myPublishRaise_director:
			EditUtil.letEditTextFocus(this, et_myPublishRaise_director);
			break;
		case R.id.ll_myPublishRaise_phoneNum:
			EditUtil.letEditTextFocus(this, et_myPublishRaise_phoneNum);
			break;
		// Mode 0 is the platform picker and mode 1 the story type picker; the current selection is
		// passed so the dialog opens pre-checked.
		case R.id.ll_myPublishRaise_profitSource:
			chooseProfitSource(R.layout.activity_mypublishraise_item_platform,
					0,profitSource);
			break;
		case R.id.ll_myPublishRaise_raisePeriod:
			getMoviePeriod();
			break;
		case R.id.ll_myPublishRaise_raiseAmount:
			EditUtil.letEditTextFocus(this, et_myPublishRaise_raiseMoney);
			break;

		case R.id.ll_myPublishRaise_movieType:
			chooseProfitSource(R.layout.activity_mypublishraise_item_movietype,
					1,storyType);
			break;
		case R.id.tv_myPublishRaiseNotice:
			// Opens the agreement page and passes its address and a title as extras.
			Intent intent = new Intent(this, ArtRaiseAgreementActivity.class);
			intent.putExtra("url",
					"http://www.app-host.example/facade/resources/yc_rule.html");
			intent.putExtra("title", getString(R.string.myPublishRaise_notice));
			startActivity(intent);
			break;
		case R.id.btn_myPublishRaise_publishRaise:
			publishRaise();
			break;
		case R.id.btn_myPublishRaise_successConfirm:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择收益渠道或电影类型
	 * 
	 * @param resid
	 */
	private void chooseProfitSource(int resid, final int enumtype, String chooseText) {
		if (dialog == null) {
			dialog = new CoolDialog(this, R.style.Custom_Progress);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.showInCenter(resid);
		View panel = dialog.getPanel();

		// The same eleven ids are looked up for both the platform and the story type layouts, so
		// both layouts must define all of them.
		CheckBox ck_others = (CheckBox) panel.findViewById(R.id.ck_others);

		CheckBox ck_yk = (CheckBox) panel.findViewById(R.id.ck_yk);
		CheckBox ck_iqiyi = (CheckBox) panel.findViewById(R.id.ck_iqiyi);
		CheckBox ck_bd = (CheckBox) panel.findViewById(R.id.ck_bd);
		CheckBox ck_yx = (CheckBox) panel.findViewById(R.id.ck_tudou);
		CheckBox ck_shtv = (CheckBox) panel.findViewById(R.id.ck_shtv);
		CheckBox ck_pps = (CheckBox) panel.findViewById(R.id.ck_pps);
		CheckBox ck_xlkk = (CheckBox) panel.findViewById(R.id.ck_xlkk);
		CheckBox ck_tx = (CheckBox) panel.findViewById(R.id.ck_tx);
		CheckBox ck_56 = (CheckBox) panel.findViewById(R.id.ck_56);
		CheckBox ck_pptv = (CheckBox) panel.findViewById(R.id.ck_pptv);

		if(checkBoxList.size()>0){
			checkBoxList.clear();
		}
		// The order of adding fixes the positions that getCheckedI writes out: ck_others is 0,
		// ck_yk is 1, and so on through ck_pptv at 10.
		checkBoxList.add(ck_others);
		checkBoxList.add(ck_yk);
		checkBoxList.add(ck_iqiyi);
		checkBoxList.add(ck_bd);
		checkBoxList.add(ck_yx);
		checkBoxList.add(ck_shtv);
		checkBoxList.add(ck_pps);
		checkBoxList.add(ck_xlkk);
		checkBoxList.add(ck_tx);
		checkBoxList.add(ck_56);
		checkBoxList.add(ck_pptv);
		
		// Each stored number goes through the type's valueOf and then getValue to find the list
		// position to pre-check; a non-numeric piece makes parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(chooseText)){
			String[] type = chooseText.split(",");
			switch (enumtype) {
			case 0:
				if(!TextUtils.isEmpty(type.toString())){
					for(int i = 0 ; i< type.length ; i++){
						checkBoxList.get(YcPlateformType.valueOf(Integer.parseInt(type[i])).getValue()).setChecked(true);
					}
				}else{
					checkBoxList.get(YcPlateformType.valueOf(Integer.parseInt(profitSource)).getValue()).setChecked(true);
				}
				break;
			case 1:
				if(!TextUtils.isEmpty(type.toString())){
					for(int i = 0 ; i< type.length ; i++){
						checkBoxList.get(YcStoryType.valueOf(Integer.parseInt(type[i])).getValue()).setChecked(true);
					}
				}else{
					checkBoxList.get(YcStoryType.valueOf(Integer.parseInt(storyType)).getValue()).setChecked(true);
				}
				break;
			default:
				break;
			}
		}
		Button btn_myPublishRaise_cancel = (Button) panel
				.findViewById(R.id.btn_myPublishRaise_cancel);
		Button btn_myPublishRaise_confirm = (Button) panel
				.findViewById(R.id.btn_myPublishRaise_confirm);
		btn_myPublishRaise_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirm rebuilds the selection from the boxes; for example, boxes 1 and 4 checked give
		// "1,4" and a matching label. With nothing checked the field becomes null and the label
		// keeps its old text.
		btn_myPublishRaise_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (enumtype) {
				case 0:
					profitSource = getCheckedI(checkBoxList);
					if(profitSource != null){
						tv_myPublishRaise_profitSource.setText(getCheckedString(enumtype,profitSource));
					}
					break;
				case 1:
					storyType = getCheckedI(checkBoxList);
					if(storyType != null){
						tv_myPublishRaise_movieType.setText(getCheckedString(enumtype,storyType));
					}
					break;
				default:
					break;
				}
				// Closes the dialog whether or not a selection was stored.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reuses the shared dialog to pick a period; only a stored value of 30, 45, 60 or 90
	 * pre-selects a button, and any other value leaves all of them unchecked.
	 */
	private void getMoviePeriod() {
		if (dialog == null) {
			dialog = new CoolDialog(this, R.style.Custom_Progress);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.showInCenter(R.layout.activity_mypublishraise_item_period);
		View panel = dialog.getPanel();
		final MyRadioGroup radioGroup = (MyRadioGroup) panel
				.findViewById(R.id.rg_myPublishRaise);

		RadioButton rb_30 = (RadioButton) panel.findViewById(R.id.rb_30);
		RadioButton rb_45 = (RadioButton) panel.findViewById(R.id.rb_45);
		
		
		RadioButton rb_60 = (RadioButton) panel.findViewById(R.id.rb_60);
		RadioButton rb_90 = (RadioButton) panel.findViewById(R.id.rb_90);
		
		switch (raisePeriod) {
		case 30:
			rb_30.setChecked(true);
			break;
		case 45:
			rb_45.setChecked(true);
			break;
		case 60:
			rb_60.setChecked(true);
			break;
		case 90:
			rb_90.setChecked(true);
			break;
		default:
			break;
		}
		
		Button btn_period_cancel = (Button) panel
				.findViewById(R.id.btn_period_cancel);
		Button btn_period_confirm = (Button) panel
				.findViewById(R.id.btn_period_confirm);
		btn_period_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_period_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id of the checked button decides both the stored day count and the label. If
				// none is checked, raisePeriod keeps its old value and the dialog still closes.
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.rb_30:
					raisePeriod = 30;
					tv_myPublishRaise_raisePeriod.setText("30天");
					break;
				case R.id.rb_45:
					raisePeriod = 45;
					tv_myPublishRaise_raisePeriod.setText("45天");
					break;
				case R.id.rb_60:
					raisePeriod = 60;
					tv_myPublishRaise_raisePeriod.setText("60天");
					break;
				case R.id.rb_90:
					raisePeriod = 90;
					tv_myPublishRaise_raisePeriod.setText("90天");
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 获取选中的项的下标
	 * @param checkBoxList
	 * @return
	 */
	private String getCheckedI(List<CheckBox> checkBoxList){
		// Appends each checked position with a trailing comma and then drops the last character.
		// For example, positions 0 and 2 give "0,2," and then "0,2"; with none checked the builder
		// is empty and null is returned.
		StringBuilder sb = new StringBuilder();
		for(int i =0 ; i < checkBoxList.size();i++){
			CheckBox checkBox = checkBoxList.get(i);
			if(checkBox.isChecked()){
				sb.append(i+",");
			}
		}
		return TextUtils.isEmpty(sb.toString())?null:sb.toString().substring(0, sb.toString().length()-1);
		
	}
	/**
	 * 获取下标对应的String值
	 * @param enumtype  0:收益途径 ,1:电影类型
	 * @param data
	 * @return
	 */
	private String getCheckedString(int enumtype ,String data){
		// Maps each position in data to its display name through the type's valueOf and getName,
		// then joins the names with EditUtil.getTypeString; empty or null data gives null.
		String result = null;
		if(!TextUtils.isEmpty(data)){
			String[] type = data.split(",");
			String[] typeList = TextUtils.isEmpty(type.toString())?new String[0]:new String[type.length];
			for(int i = 0 ; i< type.length ; i++){
				switch (enumtype) {
				case 0:
					typeList[i] = YcPlateformType.valueOf(Integer.parseInt(type[i])).getName();
					break;
				case 1:
					typeList[i] = YcStoryType.valueOf(Integer.parseInt(type[i])).getName();
					break;
				default:
					break;
				}
			}
			result = EditUtil.getTypeString(typeList);
		}
		return result;
	}
	
	@Override
	public void showSuccessLayout() {
		// The label matches only when initData found an object to edit, so this branch is taken
		// only in edit mode.
		if (TextUtils
				.equals(getString(R.string.myPublishRaise_modifyRaise),
						btn_myPublishRaise_publishRaise.getText().toString())) {
			Toast.makeText(this, "修改众筹成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the launching screen that the edit was saved; a new application
			// shows the success panel instead, and its confirm button finishes the screen.
			setResult(RESULT_OK);
			finish();
		} else {
			scrollView.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void showErrorLayout() {
		Toast.makeText(this, "发起众筹失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public YcApplyFundraising getPublishRaise() {
		// Created only when not editing; later attempts reuse this same instance.
		if (myPublishRaise == null) {
			myPublishRaise = new YcApplyFundraising();
		}
		String movieName = et_myPublishRaise_movieName.getText().toString();
		String director = et_myPublishRaise_director.getText().toString();
		String phoneNum = et_myPublishRaise_phoneNum.getText().toString();

		String raiseMoney = et_myPublishRaise_raiseMoney.getText().toString();
		String movieIntro = et_myPublishRaise_movieIntro.getText().toString();
		// Fields are checked in form order and only the first empty one shows a toast; that path
		// then falls through to return null.
		if(TextUtils.isEmpty(movieName)){
			Toast.makeText(this, "片名不能为空", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(director)){
			Toast.makeText(this, "导演不能为空", Toast.LENGTH_LONG).show();;
		}else if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_LONG).show();;
		}else if(TextUtils.isEmpty(profitSource)){
			Toast.makeText(this, "收益途径不能为空", Toast.LENGTH_LONG).show();;
		}else if(raisePeriod == 0){
			Toast.makeText(this, "众筹周期不能为空", Toast.LENGTH_LONG).show();;
		}else if(TextUtils.isEmpty(raiseMoney)){
			Toast.makeText(this, "众筹金额不能为空", Toast.LENGTH_LONG).show();;
		}else if(TextUtils.isEmpty(storyType)){
			Toast.makeText(this, "故事类型不能为空", Toast.LENGTH_LONG).show();;
		}else if(TextUtils.isEmpty(movieIntro)){
			Toast.makeText(this, "故事概要不能为空", Toast.LENGTH_LONG).show();;
			}else{
			// The agreement checkbox must be ticked before any field is copied into the object.
			if (ckBox_myPublishRaise_isChecked.isChecked()) {
				myPublishRaise.setName(movieName);
				myPublishRaise.setDirector(director);
				myPublishRaise.setContactCode(phoneNum);
				myPublishRaise.setPlateform(profitSource);
				myPublishRaise.setPeriod(raisePeriod);
				// The amount is stored divided by 10000, so an entry of 50000 is saved as 5.0.
				// Text that is not a number, such as a lone ".", is refused with a toast.
				try {
					myPublishRaise.setMoney(Float.valueOf(raiseMoney) / 10000);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "众筹金额格式不正确", Toast.LENGTH_LONG).show();
					return null;
				}
				myPublishRaise.setStoryAbstract(movieIntro);	
				myPublishRaise.setStoryType(storyType);
				// Attaches the current user's id as returned by App for every submission.
				myPublishRaise.setUserId(App.getInstance().getValidateUserId());
				return myPublishRaise;
			} else {
			Toast.makeText(this, "您得同意才行！！", Toast.LENGTH_LONG).show();
			return null;
			}
			}
		return null;
	}

	/**
	 * 填充要修改的值
	 */
	private void setEditText() {
		// Fills the form from the edited object; the type labels come from the object's own name
		// lists rather than from the stored positions.
		et_myPublishRaise_movieName.setText(myPublishRaise.getName());
		et_myPublishRaise_phoneNum.setText(myPublishRaise.getContactCode());
		et_myPublishRaise_director.setText(myPublishRaise.getDirector());
		et_myPublishRaise_movieIntro.setText(myPublishRaise
				.getStoryAbstract());
		tv_myPublishRaise_movieType.setText(EditUtil.getTypeString(myPublishRaise.getStoryTypeList()));
		tv_myPublishRaise_profitSource.setText(EditUtil.getTypeString(myPublishRaise.getPlateformValList()));
		// Reverses the division by 10000 done on save, so a stored 5.0 shows as "50000.0", since
		// the float is turned directly into text.
		et_myPublishRaise_raiseMoney.setText(String.valueOf(myPublishRaise
				.getMoney() * 10000));
		// Adds the same day suffix that the period picker writes, so the label looks the same
		// whether it came from loading or from picking.
		tv_myPublishRaise_raisePeriod.setText(myPublishRaise.getPeriod()+"天");
	}
}
