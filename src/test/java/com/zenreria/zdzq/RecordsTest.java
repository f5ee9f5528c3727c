/*
 * Checks the LitePal-backed records on the bundled database. A daily record collects copies of
 * viewed wallpapers, and a history record returns the collections and categories linked to its id.
 * Models also have to survive a Parcel round trip, and the wallpaper list has to show and store a
 * like count. row fetches a catalogue row by id. copy writes a model to a Parcel, rewinds it and
 * reads it back through the model's CREATOR. The tests rely on the database contents App provides,
 * such as row 1 titled 雪山 and row 3 with a like count of 1200.
 */
package com.zenreria.zdzq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreria.zdzq.activty.BzActivity;
import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.entity.Bizhizj;
import com.zenreria.zdzq.entity.ClssifyModel;
import com.zenreria.zdzq.entity.LlModel;
import com.zenreria.zdzq.entity.ParamsModel;
import com.zenreria.zdzq.util.DatabaseHelper;
import com.zenreria.zdzq.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Issue 4: history records, their collections and queries, parcels, the made-up like count. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    static Bizhi row(long id) {
        // findFirst returns null when no row has that id.
        return LitePal.where("id = ?", String.valueOf(id)).findFirst(Bizhi.class);
    }

    @Test
    public void dailyRecordKeepsOneCopyLinkedToTodaysRecord() {
        DatabaseHelper.saveDailyRecord(row(1));
        // Row 1 is saved twice and row 2 once, yet today's record ends up with two copies, so the
        // same wallpaper is stored once per day.
        DatabaseHelper.saveDailyRecord(row(1));
        DatabaseHelper.saveDailyRecord(row(2));
        // Today's record is found by the same date string the helper writes.
        LlModel today = LitePal.where("time = ?", DateUtils.getCurrentDate()).findFirst(LlModel.class);
        List<Bizhi> pics = today.getPicdata();
        assertEquals(2, pics.size());
        assertEquals("雪山", pics.get(0).title);
        // Each copy's lljl holds the id of the record that owns it.
        assertEquals(today.id.longValue(), pics.get(0).lljl);
        // History copies are not catalogue rows: collections leave them out.
        Bizhizj zj = new Bizhizj();
        zj.name = "雪山";
        zj.size = 1000;
        // Every eighth of the 1,010 static 风景 rows is a 雪山.
        assertEquals(127, zj.getList().size());
        zj.size = 2;
        assertEquals(2, zj.getList().size());
    }

    @Test
    public void recordReturnsItsCollectionsByType() {
        LlModel ll = new LlModel();
        ll.time = "2024-01-01";
        // save() gives the record its id, which each collection and the category then store in
        // lljl.
        ll.save();
        for (int type = 1; type <= 4; type++) {
            Bizhizj zj = new Bizhizj();
            zj.lljl = ll.id;
            zj.type = type;
            zj.save();
        }
        ClssifyModel c = new ClssifyModel(2, "动漫", 0);
        c.lljl = ll.id;
        c.save();
        // Of the four types saved, getTjdata returns two with type 1 first, and getZldata returns
        // only type 3.
        assertEquals(2, ll.getTjdata().size());
        assertEquals(1, ll.getTjdata().get(0).type);
        assertEquals(3, ll.getZldata().get(0).type);
        assertEquals(1, ll.getZldata().size());
        assertEquals("动漫", ll.getFldata().get(0).name);
        // A record with no linked pictures returns an empty list.
        assertEquals(0, ll.getPicdata().size());
    }

    static <T extends Parcelable> T copy(T in, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinding is required: without it, reading would start at the end of what was just
        // written.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    @Test
    public void modelsComeBackWholeFromAParcel() {
        Bizhi b = copy(row(3), Bizhi.CREATOR);
        assertEquals(3, b.id);
        // The big picture is an asset URL, and it must survive the parcel together with the id and
        // the like count.
        assertEquals("file:///android_asset/pic/fj3.png", b.bigpicture);
        assertEquals(1200, b.like);
        ClssifyModel c = new ClssifyModel(1, "风景", 9);
        c.pic = R.mipmap.ic_mask01;
        c.tags = "山";
        c = copy(c, ClssifyModel.CREATOR);
        assertEquals(9, c.id);
        assertEquals(R.mipmap.ic_mask01, c.pic);
        assertEquals("山", c.tags);
        ParamsModel m = new ParamsModel();
        m.setRatio("3:4");
        m.setBg("bg.png");
        m.setMaskPosition(5);
        m = copy(m, ParamsModel.CREATOR);
        assertEquals("3:4", m.getRatio());
        assertEquals("bg.png", m.getBg());
        assertEquals(5, m.getMaskPosition());
    }

    @Test
    public void listStoresTheLikeCountItShows() {
        BzActivity activity = Robolectric.buildActivity(BzActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.I);
        // Row 0 is 雪山 (id 1), stored with no like count.
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.tvnum)).getText().toString();
        // Row 1 is stored without a like count, so after the list binds it the stored value must
        // equal the number shown.
        assertEquals(Integer.parseInt(shown), row(1).like);
        // A redraw shows the same number.
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(shown, ((TextView) list.getChildAt(0).findViewById(R.id.tvnum)).getText().toString());
        // The third row already has a stored count of 1200, which is shown as it is.
        assertEquals("1200", ((TextView) list.getChildAt(2).findViewById(R.id.tvnum)).getText().toString());
    }
}
