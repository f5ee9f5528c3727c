/*
 * Shared base for picture-editing screens that get a picture path through the "Picture" intent
 * extra. It reads and stores that path, loads it as a bitmap with Glide while a loader is shown,
 * and builds result intents that carry a path back. Subclasses call loadPictureOrFinish first and
 * must stop if it returns true. getPicture throws until a path has been set, and
 * getSaveTurnLauncher throws until registerSaveLauncher has run.
 */
package com.zenreria.zdzq.activty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenreria.zdzq.ad.AdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class PsBaseActivity extends AdActivity {
    protected String picture;
    protected ActivityResultLauncher<Intent> saveTurnLauncher;

    /**
     * Returns true when the screen has just been finished because the extra was missing or empty;
     * the caller must return at once. A null extra is stored as "", so getPicture does not throw
     * after this call.
     */
    protected final boolean loadPictureOrFinish() {
        String path = getIntent().getStringExtra("Picture");
        if (path == null) {
            path = "";
        }
        setPicture(path);
        if (getPicture().length() == 0) {
            finish();
            return true;
        }
        return false;
    }

    protected final void registerSaveLauncher() {
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so this belongs in early setup.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                finishIfOk(result);
            }
        });
        setSaveTurnLauncher(launcher);
    }

    private final void finishIfOk(ActivityResult result) {
        // A cancel or any other code leaves this screen open.
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    /**
     * Both outcomes hide the loader before calling back, so every load ends with it hidden.
     * onLoadCleared keeps no bitmap reference, so there is nothing to release.
     */
    protected final void loadBitmap(final Function1<? super Bitmap, Unit> success, final Function0<Unit> fail) {
        showLoading("");
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this.mContext).asBitmap();
        requestBuilder.load(getPicture());
        requestBuilder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                PsBaseActivity.this.hideLoading();
                success.invoke(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
                PsBaseActivity.this.hideLoading();
                fail.invoke();
            }
        });
    }

    protected final Intent createPictureIntent(String picture) {
        Intent intent = new Intent();
        intent.putExtra("Picture", picture);
        return intent;
    }

    /**
     * Throws an uninitialized-property exception instead of returning null when
     * loadPictureOrFinish or setPicture has not run yet.
     */
    protected final String getPicture() {
        String picture = this.picture;
        if (picture == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPicture");
        }
        return picture;
    }

    protected final void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Throws the same way until registerSaveLauncher has stored a launcher.
     */
    protected final ActivityResultLauncher<Intent> getSaveTurnLauncher() {
        ActivityResultLauncher<Intent> launcher = this.saveTurnLauncher;
        if (launcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSaveTurn");
        }
        return launcher;
    }

    protected final void setSaveTurnLauncher(ActivityResultLauncher<Intent> launcher) {
        this.saveTurnLauncher = launcher;
    }
}
