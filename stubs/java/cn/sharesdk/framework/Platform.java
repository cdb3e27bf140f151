/* Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform), which no registry serves: checks
   a share against what the platform needs and reports it to the listener; nothing leaves the app. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A share target. {@link #share} reports, on the calling thread, {@code onError} when the
 * parameters lack a field this platform needs to post, else {@code onComplete} with the posted
 * fields ("title", "text", "imageUrl", "url", "shareType", those that are set).
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    /** Names of the fields ("title", "text", "url", ...) a share of this type needs here. */
    protected abstract String[] requiredParams(int shareType);

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        put(result, "title", params.title);
        put(result, "text", params.text);
        put(result, "imageUrl", params.imageUrl);
        put(result, "url", params.url);
        if (params.shareType != 0) {
            result.put("shareType", params.shareType);
        }
        for (String name : requiredParams(params.shareType)) {
            if (!result.containsKey(name)) {
                listener.onError(this, ACTION_SHARE,
                        new IllegalArgumentException(getName() + " share needs " + name));
                return;
            }
        }
        listener.onComplete(this, ACTION_SHARE, result);
    }

    private static void put(HashMap<String, Object> map, String key, String value) {
        if (value != null && value.trim().length() > 0) {
            map.put(key, value);
        }
    }

    /** What to share; the fields are what the setters set. */
    public static class ShareParams {
        protected String title;
        protected String text;
        protected String imageUrl;
        protected String url;
        protected int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
