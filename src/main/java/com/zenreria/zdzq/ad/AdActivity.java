/*
 * A base screen for ads: showAd calls onAdClosed inside the same call, so a subclass's waiting
 * action runs before showAd returns.
 */
package com.zenreria.zdzq.ad;

import android.view.View;
import android.view.ViewGroup;

import com.zenreria.zdzq.base.BaseActivity;

/**
 * Stand-in for the ad network's screen base: with AdManager.isEnabled() false there is no ad to
 * show, so showAd() ends the ad at once and banners stay empty.
 */
public abstract class AdActivity extends BaseActivity {

    protected void showAd() {
        onAdClosed();
    }

    /**
     * Runs when the ad is over; screens carry out the action that waited for it.
     */
    protected void onAdClosed() {
    }

    protected void showBannerAd(ViewGroup first, ViewGroup second) {
        // Either container may be null. Each non-null one is emptied and set to GONE, so it takes
        // no layout space.
        for (ViewGroup container : new ViewGroup[]{first, second}) {
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        }
    }
}
