package com.zenreria.zdzq.activty;

import android.app.Activity;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.util.ShareHelper;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Background copy job. After the copy it returns to the UI thread to hide the loader, refresh the
 * gallery and show the tip; a save started by Share then shares the file and keeps the screen, any
 * other sets RESULT_OK and finishes.
 */
final class SaveFileTask implements Function0<Unit> {
    final File file;
    final String path;
    final PsSaveActivity activity;

    SaveFileTask(File file, String path, PsSaveActivity activity) {
        this.file = file;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        FileCopier.copyFile(file.getAbsolutePath(), path);
        activity.runOnUiThread(() -> {
            PsSaveActivity.accessHideLoading(activity);
            // The refresh runs after the copy so the media scanner finds the finished file.
            GalleryUtil.scanFile(PsSaveActivity.accessContext(activity), path);
            activity.showSuccessTip("保存成功");
            if (PsSaveActivity.accessClickedView(activity).getId() == R.id.shareButton) {
                ShareHelper.sharePicture(PsSaveActivity.accessContext(activity), path);
            } else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
        return Unit.INSTANCE;
    }
}
