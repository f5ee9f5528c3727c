/*
 * Shared steps for the wallpaper screen tests. A list is opened by type and category, and a row is
 * tapped to get the pager intent. That intent is reopened as a chosen pager class, and views on a
 * page are found by the page's position. Dialog texts, saved paths and the call-show path are read
 * back for asserts. grantAll prepares storage, permissions and the dialer role for tests that save
 * or set. Everything runs on the main looper, so callers idle() where clicks post work.
 */
package com.zenreria.zdzq.wallpaper;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.util.PrefStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Steps the wallpaper list and pager tests share. */
abstract class WallpaperScreens {
    /**
     * Cast to App because saved() needs its getSavePath.
     */
    final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the main looper; delayed tasks stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    BzActivity list(String type, String name) {
        Intent intent = new Intent(app, BzActivity.class).putExtra("Type", type).putExtra("Name", name);
        return Robolectric.buildActivity(BzActivity.class, intent).setup().get();
    }

    /** Taps row pos of the list; returns the Intent it started. */
    Intent tap(BzActivity list, int pos) {
        ((RecyclerView) list.findViewById(R.id.I)).getChildAt(pos).performClick();
        // getNextStartedActivity takes the next started intent off the queue, or gives null if the
        // tap started nothing. getChildAt counts attached children, so pos matches the data
        // position only while the list sits unscrolled at the top.
        return shadowOf(app).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Keeps the package of the intent's component and swaps in screen's class, so one tap
        // intent can open any pager. An intent without a component throws a NullPointerException
        // here.
        return Robolectric.buildActivity(screen, intent.setClassName(intent.getComponent().getPackageName(), screen.getName())).setup().get();
    }

    /** The view id on the pager's page of position pos. */
    static View view(Activity screen, int pos, int id) {
        // Pages are matched by the position field of each page's tag, read by reflection, because
        // a ViewPager's child order need not follow position. Only attached pages can be found;
        // any other position ends in the AssertionError.
        ViewGroup pager = screen.findViewById(R.id.viewPager1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getTag(), "position") == pos) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError("no page " + pos);
    }

    static void click(Activity screen, int pos, int id) {
        view(screen, pos, id).performClick();
    }

    static void swipeUp(View view) {
        // The drag runs from 80% to 20% of the height in six 10% steps, 10 ms apart, and lifts at
        // 70 ms. On a 1000 px view that is y 800 to 200 in 70 ms, a long quick drag up.
        float x = view.getWidth() / 2f, h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * .8f, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (.8f - i * .1f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, h * .2f, 0));
        // Runs the work the gesture posted before the caller asserts on the new page.
        idle();
    }

    /** The texts of the latest dialog (tip, loading or question). */
    static String tip() {
        // Gives "" when no dialog was shown; otherwise it gives the dialog's texts joined, so a
        // one-line success tip reads 保存成功|.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Walks depth first: every TextView, buttons included, adds its text and a |, and a view that
     * is neither text nor group adds nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    String saved(String name) {
        return new File(app.getSavePath(), name).getPath();
    }

    /** Storage, the call-show permissions and the phone app role, as a user who said yes. */
    void grantAll() {
        // The external dir gives saved files a storage root. Holding ROLE_DIALER makes RoleManager
        // report the app as holding the phone role.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(READ_PHONE_STATE, CALL_PHONE, USE_SIP, READ_PHONE_NUMBERS,
                ANSWER_PHONE_CALLS, ADD_VOICEMAIL, READ_CALL_LOG, WRITE_CALL_LOG, READ_CONTACTS);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
    }

    String showPath() {
        // null when call show has never stored a path, which the guide test asserts.
        return new PrefStore(app, "myShow").getString("showPath", null);
    }
}
