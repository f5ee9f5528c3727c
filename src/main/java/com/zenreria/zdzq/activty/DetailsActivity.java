/*
 * Shows the wallpapers passed in the launch intent in a vertical pager, records the selected page
 * and saves a daily record for each page the user moves to. ShowAdapter reports taps through the
 * Listener methods. Like and collect update the LitePal row at once and post a RefshEvent. Files
 * needed for saving or setting go through requestStoragePermission, then prepareFile, then a Glide
 * download and a SaveWallpaperTask copy, before the callback gets the local path. A
 * wallpaper-changed receiver is registered in initView and unregistered in onDestroy.
 */
package com.zenreria.zdzq.activty;

import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cc.shinichi.wallpaperlib.WallpaperSetter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.ad.AdActivity;
import com.zenreria.zdzq.adapter.ShowAdapter;
import com.zenreria.zdzq.base.BaseActivity;
import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.entity.RefshEvent;
import com.zenreria.zdzq.util.DatabaseHelper;
import com.zenreria.zdzq.util.PermissionHelper;
import com.zenreria.zdzq.util.StickerHelper;
import com.zenreria.zdzq.view.VerticalViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * A vertical pager of wallpapers. Download, set and setting actions record pendingAction and
 * currentBizhi, call showAd, and are carried out later in onAdClosed.
 */
public final class DetailsActivity extends AdActivity implements ShowAdapter.Listener {
    /**
     * Holds the static start method that opens this screen with a shared-element transition.
     */
    public static final Companion Companion = new Companion();
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private ShowAdapter adapter;
    private String mType = "";
    private String mName = "";
    /**
     * Replaced by the intent's "Data" list when one is present. Otherwise it stays empty.
     */
    private ArrayList<Bizhi> dataList = new ArrayList<>();
    /**
     * The index of the page now selected, kept up to date by the page listener.
     */
    private int position;
    private Bizhi currentBizhi;
    private int pendingAction = -1; // 待执行的操作：0下载 1、2设置 3分享
    /**
     * Listens for the system wallpaper-changed broadcast while this activity is alive.
     */
    private final DetailsDynamicActivity.WallpaperChangedReceiver receiver = new DetailsDynamicActivity.WallpaperChangedReceiver();

    @Override
    protected int getLayoutId() {
        return com.zenreria.zdzq.R.layout.activity_details;
    }

    @Override
    protected void initView() {
        // The current field value, 0, serves as the default when no "Position" extra is given.
        position = getIntent().getIntExtra("Position", position);
        // String.valueOf turns a missing extra into the text "null", so both fields are never
        // null.
        mType = String.valueOf(getIntent().getStringExtra("type"));
        mName = String.valueOf(getIntent().getStringExtra("name"));
        ArrayList<Bizhi> data = getIntent().getParcelableArrayListExtra("Data");
        if (data != null) {
            dataList = data;
        }
        findViewCached(R.id.ivBack).setOnClickListener(view -> closeActivity());
        adapter = new ShowAdapter(dataList, position);
        adapter.setListener(this);
        VerticalViewPager viewPager1 = (VerticalViewPager) findViewCached(R.id.viewPager1);
        viewPager1.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one built and loaded.
        viewPager1.setOffscreenPageLimit(4);
        viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPosition(position);
                // The adapter gets the new position as well, so its idea of the current page
                // follows the pager.
                adapter.setCurrentPosition(position);
                DatabaseHelper.saveDailyRecord(dataList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager already starts at page 0, so only a nonzero start needs a jump, and false
        // skips the scroll animation.
        if (position != 0) {
            viewPager1.setCurrentItem(position, false);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Dispatches on the action recorded before showAd: 0 saves, 1 and 2 set the wallpaper by
     * different routes. The isset flag is written only once the fetched file is set. Any other
     * value does nothing here.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        switch (pendingAction) {
            case 0:
                saveWallpaper();
                break;
            case 1: {
                ContentValues values = new ContentValues();
                values.put("isset", 1);
                // Route 1 passes the local file to StickerHelper.setCallShow. A missing path gets
                // a "not loaded yet, try again" message rather than a failure message.
                requestStoragePermission(path -> {
                    if (path == null || path.isEmpty()) {
                        showMessage(findViewCached(R.id.ivBack), "资源还未加载完成，请稍后重试");
                    } else {
                        StickerHelper.setCallShow(this, path, () -> {
                            LitePal.update(Bizhi.class, values, currentBizhi.id);
                            showMessage(findViewCached(R.id.ivBack), "设置成功");
                        });
                    }
                    return Unit.INSTANCE;
                });
                break;
            }
            case 2: {
                ContentValues values = new ContentValues();
                values.put("isset", 1);
                requestStoragePermission(path -> {
                    if (path == null || path.isEmpty()) {
                        showMessage(findViewCached(R.id.ivBack), "图片失效，设置失败");
                    } else {
                        LitePal.update(Bizhi.class, values, currentBizhi.id);
                        // The system wallpaper is set from the local file, shared through the
                        // FileProvider authority made of the package name plus ".fileprovider".
                        WallpaperSetter.setWallpaper(this, path, getPackageName() + ".fileprovider");
                    }
                    return Unit.INSTANCE;
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSetWallpaper(Bizhi bizhi) {
        // Sets pending action 1, the call-show route, and remembers which wallpaper it applies to.
        pendingAction = 1;
        currentBizhi = bizhi;
        showAd();
    }

    @Override
    public void onTagClick(String tag) {}

    @Override
    public void onShare(Bizhi bizhi) {
        // Records pending action 3 and the wallpaper without calling showAd.
        pendingAction = 3;
        currentBizhi = bizhi;
    }

    @Override
    public void onDownload(Bizhi bizhi) {
        // Sets pending action 0, the save route. The download itself starts only after the ad
        // closes.
        pendingAction = 0;
        currentBizhi = bizhi;
        showAd();
    }

    /**
     * isdownload is written once the file is at savePath, with the success message.
     */
    private void saveWallpaper() {
        ContentValues values = new ContentValues();
        values.put("isdownload", 1);
        requestStoragePermission(path -> {
            if (path == null || path.isEmpty()) {
                showMessage(findViewCached(R.id.ivBack), "图片失效，保存失败");
            } else {
                LitePal.update(Bizhi.class, values, currentBizhi.id);
                showMessage(findViewCached(R.id.ivBack), "保存成功");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Asks for MANAGE_EXTERNAL_STORAGE with the shown rationale text, and runs prepareFile with
     * the same callback once the helper's granted action fires.
     */
    private void requestStoragePermission(Function1<? super String, Unit> callback) {
        PermissionHelper.requestPermission(mActivity, "需要申请存储权限，以进行文件的保存", () -> prepareFile(callback), "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * The target path is saveDir joined directly to a substring of bigpicture taken from the index
     * lastIndexOf returns for "/". An existing file is reported at once and synchronously, with no loading
     * shown. Otherwise Glide downloads the file, and the callback receives savePath after the
     * copy, or null on failure.
     */
    private void prepareFile(Function1<? super String, Unit> callback) {
        String saveDir = App.getInstance().getSavePath();
        String fileName = null;
        if (currentBizhi != null && currentBizhi.bigpicture != null) {
            fileName = currentBizhi.bigpicture.substring(currentBizhi.bigpicture.lastIndexOf("/"));
        }
        String savePath = saveDir + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            callback.invoke(savePath);
        } else {
            showLoading("");
            // With no current wallpaper, Glide is given a null model.
            Glide.with(mContext).downloadOnly().load(currentBizhi != null ? currentBizhi.bigpicture : null).into(
                    new SimpleTarget<File>() {//自定义保存路径
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // hideLoading runs on both the failure path and the copy path once
                            // showLoading has been called.
                            hideLoading();
                            callback.invoke(null);
                        }

                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            // The copy runs on a new thread.
                            new Thread(new SaveWallpaperTask(resource, savePath, DetailsActivity.this, callback)::invoke).start();
                        }
                    });
        }
    }

    @Override
    public void onLike(Bizhi bizhi, int position) {
        // Writes the like flag and count already changed on the given bizhi. The event carries
        // name, type and position so screens holding the same list can update that item, and the
        // adapter is then redrawn.
        ContentValues values = new ContentValues();
        values.put("islike", bizhi.islike);
        values.put("like_lpcolumn", bizhi.like);
        LitePal.update(Bizhi.class, values, bizhi.id);
        EventBus.getDefault().post(new RefshEvent(mName, mType, position, bizhi));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCollect(Bizhi bizhi, int position) {
        // Writes the collection flag and count from the given bizhi and posts the same kind of
        // event. The adapter is not redrawn here.
        ContentValues values = new ContentValues();
        values.put("iscollection", bizhi.iscollection);
        values.put("collection", bizhi.collection);
        LitePal.update(Bizhi.class, values, bizhi.id);
        EventBus.getDefault().post(new RefshEvent(mName, mType, position, bizhi));
    }

    @Override
    public void onSettingClick(Bizhi bizhi) {
        // Sets pending action 2, the system-wallpaper route.
        pendingAction = 2;
        currentBizhi = bizhi;
        showAd();
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching its registration in
        // initView.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Looks views up by resource id and caches each one it finds. A null result is not cached, so
     * the lookup is tried again next time.
     */
    public View findViewCached(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            if (view != null) {
                viewCache.put(resId, view);
            }
        }
        return view;
    }

    // SaveWallpaperTask 无法直接访问 BaseActivity 的受保护成员
    static void hideLoadingOf(DetailsActivity activity) {
        activity.hideLoading();
    }

    static Context contextOf(DetailsActivity activity) {
        return activity.mContext;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Does nothing below API 21, since the shared-element transition it uses needs that level.
         * The given view is shared under the TransitionName string.
         */
        public static void start(BaseActivity context, View view, int position, ArrayList<Bizhi> bizhiArrayList, String type, String name) {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("Position", position);
                intent.putExtra("name", name);
                intent.putExtra("type", type);
                intent.putParcelableArrayListExtra("Data", bizhiArrayList);
                ContextCompat.startActivity(context, intent, ActivityOptions.makeSceneTransitionAnimation(
                        context, view,
                        context.getResources().getString(com.zenreria.zdzq.R.string.TransitionName)
                ).toBundle());
            }
        }
    }
}
