/*
 * Shows a picture on an editable canvas whose aspect ratio, padding, background, frame and mask
 * colour come from a ParamsModel passed in the intent. initView reads the model into mModel,
 * applies its settings to the views and wires the colour pickers and background picker. Each edit
 * writes straight into mModel. The confirm button then returns that same object as the result.
 * mModel must be assigned before any listener or result callback runs, which initView guarantees
 * by returning early when the model is missing.
 */
package com.zenreria.zdzq.activty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenreria.pickmedialib.PickerMediaOptions
import com.zenreria.pickmedialib.MediaPickerContract
import com.zenreria.zdzq.R
import com.zenreria.zdzq.util.BitmapComposer
import com.zenreria.zdzq.entity.ParamsModel
import com.zenreria.zdzq.view.ColorPickerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.activity_space_canvas.*

class SpaceCanvasActivity : PsBaseActivity() {

    companion object {
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, SpaceCanvasActivity::class.java)
            // These extra keys must match the ones read back in initView.
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }

    // Assigned only in initView after the null check; every listener below mutates this object and
    // finishWithModel sends it back under the "Model" key.
    private lateinit var mModel: ParamsModel
    // Used only to seed the shade picker's gradient at startup; the mask view itself starts from
    // mModel.maskColor.
    private val maskColor = Color.CYAN

    override fun getLayoutId(): Int {
        return R.layout.activity_space_canvas
    }

    override fun initView() {
        if (loadPictureOrFinish()) return
        val model = intent.getParcelableExtra<ParamsModel>("Model")
        if (model == null) {
            finish()
            return
        }
        mModel = model
        topBar.setTitle("画布")
        topBar.addLeftImageButton(
                R.mipmap.ic_ps_cancel,
                R.id.top_bar_left_image
        ).setOnClickListener { finish() }
        topBar.addRightImageButton(
                R.mipmap.ic_ps_sure,
                R.id.top_bar_right_image
        ).setOnClickListener { finishWithModel() }
        loadBitmap({ resizePicture(it) }) { showMessage(topBar, "图片错误") }
        // A "1:1" ratio keeps the layout's own ratio; any other string such as "16:9" is written
        // as the ConstraintLayout dimension ratio.
        if (mModel.ratio != "1:1") {
            val params = canvasLayout.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = mModel.ratio
            canvasLayout.layoutParams = params
        }
        // The same horizontal and vertical padding is applied to both opposite sides, so the
        // picture stays centred.
        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            pictureContainer.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }
        if (!mModel.bg.isNullOrEmpty()) {
            changeBg()
        }
        // -1 marks "no frame"; otherwise mModel.frame is treated as a drawable resource id.
        if (mModel.framePosition != -1) {
            frameImage.visibility = View.VISIBLE
            frameImage.setImageResource(mModel.frame)
        }

        maskView.setBackgroundColor(mModel.maskColor)
        // Changing the hue rebuilds the shade gradient from black through the chosen colour to
        // white, then takes the shade picker's current colour as the mask, so the mask keeps the
        // selected shade position.
        colorPicker.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(colorPickerView: ColorPickerView?, color: Int) {
                shadePicker.setColors(Color.BLACK, color, Color.WHITE)
                mModel.maskColor = shadePicker.color
                maskView.setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(colorPickerView: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(colorPickerView: ColorPickerView?) {
            }

        })
        shadePicker.setColors(Color.BLACK, maskColor, Color.WHITE)
        shadePicker.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(colorPickerView: ColorPickerView?, color: Int) {
                mModel.maskColor = color
                maskView.setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(colorPickerView: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(colorPickerView: ColorPickerView?) {
            }

        })
        // Only a picked result changes anything: the first path becomes the background and is
        // loaded; a cancelled pick leaves mModel.bg untouched.
        val mediaPickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicked) {
                mModel.bg = result.firstPath
                changeBg()
            }
        }
        // With no background the picker opens directly; otherwise a menu offers re-picking (item
        // 0) or removal (any other item).
        bgButton.setOnClickListener {
            if (mModel.bg.isNullOrEmpty()) {
                mediaPickerLauncher.launch(PickerMediaOptions())
            } else {
                QMUIDialog.MenuDialogBuilder(this)
                        .addItems(arrayOf("重选画布背景", "移除当前背景")) { dialog, which ->
                            dialog.dismiss()
                            if (which == 0) {
                                mediaPickerLauncher.launch(PickerMediaOptions())
                            } else {
                                // Clearing bg means the returned model carries no background, and
                                // the mask returns to full opacity since nothing shows behind it.
                                mModel.bg = null
                                bgImage.visibility = View.GONE
                                maskView.alpha = 1f
                            }
                        }
                        .show()
            }
        }
        showBannerAd(containerFirst, containerSecond)
    }

    // Fits the picture container to the bitmap's aspect ratio once the layout is measured.
    private fun resizePicture(bitmap: Bitmap) {
        // Posting defers the work until the container has been laid out; before that its width and
        // height read as 0.
        pictureContainer.post {
            val layoutParams = pictureContainer.layoutParams
            val imageRatio = bitmap.width.toFloat() / bitmap.height

            // Wider image than container fits to width: a 1000x800 container and 2000x1000 bitmap
            // (ratio 2 > 1.25) gives 1000x500; a 1000x1000 bitmap (ratio 1) fits to height, giving
            // 800x800.
            if (imageRatio > pictureContainer.width.toFloat() / pictureContainer.height) {
                layoutParams.width = pictureContainer.width
                layoutParams.height = (pictureContainer.width / imageRatio).toInt()
            } else {
                layoutParams.width = (pictureContainer.height * imageRatio).toInt()
                layoutParams.height = pictureContainer.height
            }
            pictureContainer.layoutParams = layoutParams
            pictureImage.setImageBitmap(bitmap)
        }
    }

    // Loads mModel.bg as a bitmap and, when ready, shows the result of BitmapComposer.compose on
    // it and drops the mask alpha to 0.3 so the background shows through.
    private fun changeBg() {
        val requestBuilder: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap()
        requestBuilder.load(mModel.bg)
        requestBuilder.into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(drawable: Drawable?) {
            }
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bgImage.visibility = View.VISIBLE
                bgImage.setImageBitmap(BitmapComposer.compose(mContext, resource))
                maskView.alpha = 0.3f
            }
        })
    }

    // RESULT_FIRST_USER, not RESULT_OK, signals confirmation, so the caller must check for that
    // code before reading the "Model" extra.
    private fun finishWithModel() {
        val intent = Intent()
        intent.putExtra("Model", mModel)
        setResult(Activity.RESULT_FIRST_USER, intent)
        finish()
    }
}
