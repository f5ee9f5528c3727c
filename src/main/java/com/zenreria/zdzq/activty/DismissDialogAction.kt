/*
 * Dialog action that only dismisses its dialog; the shared instance serves as a cancel handler.
 */
package com.zenreria.zdzq.activty

import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class DismissDialogAction : (QMUIDialog, Int) -> Unit {
    override fun invoke(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = DismissDialogAction()
    }
}
