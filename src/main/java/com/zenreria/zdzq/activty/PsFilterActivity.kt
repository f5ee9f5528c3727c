/*
 * Lets the user pick a filter for a loaded picture and save the filtered result. initView loads
 * the picture through the base class and sizes a MagicImageView and a plain ImageView to the same
 * fitted box. It also fills a horizontal list from FilterAdapter. A tapped position is stored in
 * selectedPosition and applied either at once or when onAdClosed runs, so applySelectedFilter
 * reads that field later rather than taking a parameter. Confirming writes the filtered bitmap on
 * a worker thread and hands the saved path to PsSaveActivity; with FilterType.NONE the screen just
 * closes.
 */
package com.zenreria.zdzq.activty

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R
import com.zenreria.zdzq.adapter.FilterAdapter
import com.zenreria.zdzq.util.BitmapComposer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.filter.FilterType
import com.zero.magicshow.core.widget.MagicImageView
import kotlin.concurrent.thread

class PsFilterActivity : PsBaseActivity() {

    private lateinit var mFilterAdapter: FilterAdapter
    /**
     * Position last tapped in the filter list, kept so applySelectedFilter can read it after an ad
     * closes; -1 means nothing has been tapped yet.
     */
    private var selectedPosition = -1

    override fun getLayoutId() = R.layout.activity_ps_filter

    override fun initView() {
        // When loadPictureOrFinish reports true, nothing below runs, so no top bar buttons,
        // preview or list are set up.
        if (loadPictureOrFinish()) return

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("滤镜")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(this::onCancelClick)
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        loadBitmap({ bitmap -> showPreviewBitmap(bitmap) }) {
            showErrorTip(findViewById(R.id.topBar), "图片错误")
        }
        mFilterAdapter = FilterAdapter()
        mFilterAdapter.setOnItemClickListener { _, _, position -> onFilterSelected(position) }
        findViewById<RecyclerView>(R.id.filterList).apply {
            layoutManager = LinearLayoutManager(this@PsFilterActivity, RecyclerView.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mFilterAdapter
        }
        showBannerAd(findViewById(R.id.firstContainer), findViewById(R.id.secondContainer))
    }

    private fun showPreviewBitmap(bitmap: Bitmap) {
        findViewById<MagicImageView>(R.id.magicImage).setZOrderOnTop(false)
        // Layout runs in post so the container has been measured; before that its width and height
        // can be zero and the ratios below would be meaningless.
        findViewById<FrameLayout>(R.id.imageContainer).post {
            layoutPreview(bitmap)
        }
    }

    /**
     * Fits the bitmap inside the container while keeping its aspect ratio: a relatively wider
     * bitmap fills the width, otherwise it fills the height. Example: a 2000x1000 bitmap (ratio
     * 2.0) in a 1080x1500 container (ratio 0.72) takes the first branch and gets 1080x540. The
     * original ImageView is given the same size and bitmap, so both views overlap exactly.
     */
    private fun layoutPreview(resource: Bitmap) {
        val imageView = findViewById<MagicImageView>(R.id.magicImage)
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
        findViewById<ImageView>(R.id.originalImage).layoutParams.let {
            it.width = params.width
            it.height = params.height
            findViewById<ImageView>(R.id.originalImage).layoutParams = it
            findViewById<ImageView>(R.id.originalImage).setImageBitmap(resource)
        }
    }

    private fun applySelectedFilter() {
        // The list's check mark is moved first, then the adapter item at the same position becomes
        // the MagicImageView's filter.
        mFilterAdapter.updateCheckPosition(selectedPosition)
        findViewById<MagicImageView>(R.id.magicImage).setFilter(mFilterAdapter.getItem(selectedPosition))
    }

    private fun saveAndExit() {
        // FilterType.NONE leaves nothing to save, so the screen closes without writing a file.
        if (findViewById<MagicImageView>(R.id.magicImage).getFilterType() == FilterType.NONE) {
            finish()
        } else {
            showLoading("")
            thread {
                findViewById<MagicImageView>(R.id.magicImage).getFilteredBitmap()
                // The saved file comes from getBitmap, read only after getFilteredBitmap has been
                // called and the thread has paused one second; the return value of
                // getFilteredBitmap is not used.
                Thread.sleep(1000)
                val picture = BitmapComposer.saveBitmap(mContext, findViewById<MagicImageView>(R.id.magicImage).getBitmap(), App.getInstance().getSavePath())
                // Hiding the loader, launching PsSaveActivity and finishing all happen on the main
                // thread, after saveBitmap has returned the picture value.
                runOnUiThread {
                    hideLoading()
                    PsSaveActivity.Companion.launch(mActivity, picture)
                    finish()
                }
            }
        }
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onSureClick(view: View) {
        saveAndExit()
    }

    private fun onFilterSelected(position: Int) {
        // Tapping the already-checked filter does nothing. Positions 0–3 are applied directly;
        // from 4 on, showAd runs first.
        if (mFilterAdapter.getCheckPosition() == position) return
        selectedPosition = position
        if (position < 4) onAdClosed() else showAd()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted so the filter is applied after super.onAdClosed has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { applySelectedFilter() }
    }
}
