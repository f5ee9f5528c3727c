/*
 * Runs a text-sticker editor: it loads a picture, sizes the background image and a sticker layer
 * to the picture's aspect ratio inside the content frame, and lets the user add text stickers
 * styled from a typeface list, two colour pickers and a size seek bar. Each control changes the
 * StickerView's current sticker only when it is a TextSticker, while the shared textColor, the
 * checked typeface and the seek bar progress also seed new stickers. Confirming with stickers
 * present shows an ad, and when it closes the stickers are merged onto the background bitmap on a
 * worker thread, saved, and the path is passed to PsSaveActivity. Seek bar progress maps to text
 * size as progress * 2 + 55, and back again when a sticker is selected.
 */
package com.zenreria.zdzq.activty

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R
import com.zenreria.zdzq.adapter.TypefaceAdapter
import com.zenreria.zdzq.util.BitmapComposer
import com.zenreria.zdzq.view.ColorPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.Sticker
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextInputDialog
import com.zero.magicshow.stickers.TextSticker

import kotlin.concurrent.thread

class PsTxtActivity : PsBaseActivity() {

    companion object {
        /**
         * Builds the launch intent, putting the picture string in the "Picture" extra; the
         * nullable context is passed straight to the Intent constructor.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsTxtActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }

    /**
     * Starts as cyan and is shared by both pickers, by the shade picker's starting gradient and by
     * every sticker the text dialog adds.
     */
    private var textColor = Color.rgb(0, 255, 255)

    /**
     * Assigned in setupViews, so every use must come after initView has reached that call.
     */
    private lateinit var typefaceAdapter: TypefaceAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_txt
    }

    override fun initView() {
        // A true result ends setup here, so no listeners, adapter or typefaces are set up.
        if (loadPictureOrFinish()) {
            return
        }

        findViewById<QMUITopBarLayout>(R.id.top_bar).let {
            it.setTitle("文字")
            val leftAlpha = it.addLeftImageButton(
                R.mipmap.ic_ps_cancel,
                R.id.top_bar_left_image
            )
            leftAlpha.setOnClickListener {
                onCancelClick(
                    it
                )
            }
            val rightAlpha = it.addRightImageButton(
                R.mipmap.ic_ps_sure,
                R.id.top_bar_right_image
            )
            rightAlpha.setOnClickListener { onSureClick(it) }
        }

        // Setup goes on after either callback, so the controls still work when the picture failed;
        // saveImage checks for a missing bitmap later.
        loadBitmap({
            applyBitmap(it)
        }, {
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "图片错误")
        })

        setupViews()
        showBannerAd(findViewById<FrameLayout>(R.id.fl_banner), findViewById<FrameLayout>(R.id.fl_banner_bottom))
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted so the save runs after super.onAdClosed has returned.
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            saveAfterAd()
        }
    }

    private fun setupViews() {
        typefaceAdapter = TypefaceAdapter(null)
        typefaceAdapter.setOnItemClickListener { adapter, view, position ->
            onTypefaceSelected(adapter, view, position)
        }

        findViewById<RecyclerView>(R.id.rv_typeface).let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            it.adapter = typefaceAdapter
        }

        findViewById<ColorPickerView>(R.id.color_picker).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            // The shade picker's gradient is rebuilt as black to the picked colour to white, and
            // textColor is then read back from the shade picker, so the text takes the shade
            // position on the new gradient rather than the raw hue.
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                findViewById<ColorPickerView>(R.id.color_picker_shade).setColors(Color.BLACK, color, Color.WHITE)
                textColor = findViewById<ColorPickerView>(R.id.color_picker_shade).color
                val sticker: Sticker? =
                    findViewById<StickerView>(R.id.sticker_view).currentSticker
                // Only text stickers take a colour. Other sticker kinds are left unchanged.
                if (sticker is TextSticker) {
                    sticker.setTextColor(textColor)
                    findViewById<StickerView>(R.id.sticker_view).invalidate()
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }
        })

        findViewById<ColorPickerView>(R.id.color_picker_shade).let {
            it.setColors(Color.BLACK, textColor, Color.WHITE)
            it.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                // Here the shade colour is used as it is, with no further mixing.
                override fun onColorChanged(picker: ColorPickerView, color: Int) {
                    textColor = color
                    val sticker: Sticker? =
                        findViewById<StickerView>(R.id.sticker_view).currentSticker
                    if (sticker is TextSticker) {
                        sticker.setTextColor(textColor)
                        findViewById<StickerView>(R.id.sticker_view).invalidate()
                    }
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {

                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {

                }
            })
        }

        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The label shows the raw progress with a percent sign, not the text size that
                // results from it.
                findViewById<TextView>(R.id.tv_size).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val sticker: Sticker? =
                    findViewById<StickerView>(R.id.sticker_view).currentSticker
                if (sticker is TextSticker) {
                    // Size is applied only when the thumb is released. Progress 0 gives size 55,
                    // and progress 50 gives 155.
                    sticker.setTextSize(findViewById<SeekBar>(R.id.sb_size).progress * 2 + 55)
                    findViewById<StickerView>(R.id.sticker_view).invalidate()
                }
            }
        })

        // Selecting a sticker moves the font list and size bar to match it, so later changes start
        // from that sticker's values.
        findViewById<StickerView>(R.id.sticker_view).setOnCheckStickerListener { sticker ->
            onStickerChecked(sticker)
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_add_text).setOnClickListener {
            onAddTextClicked(
                it
            )
        }

        findViewById<RadioGroup>(R.id.rg_txt).setOnCheckedChangeListener { group, checkedId ->
            onModeChanged(
                group,
                checkedId
            )
        }

        loadTypefaces()
    }

    private fun onTypefaceSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only acts when the tapped position is the checked one. The font goes to the selected
        // sticker only if it is a text sticker.
        if (typefaceAdapter.isChecked(position)) {
            val sticker: Sticker? =
                findViewById<StickerView>(R.id.sticker_view).currentSticker
            if (sticker is TextSticker) {
                sticker.setTypeface(
                    typefaceAdapter.getItem(position)
                )
                sticker.fitToText()
                findViewById<StickerView>(R.id.sticker_view).invalidate()
            }
        }
    }

    private fun onStickerChecked(sticker: Sticker?) {
        if (sticker is TextSticker) {
            // 设置字体
            typefaceAdapter.setCheckedItem(sticker.getTypeface())

            // 设置进度
            findViewById<SeekBar>(R.id.sb_size).progress = (sticker.getTextSize() - 55) / 2
        }
    }

    private fun onAddTextClicked(view: View) {
        showTextInputDialog()
    }


    /**
     * Shows one panel for each mode: rb_txt1 shows the font list, rb_txt2 the colour pickers, and
     * rb_txt3 the size bar with its label. Any other id leaves the views as they are.
     */
    private fun onModeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_txt1 -> {
                findViewById<RecyclerView>(R.id.rv_typeface).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<SeekBar>(R.id.sb_size).visibility = View.GONE
                findViewById<TextView>(R.id.tv_size).visibility = View.GONE
            }
            R.id.rb_txt2 -> {
                findViewById<RecyclerView>(R.id.rv_typeface).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.sb_size).visibility = View.GONE
                findViewById<TextView>(R.id.tv_size).visibility = View.GONE
            }
            R.id.rb_txt3 -> {
                findViewById<RecyclerView>(R.id.rv_typeface).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<TextView>(R.id.tv_size).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.sb_size).visibility = View.VISIBLE
            }
        }
    }

    private fun loadTypefaces() {
        // Font files are loaded off the main thread, and the finished list goes to the adapter on
        // the UI thread.
        thread {
            val typefaces: MutableList<Typeface> = ArrayList()
            // Typeface.DEFAULT is added first, so position 0 is always the system font, and it is
            // the only entry when assets/typeface lists nothing.
            typefaces.add(Typeface.DEFAULT)
            val fontNames = assets.list("typeface")
            if (fontNames != null) {
                for (fontName in fontNames) {
                    typefaces.add(
                        Typeface.createFromAsset(
                            assets,
                            "typeface/$fontName"
                        )
                    )
                }
            }
            runOnUiThread { typefaceAdapter.setList(typefaces) }
        }
    }

    private fun showTextInputDialog() {
        TextInputDialog(this).let {
            it.setOnConfirmListener(object : TextInputDialog.OnConfirmListener() {
                override fun onConfirm(dialog: TextInputDialog) {
                    val text: String? = dialog.getText()
                    // Empty or null input shows a toast and leaves the dialog open; the dialog
                    // closes only when there is text to add.
                    if (text.isNullOrEmpty()) {
                        val toast = Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        dialog.dismiss()
                        // A new sticker takes the current textColor, the checked typeface and the
                        // size worked out from the seek bar by the same progress * 2 + 55 rule.
                        StickerUtils.addTextSticker(
                            findViewById<StickerView>(R.id.sticker_view),
                            text,
                            textColor,
                            typefaceAdapter.getCheckedItem(),
                            findViewById<SeekBar>(R.id.sb_size).progress * 2 + 55
                        )
                    }
                }
            })
            it.show()
        }
    }

    private fun applyBitmap(bitmap: Bitmap) {
        // Posting waits until fl_content has been laid out; before that its width and height are
        // zero and the fit ratio cannot be worked out.
        findViewById<FrameLayout>(R.id.fl_content).post {
            layoutBackground(bitmap)
        }
    }

    /**
     * Fits the picture inside the frame with its aspect ratio kept. A 2000x1000 bitmap (ratio 2.0)
     * in a 1080x1440 frame (ratio 0.75) takes the full width, 1080x540; a 1000x2000 bitmap (ratio
     * 0.5) takes the full height, 720x1440.
     */
    private fun layoutBackground(bitmap: Bitmap) {
        //设置iv_background的大小
        val img = findViewById<ImageView>(R.id.iv_background)
        val params = img.layoutParams

        val ratio: Float =
            bitmap.width.toFloat() / bitmap.height
        val frame = findViewById<FrameLayout>(R.id.fl_content)
        val max: Float = frame.width.toFloat() / frame.height

        if (ratio > max) {
            params.width =
                frame.width
            params.height = (frame.width / ratio).toInt()
        } else {
            params.height =
                frame.height
            params.width =
                (frame.height * ratio).toInt()
        }
        img.layoutParams = params
        img.setImageBitmap(bitmap)

        //设置stickerView的大小
        val stickerView: StickerView = findViewById(R.id.sticker_view)
        // The sticker view is given the same size as the shown image, so sticker positions match
        // the picture area that is merged later.
        val sparams = stickerView.layoutParams
        sparams.width = params.width
        sparams.height = params.height
        stickerView.layoutParams = sparams
    }

    private fun onSureClick(view: View) {
        // With no sticker added the activity closes without offering to save.
        if (findViewById<StickerView>(R.id.sticker_view).isEmpty()) {
            finish()
        } else {
            // Saving does not start here; it goes on in onAdClosed through saveAfterAd.
            showAd()
        }
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun saveImage() {
        // A picture that failed to load leaves no bitmap to merge the text into.
        val background = findViewById<ImageView>(R.id.iv_background).drawable as? BitmapDrawable
        if (background == null) {
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "图片错误")
            return
        }
        // Stickers are locked before the worker thread draws them, and the activity finishes
        // afterwards, so nothing unlocks them.
        findViewById<StickerView>(R.id.sticker_view).setLocked(true)

        showLoading("")
        // Merging and writing the file run on a background thread while the loading view is shown.
        thread {
            val src = background.bitmap
            // The background keeps its own bitmap resolution, and the sticker layer is drawn from
            // the view that is sized to the shown image.
            val bitmap = BitmapComposer.mergeBitmap(src, findViewById<StickerView>(R.id.sticker_view).createStickerBitmap())

            val path: String = BitmapComposer.saveBitmap(
                mContext,
                bitmap, App.getInstance().getSavePath()
            )

            // Back on the UI thread the loading view is hidden and the save screen opens with the
            // written path. The editor then finishes, so going back skips it.
            runOnUiThread {
                hideLoading()
                PsSaveActivity.Companion.launch(
                    mActivity,
                    path
                )
                finish()
            }
        }
    }

    /**
     * The save after an ad close runs through this method, which only calls saveImage.
     */
    private fun saveAfterAd() {
        saveImage()
    }
}
