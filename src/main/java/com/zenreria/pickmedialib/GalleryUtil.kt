/*
 * Loads image, video or audio rows from the shared media store, newest first, and asks the media
 * scanner to index a saved file. The three query entry points share one private query that builds
 * the column list, reads the cursor on a new thread and posts the finished list to the main
 * looper. The callback therefore always runs later on the main thread, never inside the call that
 * asked for it.
 */
package com.zenreria.pickmedialib

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import kotlin.concurrent.thread

/** Reads the media store off the main thread (answers on it) and tells it of saved files. */
object GalleryUtil {

    @JvmStatic
    fun queryImages(context: Context, callback: (ArrayList<PickerMedia>) -> Unit) =
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback)

    @JvmStatic
    fun queryVideos(context: Context, callback: (ArrayList<PickerMedia>) -> Unit) =
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback)

    @JvmStatic
    fun queryAudios(context: Context, callback: (ArrayList<PickerMedia>) -> Unit) =
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, callback)

    /** The one gallery scan: makes a saved file known to the media store. */
    @JvmStatic
    fun scanFile(context: Context, path: String) {
        // Null mime types let the scanner infer the type from the file. The null callback means no
        // completion notice comes back.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    private fun query(
        context: Context, uri: Uri, timed: Boolean, callback: (ArrayList<PickerMedia>) -> Unit
    ) {
        // The application's resolver is captured, so the worker thread keeps no reference to the
        // passed context.
        val resolver = context.applicationContext.contentResolver
        val columns = arrayListOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE
        )
        // Column indexes are fixed by this order: 0 path, 1 name, 2 size, 3 mime type, and 4
        // duration only when timed.
        if (timed) columns.add(MediaStore.Video.VideoColumns.DURATION)
        thread {
            val list = ArrayList<PickerMedia>()
            // If the query returns null, the callback still gets an empty list.
            resolver.query(
                uri, columns.toTypedArray(), null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC"
            )?.use { c ->
                while (c.moveToNext()) {
                    // Rows without a path are skipped. A null name or mime type becomes "", and
                    // images always get duration 0.
                    val path = c.getString(0) ?: continue
                    list.add(
                        PickerMedia(
                            path, c.getString(1) ?: "", c.getLong(2),
                            if (timed) c.getLong(4) else 0L, c.getString(3) ?: ""
                        )
                    )
                }
            }
            Handler(Looper.getMainLooper()).post { callback(list) }
        }
    }
}
