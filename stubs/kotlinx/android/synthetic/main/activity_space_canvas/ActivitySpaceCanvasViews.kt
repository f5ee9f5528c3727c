// Stand-in for the view properties that the Kotlin Android Extensions plugin (no longer run by
// this build) made from layout activity_space_canvas: each one is the view with that id.
package kotlinx.android.synthetic.main.activity_space_canvas

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zenreria.zdzq.R
import com.zenreria.zdzq.view.ColorPickerView

/**
 * Each property calls findViewById on every read, whereas the plugin's generated accessors keep
 * views they have found in a per-activity cache.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.topBar)
val Activity.canvasLayout: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.canvasLayout)
val Activity.pictureContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.pictureContainer)
val Activity.frameImage: ImageView get() = findViewById<ImageView>(R.id.frameImage)
val Activity.maskView: View get() = findViewById<View>(R.id.maskView)
val Activity.colorPicker: ColorPickerView get() = findViewById<ColorPickerView>(R.id.colorPicker)
val Activity.shadePicker: ColorPickerView get() = findViewById<ColorPickerView>(R.id.shadePicker)
val Activity.bgButton: TextView get() = findViewById<TextView>(R.id.bgButton)
val Activity.bgImage: ImageView get() = findViewById<ImageView>(R.id.bgImage)
val Activity.pictureImage: ImageView get() = findViewById<ImageView>(R.id.pictureImage)
val Activity.containerFirst: FrameLayout get() = findViewById<FrameLayout>(R.id.containerFirst)
val Activity.containerSecond: FrameLayout get() = findViewById<FrameLayout>(R.id.containerSecond)
