/*
 * Resolves users and groups by id. It checks the local SQLite tables first and falls back to an
 * HTTP request whose JSON reply GsonUtil decodes. A user found either way is pushed into the Rong
 * IM user info cache through refreshUserInfo. updateToken asks the service for a fresh token for a
 * user. The database helpers are static fields that each call reassigns, so all callers share
 * them.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;

import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.sqlite.GroupDB;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RCloudContext;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpDataRequests {

    /**
     * Replaced with a new instance on every getUserById call.
     */
    private static ContactDB contactDB;
    private static GroupDB groupDB;

    public static User getUserById(String id, Context context) {
        User user = null;
        try {
            contactDB = new ContactDB(context);
            try {
                contactDB.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A lookup failure is ignored and leaves user null, so the network fallback runs.
            try {
                user = contactDB.findUserById(id);
            } catch (Exception e) {
            }
            if (user == null) {
                // The request path is the service base, then "user/", the id and "/getInfo".
                String url = HttpRequestConstant.HTTP_SERVICE_PATH + "user/" + id + "/getInfo";
                JSONObject response = NetUtil.getResponseForGet(url);
                Type type = new TypeToken<User>(){}.getType();
                user = (User) GsonUtil.fromJson(response.toString(), type);
            }
            // This runs for cache hits and network results alike. A null user is ignored inside.
            refreshUserInfo(user);
            if (contactDB != null) {
                contactDB.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null if an exception escapes before user is assigned.
        return user;
    }

    public static Group getGroupById(String id, Context context) {
        Group group = null;
        try {
            groupDB = new GroupDB(context);
            try {
                groupDB.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                group = groupDB.findGroupById(id);
            } catch (Exception e) {
            }
            // The group table is closed before any network request. getUserById instead closes its
            // table after refreshing the cache.
            groupDB.close();
            if (null == group) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("param", ""));
                String url = HttpRequestConstant.HTTP_SERVICE_PATH_GROUP + id
                        + "/findGroupById";
                // The group lookup is a POST with one form parameter, while the user lookup is a
                // GET.
                JSONObject response = NetUtil.getResponseForPost(url, params);
                Type type = new TypeToken<Group>(){}.getType();
                group = (Group) GsonUtil.fromJson(response.toString(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    public static String updateToken(String userId) {
        String url = HttpRequestConstant.HTTP_SERVICE_PATH + "user/" + userId
                + "/updateToken";
        JSONObject response = NetUtil.getResponseForGet(url);
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        // The reply is read as a flat string map. The token sits under the key "valuse".
        Map<String, String> retMap = (Map<String, String>) GsonUtil.fromJson(response.toString(), type);
        // When the key is absent, the literal string "null" is returned, not a Java null.
        String newToken = "null";
        String value = retMap.get("valuse");
        if (value != null && !newToken.equals(value)) {
            newToken = value;
        }
        return newToken;
    }

    /**
     * 将用户的昵称和头像地址放入融云用户信息缓存。
     */
    public static void refreshUserInfo(User user) {
        if (user != null) {
            String imgIcon = ImagePattern.Icon.M.getValue();
            // The image server base is joined to the user's icon path for the M icon size.
            String mImageUrl = HttpRequestConstant.HTTP_IMAGE_SERVER + user.getIconUrl(imgIcon);
            RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(
                    user.getId(), user.getNickName(), mImageUrl);
            // The cache update is skipped when RCloudContext has no instance yet.
            if (RCloudContext.getInstance() != null) {
                RCloudContext.getInstance().getUserInfoCache()
                        .put(userInfo.getUserId(), userInfo);
            }
        }
    }
}
