/*
 * Screen for finding users: a set of filter rows, a name field and a grid of recommended users.
 * onCreate sets the grid up with an empty adapter, binds views and listeners, then requests
 * recommendations, which fill the adapter when they arrive. Each filter row opens a picker with
 * its own request code (1 city, 2 gender, 3 age, 4 height, 5 tags). onActivityResult writes the
 * picked values into the labels and into the shared filter state: user, sex, dynamic and the init
 * range strings. searchBut reads that state into extras for SearchUserShowActivity. The filter
 * rows are made unclickable while a picker is open and made clickable again on any result.
 */
package com.pelvelio.coolstart.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.announcement.PublisherAdepter;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolSelectedActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.util.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddFriendsActivity extends CoolBaseActivity{
	private LinearLayout cityBut,gender,age,heigth,userType,addIphoneContact;
	private StatusBar statusBar;
	private TextView typeName,provinceText,cityText,cityIdText,showCityText,genderText,ageText,heightText,filterEdit;
	private RoundImageView publiUserIcon;
	private FileUtils fileUtils;
	private String[] typeId;
	/**
	 * The range strings are passed to the picker as its initial selection and replaced by whatever
	 * the picker returns, so it reopens on the last choice.
	 */
	private String initAge1="18";//初始化最小年龄
	private String initAge2="18";//初始化最大年龄
	private String initheigth1="170";//初始化最小身高
	private String initheigth2="170";//初始化最大身高
	/**
	 * 0 when "不限" is picked, 1 for "女", 2 for any other value.
	 */
	private int sex=0;//性别
	private GridView gridView;
	/**
	 * Not a real account; it only holds the city, age, height and profession filters that
	 * searchBut reads.
	 */
	private User user=new User();
	private App app;
	private PublisherAdepter  publisherAdepter;
	private List<User> listuser=null;
	/**
	 * Holds the profession selection returned by the tag picker and is passed whole to the search
	 * screen.
	 */
	private Dynamic dynamic=new Dynamic();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.cool_addfriends_activity);
		app=(App)getApplication();
		fileUtils=new FileUtils(this);
		publisherAdepter=new PublisherAdepter(getApplicationContext(), new ArrayList<User>());
		gridView=(GridView)findViewById(R.id.recommend);
		gridView.setAdapter(publisherAdepter);
		initView();
		initListener();
		recommandFriend();
	}

	private void initView() {
		filterEdit=(TextView)findViewById(R.id.filter_edit);//姓名过滤
		statusBar = (StatusBar) findViewById(R.id.addfriends_top);
		typeName=(TextView)findViewById(R.id.typeName);//选择分类
		provinceText=(TextView)findViewById(R.id.provinceText);
		cityText=(TextView)findViewById(R.id.cityText);
		cityIdText=(TextView)findViewById(R.id.cityId);
		showCityText=(TextView)findViewById(R.id.showCityText);//用户名旁边的城市text
		genderText=(TextView)findViewById(R.id.genderText);
		ageText=(TextView)findViewById(R.id.ageText);
		heightText=(TextView)findViewById(R.id.heightText);
		cityBut=(LinearLayout)findViewById(R.id.cityBut);
		gender=(LinearLayout)findViewById(R.id.gender);
		age=(LinearLayout)findViewById(R.id.age);
		heigth=(LinearLayout)findViewById(R.id.heigth);
		userType=(LinearLayout)findViewById(R.id.user_type);
		publiUserIcon=(RoundImageView)findViewById(R.id.publiUserIcon);
		addIphoneContact=(LinearLayout)findViewById(R.id.addIphoneContact);
	}
	private void initListener() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				AddFriendsActivity.this.finish();
				return true;
			}
		});
		
		cityBut.setOnClickListener(new OnClickListenerImp());
		gender.setOnClickListener(new OnClickListenerImp());
		age.setOnClickListener(new OnClickListenerImp());
		heigth.setOnClickListener(new OnClickListenerImp());
		userType.setOnClickListener(new OnClickListenerImp());
		addIphoneContact.setOnClickListener(new OnClickListenerImp());
	}

	public class OnClickListenerImp implements View.OnClickListener {
		@Override
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			// Filter rows are disabled before a picker starts, so a second tap cannot open
			// another. addIphoneContact is not among the rows setOnclick toggles.
			setOnclick(false);
			switch (v.getId()) {
			case R.id.addIphoneContact:
				Intent iphone=new Intent(AddFriendsActivity.this,IphoneContactActivity.class);
				// onActivityResult has no case for request code 0, so this result only re-enables
				// the rows.
				startActivityForResult(iphone, 0);
				break;
			case R.id.user_type:
				Intent intentTime = new Intent(AddFriendsActivity.this,TagSelectorActivity.class);
				Bundle threebun = new Bundle();
				intentTime.putExtras(threebun);
				startActivityForResult(intentTime, 5);
				break;
			case R.id.cityBut:
				Intent intent=new Intent(AddFriendsActivity.this,CitySelectActivity.class);
				Bundle bundle=new Bundle();
				// The current city id is sent so the picker can start from it.
				bundle.putString("cityId", cityIdText.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.gender:
				Intent genderInt = new Intent(AddFriendsActivity.this,CoolSelectedActivity.class);
				Bundle genderbun = new Bundle();
				String[] gender = { "不限", "男", "女" };
				genderbun.putStringArray("valuses", gender);
				genderbun.putString("initVal1", genderText.getText().toString());
				genderbun.putString("column", "one");
				genderInt.putExtras(genderbun);
				startActivityForResult(genderInt, 2);
				break;
			case R.id.heigth:
				Intent heigthInt = new Intent(AddFriendsActivity.this,CoolSelectedActivity.class);
				Bundle heigthbun = new Bundle();
				// The array has 122 entries: index 0 is "不限" and index i is i + 99, so the choices
				// run from 100 (i = 1) to 220 (i = 121).
				String[] heigth = new String[122];
				heigth[0] = "不限";
				for (int i = 1; i < heigth.length; i++) {
					heigth[i] = String.valueOf(i + 99);
				}
				heigthbun.putStringArray("valuses", heigth);
				heigthbun.putString("initVal1", initheigth1);
				heigthbun.putString("initVal2", initheigth2);
				heigthbun.putString("column", "two");
				heigthInt.putExtras(heigthbun);
				startActivityForResult(heigthInt, 4);
				break;
			case R.id.age:
				Intent ageInt = new Intent(AddFriendsActivity.this,CoolSelectedActivity.class);
				Bundle agebun = new Bundle();
				// The array has 101 entries: index 0 is "不限" and indices 1 to 100 are those same
				// ages.
				String[] age = new String[101];
				age[0] = "不限";
				for (int i = 1; i < age.length; i++) {
					age[i] = String.valueOf(i);
				}
				agebun.putStringArray("valuses", age);
				agebun.putString("initVal1", initAge1);
				agebun.putString("initVal2", initAge2);
				agebun.putString("column", "two");
				ageInt.putExtras(agebun);
				startActivityForResult(ageInt, 3);
				break;
			default:
				break;
			}
		}
		
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before the null check, so rows come back even when a picker returns no data.
		setOnclick(true);
		// Pickers that return no data leave all filters unchanged.
		if(data!=null){
			switch (requestCode) {
			case 1:
				Bundle bundle=data.getExtras();
				String provice=bundle.getString("provice");
				String city=bundle.getString("city");
				String cityId=bundle.getString("cityId");
				provinceText.setText(provice);
				cityText.setText(city);
				cityIdText.setText(cityId);
				// The short label drops "市" from the city name, while cityText keeps the full
				// name.
				showCityText.setText(city.replace("市", ""));
				// Choosing "不限" as the province clears the city filter. Otherwise cityId must be
				// numeric, or parseInt throws.
				if(!provice.equals("不限")){
					City c=new City();
					c.setCityId(Integer.parseInt(cityId));
					user.setCity(c);
				}else{
					user.setCity(null);
				}
				break;
			case 2:
				Bundle gender = data.getExtras();
				String str = gender.getString("returnVal1");
				genderText.setText(str);
				if (str.equals("不限")) {
					sex = 0;
				} else {
					sex = str.equals("女") ? 1 : 2;
				}
				break;
			case 3:
				Bundle age = data.getExtras();
				String ageText1 = age.getString("returnVal1");
				String ageText2 = age.getString("returnVal2");
				initAge1 = ageText1;
				initAge2 = ageText2;
				// Only the lower value is checked for "不限". When it is set, both bounds go to 0,
				// which the search receives as no limit. Otherwise both strings are parsed as
				// ints.
				if(!ageText1.equals("不限")){
					ageText.setText(ageText1 +"~"+ageText2);
					user.setAge(Integer.parseInt(ageText1));
					user.setMaxAge(Integer.parseInt(ageText2));
				}else {
					ageText.setText(ageText1);
					user.setAge(0);
					user.setMaxAge(0);
				}
				break;
			case 4:
				Bundle heigth = data.getExtras();
				String heigth1 = heigth.getString("returnVal1");
				String heigth2= heigth.getString("returnVal2");
				initheigth1 = heigth1;
				initheigth2 = heigth2;
				if(!heigth1.equals("不限")){
					heightText.setText(heigth1+"~"+heigth2);
					user.setHeight(Integer.parseInt(heigth1));
					user.setMaxHeight(Integer.parseInt(heigth2));
				} else{
					heightText.setText(heigth1);
					user.setHeight(0);
					user.setMaxHeight(0);
				}
				break;
			case 5:
				dynamic=(Dynamic)data.getSerializableExtra("dynamic");
				// An empty selection shows "不限". Otherwise the names are joined with commas, for
				// example ["a","b"] becomes "a,b".
				if(dynamic.getProfessionList().size()<=0){
					typeName.setText("不限");
				}else{
					String proName="";
					for(int i=0;i<dynamic.getProfessionList().size();i++){
						proName+=dynamic.getProfessionList().get(i).getName();
						if(i!=dynamic.getProfessionList().size()-1){
							proName+=",";
						}
					}
					typeName.setText(proName);
				}
				// Stored even when empty, so an earlier selection is cleared.
				user.setMyProfessions(dynamic.getProfessionList());
				break;
			default:
				break;
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		gridView.setDrawingCacheEnabled(true);
		gridView.getDrawingCache();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Unboxes the Boolean for each row, so passing null throws.
	 */
	public void setOnclick(Boolean bool){
		cityBut.setClickable(bool);
		gender.setClickable(bool);
		age.setClickable(bool);
		heigth.setClickable(bool);
		userType.setClickable(bool);
	}
	public void searchBut(View v){
		Intent intent=new Intent(AddFriendsActivity.this,SearchUserShowActivity.class);
		intent.putExtra("nickName", filterEdit.getText().toString());
		intent.putExtra("myProfessions", getProToString(user.getMyProfessions()));
		// Sends null when no city is chosen or the province was "不限".
		intent.putExtra("city",user.getCity()!=null?user.getCity().getCityId():null);
		intent.putExtra("sex", sex);
		intent.putExtra("height", user.getHeight());
		intent.putExtra("maxHeight", user.getMaxHeight());
		intent.putExtra("age", user.getAge());
		intent.putExtra("maxAge", user.getMaxAge());
		intent.putExtra("dynamic", dynamic);
		startActivityForResult(intent, 0);
	}
	/**
	 * Joins profession ids with ":" and no trailing separator. For example, ids 3 and 7 give
	 * "3:7", and an empty list gives "".
	 */
	public String getProToString(List<Profession> pro){
		String proId="";
		for(int i=0;i<pro.size();i++){
			proId+=pro.get(i).getId();
			if(i!=pro.size()-1){
				proId+=":";
			}
		}
		return proId;
	}
	
	/**
	 * Posts the current user id with page 1. On success the JSON is parsed into a User list and
	 * passed to the grid adapter, and on failure a network toast is shown. The request runs only
	 * after it is handed to addQueue.
	 */
	public void recommandFriend() {
		String url = "http://www.appserver.example/userweb/user/recommandFriend";
		Request<String> request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Type listType = new TypeToken<ArrayList<User>>() {
						}.getType();
						listuser = (List<User>) GsonUtil.fromJson(response, listType);
						publisherAdepter.update(listuser);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_LONG)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this to build the form body of the POST.
				Map<String, String> params = new ArrayMap<String, String>();
				params.put("userId", app.getValidateUserId());
				params.put("page", "1");
				return params;
			}
		};
		addQueue(request);
	}
}
