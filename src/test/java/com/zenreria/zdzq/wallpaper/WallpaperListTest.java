/*
 * Checks BzActivity's list against the LitePal table: a first page of ten rows, load more, refresh
 * at random offsets, and the intents a tap sends. Type 2 rows open DetailsActivity and type 1 rows
 * open DetailsDynamicActivity. ids turns rows into a comma list of ids so a whole page compares in
 * one assert.
 */
package com.zenreria.zdzq.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.activty.DetailsActivity;
import com.zenreria.zdzq.activty.DetailsDynamicActivity;
import com.zenreria.zdzq.adapter.HomeAdapter;
import com.zenreria.zdzq.entity.Bizhi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListTest extends WallpaperScreens {

    /**
     * b.id + "" turns each number into text, and an empty list gives an empty string.
     */
    static String ids(List<Bizhi> rows) {
        return rows.stream().map(b -> b.id + "").collect(Collectors.joining(","));
    }

    @Test
    public void refreshAndLoadMoreChangeTheRows() {
        BzActivity list = list("2", "风景");
        HomeAdapter rows = (HomeAdapter) ((RecyclerView) list.findViewById(R.id.I)).getAdapter();
        SmartRefreshLayout refresh = list.findViewById(R.id.P);
        // The first page skips from id 8 to 16, so its order follows the list's query, not plain
        // id order.
        assertEquals("1,2,3,4,5,6,7,8,16,17", ids(rows.getData()));

        refresh.autoLoadMore();
        // idleFor moves the main looper clock 3 s ahead, so delayed work from loading and the
        // refresh layout also runs; plain idle() would run only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Load more appends a second page of ten; rows 10 and 11 are ids 18 and 19.
        assertEquals(20, rows.getData().size());
        assertEquals("18,19", ids(rows.getData().subList(10, 12)));

        // Each refresh starts a full page at a new random row.
        for (int i = 0; i < 4; i++) {
            refresh.autoRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // After each refresh, randomOffset is read from the activity and the expected page is
            // rebuilt with the same filter, limit 10 and that offset. Four rounds cover several
            // random starts.
            int offset = ReflectionHelpers.getField(list, "randomOffset");
            assertEquals(10, rows.getData().size());
            assertEquals(ids(LitePal.where("dynamic = ? and type2 = ? and lljl = 0", "2", "风景")
                    .limit(10).offset(offset).find(Bizhi.class)), ids(rows.getData()));
        }
    }

    @Test
    public void aTapOpensThePagerOfTheCategory() {
        // Tapping row 1 sends its position and the whole loaded page as Data, not just the tapped
        // row.
        Intent pager = tap(list("2", "动漫"), 1);
        assertEquals(DetailsActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("Position", -1));
        assertEquals("9,10,11,12,1018,1019,1020,1021,1022,1023", ids(pager.getParcelableArrayListExtra("Data")));

        // A type 1 list opens the video pager instead and passes the type along as a string.
        Intent videos = tap(list("1", "风景"), 2);
        assertEquals(DetailsDynamicActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("13,14,15,2024,2025,2026,2027,2028,2029,2030", ids(videos.getParcelableArrayListExtra("Data")));
        assertEquals("1", videos.getStringExtra("type"));
    }
}
