/*
 * Shows a user's profile and, when it belongs to the saved user, lets them edit each field and
 * save it to the server. Each editable row either starts a picker activity under its own request
 * code or opens a panel in the shared dialog. Results return through onActivityResult, which
 * updates both the shown text and the shared User object. While a picker or panel is open the rows
 * are made unclickable through setButtonClickAble, and they are re-enabled when a result arrives
 * or a panel closes. The status bar's right action checks professions and city, then posts the
 * User as form fields; a changed icon goes from camera or album through a crop screen to a
 * background upload service.
 */
package com.pelvelio.coolstart.myspace;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Gender;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolSelectedActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;
import com.pelvelio.coolstart.compment.time.CoolSelectedTimeActivity;
import com.pelvelio.coolstart.service.UploadIconService;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.GpsUtil;
import com.pelvelio.coolstart.util.HttpDataRequests;
import com.pelvelio.coolstart.util.ProfessonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProfileActivity extends CoolBaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult's switch;
	 * each must stay distinct.
	 */
	private final static int CAMERA = 1;// 相机的标识
	private final static int ALBUM = 2;// 相册的标识
	private final static int CITY = 3;// 城市的标识
	private final static int GENDER = 4;// 性别的标识
	private final static int BIRTHDAY = 5;// 出生日期标识
	private final static int HEIGHT = 6;// 身高标识
	private final static int MEASUREMENTS = 7;// 三围标识
	private final static int WEIGHT = 8;// 体重标识
	private final static int EXPERIENCE = 9;// 年限标识
	private final static int PROFESSIONS = 12;// 职业标识
	private final static int CUTIMAGE = 13;// 裁剪图片

	/**
	 * Bound by ViewUtils.inject in onCreate, so these views are null before that call.
	 */
	@ViewById(R.id.detail_icon)
	private RoundImageView icon;
	@ViewById(R.id.space_profile_statusbar)
	private StatusBar statusBar;
	@ViewById(R.id.space_profile_statusbar1)
	private StatusBar statusBar1;
	@ViewById(R.id.cellphone)
	private TextView cellphone;
	@ViewById(R.id.nickname)
	private TextView nickname;
	@ViewById(R.id.signature)
	private TextView signature;
	@ViewById(R.id.experience)
	private TextView experience;
	@ViewById(R.id.user_weight)
	private TextView weight;
	@ViewById(R.id.user_measurements)
	private TextView measurements;
	@ViewById(R.id.user_height)
	private TextView height;
	@ViewById(R.id.birthday)
	private TextView birthday;
	@ViewById(R.id.gender)
	private TextView gender;
	@ViewById(R.id.city)
	private TextView city;
	@ViewById(R.id.professions)
	private TextView professions;
	@ViewById(R.id.works)
	private TextView works;
	@ViewById(R.id.changeeditable)
	private ImageView changeeditable;
	@ViewById(R.id.choosegender)
	private RelativeLayout choosegender;
	@ViewById(R.id.choosecity)
	private RelativeLayout chooseCity;
	@ViewById(R.id.choose_cellPhone)
	private RelativeLayout chooseCellPhone;
	@ViewById(R.id.choose_height)
	private RelativeLayout chooseheight;
	@ViewById(R.id.choose_weight)
	private RelativeLayout chooseweight;
	@ViewById(R.id.choose_experience)
	private RelativeLayout chooseexperience;
	@ViewById(R.id.choose_measurements)
	private RelativeLayout choosemeasurements;
	@ViewById(R.id.chooseprofessions)
	private RelativeLayout chooseprofessions;
	@ViewById(R.id.chooseBirthday)
	private RelativeLayout chooseBirthday;
	@ViewById(R.id.choose_works)
	private LinearLayout chooseWorks;
	@ViewById(R.id.choose_nickname)
	private RelativeLayout chooseNickname;
	@ViewById(R.id.choose_signature)
	private LinearLayout choosesignature;
	@ViewById(R.id.changeIcon)
	private RelativeLayout changeIcon;

	/**
	 * The Application object; it receives the saved User after a successful update.
	 */
	private App app;
	/**
	 * Reused both as a progress indicator and as the host for the icon, signature, nickname and
	 * works panels. After save is pressed it refers to the instance returned by CoolDialog.show,
	 * so later panels use that one.
	 */
	private CoolDialog dialog;
	/**
	 * The profile being shown. Every edit mutates this object, and the save request reads its
	 * fields when it is sent.
	 */
	private User user;
	/** 拍摄的照片 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_myprofile_activity);

		// The caller supplies the profile as a serializable "user" extra; later methods call
		// user.getId() and other getters without a null check.
		user = (User) getIntent().getSerializableExtra("user");
		app = (App) getApplication();

		ViewUtils.inject(this);

		if (dialog == null) {
			dialog = new CoolDialog(MyProfileActivity.this, R.style.Custom_Progress);
		}
		// Cancelling the dialog, for example with the back key, re-enables the rows; otherwise
		// only a panel's own buttons or a returning activity do that.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				setButtonClickAble(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@AfterCreate
	private void chooseShowModel() {
		// Read-only mode for another user's profile, decided by comparing ids. The rows stay
		// unclickable, the cellphone row is hidden, the trailing drawables are removed, and the
		// second status bar, which has only a back action, replaces the one with save.
		if (!user.getId().equals(getSavedUserId())) {
			setButtonClickAble(false);
			chooseCellPhone.setVisibility(View.GONE);
			signature.setCompoundDrawables(null, null, null, null);
			experience.setCompoundDrawables(null, null, null, null);
			weight.setCompoundDrawables(null, null, null, null);
			measurements.setCompoundDrawables(null, null, null, null);
			height.setCompoundDrawables(null, null, null, null);
			birthday.setCompoundDrawables(null, null, null, null);
			gender.setCompoundDrawables(null, null, null, null);
			city.setCompoundDrawables(null, null, null, null);
			professions.setCompoundDrawables(null, null, null, null);
			nickname.setCompoundDrawables(null, null, null, null);
			works.setCompoundDrawables(null, null, null, null);
			changeeditable.setVisibility(View.GONE);
			statusBar.setVisibility(View.GONE);
			statusBar1.setVisibility(View.VISIBLE);
			statusBar1
					.setOnBackEvent(new StatusBar.OnBackEventListener() {

						@Override
						public boolean onBack(View v) {
							finish();
							return false;
						}
					});
		}
	}

	@AfterCreate
	private void setBackListener() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		// The right action saves. Professions are checked first, then city, and either failure
		// shows a centred toast and sends nothing.
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
			@Override
			public boolean goRight(View view) {
				if (user.getMyProfessions() == null
						|| user.getMyProfessions().isEmpty()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"请填写您的职业信息", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, -50, 100);
					toast.show();
					return false;
				}
				// Both a null city id and 0 count as no city.
				if (user.getCityId() == null || user.getCityId() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"请填写城市信息", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, -50, 100);
					toast.show();
					return false;
				}

				dialog = CoolDialog.show(MyProfileActivity.this, "请稍等...", true,
						null);

				// getParams below is called by Volley when the request is sent, so the body
				// reflects the User as it is at that moment.
				String url = "https://www.profile-service.example/userweb/user/updateUser";
				StringRequest postRequest = new StringRequest(Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								// Success is signalled only by the literal body "true"; any other
								// body gets the same network-exception toast as a transport error.
								if ("true".equals(result)) {
									Intent data = new Intent();
									// Stores the id, icon and nickname, then returns flag 1 to the
									// caller. finish() only schedules teardown, so the app-level
									// user update, the refresh and hiding the dialog still run
									// afterwards.
									saveAsShare(getUserInfo(user));
									data.putExtra("flag", 1);
									setResult(RESULT_OK, data);
									finish();
									app.setUser(user);
									HttpDataRequests.refreshUserInfo(user);
									dialog.hide();
								} else {
									Toast toast = Toast.makeText(
											getApplicationContext(),
											R.string.network_exception,
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, -50, 100);
									toast.show();
									dialog.hide();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Toast.makeText(getApplicationContext(),
										R.string.network_exception,
										Toast.LENGTH_SHORT).show();
								dialog.hide();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// id and nickName are always put. Every other field is omitted when null,
						// so the server receives only the values that are set. Numbers are turned
						// into text by concatenation.
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", user.getId());
						params.put("nickName", user.getNickName());
						if (user.getHeight() != null) {
							params.put("height", user.getHeight() + "");
						}
						if (user.getWeight() != null) {
							params.put("weight", user.getWeight() + "");
						}
						if (user.getCityId() != null) {
							params.put("cityId", user.getCityId() + "");
						}
						if (user.getBirthDay() != null) {
							params.put("birthDay", user.getBirthDay()
											+ "");
						}
						if (user.getGender() != null) {
							// Gender is sent as its getValue() under the key "sex", not as its
							// display name.
							params.put("sex", user.getGender().getValue()
											+ "");
						}
						if (user.getExperience() != null) {
							// Experience is held as a Float but sent truncated; for example 4.0f
							// becomes "4".
							params.put("experience",
									user.getExperience().intValue() + "");
						}
						if (user.getSignature() != null) {
							params.put("signature", user.getSignature());
						}
						if (user.getMeasurements() != null) {
							params.put("measurements", user.getMeasurements());
						}
						if (user.getIcon() != null) {
							params.put("icon", user.getIcon());
						}
						if (user.getWeixin() != null) {
							params.put("weixin", user.getWeixin());
						}
						if (user.getWorks() != null) {
							params.put("works", user.getWorks());
						}
						// 职业
						if (user.getMyProfessions() != null
								&& !user.getMyProfessions().isEmpty()) {
							// Professions go as indexed keys; two professions produce
							// "myProfessions[0].id" and "myProfessions[1].id".
							for (int i = 0; i < user.getMyProfessions().size(); i++) {
								params.put("myProfessions[" + i + "].id", user
										.getMyProfessions().get(i).getId());
							}
						}
						return params;
					}
				};
				addQueue(postRequest);
				return true;
			}
		});
	}

	@AfterCreate
	private void bindData() {
		// Loads the medium-size icon by appending the user's icon path for that pattern to the
		// fixed base URL.
		getBitmapUtils().display(icon, "https://www.profile-service.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue()));
		cellphone.setText(user.getCellphone());
		nickname.setText(user.getNickName());
		signature.setText(user.getSignature() == null ? "" : user
				.getSignature());
		// Missing values show the same placeholder text, and present ones get a unit suffix; for
		// example a weight of 55 is shown as "55 KG".
		experience.setText(user.getExperience() == null ? "未填写" : user
				.getExperience().intValue()
				+ "年");
		weight.setText(user.getWeight() == null ? "未填写" : user.getWeight()
				+ " KG");
		measurements.setText(user.getMeasurements() == null ? "未填写" : user
				.getMeasurements());
		height.setText(user.getHeight() == null ? "未填写" : user.getHeight()
				+ " CM");
		birthday.setText(user.getBirthDay() == null ? "未填写" : user
				.getBirthDay());
		gender.setText(user.getGender() == null ? "未填写" : user.getGender()
				.getName());
		// With no city set, asks a remote endpoint for location text. GpsUtil parses the reply
		// into a City, which is then shown and resolved to an id by name.
		if(user.getCityId()==null||user.getCityId()==0){
			//获取用户地址
			String url = "http://pv.sohu.com/cityjson";
			StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String json) {
		        	if(json!=null){
		        		City cityData = GpsUtil.getGpsAddress(json);
		        		city.setText(cityData.getProvince() + " " + cityData.getCityName());
		        		// The name lookup must return a numeric string for parseInt; the id set
		        		// here is what the save action later checks and sends.
		        		user.setCityId(Integer.parseInt(BaseCityDate.getCityIdByName(cityData.getProvince(), cityData.getCityName(), getApplicationContext())));
		        	}
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		            VolleyLog.e("Error: ", error.getMessage());
		            Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
		        }
		    });
			addQueue(request);
		}
		
		// This runs before the asynchronous reply above arrives, so it first shows the
		// placeholder, or the lookup for id 0. When the reply comes, its callback overwrites the
		// text.
		city.setText(user.getCityId() == null ? "未填写" : BaseCityDate.getCityById(user.getCityId()+"", getApplicationContext()));
		String myProfessions = ProfessonUtil.listToString(user
				.getMyProfessions());
		// listToString returning an empty string means there are no professions to show.
		professions.setText("".equals(myProfessions) ? "未填写" : myProfessions);
		works.setText(user.getWorks() == null ? "未填写" : user.getWorks());
	}

	/**
	 * 修改头像
	 * 
	 * @param view
	 */
	public void changeIcon(View view) {
		// Rows stay disabled while the icon panel is open. Cancel re-enables them, and the camera
		// or album result re-enables them through onActivityResult.
		setButtonClickAble(false);
		dialog.show(R.layout.cool_profile_change_icon);
		View panel = dialog.getPanel();
		Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hide();
				setButtonClickAble(true);
			}
		});

		Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");//拍照
				// The camera writes into this file through EXTRA_OUTPUT. Keeping it in the photo
				// field lets the result handler find it, because the capture may return no data
				// intent.
				photo = FileUtils.getOutFile(getApplicationContext());
				Uri u = Uri.fromFile(photo);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CAMERA);

			}
		});
		Button album = (Button) panel.findViewById(R.id.change_icon_album);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MyProfileActivity.this, ChoosePicActivity.class);
				// Asks the picker for a single image; its result carries the chosen path as
				// "filePath".
				intent.putExtra("max", 1);
				startActivityForResult(intent, ALBUM);
			}
		});

	}

	public void chooseCity(View view) {
		Intent intent = new Intent(this, CitySelectActivity.class);
		Bundle bundle = new Bundle();
		// The current city id is passed as a string and omitted when unset.
		if (user.getCityId() != null) {
			bundle.putString("cityId", user.getCityId() + "");
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, CITY);
	}

	public void chooseGender(View v) {
		setButtonClickAble(false);
		Intent genderInt = new Intent(MyProfileActivity.this, CoolSelectedActivity.class);
		Bundle genderbun = new Bundle();
		// The first option is the initial value when no gender is stored. The result is mapped
		// back in onActivityResult, where anything other than the first option becomes FEMALE.
		String[] gender = new String[] { "男", "女" };
		genderbun.putStringArray("valuses", gender);
		genderbun.putString("initVal1", user.getGender() == null ? gender[0] : user.getGender().getName());
		genderbun.putString("column", "one");
		genderInt.putExtras(genderbun);
		startActivityForResult(genderInt, GENDER);
	}

	public void chooseHeight(View v) {
		setButtonClickAble(false);
		Intent genderInt = new Intent(MyProfileActivity.this, CoolSelectedActivity.class);
		Bundle genderbun = new Bundle();
		// Holds 121 entries for 100 to 220 inclusive, indexed by i - 100, so 170 sits at index 70.
		// Each entry ends in " CM", which the HEIGHT result strips as its last three characters.
		String[] heigths = new String[121];
		for (int i = 100; i <= 220; i++) {
			heigths[i - 100] = String.valueOf(i) + " CM";
		}
		genderbun.putStringArray("valuses", heigths);
		genderbun.putString("initVal1", user.getHeight() == null ? "170 CM"
				: user.getHeight() + " CM");
		genderbun.putString("column", "one");
		genderInt.putExtras(genderbun);
		startActivityForResult(genderInt, HEIGHT);
	}

	public void chooseMeasurements(View v) {
		setButtonClickAble(false);
		Intent genderInt = new Intent(MyProfileActivity.this, CoolSelectedActivity.class);
		Bundle genderbun = new Bundle();
		// Holds 121 entries for 50 to 170 cm, and the same list feeds all three columns.
		String[] chest = new String[121];
		for (int i = 50; i <= 170;i++) {
			chest[i - 50] = i + " CM";
		}
		String[] userMeasurement = new String[3];
		if (user.getMeasurements() != null
				&& !"".equals(user.getMeasurements())) {
			// Stored measurements have the form "86/65/88", so splitting on "/" gives the three
			// numbers. " CM" is added so they match the list entries, and 86, 65 and 88 are the
			// defaults when nothing is stored.
			userMeasurement = user.getMeasurements().split("/");
		}
		genderbun.putStringArray("columnVal1", chest);
		genderbun.putStringArray("columnVal2", chest);
		genderbun.putStringArray("columnVal3", chest);
		genderbun.putString("initVal1", userMeasurement[0] != null ? userMeasurement[0]
				+ " CM" : "86 CM");
		genderbun.putString("initVal2", userMeasurement[1] != null ? userMeasurement[1]
				+ " CM" : "65 CM");
		genderbun.putString("initVal3", userMeasurement[2] != null ? userMeasurement[2]
				+ " CM" : "88 CM");
		genderbun.putString("column", "three");
		genderInt.putExtras(genderbun);
		startActivityForResult(genderInt, MEASUREMENTS);
	}

	public void chooseWeight(View v) {
		setButtonClickAble(false);
		Intent genderInt = new Intent(MyProfileActivity.this, CoolSelectedActivity.class);
		Bundle genderbun = new Bundle();
		// Holds 81 entries for 10 to 90 kg. The WEIGHT result strips the three-character " KG"
		// suffix.
		String[] weigths = new String[81];
		for (int i = 10; i <= 90; i++) {
			weigths[i - 10] = String.valueOf(i) + " KG";
		}
		genderbun.putStringArray("valuses", weigths);
		genderbun.putString("initVal1", user.getWeight() == null ? "50 KG"
				: user.getWeight() + " KG");
		genderbun.putString("column", "one");
		genderInt.putExtras(genderbun);
		startActivityForResult(genderInt, WEIGHT);
	}

	public void chooseExperience(View v) {
		setButtonClickAble(false);
		Intent genderInt = new Intent(MyProfileActivity.this, CoolSelectedActivity.class);
		Bundle genderbun = new Bundle();
		// Holds 16 entries for 0 to 15 years. The suffix is a space plus one character, so the
		// EXPERIENCE result strips two characters.
		String[] years = new String[16];
		for (int i = 0; i <= 15; i++) {
			years[i] = String.valueOf(i) + " 年";
		}
		genderbun.putStringArray("valuses", years);
		genderbun.putString("initVal1",
				user.getExperience() == null ? "4 年" : user.getExperience()
						.intValue() + " 年");
		genderbun.putString("column", "one");
		genderInt.putExtras(genderbun);
		startActivityForResult(genderInt, EXPERIENCE);
	}

	public void chooseSignature(View v) {

		setButtonClickAble(false);
		dialog.show(R.layout.cool_update_signature_layout);
		View panel = dialog.getPanel();
		// The edit box starts from the shown text. Confirm copies it to the view and the user, and
		// cancel discards it; neither sends anything until save.
		final EditText edit = (EditText) panel.findViewById(R.id.signature);
		edit.setText(signature.getText());
		Button cancel = (Button) panel.findViewById(R.id.signature_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hide();
				setButtonClickAble(true);
			}
		});
		Button finishBt = (Button) panel.findViewById(R.id.signature_change);
		finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				signature.setText(edit.getText());
				user.setSignature(signature.getText().toString());
				dialog.hide();
				setButtonClickAble(true);
			}
		});
	}

	public void chooseNickname(View v) {
		setButtonClickAble(false);
		dialog.show(R.layout.cool_update_nickname_layout);
		View panel = dialog.getPanel();
		final EditText edit = (EditText) panel.findViewById(R.id.nickname);
		edit.setText(nickname.getText());
		Button cancel = (Button) panel.findViewById(R.id.nickname_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hide();
				setButtonClickAble(true);
			}
		});
		TextView finishBt = (TextView) panel.findViewById(R.id.finish_change);
		finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				nickname.setText(edit.getText());
				user.setNickName(nickname.getText().toString());
				dialog.hide();
				setButtonClickAble(true);
			}
		});

	}

	public void chooseProfessions(View v) {
		setButtonClickAble(false);
		Intent intent = new Intent();
		// Passes the whole User. The result returns the chosen professions as extras "profession0"
		// to "profession2".
		intent.putExtra("user", user);
		intent.setClass(this, ChooseProfessionActivity.class);
		startActivityForResult(intent, PROFESSIONS);
	}

	public void chooseBirthday(View v) {
		Intent intentTime = new Intent(MyProfileActivity.this, CoolSelectedTimeActivity.class);
		setButtonClickAble(false);
		Bundle threebun = new Bundle();
		// The picker always opens on 1990/7/10, whatever birthday is stored (its months count from 0).
		threebun.putInt("initVal1", 1990);
		threebun.putInt("initVal2", 6);
		threebun.putInt("initVal3", 10);
		intentTime.putExtras(threebun);
		startActivityForResult(intentTime, BIRTHDAY);
	}

	public void chooseWorks(View view) {
		setButtonClickAble(false);
		dialog.show(R.layout.cool_update_works_layout);
		View panel = dialog.getPanel();
		final EditText edit = (EditText) panel.findViewById(R.id.works);
		// Starts from the user's value rather than the view, so the placeholder shown for empty
		// works never lands in the edit box.
		edit.setText(user.getWorks());
		Button cancel = (Button) panel.findViewById(R.id.works_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hide();
				setButtonClickAble(true);
			}
		});

		TextView finishBt = (TextView) panel.findViewById(R.id.finish_change);
		finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				works.setText(edit.getText());
				user.setWorks(works.getText().toString());
				dialog.hide();
				setButtonClickAble(true);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rows are re-enabled for every returning activity, including cancelled ones.
		setButtonClickAble(true);
		// The camera may return no data intent because it writes to the photo file, so it is
		// exempt from the null check. Other results with no data, such as a back press, are
		// ignored.
		if (data != null || requestCode == CAMERA) {
			switch (requestCode) {
			case CAMERA:
				// Only the camera case checks resultCode; the other cases act on any result that
				// carries data.
				if (photo != null && resultCode == RESULT_OK) {
					Intent intent = new Intent();
					intent.putExtra("filePath", photo.getAbsolutePath());
					intent.setClass(this, CutImageActivity.class);
					startActivityForResult(intent, CUTIMAGE);
				}
				break;
			case ALBUM:
				// An album pick goes through the same crop screen as a camera shot, and both
				// results arrive as CUTIMAGE.
				Intent intent = new Intent();
				intent.putExtra("filePath", data.getStringExtra("filePath"));
				intent.setClass(this, CutImageActivity.class);
				startActivityForResult(intent, CUTIMAGE);
				break;
			case CITY:
				String province = data.getExtras().getString("provice");
				String cityText = data.getExtras().getString("city");
				String cityId = data.getExtras().getString("cityId");
				City cityObject = new City();
				// That province value means no specific city was picked. The placeholder is shown
				// and the id is taken from an unfilled City.
				if ("不限".equals(province)) {
					city.setText("未填写");
				} else {
					cityObject.setProvince(province);
					cityObject.setCityName(cityText);
					cityObject.setCityId(Integer.valueOf(cityId));
					// Province and city are joined without a separator here, unlike the space used
					// for the located city in bindData.
					city.setText(province + cityText);
				}
				user.setCityId(cityObject.getCityId());
				break;
			case GENDER:
				String str = data.getExtras().getString("returnVal1");
				gender.setText(str);
				user.setGender(("男").equals(str) ? Gender.MAN : Gender.FEMALE);
				break;
			case BIRTHDAY:
				String year = data.getExtras().getString("returnVal1");
				String month = data.getExtras().getString("returnVal2");
				String day = data.getExtras().getString("returnVal3");
				// The birthday is stored as "year/month/day", exactly as the time picker returns
				// the three parts.
				birthday.setText(year + "/" + month + "/" + day);
				user.setBirthDay(year + "/" + month + "/" + day);
				break;
			case HEIGHT:
				String myheight = data.getExtras().getString("returnVal1");
				height.setText(myheight);
				// Drops the " CM" suffix; for example "172 CM" gives "172", which is stored as
				// 172.
				user.setHeight(Integer.valueOf(myheight.substring(0,
						myheight.length() - 3)));
				break;
			case WEIGHT:
				String myweight = data.getExtras().getString("returnVal1");
				weight.setText(myweight);
				user.setWeight(Integer.valueOf(myweight.substring(0,
						myweight.length() - 3)));
				break;
			case EXPERIENCE:
				String myexperience = data.getExtras().getString("returnVal1");
				experience.setText(myexperience);
				// Drops the two-character suffix; for example "4 年" (length 3) gives substring(0,
				// 1) = "4", which is stored as 4.0f.
				user.setExperience(Float.valueOf(myexperience.substring(0,
						myexperience.length() - 2)));
				break;
			case MEASUREMENTS:
				String mychest = data.getExtras().getString("returnVal1");
				String mywaist = data.getExtras().getString("returnVal2");
				String myarse = data.getExtras().getString("returnVal3");
				// "86 CM", "65 CM" and "88 CM" become "86/65/88", the same form chooseMeasurements
				// splits on "/".
				measurements.setText(mychest.substring(0, mychest.length() - 3)
						+ "/" + mywaist.substring(0, mywaist.length() - 3)
						+ "/" + myarse.substring(0, myarse.length() - 3));
				user.setMeasurements(measurements.getText().toString());
				break;
			case PROFESSIONS:
				List<Profession> list = new ArrayList<Profession>();
				// Checks profession0 to profession2 and skips any that are missing, so the list
				// holds zero to three entries in index order.
				for (int i = 0; i < 3; i++) {
					if (data.getSerializableExtra("profession" + i) != null) {
						list.add((Profession) data
								.getSerializableExtra("profession" + i));
					}
				}
				user.setMyProfessions(list);
				String myProfessions = ProfessonUtil
						.listToString(user.getMyProfessions());
				professions.setText("".equals(myProfessions) ? "未填写" : myProfessions);
				break;
			case CUTIMAGE:
				String filePath = data.getStringExtra("filePath");
				// The cropped file is decoded and shown at once. The dialog still holding the icon
				// panel is hidden, then the upload starts.
				if (data != null && filePath != null) {
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(new FileInputStream(
								new File(filePath)));
						icon.setImageBitmap(bitmap);
						if (dialog != null) {
							dialog.hide();
						}
						uploadIcon(bitmap, filePath);
					} catch (FileNotFoundException e) {
						// If the cropped file is missing, the error is only logged and the icon
						// stays unchanged.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * Toggles all twelve editable rows together so that a second picker or panel cannot open while
	 * one is pending; the cellphone row is not included.
	 */
	private void setButtonClickAble(boolean flag) {
		choosegender.setClickable(flag);
		chooseCity.setClickable(flag);
		chooseheight.setClickable(flag);
		chooseweight.setClickable(flag);
		chooseexperience.setClickable(flag);
		choosemeasurements.setClickable(flag);
		chooseprofessions.setClickable(flag);
		chooseBirthday.setClickable(flag);
		chooseWorks.setClickable(flag);
		chooseNickname.setClickable(flag);
		choosesignature.setClickable(flag);
		changeIcon.setClickable(flag);
	}

	private void uploadIcon(Bitmap iconBitmap, String filePath) // 上传icon
	{
		// The upload name is a fresh id plus the original extension; for example ".../crop.jpg"
		// becomes "<id>.jpg". It is set on the user at once, so a later save sends the new name
		// while the service uploads the file separately.
		String fileName = StringUtil.getUUId() + filePath.substring(filePath.lastIndexOf("."), filePath.length());
		user.setIcon(fileName);
		Intent intent = new Intent();
		intent.putExtra("iconName", fileName);
		intent.putExtra("userId", getSavedUserId());
		intent.putExtra("filePath", filePath);
		intent.setClass(this, UploadIconService.class);
		startService(intent);
	}

	/**
	 * Only these three keys are kept, and saveAsShare stores them after a successful update.
	 */
	private Map<String, String> getUserInfo(User user) {
		Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("userId", user.getId());
		userInfo.put("icon", user.getIcon());
		userInfo.put("nickname", user.getNickName());
		return userInfo;
	}

}
