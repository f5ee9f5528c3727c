package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Background copy job. After the copy it returns to the UI thread to hide the loader, refresh the
 * gallery, set RESULT_OK and finish.
 */
final class SaveFileTask extends Lambda implements Function0 {
    final File file;
    final String path;
    final PsSaveActivity activity;

    SaveFileTask(File file, String path, PsSaveActivity activity) {
        super(0);
        this.file = file;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        FileCopier.copyFile(file.getAbsolutePath(), path);
        activity.runOnUiThread(() -> {
            PsSaveActivity.accessHideLoading(activity);
            // The refresh runs after the copy so the media scanner finds the finished file.
            GalleryUtil.scanFile(PsSaveActivity.accessContext(activity), path);
            activity.setResult(-1);
            activity.showSuccessTip("保存成功");
            activity.finish();
        });
        return Unit.INSTANCE;
    }
}
