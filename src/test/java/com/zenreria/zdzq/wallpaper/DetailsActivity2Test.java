/*
 * Exercises DetailsActivity2, one of the wallpaper pagers, through the WallpaperScreens steps: a
 * list row is tapped, its intent is reopened as this pager, and views on a page are clicked. One
 * test overrides the manufacturer and grants nothing, then follows call show through a confirm
 * dialog to GuideActivity and on to the system's app-details settings. The other grants everything
 * and checks that download, wallpaper and call show all use the saved picture.
 */
package com.zenreria.zdzq.wallpaper;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.DetailsActivity2;
import com.zenreria.zdzq.activty.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivity2Test extends WallpaperScreens {

    @Test
    public void callShowWithoutBackgroundPopupOffersTheGuide() {
        // Set before the pager opens, so anything reading Build.MANUFACTURER during setup or the
        // click sees the override. ReflectionHelpers is needed because the field is final.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        DetailsActivity2 pager = open(DetailsActivity2.class, tap(list("2", "风景"), 0));
        click(pager, 0, R.id.qtv_set_show);
        Dialog question = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The confirm button is found by its visible text; findViewsWithText matches by contained
        // text, and the first match is clicked.
        question.getWindow().getDecorView().findViewsWithText(found, "确认", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Confirming starts GuideActivity instead of setting the show, so no path is stored in the
        // prefs yet.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertNull(showPath());

        // The guide's settings button opens this app's details page, addressed by a package: URI
        // built from the application id.
        open(GuideActivity.class, guide).findViewById(R.id.btn_guide_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenreria.zdzq", settings.getDataString());
    }

    @Test
    public void downloadApplyAndCallShowUseTheSavedFile() throws Exception {
        grantAll();
        DetailsActivity2 pager = open(DetailsActivity2.class, tap(list("2", "动漫"), 1));
        click(pager, 1, R.id.qtv_download);
        // Row 1 of the 动漫 list is saved as dm2.png. The download finishes later, so the test waits
        // for the dialog text that tip() builds: the success line followed by its | separator.
        waitFor(() -> tip().equals("保存成功|"));
        assertTrue(new File(saved("dm2.png")).exists());

        // Setting the wallpaper leaves a bitmap in the shadow WallpaperManager's system slot; call
        // show then stores the same saved path.
        click(pager, 1, R.id.setbz);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        click(pager, 1, R.id.qtv_set_show);
        assertEquals(saved("dm2.png"), showPath());
    }
}
