/*
 * Builds a City from a string shaped like prefix=JSON, optionally ending in ';'. It reads the JSON
 * object's "cname" value and splits it after the first '省' into province and city name. Any
 * failure, such as no '=' or no "cname" key, is printed and the method returns null.
 */
package com.pelvelio.coolstart.util;

import android.util.Log;

import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GpsUtil {

    public static City getGpsAddress(String str) {
        try {
            try {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                // Index 1 is the text after the first '='. With no '=' this throws, which the
                // catch below turns into a null result.
                String json = str.split("=")[1];
                if (json.endsWith(";")) {
                    json = json.substring(0, json.length() - 1);
                }
                Map<String, String> gpsData = (Map<String, String>) GsonUtil.fromJson(json, type);
                City city = new City();
                String cname = gpsData.get("cname");
                // Example: cname "X省Y" gives province "X省" and city "Y". The marker stays on the
                // province.
                if (cname.indexOf("省") != -1) {
                    city.setProvince(cname.substring(0, cname.indexOf("省") + 1));
                    city.setCityName(cname.substring(cname.indexOf("省") + 1, cname.length()));
                } else {
                    // With no marker, both fields get the whole cname.
                    city.setProvince(cname);
                    city.setCityName(cname);
                }
                return city;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            Log.e("GpsUtil", "获取城市信息出错", e);
        }
        return null;
    }
}
