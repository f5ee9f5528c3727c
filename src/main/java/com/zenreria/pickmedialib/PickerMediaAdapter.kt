/*
 * Binds PickerMedia rows into a grid with Glide thumbnails and keeps the checked rows in tap
 * order. Taps go through toggle, which adds or removes a row by path and calls the over-max
 * listener when the limit is reached. Every change redraws all rows, because removing one
 * renumbers the later ones. selectedMedia gives callers a copy, so they cannot change the
 * adapter's state.
 */
package com.zenreria.pickmedialib

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenreria.zdzq.R

/** Grid of media; a tap checks or unchecks a row (numbered in the order chosen) up to [maxCount]. */
class PickerMediaAdapter(
    data: MutableList<PickerMedia>,
    private val maxCount: Int,
    alreadySelected: List<PickerMedia>? = null
) : BaseQuickAdapter<PickerMedia, BaseViewHolder>(R.layout.item_picker_media, data) {

    /**
     * This is copied, so later toggles leave the caller's list untouched, and preselected rows
     * keep their given order.
     */
    private val selected = ArrayList<PickerMedia>(alreadySelected ?: emptyList())
    private var onOverMax: () -> Unit = {}

    init {
        setOnItemClickListener { _, _, position -> toggle(getItem(position)) }
    }

    fun setOnOverMaxListener(listener: () -> Unit) {
        onOverMax = listener
    }

    /** The checked media in the order they were checked. */
    fun selectedMedia() = ArrayList(selected)

    /**
     * Rows match by path, not identity, so a preselected item from an earlier query still shows as
     * checked.
     */
    private fun indexOfSelected(item: PickerMedia) = selected.indexOfFirst { it.path == item.path }

    private fun toggle(item: PickerMedia) {
        val index = indexOfSelected(item)
        if (index >= 0) {
            selected.removeAt(index)
        } else if (selected.size >= maxCount) {
            onOverMax()
            return
        } else {
            selected.add(item)
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PickerMedia) {
        Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.picker_thumb))
        // The badge is the row's place in the selection plus one: the third row chosen shows 3,
        // and 0 means unchecked.
        val number = indexOfSelected(item) + 1
        holder.getView<TextView>(R.id.picker_check).apply {
            text = if (number > 0) number.toString() else ""
            setBackgroundResource(if (number > 0) R.color.picker_checked else R.color.picker_unchecked)
        }
        val info = when {
            item.mimeType.startsWith("audio") -> item.name + " " + formatDuration(item.duration)
            item.mimeType.startsWith("video") -> formatDuration(item.duration)
            else -> ""
        }
        holder.setText(R.id.picker_info, info)
            .setGone(R.id.picker_info, info.isEmpty())
    }

    /**
     * For example, 125000 ms gives 125 s, shown as 2:05. Minutes are not split into hours, so
     * 3725000 ms shows 62:05, and the sub-second rest is dropped.
     */
    private fun formatDuration(ms: Long): String {
        val seconds = ms / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }
}
