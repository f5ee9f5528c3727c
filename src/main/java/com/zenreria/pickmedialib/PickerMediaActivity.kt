/*
 * Lets the user pick images, videos or audio files from device storage in a four-column grid and
 * returns the chosen items to the caller. initViews reads the options and any preselected items
 * from the launching intent, builds the adapter with the maximum count, and then loads media. It
 * loads at once if storage access is already granted, or after the user grants it from the empty
 * view. Each load path fills the adapter and then updates the empty view. submitSelection checks
 * the selection against the minimum count before returning it.
 */
package com.zenreria.pickmedialib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenreria.zdzq.util.PermissionHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zenreria.zdzq.R

class PickerMediaActivity : Activity() {
    private lateinit var pickerMediaParameter: PickerMediaOptions
    private lateinit var adapter: PickerMediaAdapter
    private lateinit var typeName: String

    private fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.h).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        findViewById<QMUITopBarLayout>(R.id.h).addRightTextButton("确定", R.id.e).setOnClickListener {
            submitSelection()
        }

        // Falls back to default options when the extra is absent, so type(), maxCount() and
        // minCount() can always be called.
        pickerMediaParameter =
            intent.getParcelableExtra<PickerMediaOptions>("PickerMediaOptions")
                ?: PickerMediaOptions()

        // type 1 = image, 2 = video, anything else = audio
        typeName = when (pickerMediaParameter.type()) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }

        findViewById<QMUITopBarLayout>(R.id.h).setTitle("选择$typeName")

        val alreadySelected = intent.getParcelableArrayListExtra<PickerMedia>("PickerMedia")
        // Preselected items reach the adapter only when the list is neither null nor empty;
        // otherwise the two-argument constructor is used.
        adapter = if (alreadySelected.isNullOrEmpty()) {
            PickerMediaAdapter(ArrayList(), pickerMediaParameter.maxCount())
        } else {
            PickerMediaAdapter(
                ArrayList(),
                pickerMediaParameter.maxCount(),
                alreadySelected
            )
        }

        // Shown when the adapter reports a pick beyond maxCount. The unit word in the message
        // depends on the type: one word for type 1 and another for every other type.
        adapter.setOnOverMaxListener {
            Toast.makeText(
                this,
                "最多${pickerMediaParameter.maxCount()}${if (pickerMediaParameter.type() == 1) "张" else "个"}$typeName",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Change animations are turned off below, so a cell that is rebound when its selection
        // toggles does not cross-fade.
        findViewById<RecyclerView>(R.id.f).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.f).adapter = adapter

        (findViewById<RecyclerView>(R.id.f).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // Either permission counts as access. The button instead requests only
        // MANAGE_EXTERNAL_STORAGE, and its success callback shows a loading state before loading.
        if (PermissionHelper.isGranted(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            ) || PermissionHelper.isGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            loadMedia()
        } else {
            findViewById<QMUIEmptyView>(R.id.b).show(
                false,
                "未授予访问存储权限，无法访问本地${typeName}！",
                "",
                "去授权"
            ) {
                PermissionHelper.requestPermission(this, "是否访问存储权限，访问本地文件", {
                    findViewById<QMUIEmptyView>(R.id.b).show(true, "正在加载...", null, null, null)

                    loadMedia()
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

            }
        }
    }

    /**
     * Hides the empty view and shows the grid when the adapter holds items; otherwise shows a
     * no-items message for the current type.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.b).hide()
            findViewById<RecyclerView>(R.id.f).visibility =
                View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.b).show(false, "暂无$typeName", null, null, null)
        }
    }


    /**
     * Reached for every type other than 1 or 2.
     */
    private fun loadAudios() {
        GalleryUtil.queryAudios(this) {
            adapter.setList(it)

            updateEmptyView()

        }
    }

    /**
     * Uses the same type codes as the title, so each list matches the screen's title.
     */
    private fun loadMedia() {

        when (pickerMediaParameter.type()) {
            2 -> {
                loadVideos()
            }

            1 -> {
                loadImages()
            }

            else -> {
                loadAudios()
            }
        }

    }

    private fun loadImages() {
        GalleryUtil.queryImages(this) {
            adapter.setList(it)

            updateEmptyView()

        }
    }

    private fun loadVideos() {
        GalleryUtil.queryVideos(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    /**
     * An empty selection is always rejected, even if minCount is 0. For example, with minCount 3
     * and two items chosen, a minimum-count message is shown and the screen stays open.
     */
    private fun submitSelection() {
        if (adapter.selectedMedia().isEmpty()) {
            Toast.makeText(
                this,
                "请选择$typeName",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val size = adapter.selectedMedia().size

        if (size < pickerMediaParameter.minCount()) {
            Toast.makeText(
                this,
                "最少${pickerMediaParameter.minCount()}${if (pickerMediaParameter.type() == 1) "张" else "个"}$typeName",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val intent = Intent()
        intent.putExtra("PickerMediaOptions", adapter.selectedMedia())
        // The result code is 1000 rather than RESULT_OK, so callers must check for that value.
        setResult(1000, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a)

        // initViews looks up views, so it must run after setContentView.
        initViews()
    }
}
