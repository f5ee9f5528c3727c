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

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.activty.PsBlurActivity;
import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.entity.RefshEvent;
import com.zenreria.zdzq.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Issue 3: BaseActivity's EventBus registration, AdActivity's ad step, the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void refshEventReplacesTheRowUntilTheScreenIsGone() throws Exception {
        ActivityController<BzActivity> c = Robolectric.buildActivity(BzActivity.class).setup();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) c.get().findViewById(R.id.I)).getAdapter();
        int count = adapter.getItemCount();
        Bizhi model = new Bizhi();
        EventBus.getDefault().post(new RefshEvent("风景", "2", 1, model));
        assertSame(model, adapter.getData().get(1));
        assertEquals(count, adapter.getItemCount());
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    @Test
    public void blurSaveGoesThroughTheAdStepToTheResult() throws Exception {
        Intent intent = PsBlurActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "file:///android_asset/pic/fj1.png");
        PsBlurActivity activity = Robolectric.buildActivity(PsBlurActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) idle();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("Picture")).isFile());
    }

    @Test
    public void permissionCallbackRunsOnlyWhenAndroidGrantsIt() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(BzActivity.class).setup().get();
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        String op = "android:manage_external_storage", contacts = "android.permission.READ_CONTACTS";
        shadowOf(ops).setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        int[] runs = {0};
        for (String perm : new String[]{contacts, "android.permission.MANAGE_EXTERNAL_STORAGE"}) {
            PermissionHelper.requestPermission(activity, "说明", () -> runs[0]++, perm);
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            idle();
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Android's answer: the contacts permission is denied, all-files access is switched on.
            Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{perm})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
            shadowOf(ops).setMode(op, Process.myUid(), activity.getPackageName(),
                    perm.equals(contacts) ? AppOpsManager.MODE_ERRORED : AppOpsManager.MODE_ALLOWED);
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, perm.equals(contacts) ? denied : null);
            idle();
            assertEquals(perm.equals(contacts) ? 0 : 1, runs[0]);
        }
        // Granted already: the callback runs at once.
        PermissionHelper.requestPermission(activity, "说明", () -> runs[0]++, "android.permission.MANAGE_EXTERNAL_STORAGE");
        assertEquals(2, runs[0]);
    }
}
