/*
 * Checks the usage counter of DetailsDnActivity: with all permissions granted, five actions on the
 * first 风景 picture go through and a sixth does not.
 */
package com.zenreria.zdzq.wallpaper;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.DetailsDnActivity;
import com.zenreria.zdzq.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailsDnActivityTest extends WallpaperScreens {

    @Test
    public void theVipCounterLetsFiveActionsThrough() throws Exception {
        grantAll();
        DetailsDnActivity pager = open(DetailsDnActivity.class, tap(list("2", "风景"), 0));
        // Three wallpaper sets, one download and one call show make five actions; idle() after
        // them runs the work the clicks posted.
        for (int i = 0; i < 3; i++) {
            click(pager, 0, R.id.setbz);
        }
        idle();
        click(pager, 0, R.id.qtv_download);
        idle();
        waitFor(() -> tip().equals("保存成功|"));
        assertTrue(new File(saved("fj1.png")).exists());
        click(pager, 0, R.id.qtv_set_show);
        idle();
        assertEquals(saved("fj1.png"), showPath());
        assertEquals("设置成功|", tip());

        // The sixth action opens no new dialog, so the latest dialog is still the same object, and
        // vipnum in the vip prefs ends at 5.
        Dialog last = ShadowDialog.getLatestDialog();
        click(pager, 0, R.id.qtv_download);
        idle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(5, new PrefStore(app, "vip").getInt("vipnum", 0));
    }
}
