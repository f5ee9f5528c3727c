// Stand-in for the MagicShow image library, which no registry serves: the text input dialog. Its
// confirm button (android.R.id.button1) hands the dialog to the listener, which reads the text of
// the EditText (android.R.id.edit) with getText() and dismisses the dialog itself.
package com.zero.magicshow.stickers;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenreria.zdzq.R;

public class TextInputDialog extends Dialog {
    public abstract static class OnConfirmListener {
        public abstract void onConfirm(TextInputDialog dialog);
    }

    private final EditText editText;
    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        editText.setHint(R.string.magicshow_text_hint);
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText(R.string.magicshow_text_confirm);
        confirm.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(this);
            else dismiss();
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Sets the listener the confirm button calls. */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /** The text typed so far. */
    public String getText() {
        return editText.getText().toString();
    }
}
