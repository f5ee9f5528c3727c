/*
 * Wraps a file path in a FileProvider content URI whose authority is the package name plus
 * .fileprovider. It sends that URI with ACTION_SEND through a chooser and grants the receiving app
 * read access to it. Paths ending in .mp4 are typed as video; everything else is typed as image.
 */
package com.zenreria.zdzq.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends a saved picture or video to another app through the app's FileProvider.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void sharePicture(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
