/* Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no registry serves: keeps the
   push state (stopped/resumed, alias) for the process and hands pushes to the app's receiver. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Push service of the process. A push reaches the app as a broadcast with one of the ACTION_*
 * actions, limited to the app's package, carrying its text in {@link #EXTRA_MESSAGE}.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean sDebugMode;
    private static boolean sStopped;
    private static String sAlias;

    /** Starts the service for this process: receiving, no alias. */
    public static synchronized void init(Context context) {
        // No registration happens here and ACTION_REGISTRATION_ID is never sent, unlike the JPush
        // SDK, which registers with its servers and announces the id.
        sStopped = false;
        sAlias = null;
    }

    /** In debug mode each arriving push is logged. */
    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /** Stops receiving pushes until {@link #resumePush}. */
    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    /** Names this device for pushes sent to an alias; reports code 0 with the alias and no tags. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        // The callback runs at once with code 0, while the JPush SDK reports later, after its
        // server sets the alias, and may fail.
        callback.gotResult(0, alias, null);
    }

    /**
     * Test and backend entry point (not part of the app's API): a push sent to {@code alias} (null:
     * to every device) arrives. Unless push is stopped or the alias is not this device's, sends the
     * broadcast {@code action} (one of the ACTION_* constants) to the app's package with
     * {@code message} in {@link #EXTRA_MESSAGE}, and returns true.
     */
    public static boolean deliver(Context context, String alias, String action, String message) {
        synchronized (JPushInterface.class) {
            if (sStopped || (alias != null && !alias.equals(sAlias))) {
                return false;
            }
        }
        if (sDebugMode) {
            Log.d("JPush", action + " to " + alias + ": " + message);
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
