/*
 * Loads province and city data from an XML asset once, caches it on the App singleton, and answers
 * lookups by scanning that list. Every public method goes through getProvinceList, so the first
 * call reads the file and later calls reuse the result. Lookups are linear over all provinces and
 * cities, and ids are compared as strings of the integer id.
 */
package com.pelvelio.coolstart.compment.city;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.City;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 省市数据。assets/city_data.xml 里是各省及其城市，每个城市有固定的数字 id；
 * 第一次用到时读出来放进 App 的 provinceList，之后按 id 或名称查城市。
 */
public class BaseCityDate {

	private static final String TAG = "BaseCityDate";

	/** assets 下的省市数据文件 */
	private static final String CITY_DATA_FILE = "city_data.xml";

	/** 没有城市时显示的文字 */
	private static final String NO_CITY = "未填写";

	/** 按名称找不到城市时的 id：0 即没有城市 */
	private static final String NO_CITY_ID = "0";

	/**
	 * 读入省市数据(已读过则不再读)，并把它填进调用者给的容器里，不需要的容器传 null：
	 * provinceNames 依次加入省名；cityNamesMap 和 cityIdsMap 以省名为键，
	 * 放该省的城市名和对应的城市 id(两个列表一一对应)。
	 */
	public static void initProvinceDatas(List<String> provinceNames,
			Map<String, List<String>> cityNamesMap,
			Map<String, List<String>> cityIdsMap, Context context) {
		// Provinces come in file order, and each one gets new lists, so callers can change what
		// they receive without touching the cached data.
		for (ProvinceModel province : getProvinceList(context)) {
			List<String> cityNames = new ArrayList<String>();
			List<String> cityIds = new ArrayList<String>();
			for (City city : province.getCityList()) {
				cityNames.add(city.getCityName());
				cityIds.add(String.valueOf(city.getCityId()));
			}
			if (provinceNames != null) {
				provinceNames.add(province.getName());
			}
			if (cityNamesMap != null) {
				cityNamesMap.put(province.getName(), cityNames);
			}
			if (cityIdsMap != null) {
				cityIdsMap.put(province.getName(), cityIds);
			}
		}
	}

	/**
	 * 城市 id 对应的显示名："省 市"，直辖市等省名与市名相同的只显示一次；
	 * 找不到(包括 null、"0")时为"未填写"
	 */
	public static String getCityById(String cityId, Context context) {
		for (ProvinceModel province : getProvinceList(context)) {
			for (City city : province.getCityList()) {
				// Compares String.valueOf of the int id, so "007" never matches id 7 and a null
				// argument never matches.
				if (String.valueOf(city.getCityId()).equals(cityId)) {
					return getShowName(province.getName(), city.getCityName());
				}
			}
		}
		return NO_CITY;
	}

	/**
	 * 按省名和市名找城市 id。先找名称完全相同的；
	 * 再按定位接口给的写法找，如省名、市名都是"内蒙古自治区呼和浩特市"：
	 * 省名以某省开头、市名中含有该省的某个城市。找不到时为"0"。
	 */
	public static String getCityIdByName(String province, String city, Context context) {
		List<ProvinceModel> provinceList = getProvinceList(context);
		for (ProvinceModel provinceModel : provinceList) {
			// The exact pass runs first; a null province simply fails equals here and is handled
			// by the check below.
			if (provinceModel.getName().equals(province)) {
				for (City cityModel : provinceModel.getCityList()) {
					if (cityModel.getCityName().equals(city)) {
						return String.valueOf(cityModel.getCityId());
					}
				}
			}
		}
		if (province == null || city == null) {
			return NO_CITY_ID;
		}
		for (ProvinceModel provinceModel : provinceList) {
			// The first province whose name starts the given text wins, and within it the first
			// city whose name appears anywhere in city, so file order decides between overlapping
			// names.
			if (province.startsWith(provinceModel.getName())) {
				for (City cityModel : provinceModel.getCityList()) {
					if (city.contains(cityModel.getCityName())) {
						return String.valueOf(cityModel.getCityId());
					}
				}
			}
		}
		return NO_CITY_ID;
	}

	private static String getShowName(String province, String city) {
		// Example: a province and a city with the same name show just that name, once; otherwise
		// the two names are joined by a space.
		return province.equals(city) ? city : province + " " + city;
	}

	/** 省市数据，第一次用到时读入 */
	private static List<ProvinceModel> getProvinceList(Context context) {
		App app = App.getInstance();
		// A failed read still stores a non-null (possibly empty) list, so the file is never read
		// again.
		if (app.getProvinceList() == null) {
			app.setProvinceList(readProvinces(context));
		}
		return app.getProvinceList();
	}

	/**
	 * 解析 city_data.xml：&lt;province name="…"&gt; 下是 &lt;city name="…" id="…"/&gt;。
	 * 读取出错时记日志，返回已读到的部分。
	 */
	private static List<ProvinceModel> readProvinces(Context context) {
		List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
		InputStream in = null;
		try {
			in = context.getAssets().open(CITY_DATA_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			ProvinceModel province = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("province".equals(parser.getName())) {
						province = new ProvinceModel();
						province.setName(parser.getAttributeValue(null, "name"));
						provinceList.add(province);
					} else if ("city".equals(parser.getName()) && province != null) {
						City city = new City();
						city.setProvince(province.getName());
						city.setCityName(parser.getAttributeValue(null, "name"));
						// A missing or non-numeric id throws here, which ends parsing at this
						// city; cities and provinces read before it stay in the list.
						city.setCityId(Integer.valueOf(parser.getAttributeValue(null, "id")));
						province.getCityList().add(city);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "读取省市数据出错", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "关闭省市数据文件出错", e);
				}
			}
		}
		return provinceList;
	}
}
