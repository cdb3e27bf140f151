/* Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), which no registry
   serves. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/** Weibo share: posts a status text (a link goes inside the text), whatever the share type. */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String[] requiredParams(int shareType) {
        return new String[]{"text"};
    }
}
