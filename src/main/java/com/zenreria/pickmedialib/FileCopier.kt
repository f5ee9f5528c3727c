/*
 * Copies one file to another path, replacing any file already there, and reports any I/O failure
 * as false instead of throwing.
 */
package com.zenreria.pickmedialib

import java.io.File
import java.io.IOException

/** Copies a file, creating the target's folder; true when the copy is complete. */
object FileCopier {
    @JvmStatic
    fun copyFile(from: String, to: String): Boolean = try {
        File(from).copyTo(File(to), overwrite = true)
        true
    } catch (e: IOException) {
        false
    }
}
