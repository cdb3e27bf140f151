/* Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat), which no
   registry serves. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** WeChat chat share: a web page needs a title and a URL, anything else a text. */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String[] requiredParams(int shareType) {
        return shareType == SHARE_WEBPAGE ? new String[]{"title", "url"} : new String[]{"text"};
    }
}
