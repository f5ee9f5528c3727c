/*
 * Copies a downloaded file to its save path on whatever thread invokes it, then on the activity's
 * UI thread hides the loading view, has the gallery scan the file and passes the path to the
 * callback.
 */
package com.zenreria.zdzq.activty

import com.zenreria.pickmedialib.FileCopier
import com.zenreria.pickmedialib.GalleryUtil

import java.io.File

internal class SaveTask(
    private val file: File, private val savePath: String, private val activity: DetailsActivity2,
    private val callback: (String?) -> Unit
) : () -> Unit {
    /**
     * 实际保存文件操作
     */
    private fun saveFile() {
        FileCopier.copyFile(file.absolutePath, savePath)
        activity.runOnUiThread {
            onSaved()
        }
    }

    // 保存完成后刷新图库并回调
    private fun onSaved() {
        DetailsActivity2.hideProgress(activity)
        GalleryUtil.scanFile(DetailsActivity2.getHostContext(activity), savePath)
        callback.invoke(savePath)
    }

    override fun invoke() {
        saveFile()
    }
}
