/*
 * Robolectric shadow of Activity whose getParent first asks the shadow's own parent field and,
 * when that is null, reads the parent the framework stored in the activity's mParent field.
 */
package com.pelvelio.coolstart;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's activity shadow answers getParent() from its own field only, so a page
 * that LocalActivityManager starts inside the home screen would find no parent; here it gets the
 * parent Android gave it, as on a device.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // A parent set on the shadow still wins, and only a null one falls back to the framework
        // field.
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
    }
}
