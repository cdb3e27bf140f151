/* Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves: hands out the share
   platforms the app uses; nothing is shared outside the app. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/** Registry of the share platforms, filled by {@link #initSDK}. */
public class ShareSDK {

    private static Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        sPlatforms = new HashMap<String, Platform>();
        // Only these three platforms exist here, so other names give null, while ShareSDK serves
        // every platform the app configures.
        sPlatforms.put(Wechat.NAME, new Wechat());
        sPlatforms.put(WechatMoments.NAME, new WechatMoments());
        sPlatforms.put(SinaWeibo.NAME, new SinaWeibo());
    }

    /** The platform of this name, or null before {@link #initSDK}. */
    public static synchronized Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }
}
