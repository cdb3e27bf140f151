/*
 * Robolectric shadow of a hidden platform class, matched by class name because it is not in the
 * public SDK, that answers the sandbox-intent check without the package manager.
 */
package com.pelvelio.coolstart;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: Robolectric's package manager cannot answer the SDK-sandbox check that SDK 35 makes
 * when LocalActivityManager starts a child activity; no activity here is an SDK-sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so every intent takes the ordinary activity path.
        return false;
    }
}
