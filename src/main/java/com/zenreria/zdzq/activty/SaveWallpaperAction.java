package com.zenreria.zdzq.activty;

import com.zenreria.pickmedialib.FileCopier;
import com.zenreria.pickmedialib.GalleryUtil;

import d.c0.c.a;
import d.c0.c.l;
import d.c0.d.m;
import d.u;

import java.io.File;

/**
 * Copies the file Glide downloaded to the save path on whatever thread invokes it. It then
 * finishes on the UI thread.
 */
final class SaveWallpaperAction extends m implements a {
    final DetailsDnActivity activity;
    final File file;
    final l<String, u> event;
    final String savePath;

    SaveWallpaperAction(File file, String path, DetailsDnActivity detailsDnActivity, l<? super String, u> callback) {
        super(0);
        this.file = file;
        this.savePath = path;
        this.activity = detailsDnActivity;
        this.event = (l<String, u>) callback;
    }

    /**
     * The loading indicator is hidden before the event fires, so the event's message shows without
     * it. The gallery is told about the new file first.
     */
    private static final void onSaved(DetailsDnActivity this$0, String savePath, l event) {
        d.c0.d.l.e(this$0, "this$0");
        d.c0.d.l.e(savePath, "$savePath");
        d.c0.d.l.e(event, "$event");
        DetailsDnActivity.dismissLoading(this$0);
        GalleryUtil.notifyGallery(DetailsDnActivity.getContext(this$0), savePath);
        event.invoke(savePath);
    }

    @Override
    public Object invoke() {
        saveFile();
        return u.a;
    }

    public final void saveFile() {
        FileCopier.copyFile(this.file.getAbsolutePath(), this.savePath);
        final DetailsDnActivity detailsDnActivity = this.activity;
        // Activity methods and the event's UI messages must run on the main thread.
        detailsDnActivity.runOnUiThread(() -> onSaved(detailsDnActivity, this.savePath, this.event));
    }
}
