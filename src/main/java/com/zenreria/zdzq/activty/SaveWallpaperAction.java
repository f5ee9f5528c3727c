package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;

/**
 * Copies the file Glide downloaded to the save path on whatever thread invokes it. It then
 * finishes on the UI thread.
 */
final class SaveWallpaperAction extends Lambda implements Function0 {
    final DetailsDnActivity activity;
    final File file;
    final Function1<String, Unit> event;
    final String savePath;

    SaveWallpaperAction(File file, String path, DetailsDnActivity detailsDnActivity, Function1<? super String, Unit> callback) {
        super(0);
        this.file = file;
        this.savePath = path;
        this.activity = detailsDnActivity;
        this.event = (Function1<String, Unit>) callback;
    }

    /**
     * The loading indicator is hidden before the event fires, so the event's message shows without
     * it. The gallery is told about the new file first.
     */
    private static final void onSaved(DetailsDnActivity this$0, String savePath, Function1 event) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(savePath, "$savePath");
        Intrinsics.checkNotNullParameter(event, "$event");
        DetailsDnActivity.dismissLoading(this$0);
        GalleryUtil.scanFile(DetailsDnActivity.getContext(this$0), savePath);
        event.invoke(savePath);
    }

    @Override
    public Object invoke() {
        saveFile();
        return Unit.INSTANCE;
    }

    public final void saveFile() {
        FileCopier.copyFile(this.file.getAbsolutePath(), this.savePath);
        final DetailsDnActivity detailsDnActivity = this.activity;
        // Activity methods and the event's UI messages must run on the main thread.
        detailsDnActivity.runOnUiThread(() -> onSaved(detailsDnActivity, this.savePath, this.event));
    }
}
