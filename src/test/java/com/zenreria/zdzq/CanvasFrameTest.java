/*
 * Robolectric tests for SpaceCanvasActivity and FramePhotoActivity. Each screen is started with a
 * picture path in the Picture extra and a ParamsModel in the Model extra. The tests check that the
 * model's values reach the views, work the controls (picker result, dialog menu, colour pickers,
 * padding slider, frame list) and read the edited ParamsModel back from the result intent. Picture
 * files, taps and dialog checks come from PsEditorsTest, and waitFor is used wherever views change
 * only after loading.
 */
package com.zenreria.zdzq;

import static com.zenreria.zdzq.PsEditorsTest.broken;
import static com.zenreria.zdzq.PsEditorsTest.latestDialogShows;
import static com.zenreria.zdzq.PsEditorsTest.picture;
import static com.zenreria.zdzq.PsEditorsTest.tap;
import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.zenreria.pickmedialib.PickerMedia;
import com.zenreria.pickmedialib.PickerMediaActivity;
import com.zenreria.zdzq.activty.FramePhotoActivity;
import com.zenreria.zdzq.activty.SpaceCanvasActivity;
import com.zenreria.zdzq.entity.LightModel;
import com.zenreria.zdzq.entity.ParamsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The canvas and frame screens, started with a picture and a ParamsModel, return the edited model. */
@RunWith(RobolectricTestRunner.class)
public class CanvasFrameTest {
    /**
     * The application under test serves as the context for intents and picture files.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * setup runs the activity from create to resume before it is returned; a null model leaves the
     * Model extra out.
     */
    private <T extends Activity> T start(Class<T> type, ParamsModel model) throws Exception {
        Intent intent = new Intent(app, type).putExtra("Picture", picture(app).getPath());
        if (model != null) intent.putExtra("Model", model);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void touchLeftEnd(View picker) {
        // A down event at x = 0, y = 1 hits the far left of the view. On a ColorPickerView this
        // clamps position to 0 and picks the first colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
    }

    private static int colorOf(View view) {
        // Throws ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static ParamsModel resultModel(Activity activity, int code) {
        // Checks the result code first, then reads the returned model from the Model extra.
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("Model");
    }

    @Test
    public void canvasAppliesTheModelEditsBackgroundAndMaskAndReturnsTheModel() throws Exception {
        // Every field the canvas screen applies gets a non-default value, so each later assertion
        // can pass only if that value was really read.
        ParamsModel model = new ParamsModel();
        model.setRatio("3:4");
        model.setPaddingV(10);
        model.setPaddingH(20);
        model.setFramePosition(2);
        model.setFrame(R.raw.xkda03);
        model.setMaskColor(Color.BLUE);
        SpaceCanvasActivity activity = start(SpaceCanvasActivity.class, model);
        shadowOf(Looper.getMainLooper()).idle();
        View canvas = activity.findViewById(R.id.canvasLayout);
        // 3:4 is width to height, so the height is 4/3 of the width; the 2-pixel delta allows for
        // rounding.
        assertEquals("3:4", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
        assertEquals(canvas.getWidth() * 4 / 3f, canvas.getHeight(), 2);
        View container = activity.findViewById(R.id.pictureContainer);
        // PaddingH ends up on the sides and PaddingV on the top.
        assertEquals(20, container.getPaddingLeft());
        assertEquals(10, container.getPaddingTop());
        ImageView frame = activity.findViewById(R.id.frameImage);
        assertEquals(R.raw.xkda03, shadowOf(frame.getDrawable()).getCreatedFromResId());
        View mask = activity.findViewById(R.id.maskView);
        assertEquals(Color.BLUE, colorOf(mask));

        View bgButton = activity.findViewById(R.id.bgButton);
        // The background button is expected to open PickerMediaActivity for a result.
        bgButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PickerMedia> picked = new ArrayList<>();
        picked.add(new PickerMedia(picture(app).getPath(), "picture.png", 1, 0, "image/png"));
        // Returns one picked picture under PickerMediaOptions with result code 1000.
        shadowOf(activity).receiveResult(pick.intent, 1000, new Intent().putParcelableArrayListExtra("PickerMediaOptions", picked));
        View bg = activity.findViewById(R.id.bgImage);
        waitFor(() -> bg.getVisibility() == View.VISIBLE);
        // While a background is shown, the mask drops to 0.3 alpha.
        assertEquals(0.3f, mask.getAlpha(), 0.001);

        // A second click, now that a background exists, shows a menu instead of the picker.
        bgButton.performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "移除当前背景", View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item instanceof QMUIDialogMenuItemView)) item = (View) item.getParent();
        item.performClick();
        // Removing the background hides its view and returns the mask to full opacity.
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(1f, mask.getAlpha(), 0.001);

        // The colour picker's left end gives red, the rainbow's first stop; the shade picker's
        // left end then turns the mask black.
        touchLeftEnd(activity.findViewById(R.id.colorPicker));
        assertEquals(Color.RED, colorOf(mask));
        touchLeftEnd(activity.findViewById(R.id.shadePicker));
        assertEquals(Color.BLACK, colorOf(mask));

        activity.findViewById(R.id.top_bar_right_image).performClick();
        // RESULT_FIRST_USER equals 1, the same code the frame test expects.
        ParamsModel result = resultModel(activity, Activity.RESULT_FIRST_USER);
        // The removed background comes back as null, the mask colour as black and the ratio
        // unchanged.
        assertNull(result.getBg());
        assertEquals(Color.BLACK, result.getMaskColor());
        assertEquals("3:4", result.getRatio());
    }

    @Test
    public void frameRestoresTheModelSliderSetsBothPaddingsAndATapTogglesTheFrame() throws Exception {
        ParamsModel model = new ParamsModel();
        // The model stands for a saved edit: slider at 70, paddings 5 and 10, the third frame and
        // a background.
        model.setPaddingPercentage(70);
        model.setPaddingV(5);
        model.setPaddingH(10);
        model.setFramePosition(2);
        model.setFrame(LightModel.getFrameModel().get(2).getBigIcon());
        model.setBg(picture(app).getPath());
        FramePhotoActivity activity = start(FramePhotoActivity.class, model);
        View fl = activity.findViewById(R.id.fl);
        // The stored paddings are applied as they are, before the slider is touched.
        assertEquals(10, fl.getPaddingLeft());
        assertEquals(5, fl.getPaddingTop());
        SeekBar slider = activity.findViewById(R.id.sb_ps_padding);
        assertEquals(70, slider.getProgress());
        ImageView frame = activity.findViewById(R.id.iv_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        ImageView picture = activity.findViewById(R.id.iv_picture);
        View bg = activity.findViewById(R.id.iv_bg);
        // Waits until both the picture and the background are shown before the mask is checked.
        waitFor(() -> picture.getDrawable() != null && bg.getVisibility() == View.VISIBLE);
        assertEquals(0.3f, activity.findViewById(R.id.view_mask).getAlpha(), 0.001);
        // With a picture loaded the slider can be moved; in the last test, without one, it stays
        // still.
        assertTrue(slider.isEnabled());

        slider.setProgress(40);
        // The expected top padding is fl's height divided by 600, times 60, truncated; a
        // 300-pixel-high fl gives 30.
        int paddingV = (int) (fl.getHeight() / 600f * 60);
        // A zero padding would let the equality checks below pass trivially, so it must be
        // positive.
        assertTrue(paddingV > 0);
        assertEquals(paddingV, fl.getPaddingTop());
        // The picture is 100x50, so the side padding is twice the top one.
        assertEquals(paddingV * 2, fl.getPaddingLeft());
        // The label next to the slider follows the new value.
        assertEquals("40", ((TextView) activity.findViewById(R.id.tv_ps_padding)).getText().toString());

        // Tapping position 2, the frame already chosen, hides the frame; tapping position 3 shows
        // that entry's big icon.
        tap(activity.findViewById(R.id.rv_ps_frames), 2);
        assertEquals(View.GONE, frame.getVisibility());
        tap(activity.findViewById(R.id.rv_ps_frames), 3);
        int big = LightModel.getFrameModel().get(3).getBigIcon();
        assertEquals(big, shadowOf(frame.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.top_bar_right_image).performClick();
        // The frame screen finishes with code 1, and its model carries the new frame position and
        // drawable, the slider value and the side padding.
        ParamsModel result = resultModel(activity, 1);
        assertEquals(3, result.getFramePosition());
        assertEquals(big, result.getFrame());
        assertEquals(40, result.getPaddingPercentage());
        // The returned PaddingH is the same doubled value that was applied to fl.
        assertEquals(paddingV * 2, result.getPaddingH());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFrameSliderStaysStillWhileThereIsNoPicture() throws Exception {
        // The path from broken can't be shown as a picture, so the screen opens the 图片错误 dialog;
        // native graphics mode makes this test decode real bitmaps.
        Intent intent = new Intent(app, FramePhotoActivity.class).putExtra("Picture", broken(app).getPath())
                .putExtra("Model", new ParamsModel());
        FramePhotoActivity activity = Robolectric.buildActivity(FramePhotoActivity.class, intent).setup().get();
        waitFor(() -> latestDialogShows("图片错误"));
        SeekBar slider = activity.findViewById(R.id.sb_ps_padding);
        // A touch at the left end would move a working slider down, but here progress stays 100
        // and the top padding stays 0.
        touchLeftEnd(slider);
        assertEquals(100, slider.getProgress());
        assertEquals(0, activity.findViewById(R.id.fl).getPaddingTop());
    }

    @Test
    public void aMissingModelClosesEitherScreen() throws Exception {
        // Without the Model extra, both screens are already finishing when setup returns.
        assertTrue(start(SpaceCanvasActivity.class, null).isFinishing());
        assertTrue(start(FramePhotoActivity.class, null).isFinishing());
    }
}
