/*
 * Lets the user frame a picture: sets padding around it, picks an overlay frame, optionally shows
 * a blurred-free composed background, and returns the edited ParamsModel to the caller.
 * createIntent packs the picture and model, initView reads the model back, loads the bitmap and
 * wires the padding slider and the horizontal frame list. The slider and the frame list both write
 * into the shared mModel, and the slider also reads mBitmap, which is set only by the load
 * callback. Confirming sends mModel back through setResult, and backing out simply finishes.
 */
package com.zenreria.zdzq.activty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenreria.zdzq.R
import com.zenreria.zdzq.util.BitmapComposer
import com.zenreria.zdzq.adapter.FramePhotoAdapter
import com.zenreria.zdzq.entity.LightModel
import com.zenreria.zdzq.entity.ParamsModel
import kotlinx.android.synthetic.main.activity_frame_photo.*

class FramePhotoActivity : PsBaseActivity() {
    companion object IntentFactory {
        /**
         * Builds the launch intent; the "Model" key must match the one initView reads with
         * getParcelableExtra.
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            return Intent(context, FramePhotoActivity::class.java).apply {
                putExtra("Picture", picture)
                putExtra("Model", model)
            }
        }
    }

    // Working copy of the parameters; every edit on this screen lands here and is returned on
    // confirm.
    private lateinit var mModel: ParamsModel
    private lateinit var mBitmap: Bitmap
    private lateinit var mAdapter: FramePhotoAdapter

    override fun getLayoutId() = R.layout.activity_frame_photo


    override fun initView() {
        // Setup stops here when the helper returns true.
        if (loadPictureOrFinish()) return
        val model = intent.getParcelableExtra<ParamsModel>("Model")
        // Without a model there is nothing to edit, so the screen closes.
        if (model == null) {
            finish()
            return
        }
        this.mModel = model

        top_bar.setTitle("画框")

        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { onBackClicked(it) }

        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { onConfirmClicked(it) }

        // The padding slider reads the bitmap's size, so it is enabled once the bitmap is loaded.
        sb_ps_padding.isEnabled = false
        loadBitmap({
            mBitmap = it
            sb_ps_padding.isEnabled = true
            showBitmap(mBitmap)
        }, {
            showErrorTip(top_bar, "图片错误")
        })

        // Restores the padding saved in the model; zero or negative values leave fl's padding as
        // is.
        if (model.paddingV > 0 || model.paddingH > 0) {
            fl.setPadding(model.paddingH, model.paddingV, model.paddingH, model.paddingV)
        }

        // Set before the listener is attached, so restoring the saved value does not recompute
        // paddingV and paddingH.
        sb_ps_padding.progress = model.paddingPercentage
        tv_ps_padding.text = model.paddingPercentage.toString()

        sb_ps_padding.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_ps_padding.text = progress.toString()
                mModel.paddingPercentage = progress
                // Vertical padding follows the percentage; horizontal padding keeps the bitmap's aspect ratio
                val scale = fl.height / 600f
                mModel.paddingV = (scale * (100 - mModel.paddingPercentage)).toInt()
                val paddingRatio = mModel.paddingV * 1f / mBitmap.height
                // paddingH is scaled by the bitmap's width to height ratio. Example: with a
                // 1000x500 bitmap and paddingV 120, paddingRatio is 0.24, so paddingH is 240.
                mModel.paddingH = (paddingRatio * mBitmap.width).toInt()
                fl.setPadding(
                    mModel.paddingH,
                    mModel.paddingV,
                    mModel.paddingH,
                    mModel.paddingV
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The background is loaded only when a non-empty bg path is set.
        if (!model.bg.isNullOrEmpty()) {
            loadBackground()
        }

        view_mask.setBackgroundColor(model.maskColor)

        mAdapter = FramePhotoAdapter().apply {
            setOnItemClickListener { adapter, view, position -> onFrameSelected(adapter, view, position) }
        }

        rv_ps_frames.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        (rv_ps_frames.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        rv_ps_frames.adapter = mAdapter

        // A framePosition of -1 means no frame; any other value reselects the saved frame and
        // shows its image.
        if (model.framePosition != -1) {
            mAdapter.updateCheckPosition(model.framePosition)
            iv_frame.visibility = View.VISIBLE
            iv_frame.setImageResource(model.frame)
        }

        showBannerAd(ad_view, ad_view_ex)
    }

    private fun showBitmap(bitmap: Bitmap) {
        // Sizing is queued on fl rather than run inside initView, where fl's width and height may
        // still be zero.
        fl.post {
            applyBitmapSize(bitmap)
        }
    }

    private fun applyBitmapSize(bitmap: Bitmap) {
        val layoutParams = fl.layoutParams
        val imageRatio = bitmap.width.toFloat() / bitmap.height
        // Fits the bitmap inside fl while keeping its ratio. Example: fl 1000x800 (ratio 1.25) and
        // a 2000x1000 bitmap (ratio 2) give 1000x500; a 1000x2000 bitmap (ratio 0.5) gives
        // 400x800.
        if (imageRatio > fl.width.toFloat() / fl.height) {
            layoutParams.width = fl.width
            layoutParams.height = (fl.width / imageRatio).toInt()
        } else {
            layoutParams.width = (fl.height * imageRatio).toInt()
            layoutParams.height = fl.height
        }
        fl.layoutParams = layoutParams

        iv_picture.setImageBitmap(bitmap)
    }

    private fun loadBackground() {
        // Loads the model's bg as a bitmap; once ready, the composed result is shown and the mask
        // is lightened to 0.3 alpha.
        Glide.with(this).asBitmap().load(mModel.bg).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                iv_bg.visibility = View.VISIBLE
                iv_bg.setImageBitmap(BitmapComposer.compose(mContext, resource))
                view_mask.alpha = 0.3f
            }

        })
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onConfirmClicked(view: View) {
        saveAndFinish()
    }

    private fun onFrameSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the already checked frame clears it, setting both frame and framePosition to -1
        // and hiding the overlay.
        if (this.mAdapter.getCheckPosition() == position) {
            mModel.frame = -1
            mModel.framePosition = -1
            this.mAdapter.updateCheckPosition(-1)
            iv_frame.visibility = View.GONE
        } else {
            // Otherwise the item's bigIcon is stored as the frame resource, with its position, so
            // a later launch can restore it.
            mModel.frame = (this.mAdapter.getItem(position) as LightModel).bigIcon
            mModel.framePosition = position
            this.mAdapter.updateCheckPosition(position)
            iv_frame.visibility = View.VISIBLE
            iv_frame.setImageResource(mModel.frame)
        }
    }

    private fun saveAndFinish() {
        val intent = Intent().apply {
            putExtra("Model", mModel)
        }
        // Only confirm returns the edited model, with RESULT_FIRST_USER. Back finishes without
        // setting a result.
        setResult(Activity.RESULT_FIRST_USER, intent)
        finish()
    }

}
