package com.zenreria.zdzq.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.util.BitmapComposer;
import com.zenreria.zdzq.util.PermissionHelper;
import com.zenreria.zdzq.util.ShareHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Final preview screen. After storage permission is granted it copies the picture into the save
 * directory and refreshes the gallery; then a save started by Save finishes, and one started by
 * Share shares the saved file and keeps the screen. Sharing needs a saved file.
 */
public final class PsSaveActivity extends PsBaseActivity {
    public static final Companion Companion = new Companion();
    private View clickedView;
    private String savedPath;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Static accessors let SaveFileTask reach the protected context, hideLoading and the button
     * that started the save.
     */
    public static final Context accessContext(PsSaveActivity activity) {
        return activity.mContext;
    }

    public static final void accessHideLoading(PsSaveActivity activity) {
        activity.hideLoading();
    }

    public static final View accessClickedView(PsSaveActivity activity) {
        return activity.clickedView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_save;
    }

    @Override
    protected void initView() {
        if (loadPictureOrFinish()) {
            return;
        }

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("保存");

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(view -> finish());

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addRightImageButton(R.mipmap.ic_save_home, R.id.top_bar_right_image)
                .setOnClickListener(view -> {
                    setResult(RESULT_OK);
                    finish();
                });

        Glide.with(mContext).load(getPicture())
                .override(Target.SIZE_ORIGINAL)
                .into((ImageView) findCachedView(R.id.pictureView));

        findCachedView(R.id.saveButton).setOnClickListener(view -> {
            clickedView = view;
            // An empty savedPath means nothing has been saved yet, so the save flow runs first.
            // Once a path exists, Save only returns RESULT_OK.
            if (TextUtils.isEmpty(savedPath)) {
                requestStoragePermission();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });

        findCachedView(R.id.shareButton).setOnClickListener(view -> {
            clickedView = view;
            // Sharing needs a file on disk, so an unsaved picture goes through the save flow,
            // which shares it once saved.
            if (TextUtils.isEmpty(savedPath)) {
                requestStoragePermission();
                return;
            }
            ShareHelper.sharePicture(mContext, savedPath);
        });

        showBannerAd((FrameLayout) findCachedView(R.id.firstAdContainer), (FrameLayout) findCachedView(R.id.secondAdContainer));
    }

    private final void requestStoragePermission() {
        PermissionHelper.requestPermission(mActivity, "请求存储权限,保存壁纸", () -> {
            // Each grant builds a new file name. savedPath is set before the copy starts.
            final String path = App.getInstance().getSavePath() + "/" + BitmapComposer.createFileName();
            savedPath = path;
            // The copy runs only when nothing exists at that path yet.
            if (!new File(path).exists()) {
                showLoading("");
                // Glide resolves the picture to a local file. SaveFileTask copies it on a
                // background thread and hides the loader when done. On failure the loader is hidden
                // and savedPath cleared, so no file is reported as saved.
                RequestBuilder<File> requestBuilder = Glide.with(mContext).downloadOnly();
                requestBuilder.load(getPicture());
                requestBuilder.into(new CustomTarget<File>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(File file, Transition<? super File> transition) {
                        new Thread(new SaveFileTask(file, path, PsSaveActivity.this)::invoke).start();
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        savedPath = null;
                        hideLoading();
                    }
                });
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Same caching rules as in the blur screen: misses return null and are not cached.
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

        public static void launch(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            // A null context does nothing.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsSaveActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        public final Intent newIntent(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            Intent intent = new Intent(context, PsSaveActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
