/*
 * Filter screen for announcement searches. The user picks professions in a TagSelector, a city
 * through CitySelectActivity and a price range through CoolSelectedActivity. The search button
 * returns a new Announcement that holds only the chosen filters. An announcement passed in the
 * starting intent prefills all three choices. City and price picks come back through
 * onActivityResult, which updates cityId and the price label. The search listener later reads both
 * and parses the price back out of the label text, so the label formats and that parsing must stay
 * in step.
 */
package com.pelvelio.coolstart.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.CoolSelectedActivity;
import com.pelvelio.coolstart.compment.TagSelector;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;

import java.util.List;

/**
 * 通告筛选器
 */
public class AnnouncementSearch extends CoolBaseActivity {

	private static final String TAG = "AnnouncementSearch";
	// 城市
	private static final int CITY = 1;
	// 价格1
	private static final int PRICEQONE = 2;
	// 类型选择器
	@ViewById(R.id.tagselector)
	private TagSelector tagSelector;
	// 城市选择
	@ViewById(R.id.choosecity)
	private RelativeLayout chooseCity;
	@ViewById(R.id.city)
	private TextView city;
	// 价格选择-低
	@ViewById(R.id.chooseprice)
	private RelativeLayout choosePrice;
	@ViewById(R.id.priceqone)
	private TextView priceqone;

	/**
	 * Stays null until a city is chosen or an announcement is passed in, and is null again once
	 * "不限" is chosen. The search then omits the city.
	 */
	private String cityId;
	@ViewById(R.id.search_announcement)
	private Button searchBt;
	/**
	 * The announcement passed in, used only to prefill the filters and the city picker. It is null
	 * when the screen opens without one.
	 */
	private Announcement announcement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcement_search);
		if (getIntent().getSerializableExtra("announcement") != null) {
			announcement = (Announcement) getIntent().getSerializableExtra("announcement");
		}
		ViewUtils.inject(this);
		if (announcement != null) {
			tagSelector.setChoosedProfession(announcement.getProfessionList());
			// The city id is copied as a string so that a search made without a new city choice
			// still filters by this city.
			cityId = announcement.getCityId() + "";
			city.setText(BaseCityDate.getCityById(announcement.getCityId() + "", getApplicationContext()));
			// Label rules: a max from 1 to 7999 gives "min-max", for example price 500 and max
			// 1000 show "500-1000". A price of 8000 gives "8000以上". Price and max both 0 give the
			// placeholder "价格区间". Any other combination keeps the layout's label.
			if (announcement.getPrice() >= 0 && announcement.getMaxPrice() < 8000 && announcement.getMaxPrice() > 0) {
				priceqone.setText(announcement.getPrice() + "-" + announcement.getMaxPrice());
			}
			if (announcement.getPrice() == 8000) {
				priceqone.setText(announcement.getPrice() + "以上");
			}
			if (announcement.getPrice() == 0 && announcement.getMaxPrice() == 0) {
				priceqone.setText("价格区间");
			}
		}
	}

	@AfterCreate
	private void chooseCity() {
		chooseCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				try {
					// Clicks are disabled until the picker has been launched, so a quick second
					// tap does not open it twice. onRestart also turns them back on.
					view.setClickable(false);
					Handler h = new Handler();
					h.postAtTime(new Runnable() {
						@Override
						public void run() {
							// 创建显性意图对象
							Intent it = new Intent(AnnouncementSearch.this, CitySelectActivity.class);
							Bundle bl = new Bundle();
							// Without an announcement the picker opens at "不限".
							bl.putString("cityId", announcement == null ? null : announcement.getCityId() + "");
							it.putExtras(bl);
							startActivityForResult(it, CITY);
							view.setClickable(true);
						}
					}, 200);
				} catch (Exception e) {
					Log.e(TAG, "选择城市出错", e);
				}
			}
		});
	}

	@AfterCreate
	private void choosePriceQone() {
		choosePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.setClickable(false);
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 创建显性意图对象
						Intent priceIntent = new Intent(AnnouncementSearch.this, CoolSelectedActivity.class);
						// 创建数据包
						Bundle priceBundle = new Bundle();
						// 添加参数数据
						String[] price = { "0-500", "500-1000", "1000-2500", "2500-4500", "4500-8000", "8000以上" };
						// Each option uses the "min-max" or "N以上" form that the search button's
						// parser expects.
						priceBundle.putStringArray("valuses", price);
						// While the label still shows the placeholder, the picker starts at
						// "1000-2500"; otherwise it starts at the current range.
						priceBundle.putString("initVal1",
								"价格区间".equals(priceqone.getText().toString()) ? "1000-2500" : priceqone.getText()
										.toString());
						priceBundle.putString("column", "one");
						// 携带数据跳转
						priceIntent.putExtras(priceBundle);
						startActivityForResult(priceIntent, PRICEQONE);
						view.setClickable(true);
					}
				}, 100);
			}
		});
	}

	/**
	 * 跳转页面后返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回数据不空
		if (data != null) {
			switch (requestCode) {
			case CITY:
				// The city picker's answer is read from the "provice", "city" and "cityId" extras.
				String province = data.getExtras().getString("provice");
				String cityText = data.getExtras().getString("city");
				String cityId = data.getExtras().getString("cityId");
				City cityObject = new City();
				// 所选城市为"不限"时只显示"未填写"
				if ("不限".equals(province)) {
					city.setText("未填写");
					this.cityId = null;
					break;
				}
				cityObject.setProvince(province);
				cityObject.setCityName(cityText);
				// Integer.valueOf throws NumberFormatException if the returned id is not numeric.
				cityObject.setCityId(Integer.valueOf(cityId));
				city.setText(province + cityText);
				// The id is kept as a string and converted to an integer only when the search is
				// built.
				this.cityId = cityId;
				break;
			case PRICEQONE:
				String price = data.getExtras().getString("returnVal1");
				priceqone.setText(price);
				break;
			default:
				break;
			}
		}
	}

	@AfterCreate
	private void setSearchListener() {
		if (announcement != null) {
			tagSelector.setChoosedProfession(announcement.getProfessionList());
		}
		tagSelector.setOnBackLinsenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing here sets no result, so the caller receives RESULT_CANCELED with no
				// data.
				finish();
			}
		});
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				List<Profession> list = tagSelector.getSelectTypes();
				Announcement ct = new Announcement();
				// A null or empty selection leaves the profession list unset.
				if (list != null && !list.isEmpty()) {
					ct.setProfessionList(list);
				}
				if (cityId != null) {
					ct.setCityId(Integer.valueOf(cityId));
				}
				if (priceqone.getText().length() > 0) {
					String qone = priceqone.getText().toString();
					// The parsing mirrors the label formats. "1000-2500" splits into two parts,
					// giving price 1000 and max 2500. "8000以上" has no dash, so its last two
					// characters are cut off, giving price 8000 with no max. The placeholder sets
					// neither value.
					String[] prices = qone.split("-");
					if (prices.length == 1) {
						if (!"价格区间".equals(qone)) {
							ct.setPrice(Integer.valueOf(qone.substring(0, qone.length() - 2)));
						}
					} else {
						ct.setMaxPrice(Integer.valueOf(prices[1]));
						ct.setPrice(Integer.valueOf(prices[0]));
					}
				}

				Intent data = new Intent();
				// The filter Announcement goes back as a serializable extra under the same
				// "announcement" key this screen reads on start.
				data.putExtra("announcement", ct);
				setResult(RESULT_OK, data);
				finish();

			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Both pickers are re-enabled on return, so a click that was disabled before leaving
		// cannot stay disabled.
		choosePrice.setClickable(true);
		chooseCity.setClickable(true);
	}

}
