/*
 * A base for the app's screens. onCreate sets the layout, registers with EventBus when needed,
 * then calls initView, so subclasses find their views already inflated. It owns one loading dialog
 * and a list of short tip dialogs, and all of them are dismissed in onDestroy. The back key is
 * routed through closeActivity, so subclasses change back handling in one place.
 */
package com.zenreria.zdzq.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both fields hold this activity, for subclasses that want a Context or this base type inside
     * lambdas.
     */
    protected Context mContext;
    protected BaseActivity mActivity;
    private QMUITipDialog loadingDialog;
    /**
     * These are the tips still on screen; each one removes itself when its timer fires.
     */
    private final List<Dialog> tips = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        // EventBus throws when registering a class with no @Subscribe method, so registration
        // happens only when one exists.
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still open close with the screen: a tip's timer may run after it is gone
        // (a save shows "保存成功" and finishes), and a later dismiss of a window Android has
        // already removed would throw.
        hideLoading();
        for (Dialog tip : tips) {
            tip.dismiss();
        }
        super.onDestroy();
        // This check mirrors the conditional register, so a screen that never registered is not
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasSubscriber() {
        // getMethods lists public methods, inherited ones included, so a public @Subscribe method
        // in a superclass counts.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The back key and the back buttons of the screens end here.
     */
    protected void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    protected void showLoading(String msg) {
        // Only one loading dialog exists at a time, so a second call replaces the first.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showMessage(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    protected void showErrorTip(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    public void showSuccessTip(String msg) {
        showTipDialog(null, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    /**
     * The tip closes itself after a moment, timed on the anchor view (or the window).
     */
    private void showTipDialog(View anchor, int iconType, String msg) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(msg)
                .create();
        dialog.show();
        tips.add(dialog);
        View timer = anchor != null ? anchor : getWindow().getDecorView();
        timer.postDelayed(() -> {
            // The timer fires after 1500 ms. The tip leaves the list before dismissal, so
            // onDestroy will not dismiss it a second time.
            tips.remove(dialog);
            dialog.dismiss();
        }, 1500);
    }
}
