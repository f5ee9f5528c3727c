/*
 * Drives the host's media picker under Robolectric. layDownMedia creates six empty files in the
 * public Pictures folder, each older than the one before, and registers MediaStoreProvider so the
 * picker's store queries reach it. Each test builds the picker intent through MediaPickerContract
 * and runs the activity to resumed. It then waits for the RecyclerView to fill and taps rows,
 * reading the toasts, the empty view or the result intent. The kind in PickerMediaOptions decides
 * what is listed: the three pictures, the one video or the one song, and e.txt appears in no
 * count.
 */
package com.zenreria.zdzq.picker;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zenreria.pickmedialib.MediaPickerContract;
import com.zenreria.pickmedialib.MediaPickerResult;
import com.zenreria.pickmedialib.PickerMediaActivity;
import com.zenreria.pickmedialib.PickerMediaOptions;
import com.zenreria.pickmedialib.host.MediaStoreProvider;
import com.zenreria.zdzq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The media picker as SpaceCanvasActivity starts it, over a stand-in media store. */
@RunWith(RobolectricTestRunner.class)
public class PickerMediaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File newest;
    private File older;

    @Before
    public void layDownMedia() throws Exception {
        // Gives the shadow environment an external storage root, so
        // getExternalStoragePublicDirectory resolves to a folder the test can create.
        ShadowEnvironment.addExternalDir("sdcard");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String[] names = {"a.png", "b.jpg", "c.png", "d.mp4", "e.txt", "f.mp3"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // createNewFile returns false for a file that already exists, so a leftover file of
            // the same name fails the setup instead of passing silently.
            assertTrue(file.createNewFile());
            // Each later name is 10 000 ms older: a.png at 1 000 000 000, b.jpg at 999 990 000,
            // down to f.mp3 at 999 950 000. This is why a.png is kept as newest and b.jpg as
            // older.
            file.setLastModified(1_000_000_000L - i * 10_000L);
        }
        newest = new File(dir, "a.png");
        older = new File(dir, "b.jpg");
        // The host's retriever reads a length of 65 s from the song.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "f.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // Registering the provider under the "media" authority, the one MediaStore URIs use,
        // routes the picker's content queries to MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /**
     * Builds the intent a caller would get from MediaPickerContract, then runs create, start and
     * resume through setup().
     */
    private PickerMediaActivity start(PickerMediaOptions options) {
        Intent intent = new MediaPickerContract().createIntent(app, options);
        return Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
    }

    /**
     * Waits until the adapter holds at least one row, then asserts the exact count, so an expected
     * count of 0 can never be checked this way.
     */
    private static RecyclerView loadedList(PickerMediaActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.f);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // A tap redraws the rows; lay them out again as the next frame would.
        list.measure(1080 | 1 << 30, 1920 | 1 << 30);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void listsTheImagesOfTheStoreAndReturnsTheChosenOnes() throws Exception {
        // The toasts below echo the second and third option values as a minimum and a maximum.
        // With a limit of 2, the third tap is refused and only a toast reports it.
        PickerMediaActivity activity = start(new PickerMediaOptions(1, 1, 2));
        RecyclerView list = loadedList(activity, 3);

        // Picks positions 1 and then 0; the asserts further down expect b.jpg first and a.png
        // second in the result.
        tap(list, 1);
        tap(list, 0);
        tap(list, 2);
        assertEquals("最多2张图片", ShadowToast.getTextOfLatestToast());
        // With two picks, clicking R.id.e finishes the activity with code 1000, and parseResult is
        // given that same code to read the result intent.
        activity.findViewById(R.id.e).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
        MediaPickerResult result = new MediaPickerContract()
                .parseResult(1000, shadowOf(activity).getResultIntent());
        assertEquals(older.getAbsolutePath(), result.getFirstPath());
        assertEquals(newest.getAbsolutePath(), result.getData().get(1).getPath());
    }

    @Test
    public void tooFewOrNoneChosenShowsTheToastAndStays() throws Exception {
        // Kind 2 lists only d.mp4, one row, while the minimum is 2, so no selection here can ever
        // satisfy it.
        PickerMediaActivity activity = start(new PickerMediaOptions(2, 2, 3));
        RecyclerView list = loadedList(activity, 1);

        // With nothing picked, the click only toasts a request for a video. After one pick it
        // toasts the minimum of 2 instead, and in neither case does the activity finish.
        activity.findViewById(R.id.e).performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        tap(list, 0);
        activity.findViewById(R.id.e).performClick();
        assertEquals("最少2个视频", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void audioRowsShowTheNameAndTheLengthOfTheSong() throws Exception {
        // Kind 3 lists only f.mp3. Its row text joins the file name with the 65000 ms length set
        // in layDownMedia, shown as 1:05 (65 s is 1 minute and 5 seconds, with the seconds padded
        // to two digits).
        RecyclerView list = loadedList(start(new PickerMediaOptions(3, 1, 1)), 1);
        TextView info = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picker_info);
        assertEquals("f.mp3 1:05", info.getText().toString());
    }

    @Test
    public void withoutStorageTheEmptyViewOffersTheGrantAndLoadsOnceGranted() throws Exception {
        // MODE_ERRORED on the manage_external_storage op makes all-files access look refused. The
        // activity starts only afterwards, so its first check already sees the refusal.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode("android:manage_external_storage", app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PickerMediaActivity activity = start(new PickerMediaOptions());
        QMUIEmptyView empty = activity.findViewById(R.id.b);
        TextView grant = empty.findViewById(com.qmuiteam.qmui.R.id.empty_view_button);
        assertTrue(empty.isShowing());
        assertEquals("去授权", grant.getText().toString());
        // While the op is refused, the grant button opens a dialog instead of loading; the test
        // only checks that the dialog shows, then dismisses it.
        grant.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.dismiss();

        // Once the op is allowed, the same button loads the list: the default options show the
        // three pictures, and the empty view hides.
        shadowOf(ops).setMode("android:manage_external_storage", app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        grant.performClick();
        loadedList(activity, 3);
        assertFalse(empty.isShowing());
    }
}
