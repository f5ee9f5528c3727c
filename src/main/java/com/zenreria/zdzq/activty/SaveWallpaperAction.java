package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;

/**
 * Copies the file Glide downloaded to the save path on whatever thread invokes it. It then
 * finishes on the UI thread.
 */
final class SaveWallpaperAction implements Function0<Unit> {
    final DetailsDnActivity activity;
    final File file;
    final Function1<? super String, Unit> callback;
    final String savePath;

    SaveWallpaperAction(File file, String savePath, DetailsDnActivity activity, Function1<? super String, Unit> callback) {
        this.file = file;
        this.savePath = savePath;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The loading indicator is hidden before the callback fires, so the callback's message shows
     * without it. The gallery is told about the new file first.
     */
    private static final void onSaved(DetailsDnActivity activity, String savePath, Function1<? super String, Unit> callback) {
        DetailsDnActivity.hideLoadingOf(activity);
        GalleryUtil.scanFile(DetailsDnActivity.contextOf(activity), savePath);
        callback.invoke(savePath);
    }

    @Override
    public Unit invoke() {
        saveFile();
        return Unit.INSTANCE;
    }

    public final void saveFile() {
        FileCopier.copyFile(this.file.getAbsolutePath(), this.savePath);
        // Activity methods and the callback's UI messages must run on the main thread.
        this.activity.runOnUiThread(() -> onSaved(this.activity, this.savePath, this.callback));
    }
}
