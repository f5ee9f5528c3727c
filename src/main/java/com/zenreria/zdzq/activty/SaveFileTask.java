package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.util.ShareHelper;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Background copy job. After the copy it returns to the UI thread to hide the loader, refresh the
 * gallery and show the tip; a save started by Share then shares the file and keeps the screen, any
 * other sets RESULT_OK and finishes.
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
            activity.showSuccessTip("保存成功");
            if (PsSaveActivity.accessClickedView(activity).getId() == R.id.shareButton) {
                ShareHelper.sharePicture(PsSaveActivity.accessContext(activity), path);
            } else {
                activity.setResult(-1);
                activity.finish();
            }
        });
        return Unit.INSTANCE;
    }
}
