/*
 * Drives the picture-editing screens end to end with native graphics. Each screen is started with
 * a "Picture" extra that names a 100x50 PNG in the cache folder: green on the left half, blue on
 * the right. The tests tap list rows, move seek bars and press the top bar's right button.
 * savedPicture then waits for the next screen's intent, or the test reads the result intent, and
 * the file it names is decoded so its pixels can be checked. picture and broken rewrite fixed file
 * names on every call, so each start reads the same input. Other tests cover a file that is not an
 * image, a missing extra, and back presses.
 */
package com.zenreria.zdzq;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreria.zdzq.activty.PsBlurActivity;
import com.zenreria.zdzq.activty.PsFilterActivity;
import com.zenreria.zdzq.activty.PsSaveActivity;
import com.zenreria.zdzq.activty.PsStickerActivity;
import com.zenreria.zdzq.activty.PsTxtActivity;
import com.zenreria.zdzq.activty.FramePhotoActivity;
import com.zenreria.zdzq.activty.SpaceCanvasActivity;
import com.zenreria.zdzq.adapter.TypefaceAdapter;
import com.zero.magicshow.filter.FilterTypeHelper;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextSticker;
import com.zero.magicshow.widget.BlurView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The picture editors, each started with a "Picture" file: left half green, right half blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsEditorsTest {
    /**
     * The running application, cast to App so its save path and cache folder can be reached.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * drawColor fills the whole bitmap green, then clipRect limits the next fill to x 50 to 99.
     * The edge between the two colours therefore falls between columns 49 and 50, which the blur
     * test reads.
     */
    static File picture(App app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GREEN);
        canvas.clipRect(50, 0, 100, 50);
        canvas.drawColor(Color.BLUE);
        // The name is fixed, so tests call this again just to get the input's path or length for
        // comparison.
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * setup() runs the whole lifecycle, so each editor starts loading the picture named by the
     * extra before this returns.
     */
    private <T extends Activity> T start(Class<T> type) throws Exception {
        Intent intent = new Intent(app, type).putExtra("Picture", picture(app).getPath());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Three bytes that no image decoder accepts, written under their own fixed name.
     */
    static File broken(App app) throws Exception {
        File file = new File(app.getCacheDir(), "broken.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    static boolean latestDialogShows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // anywhere in the dialog's view tree.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static Bitmap decode(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // decodeByteArray returns null when the bytes are not an image, which would surface as a
        // NullPointerException in the pixel checks.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Counts the pixels that differ at the same coordinates. b must be at least as wide and tall
     * as a, or getPixel throws. For the unchanged 100x50 picture against itself the count is 0.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    /** Waits for the next screen and returns the picture it was given. */
    private Bitmap savedPicture(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is read once and kept in
        // the one-element array the lambda can write to.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PsSaveActivity.class.getName(), next[0].getComponent().getClassName());
        return decode(next[0].getStringExtra("Picture"));
    }

    static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must already be on screen. The idle afterwards runs whatever the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int nameColor(RecyclerView list, int position) {
        // Reads the current colour of the row's name, which the filter list uses to mark the
        // chosen row.
        TextView name = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_item);
        return name.getCurrentTextColor();
    }

    @Test
    public void blurReturnsANewBlurredFile() throws Exception {
        PsBlurActivity activity = start(PsBlurActivity.class);
        BlurView blur = activity.findViewById(R.id.blurView);
        waitFor(() -> blur.getImageBitmap() != null);
        SeekBar bar = activity.findViewById(R.id.blurSeekBar);
        bar.setProgress(50);
        // setProgress alone does not reach onStopTrackingTouch, which is where the blur takes
        // effect, so the listener is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // The result is written off the main thread, so the test waits until the screen finishes
        // before it reads the result.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("Picture");
        // The blurred picture goes to a new file; handing back the input path would fail here.
        assertNotEquals(picture(app).getPath(), path);
        Bitmap out = decode(path);
        // Columns 49 and 50 lie on either side of the colour edge, and blurring mixes them, so
        // neither keeps its pure colour.
        assertNotEquals(Color.GREEN, out.getPixel(49, 25));
        assertNotEquals(Color.BLUE, out.getPixel(50, 25));
    }

    @Test
    public void freeAndLockedFiltersApplyAndSureSavesTheFilteredPicture() throws Exception {
        PsFilterActivity activity = start(PsFilterActivity.class);
        MagicImageView image = activity.findViewById(R.id.magicImage);
        RecyclerView list = activity.findViewById(R.id.filterList);
        waitFor(() -> image.getBitmap() != null && list.getChildCount() > 0);

        // Tapping 4 and then 1 checks that the newest tap wins both for the image's filter and for
        // the highlighted name: white for the chosen row, black for the others.
        tap(list, 4);
        assertEquals(FilterTypeHelper.FILTER_TYPES[4], image.getFilterType());
        tap(list, 1);
        assertEquals(FilterTypeHelper.FILTER_TYPES[1], image.getFilterType());
        assertEquals(Color.WHITE, nameColor(list, 1));
        assertEquals(Color.BLACK, nameColor(list, 4));

        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Point (10, 10) lies in the green half. Equal red, green and blue there show that the
        // saved picture carries the grey result of the filter at position 1.
        int gray = savedPicture(activity).getPixel(10, 10);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.blue(gray), Color.green(gray));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerIsMergedIntoTheSavedPicture() throws Exception {
        PsStickerActivity activity = start(PsStickerActivity.class);
        ImageView image = activity.findViewById(R.id.pictureImage);
        waitFor(() -> image.getDrawable() != null);
        // Tapping the first sticker type fills the sticker list; tapping its first sticker then
        // places a sticker on the picture.
        tap(activity.findViewById(R.id.stickerTypeList), 0);
        RecyclerView stickers = activity.findViewById(R.id.stickerList);
        waitFor(() -> stickers.getChildCount() > 0);
        tap(stickers, 0);

        activity.findViewById(R.id.top_bar_right_image).performClick();
        // The saved picture must differ from the untouched input in at least one pixel.
        assertTrue(differing(decode(picture(app).getPath()), savedPicture(activity)) > 0);
    }

    @Test
    public void textStickerNeedsTextTakesFontSizeAndColourAndIsMergedIntoTheSavedPicture() throws Exception {
        PsTxtActivity activity = start(PsTxtActivity.class);
        ImageView image = activity.findViewById(R.id.iv_background);
        RecyclerView fonts = activity.findViewById(R.id.rv_typeface);
        // The wait requires exactly two font rows, because tap(fonts, 1) below needs the second
        // row laid out.
        waitFor(() -> image.getDrawable() != null && fonts.getChildCount() == 2);
        activity.findViewById(R.id.btn_add_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button. With no text entered, the dialog stays open and
        // a toast asks for text.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Hi");
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());

        // Font, size (progress * 2 + 55) and colour go to the checked text sticker.
        TextSticker sticker = (TextSticker) ((StickerView) activity.findViewById(R.id.sticker_view)).getCurrentSticker();
        // Size follows progress * 2 + 55: the starting 95 matches progress 20, and moving to 50
        // below gives 50 * 2 + 55 = 155.
        assertEquals(95, sticker.getTextSize());
        tap(fonts, 1);
        assertEquals(((TypefaceAdapter) fonts.getAdapter()).getItem(1), sticker.getTypeface());
        SeekBar size = activity.findViewById(R.id.sb_size);
        size.setProgress(50);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(155, sticker.getTextSize());
        activity.findViewById(R.id.rb_txt2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is touched at (0, 1) after choosing rb_txt2. The saved picture must then
        // contain strongly red pixels, which neither the green nor the blue input has.
        activity.findViewById(R.id.color_picker).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));

        activity.findViewById(R.id.top_bar_right_image).performClick();
        Bitmap saved = savedPicture(activity);
        int red = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) red++;
            }
        }
        assertTrue(red > 0);
    }

    @Test
    public void saveCopiesAndReturnsWhileShareSavesOnceSharesAndStays() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File folder = new File(app.getSavePath());
        PsSaveActivity saving = start(PsSaveActivity.class);
        saving.findViewById(R.id.saveButton).performClick();
        // The first save copies the picture into the save folder, sets RESULT_OK and closes. Equal
        // lengths show that the input was copied unchanged.
        waitFor(() -> folder.list().length == 1 && saving.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
        assertEquals(picture(app).length(), folder.listFiles()[0].length());

        PsSaveActivity sharing = start(PsSaveActivity.class);
        sharing.findViewById(R.id.shareButton).performClick();
        Intent[] chooser = new Intent[1];
        // Sharing saves a second file and starts a chooser wrapping an ACTION_SEND intent. That
        // intent carries a content Uri whose last segment names the saved file.
        waitFor(() -> (chooser[0] = shadowOf(sharing).getNextStartedActivity()) != null);
        assertEquals(2, folder.list().length);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        String saved = uri.getLastPathSegment();
        assertEquals(picture(app).length(), new File(folder, saved).length());
        // Unlike saving, sharing keeps the screen open.
        assertFalse(sharing.isFinishing());

        sharing.findViewById(R.id.shareButton).performClick();
        send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A second share reuses the file already saved, and a later save adds none, so the folder
        // still holds two files when the screen returns RESULT_OK.
        assertEquals(saved, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        sharing.findViewById(R.id.saveButton).performClick();
        assertEquals(2, folder.list().length);
        assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void sureWithNothingToApplyClosesWithoutSaving() throws Exception {
        // With no filter, sticker or text chosen, the right button closes each screen without
        // starting the save screen.
        for (Class<? extends Activity> type : new Class[]{PsFilterActivity.class, PsStickerActivity.class, PsTxtActivity.class}) {
            Activity activity = start(type);
            activity.findViewById(R.id.top_bar_right_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void backClosesTheStickerPanelBeforeTheScreen() throws Exception {
        PsStickerActivity activity = start(PsStickerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Sticker type 1 opens the sticker panel. The first back press only hides it; the
        // one-second idle lets the hide run, and only the second press finishes the screen.
        tap(activity.findViewById(R.id.stickerTypeList), 1);
        View panel = activity.findViewById(R.id.stickerPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatIsNoImageShowsAnErrorAndKeepsTheScreen() throws Exception {
        // For each editor, a file that is not an image shows a dialog with 图片错误 while the screen
        // stays open.
        for (Class<? extends Activity> type : new Class[]{PsBlurActivity.class, PsFilterActivity.class,
                PsStickerActivity.class, PsTxtActivity.class}) {
            Intent intent = new Intent(app, type).putExtra("Picture", broken(app).getPath());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            waitFor(() -> latestDialogShows("图片错误") && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void textOnAPictureThatIsNoImageIsNotSaved() throws Exception {
        Intent intent = new Intent(app, PsTxtActivity.class).putExtra("Picture", broken(app).getPath());
        PsTxtActivity activity = Robolectric.buildActivity(PsTxtActivity.class, intent).setup().get();
        // On the broken picture, text can still be added, but pressing the right button shows the
        // error again and neither closes the screen nor starts the save screen.
        waitFor(() -> latestDialogShows("图片错误"));
        activity.findViewById(R.id.btn_add_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Hi");
        dialog.findViewById(android.R.id.button1).performClick();

        activity.findViewById(R.id.top_bar_right_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialogShows("图片错误"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMissingPictureClosesEachScreen() {
        for (Class<? extends Activity> type : new Class[]{PsBlurActivity.class, PsFilterActivity.class,
                PsStickerActivity.class, PsTxtActivity.class, PsSaveActivity.class,
                SpaceCanvasActivity.class, FramePhotoActivity.class}) {
            // Without the "Picture" extra, every listed screen finishes during setup. The class
            // name in the message shows which one stayed open.
            Activity activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }
}
