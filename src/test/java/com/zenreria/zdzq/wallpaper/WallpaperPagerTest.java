/*
 * Drives DetailsActivity, the picture pager, opened from a type 2 list: paging, like and collect,
 * saving and setting, and a picture that fails to load. Changes are checked in the LitePal table.
 * Like and collect are also checked in the list adapter that opened the pager.
 */
package com.zenreria.zdzq.wallpaper;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.activty.DetailsActivity;
import com.zenreria.zdzq.adapter.HomeAdapter;
import com.zenreria.zdzq.entity.Bizhi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPagerTest extends WallpaperScreens {

    @Test
    public void aSwipeUpRecordsTheNextPictureInTodaysHistory() {
        DetailsActivity pager = open(DetailsActivity.class, tap(list("2", "风景"), 0));
        ViewPager view = pager.findViewById(R.id.viewPager1);
        // Page 0 holds a nested RecyclerView rv with three items; only the count is checked.
        assertEquals(3, ((RecyclerView) view.getChildAt(0).findViewById(R.id.rv)).getAdapter().getItemCount());

        swipeUp(view);
        assertEquals(1, view.getCurrentItem());
        // After the swipe to page 1, exactly one row has a nonzero lljl, the one titled 山谷, so
        // opening on page 0 marked nothing.
        List<Bizhi> seen = LitePal.where("lljl != ?", "0").find(Bizhi.class);
        assertEquals(1, seen.size());
        assertEquals("山谷", seen.get(0).title);
    }

    @Test
    public void likeAndCollectWriteTheRowAndTheList() {
        BzActivity list = list("2", "风景");
        // Row 0 (id 1) is stored with no like count: the list makes one up.
        TextView count = ((RecyclerView) list.findViewById(R.id.I)).getChildAt(0).findViewById(R.id.tvnum);
        // The like click adds one to the number the row shows, so the stored like must become that
        // shown number plus 1.
        int liked = Integer.parseInt(count.getText().toString()) + 1;
        DetailsActivity pager = open(DetailsActivity.class, tap(list, 0));
        click(pager, 0, R.id.tvlike);
        click(pager, 0, R.id.qib_collection);

        // Both the stored row and the list adapter's item 0 are checked, so the change has to
        // reach the open list as well as the table.
        Bizhi row = LitePal.where("id = ?", "1").findFirst(Bizhi.class);
        assertEquals(1, row.islike);
        assertEquals(liked, row.like);
        assertEquals(1, row.iscollection);
        Bizhi shown = ((HomeAdapter) ((RecyclerView) list.findViewById(R.id.I)).getAdapter()).getItem(0);
        assertEquals(liked, shown.like);
        assertEquals(1, shown.iscollection);
    }

    @Test
    public void downloadSetAndCallShowUseTheSavedFile() throws Exception {
        grantAll();
        DetailsActivity pager = open(DetailsActivity.class, tap(list("2", "风景"), 0));
        click(pager, 0, R.id.qtv_download);
        waitFor(() -> tip().equals("保存成功|"));
        assertTrue(new File(saved("fj1.png")).exists());

        // A second download of the same picture opens a fresh dialog that again reports success,
        // though the file already exists.
        Dialog first = ShadowDialog.getLatestDialog();
        click(pager, 0, R.id.qtv_download);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("保存成功|", tip());

        click(pager, 0, R.id.setbz);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        click(pager, 0, R.id.qtv_set_show);
        assertEquals(saved("fj1.png"), showPath());
    }

    @Test
    public void aPictureThatCannotLoadIsReportedAndNotSaved() throws Exception {
        grantAll();
        Intent intent = tap(list("2", "风景"), 0);
        ArrayList<Bizhi> rows = intent.getParcelableArrayListExtra("Data");
        // Pointing row 0's big picture at a missing asset makes loading fail. The edited list is
        // put back on the intent before the pager opens.
        rows.get(0).bigpicture = "file:///android_asset/pic/gone.png";
        DetailsActivity pager = open(DetailsActivity.class, intent.putParcelableArrayListExtra("Data", rows));
        click(pager, 0, R.id.setbz);
        // The failure shows as a dialog tip, and no file named after the missing asset is written.
        waitFor(() -> tip().equals("图片失效，设置失败|"));
        assertFalse(new File(saved("gone.png")).exists());
    }
}
