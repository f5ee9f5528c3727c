// Stands for the host's media store (authority "media"), which has no rows under Robolectric: it
// serves MediaStore.Images/Video/Audio query rows for the files found under shared storage (the folder
// holding the public Pictures, Movies ... folders; under Robolectric it also holds the app's external
// files), newest first, with the length that MediaMetadataRetriever reads from each file as the host's
// media scanner does; selection and sort order are not read. A test registers it with
// Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").
package com.zenreria.pickmedialib.host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

class MediaStoreProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val kind = when (uri.pathSegments.getOrNull(1)) {
            "images" -> "image/"
            "video" -> "video/"
            "audio" -> "audio/"
            else -> ""
        }
        val columns = projection ?: ALL_COLUMNS
        val cursor = MatrixCursor(columns)
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!
            .walkTopDown()
            .filter { it.isFile && mimeOf(it).let { m -> m.isNotEmpty() && m.startsWith(kind) } }
            .sortedByDescending { it.lastModified() }
            .forEachIndexed { index, file ->
                cursor.addRow(columns.map { valueOf(it, index + 1L, file) })
            }
        return cursor
    }

    private fun valueOf(column: String, id: Long, file: File): Any? = when (column) {
        // The id is the file's place in this newest-first listing, so it shifts as files are added
        // or removed, unlike the media store's lasting row ids.
        MediaStore.MediaColumns._ID -> id
        MediaStore.MediaColumns.DATA -> file.absolutePath
        MediaStore.MediaColumns.DISPLAY_NAME -> file.name
        MediaStore.MediaColumns.SIZE -> file.length()
        MediaStore.MediaColumns.MIME_TYPE -> mimeOf(file)
        MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
        MediaStore.Video.VideoColumns.DURATION -> durationOf(file)
        else -> null
    }

    /** The length in ms, or 0 where the file holds none that the retriever can read. */
    private fun durationOf(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

    private fun mimeOf(file: File) = when (file.extension.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "3gp" -> "video/3gpp"
        "webm" -> "video/webm"
        "mp3" -> "audio/mpeg"
        "m4a" -> "audio/mp4"
        "wav" -> "audio/x-wav"
        "ogg" -> "audio/ogg"
        else -> ""
    }

    /**
     * Every uri has a null type here, whereas the media store gives the MIME type of the item or
     * list.
     */
    override fun getType(uri: Uri): String? = null

    /**
     * Nothing is stored and null comes back, whereas the media store adds a row and returns its
     * uri.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ) = 0

    companion object {
        private val ALL_COLUMNS = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED
        )
    }
}
