/* Stand-in for the RongCloud IMKit 1.x context (io.rong.imkit.RCloudContext), which no registry serves:
   holds the user info cache the chat screens read names and portraits from. */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The kit's shared state; a new one (empty cache) on every {@link RongIM#init}. */
public class RCloudContext {

    private static RCloudContext sInstance;

    private final Map<String, RongIMClient.UserInfo> userInfoCache =
            Collections.synchronizedMap(new HashMap<String, RongIMClient.UserInfo>());

    static void init() {
        sInstance = new RCloudContext();
    }

    /** Null until RongIM.init. */
    public static RCloudContext getInstance() {
        return sInstance;
    }

    /** User id to user info. */
    public Map<String, RongIMClient.UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
