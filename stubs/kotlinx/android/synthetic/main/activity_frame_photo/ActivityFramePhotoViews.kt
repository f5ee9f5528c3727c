// Stand-in for the view properties that the Kotlin Android Extensions plugin (no longer run by
// this build) made from layout activity_frame_photo: each one is the view with that id.
package kotlinx.android.synthetic.main.activity_frame_photo

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zenreria.zdzq.R

/**
 * Each property calls findViewById on every read, whereas the plugin's generated accessors keep
 * views they have found in a per-activity cache.
 */
val Activity.top_bar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.top_bar)
val Activity.fl: FrameLayout get() = findViewById<FrameLayout>(R.id.fl)
val Activity.sb_ps_padding: SeekBar get() = findViewById<SeekBar>(R.id.sb_ps_padding)
val Activity.tv_ps_padding: TextView get() = findViewById<TextView>(R.id.tv_ps_padding)
val Activity.view_mask: View get() = findViewById<View>(R.id.view_mask)
val Activity.rv_ps_frames: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_ps_frames)
val Activity.iv_frame: ImageView get() = findViewById<ImageView>(R.id.iv_frame)
val Activity.ad_view: FrameLayout get() = findViewById<FrameLayout>(R.id.ad_view)
val Activity.ad_view_ex: FrameLayout get() = findViewById<FrameLayout>(R.id.ad_view_ex)
val Activity.iv_picture: ImageView get() = findViewById<ImageView>(R.id.iv_picture)
val Activity.iv_bg: ImageView get() = findViewById<ImageView>(R.id.iv_bg)
