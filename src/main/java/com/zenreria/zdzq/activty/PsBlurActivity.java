/*
 * Blur editor: it loads the passed picture into a BlurView sized to fit its container and changes
 * the blur when the user releases the seek bar. The confirm button shows an ad. When the ad
 * closes, the blurred bitmap is written to the app temp directory on a worker thread. Back on the
 * UI thread the saved path is returned with RESULT_OK and the screen finishes. Views are looked up
 * through findCachedView, which keeps each view it finds in viewCache by id.
 */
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
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PsBlurActivity extends PsBaseActivity {
    public static final Companion Companion = new Companion();
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return com.zenreria.zdzq.R.layout.activity_ps_blur;
    }

    @Override
    protected void initView() {
        // Skips all view wiring when the screen has already been finished for lack of a picture.
        if (loadPictureOrFinish()) return;

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("虚化");

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftImageButton(com.zenreria.zdzq.R.mipmap.ic_ps_cancel, com.zenreria.zdzq.R.id.top_bar_left_image)
                .setOnClickListener(view -> finish());

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addRightImageButton(com.zenreria.zdzq.R.mipmap.ic_ps_sure, com.zenreria.zdzq.R.id.top_bar_right_image)
                .setOnClickListener(view -> showAd());

        // On success the bitmap is laid out and shown. On failure only an error tip appears, and
        // the BlurView stays empty.
        loadBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap it) {
                showBlurImage(it);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showErrorTip(findCachedView(R.id.topBar), "图片错误");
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

            // The blur changes only when the drag ends, not on each progress step. Progress 50
            // gives setBlur(0.5F).
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((BlurView) findCachedView(R.id.blurView)).setBlur(((SeekBar) findCachedView(R.id.blurSeekBar)).getProgress() / 100F);
            }
        });

        showBannerAd((FrameLayout) findCachedView(R.id.firstAdContainer), (FrameLayout) findCachedView(R.id.secondAdContainer));
    }

    private void showBlurImage(Bitmap bitmap) {
        // Posting waits until the container has been laid out, so its width and height are
        // measured rather than zero.
        findCachedView(R.id.imageContainer).post(() -> {
            ViewGroup.LayoutParams layoutParams = findCachedView(R.id.blurView).getLayoutParams();
            // Fits the image inside the container while keeping its shape. Example: a 2000x1000
            // bitmap has ratio 2.0, and a 1080x1620 container has ratio 0.67. Since 2.0 > 0.67,
            // the view becomes 1080 wide and 1080/2.0 = 540 high. A taller image takes the else
            // branch and fills the height instead.
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            if (ratio > (float) findCachedView(R.id.imageContainer).getWidth() / findCachedView(R.id.imageContainer).getHeight()) {
                layoutParams.width = findCachedView(R.id.imageContainer).getWidth();
                layoutParams.height = (int) (findCachedView(R.id.imageContainer).getWidth() / ratio);
            } else {
                layoutParams.width = (int) (findCachedView(R.id.imageContainer).getHeight() * ratio);
                layoutParams.height = findCachedView(R.id.imageContainer).getHeight();
            }
            findCachedView(R.id.blurView).setLayoutParams(layoutParams);

            ((BlurView) findCachedView(R.id.blurView)).setImageBitmap(bitmap);
        });
    }

    // Saves the blurred picture once the ad step is done
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Posting lets the ad's close handling finish before the save starts.
        findCachedView(R.id.topBar).post(() -> {
            saveBlurredImage();
        });
    }

    private void saveBlurredImage() {
        showLoading("");
        // The file write runs off the UI thread. Loader, result and finish happen back on it. A
        // null path makes requireNonNull throw there, before any result is set.
        new Thread(() -> {
            String path = BitmapComposer.saveBitmap(mContext,
                    ((BlurView) findCachedView(R.id.blurView)).getImageBitmap(), App.getInstance().getTempDir());
            runOnUiThread(() -> {
                hideLoading();
                Objects.requireNonNull(path, "picture");
                setResult(RESULT_OK, createPictureIntent(path));
                finish();
            });
        }).start();
    }

    /**
     * A missing id returns null and is not cached, so later calls try findViewById again.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            }
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws for a null picture. The extra key matches the one loadPictureOrFinish reads.
         */
        public final Intent newIntent(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            Intent intent = new Intent(context, PsBlurActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
