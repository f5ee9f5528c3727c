package com.zenreria.zdzq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Issue 3: BaseActivity's EventBus registration, AdActivity's ad step, the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void refshEventReplacesTheRowUntilTheScreenIsGone() throws Exception {
        ActivityController<BzActivity> c = Robolectric.buildActivity(BzActivity.class).setup();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>)
                ((RecyclerView) c.get().findViewById(R.id.I)).getAdapter();
        int count = adapter.getItemCount();
        Bizhi model = new Bizhi();
        model.like = 7;
        EventBus.getDefault().post(new RefshEvent("风景", "2", 1, model));
        idle(1);
        assertSame(model, adapter.getData().get(1));
        assertEquals(count, adapter.getItemCount());
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    @Test
    public void blurSaveGoesThroughTheAdStepToTheResult() throws Exception {
        Intent intent = PsBlurActivity.Companion.newIntent(RuntimeEnvironment.getApplication(),
                "file:///android_asset/pic/fj1.png");
        PsBlurActivity activity = Robolectric.buildActivity(PsBlurActivity.class, intent).setup().get();
        idle(20);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) idle(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getStringExtra("Picture")).isFile());
    }

    @Test
    public void permissionCallbackRunsOnlyWhenGranted() throws Exception {
        String perm = "android.permission.READ_CONTACTS";
        Activity activity = Robolectric.buildActivity(BzActivity.class).setup().get();
        int[] runs = {0};
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            PermissionHelper.requestPermission(activity, "读取联系人", () -> runs[0]++, perm);
            View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            ok.performClick();
            idle(1);
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(perm);
            Intent result = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{perm})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer});
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, result);
            idle(1);
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? 1 : 0, runs[0]);
        }
        // Granted now: no dialog, the callback runs at once.
        ShadowDialog.reset();
        PermissionHelper.requestPermission(activity, "读取联系人", () -> runs[0]++, perm);
        assertEquals(2, runs[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
