/*
 * Copies a file Glide has already downloaded to the wallpaper's save path, on the worker thread
 * that prepareFile starts with invoke. Afterwards, on the UI thread, it hides the loading view,
 * adds the file to the gallery and passes savePath to the callback.
 */
package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class SaveWallpaperTask implements Function0<Unit> {
    private final File file;
    private final String savePath;
    private final DetailsActivity activity;
    private final Function1<? super String, Unit> callback;

    SaveWallpaperTask(File file, String savePath, DetailsActivity activity, Function1<? super String, Unit> callback) {
        this.file = file;
        this.savePath = savePath;
        this.activity = activity;
        this.callback = callback;
    }

    private void saveFile() {
        // The copy blocks the calling thread, which is the worker thread prepareFile starts, not
        // the UI thread.
        FileCopier.copyFile(file.getAbsolutePath(), savePath);
        // Hiding the loader, the gallery update and the callback run on the UI thread, since the
        // callback shows messages in the activity.
        activity.runOnUiThread(() -> {
            DetailsActivity.hideLoadingOf(activity);
            GalleryUtil.scanFile(DetailsActivity.contextOf(activity), savePath);  //更新到相册
            callback.invoke(savePath);
        });
    }

    @Override
    public Unit invoke() {
        saveFile();
        return Unit.INSTANCE;
    }
}
