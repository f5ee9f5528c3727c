/*
 * Robolectric tests for two shared behaviours: a screen on the default EventBus must be off it
 * once destroyed, and PermissionHelper must run its callback only after the permission is really
 * granted. The permission test drives the flow by hand. It clicks the dialog's confirm button,
 * idles the main looper so the fragment starts its request, catches that request, sets the app-op
 * and feeds a result back.
 */
package com.zenreria.zdzq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 3: BaseActivity's EventBus registration, the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the given
     * string, and returns null when none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void aScreenWithASubscriberLeavesTheEventBusWhenItIsGone() {
        // setup runs the screen from create to resume, after which it must be registered; pausing,
        // stopping and destroying it must unregister it.
        ActivityController<BzActivity> c = Robolectric.buildActivity(BzActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(c.get()));
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    @Test
    public void permissionCallbackRunsOnlyWhenAndroidGrantsIt() throws Exception {
        // Gives the shadow environment an external storage directory before any storage check
        // runs.
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(BzActivity.class).setup().get();
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        String op = "android:manage_external_storage", contacts = "android.permission.READ_CONTACTS";
        // All-files access starts switched off, so the storage request goes to the settings screen
        // instead of being granted at once.
        shadowOf(ops).setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        int[] runs = {0};
        // Both requests are recorded as activities started for a result, the permission dialog for
        // contacts and the settings screen for storage, so one loop handles both.
        for (String perm : new String[]{contacts, "android.permission.MANAGE_EXTERNAL_STORAGE"}) {
            PermissionHelper.requestPermission(activity, "说明", () -> runs[0]++, perm);
            // Clicking confirm adds the RequestFragment, and idling the looper lets it start its
            // request.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Android's answer: the contacts permission is denied, all-files access is switched on.
            Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{perm})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
            shadowOf(ops).setMode(op, Process.myUid(), activity.getPackageName(),
                    perm.equals(contacts) ? AppOpsManager.MODE_ERRORED : AppOpsManager.MODE_ALLOWED);
            // The contacts answer comes back as a denial. The settings screen returns no data, and
            // the flow then reads the app-op set just above.
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, perm.equals(contacts) ? denied : null);
            shadowOf(Looper.getMainLooper()).idle();
            // The counter stays 0 after the contacts round and is 1 after the storage round.
            assertEquals(perm.equals(contacts) ? 0 : 1, runs[0]);
        }
        // Granted already: the callback runs at once.
        PermissionHelper.requestPermission(activity, "说明", () -> runs[0]++, "android.permission.MANAGE_EXTERNAL_STORAGE");
        // The count goes from 1 to 2 with no dialog shown, because the app-op is now allowed.
        assertEquals(2, runs[0]);
    }
}
