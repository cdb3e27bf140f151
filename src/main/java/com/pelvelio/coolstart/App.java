/*
 * Application object that other screens reach through getInstance or by casting the application
 * context. onCreate sets the static instance, opens CommDB, creates the Volley queue, starts
 * RongIM and JPush, reconnects RongIM when a ticket is stored, calls loadingDate and applies
 * fonts/SIMYOU.TTF through FontsOverride. Login state lives in the private "coolstar"
 * SharedPreferences file: getValidateUserId counts a user as logged in only when a ticket is
 * stored as well, and checkLogin and ifLogin build on it. The image helpers are created lazily and
 * then shared; the remaining fields are in-memory holders with getters and setters.
 */
package com.pelvelio.coolstart;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.compment.city.ProvinceModel;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.sqlite.CommDB;
import com.pelvelio.coolstart.util.FontsOverride;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends Application {

    /**
     * Set at the start of onCreate; until then getInstance returns null.
     */
    private static App instance;

    private RequestQueue mQueue;

    /**
     * Name of the SharedPreferences file used by every preference getter, saveAsShare and
     * deleteShare.
     */
    private final String APPLICATION_NAME = "coolstar";

    public ModularType modularType;

    private User user;

    private Map<String, String> callRecords;
    private String activityName;

    private BitmapUtils bitmapUtils;
    private ImageLoaderConfiguration config;

    // 动态通知消息个数
    private int dynamicNoticeCount;
    // 好友申请通知通知消息个数
    private int applyFriendsConut;
    // 动态入口显示 个数
    private int dynamicNoticeCountShow;

    /**
     * Bundle keys; checkLogin puts the module value under modularTypeKey for LoginActivity.
     */
    protected static String statusKey = "statusKey";
    protected static String modularTypeKey = "modularTypeKey";

    private DisplayImageOptions options;


    public User getCurrentUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Map<String, String> getCallRecords() {
        return callRecords;
    }

    public void setCallRecords(Map<String, String> callRecords) {
        this.callRecords = callRecords;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public BitmapUtils getBitmapUtils() {
        // Created on first use and then kept for the life of the process.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
        }
        return bitmapUtils;
    }


    public ImageLoader getImageLoader(){

        // The configuration is built on the first call only; later calls reuse the same object.
        if(config==null){
            // Three loader threads at priority NORM_PRIORITY - 2, i.e. 5 - 2 = 3, taking tasks
            // first in first out, with a weak-reference memory cache.
            config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .imageDownloader(new BaseImageDownloader(this))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .writeDebugLogs().build();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // init is called on every request with the same cached configuration, so callers need no
        // separate setup step before using the returned loader.
        imageLoader.init(config);

        return imageLoader;
    }

    public DisplayImageOptions getImageLoaderOptions() {

        // Built once and shared by every caller; RGB_565 stores 2 bytes per pixel instead of the 4
        // of ARGB_8888.
        if(options==null){
            options = new DisplayImageOptions.Builder()
                    // 重置图片，解决图片空缺问题
                    .resetViewBeforeLoading(false)
                            // 设置下载的图片是否缓存在内存中
                    .cacheInMemory(true)
                            // 设置下载的图片是否缓存在SD卡中
                    .cacheOnDisk(true)
                            // 设置图片的解码类型//
                    .bitmapConfig(Bitmap.Config.RGB_565)
                            // 设置图片的显示比例
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }
        return options;
    }

    public int getDynamicNoticeCountShow() {
        return dynamicNoticeCountShow;
    }

    public void setDynamicNoticeCountShow(int dynamicNoticeCountShow) {
        this.dynamicNoticeCountShow = dynamicNoticeCountShow;
    }

    public int getApplyFriendsConut() {
        return applyFriendsConut;
    }

    public void setApplyFriendsConut(int applyFriendsConut) {
        this.applyFriendsConut = applyFriendsConut;
    }

    public int getDynamicNoticeCount() {
        return dynamicNoticeCount;
    }

    public void setDynamicNoticeCount(int dynamicNoticeCount) {
        this.dynamicNoticeCount = dynamicNoticeCount;
    }

    public static App getInstance() {
        return instance;
    }

    public ModularType getModularType() {
        return modularType;
    }

    public void setModularType(ModularType modularType) {
        this.modularType = modularType;
    }


    public void onCreate() {
        super.onCreate();
        // Must come first, because getInstance() is used further down in this method.
        instance = this;
        try {
            new CommDB(this).open().close();  // creates the tables the other DB helpers use
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mQueue = Volley.newRequestQueue(this);
        RongIM.init(this);  //融云 初始化
        //推送必须的初始化
        JPushInterface.init(this);    // 初始化
        JPushInterface.setDebugMode(true); // 设置开启日志
        // With no saved user id, push delivery is stopped right after JPush starts.
        if (getInstance().getSavedUserId() == null) {
            JPushInterface.stopPush(getApplicationContext());
        }
        // Reconnects RongIM only when both a ticket and a user id are stored, with the saved rId
        // as the token.
        if (getValidateUserId() != null) {
            rongyunLogin(getRid());
        }
        loadingDate();

        // A font that fails to load is logged and does not stop startup.
        try{
            FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/SIMYOU.TTF");
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/SIMYOU.TTF");
            FontsOverride.setDefaultFont(this, "SERIF", "fonts/SIMYOU.TTF");
            FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/SIMYOU.TTF");
        }catch (Exception e){
            Log.e("App","加载字体出错",e);
        }
    }

    /**
     * Set to true or false by the RongIM connect callbacks.
     */
    private Boolean loginStart = false;

    /**
     * Returns loginStart as it stands when connect returns; the callbacks change it only when
     * RongIM reports success or an error. Exceptions are printed and the current flag is still
     * returned.
     */
    public Boolean rongyunLogin(String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userid) {
                    loginStart = true;
                }

                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode e) {
                    loginStart = false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        return loginStart;
    }

    /**
     * isReceivePush is passed straight to the RongIM disconnect; failures are printed, not thrown.
     */
    public void rongyunlogout(boolean isReceivePush) {
        try {
            RongIM.getInstance().disconnect(isReceivePush);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public RequestQueue getMQueue() {
        return mQueue;
    }

    /**
     * Needs onCreate to have created mQueue first.
     */
    public <T> void addQueue(Request<T> request) {
        getMQueue().add(request);
    }


    public String getSavedUserId() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString("userId", null);
    }

    public String getRid() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString("rId", null);
    }

    /**
     * Example: with userId stored but no ticket the result is null, so checkLogin opens
     * LoginActivity.
     */
    public String getValidateUserId() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return (share.getString("ticket", null) != null) ? share.getString(
                "userId", null) : null;
    }

    public String getCellPhone() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString("cellphone", null);
    }

    public String getUserPwd() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString("pwd", null);
    }

    public String getKeyFromShare(String key) {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString(key, null);
    }

    /**
     * Returns the value stored under the given key, the same way getKeyFromShare does.
     */
    public String getAddressId(String addressId) {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        return share.getString(addressId, null);
    }


    /**
     * Writes every entry through one editor and commits synchronously; keys that are not in the
     * map are kept.
     */
    public void saveAsShare(Map<String, String> datas) {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();

        Iterator<Map.Entry<String, String>> iterator = datas.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    /**
     * Removes every key in the file, including userId, ticket and rId, so getValidateUserId and
     * ifLogin report no login afterwards.
     */
    public void deleteShare() {
        SharedPreferences share = getSharedPreferences(APPLICATION_NAME,
                MODE_PRIVATE);
        share.edit().clear().commit();
    }

    public boolean checkLogin(ModularType modularType) {

        // When there is no validated user, LoginActivity opens with the module value under
        // modularTypeKey and false is returned; NEW_TASK is needed because the start comes from
        // the application context, not an activity.
        if (getValidateUserId() == null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(App.modularTypeKey, modularType.getValue());
            intent.putExtras(bundle);
            intent.setClass(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Public and also exposed through a getter and setter; null until something sets it.
     */
    public List<ProvinceModel> provinceList = null;


    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }

    public void setProvinceList(List<ProvinceModel> provinceList) {
        this.provinceList = provinceList;
    }


    /**
     * True only when getValidateUserId and rId, the value onCreate passes to RongIM as token, are
     * both present.
     */
    public Boolean ifLogin() {
        if (getValidateUserId() != null &&getRid() != null) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Called from onCreate; passes this application to BaseCityDate with the other three arguments
     * null.
     */
    public void loadingDate() {
        BaseCityDate.initProvinceDatas(null, null, null, this);
    }

}
