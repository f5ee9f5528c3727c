/*
 * An activity-result contract that launches the picker screen with its options as a parcelable
 * extra and turns the reply into a MediaPickerResult. Only result code 1000 counts as a pick, and
 * the chosen list is read under the same extra key that the options went in with.
 */
package com.zenreria.pickmedialib

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/** Starts [PickerMediaActivity] with the options and reads back what it returned (code 1000). */
class MediaPickerContract : ActivityResultContract<PickerMediaOptions, MediaPickerResult>() {

    override fun createIntent(context: Context, input: PickerMediaOptions): Intent =
        Intent(context, PickerMediaActivity::class.java).putExtra("PickerMediaOptions", input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val list = if (resultCode == 1000) {
            intent?.getParcelableArrayListExtra<PickerMedia>("PickerMediaOptions")
        } else null
        // Any other code, a missing intent or a missing extra all give an empty list, so isPicked
        // is false and firstPath is "".
        return MediaPickerResult(list ?: ArrayList())
    }
}

/** The chosen media; empty when the picker was left without choosing. */
class MediaPickerResult(val data: ArrayList<PickerMedia>) {
    val isPicked: Boolean
        get() = data.isNotEmpty()

    val firstPath: String
        get() = data.firstOrNull()?.path ?: ""
}
