/*
 * Builds its views in initView: the top bar title, a back button that goes through closeActivity
 * like the back key, and the settings button.
 */
package com.zenreria.zdzq.activty;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.base.BaseActivity;

/**
 * Explains the background-popup permission that call show needs and opens this app's page in the
 * system settings, where the user can turn it on.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(R.id.topbar_guide);
        topBar.setTitle(getString(R.string.wp_guide_title));
        topBar.addLeftBackImageButton().setOnClickListener(view -> closeActivity());
        // A package: URI carrying this app's name makes the details screen open on this app.
        findViewById(R.id.btn_guide_settings).setOnClickListener(view -> startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))));
    }
}
