/*
 * Checks the adapters, the static model lists, the random and preference helpers, and the HTTP
 * client that App.onCreate set up. The helper list builds a blank activity holding a horizontal
 * RecyclerView, attaches the adapter, and can mark a checked position. It then idles the main
 * looper so rows are bound before the tests read their backgrounds, drawables and colour filters.
 * Rows whose images Glide decodes off the main thread go through Waits.waitFor instead. The last
 * test reads shared preferences and RxHttpPlugins, which depend on state built when the app
 * started.
 */
package com.zenreria.zdzq;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zenreria.zdzq.adapter.*;
import com.zenreria.zdzq.entity.*;
import com.zenreria.zdzq.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

import okhttp3.OkHttpClient;
import rxhttp.CookieStore;
import rxhttp.RxHttpPlugins;

/** Issue 10: the adapters no screen uses yet, the model lists, the small public calls. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndCallsTest {
    /**
     * These are the colours expected for the selected and unselected items. The assertions compare
     * exact ARGB ints, so these values must match what the adapters set.
     */
    static final int BLUE = Color.parseColor("#4E58F5"), GREY = Color.parseColor("#989898");

    /**
     * A check below zero skips updateCheckPosition, so adapters that are not a
     * BaseCheckPositionAdapter can pass through without a failing cast. Any nonnegative value
     * requires that type.
     */
    static RecyclerView list(BaseQuickAdapter<?, ?> adapter, int check) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        activity.setContentView(rv);
        rv.setAdapter(adapter);
        if (check >= 0) ((BaseCheckPositionAdapter<?, ?>) adapter).updateCheckPosition(check);
        // Idling runs the pending layout pass, which creates and binds the row views that the
        // assertions read by child index.
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /**
     * Robolectric's shadow records the resource id a drawable was inflated from, so the tests
     * compare resources rather than pixels.
     */
    static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * The assertions rely on two PorterDuffColorFilter objects comparing equal when colour and
     * mode match, so a new filter can be matched against the one an ImageView holds.
     */
    static ColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void checkAdaptersDrawTheSelectedItemAsSelected() {
        // Position 1 is checked, so child 1 should get the selected colour and child 0 the
        // unselected one. The list starts unscrolled, so child indices match adapter positions.
        RecyclerView rv = list(new JigsawModelAdapter(), 1);
        assertEquals(BLUE, ((ColorDrawable) rv.getChildAt(1).getBackground()).getColor());
        assertEquals(GREY, ((ColorDrawable) rv.getChildAt(0).getBackground()).getColor());

        rv = list(new LightAdapter(), 1);
        List<LightModel> lights = LightModel.getLightModel();
        // A checked light shows its check icon as background and the others show their plain icon.
        // The item image is visible only on the checked row.
        assertEquals(lights.get(1).getCheckIcon(), res(rv.getChildAt(1).getBackground()));
        assertEquals(lights.get(0).getIcon(), res(rv.getChildAt(0).getBackground()));
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.iv_item).getVisibility());
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.iv_item).getVisibility());

        // With position 2 checked, the mask at that position shows the third mask drawable tinted
        // blue, while unchecked masks are tinted grey.
        rv = list(new MaskShapeAdapter(), 2);
        ImageView mask = (ImageView) rv.getChildAt(2);
        assertEquals(R.mipmap.ic_mask03, res(mask.getDrawable()));
        assertEquals(tint(BLUE), mask.getColorFilter());
        assertEquals(tint(GREY), ((ImageView) rv.getChildAt(0)).getColorFilter());
    }

    @Test
    public void psAndWallpaperAdaptersBindTheirItems() throws Exception {
        PsAdapter ps = new PsAdapter(Arrays.asList(R.mipmap.ic_mask01, R.mipmap.ic_mask02));
        RecyclerView rv = list(ps, -1);
        // initInterval runs after the adapter is attached, so another idle is needed before the
        // new spacing reaches the layout. The 8 is in dp and is converted with the same helper
        // before it is compared with the first child's left edge.
        ps.initInterval(8);
        shadowOf(Looper.getMainLooper()).idle();
        int gap = QMUIDisplayHelper.dp2px(rv.getContext(), 8);
        assertEquals(gap, rv.getChildAt(0).getLeft());
        assertEquals(R.mipmap.ic_mask02, res(((ImageView) rv.getChildAt(1)).getDrawable()));

        for (BaseQuickAdapter<Bizhi, ?> a : Arrays.<BaseQuickAdapter<Bizhi, ?>>asList(new HomeAdapter1(), new HomeAdapter2())) {
            rv = list(a, -1);
            // Both home adapters are given the same two rows whose dynamic column is "2", and each
            // must show a decoded thumbnail in its first row.
            a.setList(LitePal.where("dynamic = ?", "2").limit(2).find(Bizhi.class));
            // The lambda needs an effectively final variable, so the reassigned rv is copied into
            // shown.
            RecyclerView shown = rv;
            waitFor(() -> shown.getChildCount() > 0
                    && ((ImageView) shown.getChildAt(0).findViewById(R.id.qiv2_item)).getDrawable() != null);
        }
    }

    /**
     * getResourceName throws Resources.NotFoundException for an unknown id, so a wrong id in a
     * model fails the test at that call.
     */
    static void real(Resources r, int... ids) {
        for (int id : ids) assertNotNull(r.getResourceName(id));
    }

    @Test
    public void modelListsHoldRealResources() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        assertEquals(17, LightModel.getLightModel().size());
        assertEquals(24, LightModel.getFrameModel().size());
        for (LightModel m : LightModel.getFrameModel()) real(r, m.getIcon(), m.getCheckIcon(), m.getBigIcon());
        for (LightModel m : LightModel.getLightModel()) real(r, m.getIcon(), m.getCheckIcon(), m.getBigIcon());
        assertEquals("gsxiao05_1", r.getResourceEntryName(LightModel.getLightModel().get(4).getCheckIcon()));
        // The sizes line up by index with the five sticker lists built below.
        int[] sizes = {39, 37, 23, 28, 6};
        List<List<StickerModel>> sets = Arrays.asList(StickerModel.getStickerModel1(), StickerModel.getStickerModel2(),
                StickerModel.getStickerModel3(), StickerModel.getStickerModel4(), StickerModel.getMaskShapeModel());
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], sets.get(i).size());
            for (StickerModel m : sets.get(i)) real(r, m.getIcon(), m.getCheckIcon());
        }
    }

    @Test
    public void smallPublicCalls() {
        Set<Integer> seen = new HashSet<>();
        // After 200 draws the set must be exactly {3, 4}, so 5 is never returned and both lower
        // values do come up.
        for (int i = 0; i < 200; i++) seen.add(RandomUtils.randomInt(3, 5));
        assertEquals(new HashSet<>(Arrays.asList(3, 4)), seen);
        // Ads are off (AdManager), so the second filing number is shown.
        assertEquals(R.string.beianhao1, RandomUtils.getBeianResId());

        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        PrefStore store = new PrefStore(app, "myShow");
        store.putString("showPath", "/a.mp4");
        store.setBannerTime();
        // A second store opened on the same name reads what the first one wrote, so the values do
        // not live only in the first instance.
        PrefStore again = new PrefStore(app, "myShow");
        assertEquals("/a.mp4", again.getString("showPath", ""));
        // before is taken ahead of setBannerTime, so the stored banner time must be at or after
        // it. The splan time was never set, so it reads 0.
        assertTrue(again.getBannerTime() >= before);
        assertEquals(0, again.getSplanTime());

        // App.onCreate ran HttpInitializer.initHttp.
        OkHttpClient client = RxHttpPlugins.getOkHttpClient();
        // OkHttp reports its timeouts in milliseconds, so each of the three is 10 seconds.
        assertEquals(10_000, client.connectTimeoutMillis());
        assertEquals(10_000, client.readTimeoutMillis());
        assertEquals(10_000, client.writeTimeoutMillis());
        // The cookie jar must be rxhttp's CookieStore, writing into a RxHttpCookie folder under
        // the app's external cache directory.
        assertEquals(new File(app.getExternalCacheDir(), "RxHttpCookie"), ((CookieStore) client.cookieJar()).getDirectory());
    }
}
