package com.zenreria.zdzq.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.util.BitmapComposer;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.BlurView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Blur editor. It shows the picture and applies the slider value on release. After the ad step it
 * writes the blurred bitmap to the temp directory and returns its path with RESULT_OK.
 */
public final class PsBlurActivity extends PsBaseActivity {
    public static final Companion Companion = new Companion(null);
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return com.zenreria.zdzq.R.layout.activity_ps_blur;
    }

    @Override
    protected void initView() {
        // No picture: the activity is already finishing, so nothing below may run.
        if (loadPictureOrFinish()) return;

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("虚化");

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftImageButton(com.zenreria.zdzq.R.mipmap.ic_ps_cancel, com.zenreria.zdzq.R.id.top_bar_left_image)
                .setOnClickListener(view -> finish());

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addRightImageButton(com.zenreria.zdzq.R.mipmap.ic_ps_sure, com.zenreria.zdzq.R.id.top_bar_right_image)
                .setOnClickListener(view -> showAd());

        loadBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap it) {
                showBlurImage(it);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // On a load failure an error is shown against the top bar and the screen stays
                // open.
                showErrorTip(((QMUITopBarLayout) findCachedView(R.id.topBar)), "图片错误");
                return Unit.INSTANCE;
            }
        });

        ((SeekBar) findCachedView(R.id.blurSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Blur is applied only when the finger lifts, not on every progress change. Progress
            // is divided by 100, so 50 passes 0.5F.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((BlurView) findCachedView(R.id.blurView)).setBlur(((SeekBar) findCachedView(R.id.blurSeekBar)).getProgress() / 100F);
            }
        });

        showBannerAd((FrameLayout) findCachedView(R.id.firstAdContainer), (FrameLayout) findCachedView(R.id.secondAdContainer));
    }

    private final void showBlurImage(Bitmap bitmap) {
        ((FrameLayout) findCachedView(R.id.imageContainer)).post(() -> {
            ViewGroup.LayoutParams layoutParams = ((BlurView) findCachedView(R.id.blurView)).getLayoutParams();
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            // Fits the image inside the container and keeps its aspect ratio: a relatively wider
            // image fills the width, otherwise it fills the height. Example: a 2000x1000 bitmap
            // (ratio 2) in a 1000x1500 container (ratio 0.67) becomes 1000x500.
            if (ratio > ((float) ((FrameLayout) findCachedView(R.id.imageContainer)).getWidth()) / ((FrameLayout) findCachedView(R.id.imageContainer)).getHeight()) {
                layoutParams.width = ((FrameLayout) findCachedView(R.id.imageContainer)).getWidth();
                layoutParams.height = (int) (((FrameLayout) findCachedView(R.id.imageContainer)).getWidth() / ratio);
            } else {
                layoutParams.width = (int) (((FrameLayout) findCachedView(R.id.imageContainer)).getHeight() * ratio);
                layoutParams.height = ((FrameLayout) findCachedView(R.id.imageContainer)).getHeight();
            }
            ((BlurView) findCachedView(R.id.blurView)).setLayoutParams(layoutParams);

            ((BlurView) findCachedView(R.id.blurView)).setImageBitmap(bitmap);
        });
    }

    // Saves the blurred picture once the ad step is done
    @Override
    protected void onAdClosed() {
        // The save is posted to the UI queue instead of running inside the ad callback.
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).post(() -> {
            saveBlurredImage();
        });
    }

    /**
     * Reading the bitmap and writing the file run on a background thread. Hiding the loader,
     * setting the result and finishing go back to the UI thread.
     */
    private final void saveBlurredImage() {
        showLoading("");
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                final String str;
                str = BitmapComposer.saveBitmap(mContext,
                        ((BlurView) findCachedView(R.id.blurView)).getImageBitmap(), App.getInstance().getTempDir());
                runOnUiThread(() -> {
                    hideLoading();
                    // A null path from saveBitmap throws here instead of returning a result.
                    Intrinsics.checkNotNullExpressionValue(str, "picture");
                    setResult(-1, createPictureIntent(str));
                    finish();
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Finds each view once and caches it by id. An id that is not found returns null and is not
     * cached, so it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View findViewById = (View) map.get(Integer.valueOf(id));
        if (findViewById == null) {
            findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(id), findViewById);
        }
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent newIntent(Context context, String picture) {
            Intrinsics.checkNotNullParameter(picture, "picture");
            // The picture goes into the "Picture" extra that loadPictureOrFinish reads.
            Intent intent = new Intent(context, PsBlurActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
