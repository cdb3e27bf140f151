/* Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments), which no
   registry serves. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** WeChat Moments share: a web page needs a title and a URL, anything else a text. */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String[] requiredParams(int shareType) {
        return shareType == SHARE_WEBPAGE ? new String[]{"title", "url"} : new String[]{"text"};
    }
}
