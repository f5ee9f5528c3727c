/*
 * Lets the user place image stickers over a loaded picture and save the merged image. The picture
 * is fitted into its container and the StickerView is given the same size, so stickers sit over
 * the displayed image. A horizontal type list opens a sliding panel whose grid adds one sticker
 * per tap. Back and the panel's close button hide that panel before they leave the screen.
 * Confirming only calls showAd; saving starts from onAdClosed, which locks the stickers, merges
 * them into the picture on a worker thread, writes the result and passes its path to
 * PsSaveActivity.
 */
package com.zenreria.zdzq.activty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R
import com.zenreria.zdzq.adapter.StickerAdapter
import com.zenreria.zdzq.adapter.StickerTypeAdapter
import com.zenreria.zdzq.decoration.GridSpaceItemDecoration
import com.zenreria.zdzq.util.BitmapComposer
import com.zenreria.zdzq.util.StickerHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.StickerUtils
import kotlin.concurrent.thread

class PsStickerActivity : PsBaseActivity() {

    /**
     * Grid contents; it is filled from StickerHelper only when type 0 is chosen.
     */
    private lateinit var mStickerAdapter: StickerAdapter
    /**
     * Type tabs; its check position also tracks which type opened the panel and is reset to -1
     * whenever the panel is hidden.
     */
    private lateinit var mStickerTypeAdapter: StickerTypeAdapter

    override fun getLayoutId() = R.layout.activity_ps_sticker

    override fun initView() {
        // When loadPictureOrFinish reports true, nothing below runs, so no top bar buttons,
        // preview, sticker lists or banner are set up.
        if (loadPictureOrFinish()) return

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("贴纸")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(this::onCancelClick)
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        loadBitmap({ bitmap -> showPreviewBitmap(bitmap) }) {
            showErrorTip(findViewById(R.id.topBar), "图片错误")
        }
        initStickerViews()
        showBannerAd(findViewById(R.id.firstContainer), findViewById(R.id.secondContainer))
    }

    private fun initStickerViews() {
        mStickerTypeAdapter = StickerTypeAdapter()
        mStickerTypeAdapter.setOnItemClickListener { _, _, position -> onTypeItemClick(position) }
        findViewById<RecyclerView>(R.id.stickerTypeList).apply {
            layoutManager = LinearLayoutManager(this@PsStickerActivity, RecyclerView.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mStickerTypeAdapter
        }

        mStickerAdapter = StickerAdapter()
        mStickerAdapter.setOnItemClickListener { _, _, position -> onStickerItemClick(position) }
        findViewById<RecyclerView>(R.id.stickerList).apply {
            layoutManager = GridLayoutManager(this@PsStickerActivity, 5)
            addItemDecoration(GridSpaceItemDecoration(5, QMUIDisplayHelper.dp2px(mContext, 2), QMUIDisplayHelper.dp2px(mContext, 2)))
            adapter = mStickerAdapter
        }

        findViewById<QMUIAlphaImageButton>(R.id.closePanelButton).setOnClickListener(this::onPanelCloseClick)
    }

    private fun showPreviewBitmap(bitmap: Bitmap) {
        // Layout runs in post so the container has been measured; before that its width and height
        // can be zero.
        findViewById<FrameLayout>(R.id.imageContainer).post {
            layoutPreview(bitmap)
        }
    }

    /**
     * Fits the bitmap inside the container while keeping its aspect ratio: a relatively wider
     * bitmap fills the width, otherwise it fills the height. Example: a 1000x2000 bitmap (ratio
     * 0.5) in a 1080x1500 container (ratio 0.72) takes the else branch and gets 750x1500. The
     * StickerView gets the same size but no bitmap, so the area where stickers can be placed
     * matches the shown picture.
     */
    private fun layoutPreview(resource: Bitmap) {
        val imageView = findViewById<ImageView>(R.id.pictureImage)
        val params = imageView.layoutParams
        val bitmapRatio = resource.width.toFloat() / resource.height
        findViewById<FrameLayout>(R.id.imageContainer).let {
            val windowRatio = it.width.toFloat() / it.height
            if (bitmapRatio > windowRatio) {
                params.width = it.width
                params.height = (it.width / bitmapRatio).toInt()
            } else {
                params.width = (bitmapRatio * it.height).toInt()
                params.height = it.height
            }
        }
        imageView.layoutParams = params
        imageView.setImageBitmap(resource)
        findViewById<StickerView>(R.id.stickerView).layoutParams.let {
            it.width = params.width
            it.height = params.height
            findViewById<StickerView>(R.id.stickerView).layoutParams = it
        }
    }

    private fun saveSticker() {
        // Read on the main thread before branching, so a picture that never loaded is handled here
        // and not inside the worker thread.
        val preview = findViewById<ImageView>(R.id.pictureImage).drawable as? BitmapDrawable
        // With no sticker added the screen closes without saving.
        if (findViewById<StickerView>(R.id.stickerView).isEmpty()) {
            finish()
        } else if (preview == null) {
            // A picture that failed to load leaves no bitmap to merge the stickers into.
            showErrorTip(findViewById(R.id.topBar), "图片错误")
        } else {
            // Stickers are locked before the worker thread draws them into a bitmap.
            findViewById<StickerView>(R.id.stickerView).setLocked(true)
            showLoading("")
            thread {
                // layoutPreview's setImageBitmap is what put the BitmapDrawable there.
                val bitmap = preview.bitmap
                // The full bitmap from the preview and the bitmap drawn from the StickerView are
                // combined by mergeBitmap; only that merged result is saved.
                val finalBitmap = BitmapComposer.mergeBitmap(bitmap, findViewById<StickerView>(R.id.stickerView).createStickerBitmap())
                val picture = BitmapComposer.saveBitmap(mContext, finalBitmap, App.getInstance().getSavePath())
                Log.d("TAG", "path:$picture")
                runOnUiThread {
                    hideLoading()
                    PsSaveActivity.Companion.launch(mActivity, picture)
                    finish()
                }
            }
        }
    }

    // Returns true when the sticker panel was already hidden.
    private fun hidePanelIfVisible(): Boolean {
        // Panel visibility is the open or closed state. Clearing the type check on close means the
        // next tap on any type, even the same one, goes to the opening branch of onTypeItemClick.
        if (findViewById<FrameLayout>(R.id.stickerPanel).visibility == View.VISIBLE) {
            mStickerTypeAdapter.updateCheckPosition(-1)
            QMUIViewHelper.slideOut(findViewById(R.id.stickerPanel), 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            return false
        }
        return true
    }

    /**
     * Back first closes an open panel; only when the panel is already hidden does it reach
     * super.closeActivity.
     */
    override fun closeActivity() {
        if (hidePanelIfVisible()) {
            super.closeActivity()
        }
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onSureClick(view: View) {
        // Saving starts only from the onAdClosed override, not directly from this click.
        showAd()
    }

    private fun onTypeItemClick(position: Int) {
        // Tapping the checked type closes the panel; any other type becomes checked and opens the
        // panel if it is hidden.
        if (mStickerTypeAdapter.getCheckPosition() == position) {
            hidePanelIfVisible()
        } else {
            mStickerTypeAdapter.updateCheckPosition(position)
            // Only type 0 loads a sticker list; any other type keeps whatever list the grid
            // already shows.
            if (position == 0) {
                mStickerAdapter.setList(StickerHelper.getStickerIds())
            }
            if (findViewById<FrameLayout>(R.id.stickerPanel).visibility != View.VISIBLE) {
                QMUIViewHelper.slideIn(findViewById(R.id.stickerPanel), 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            }
        }
    }

    private fun onStickerItemClick(position: Int) {
        // Each tap adds another sticker, even when the same item was already added.
        StickerUtils.addImageSticker(findViewById<StickerView>(R.id.stickerView), mStickerAdapter.getItem(position))
    }

    private fun onPanelCloseClick(view: View) {
        hidePanelIfVisible()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted so saveSticker runs after super.onAdClosed has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { saveSticker() }
    }

    companion object {
        /**
         * Builds the intent for this screen with the picture string stored under the "Picture"
         * extra.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsStickerActivity::class.java).apply {
                putExtra("Picture", picture)
            }
        }
    }
}
