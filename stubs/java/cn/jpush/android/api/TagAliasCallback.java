/* Stand-in for the JPush SDK callback (cn.jpush.android.api.TagAliasCallback), which no registry serves. */
package cn.jpush.android.api;

import java.util.Set;

/** Result of setting the device's alias; code 0 is success. */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
