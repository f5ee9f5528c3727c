/*
 * Shows a vertical pager of Bizhi wallpapers passed in through the intent and acts on the set,
 * download and other taps that ShowAdapter reports to it. Each tap stores the wallpaper and an
 * action code in shared fields. While a counter in the "vip" preferences is below five, the tap
 * bumps the counter and calls onAdClosed, which posts handlePendingAction. That method marks the
 * database row, asks for storage permission and then calls downloadAndApply. downloadAndApply
 * either reuses an existing file or fetches one with Glide and hands it to SaveWallpaperAction,
 * which copies it off the main thread and reports back on it.
 */
package com.zenreria.zdzq.activty;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenreria.zdzq.App;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.ad.AdActivity;
import com.zenreria.zdzq.adapter.ShowAdapter;
import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.util.DatabaseHelper;
import com.zenreria.zdzq.util.PermissionHelper;
import com.zenreria.zdzq.util.PrefStore;
import com.zenreria.zdzq.util.StickerHelper;
import com.zenreria.zdzq.view.VerticalViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.litepal.LitePal;

public final class DetailsDnActivity extends AdActivity implements ShowAdapter.WallpaperActionListener {
    private ShowAdapter adapter;
    /**
     * Starts from the "Position" extra and is updated by the page-change listener through
     * setCurrentPosition.
     */
    private int currentPosition;
    /**
     * Null until onSetWallpaper, onDownload or onOtherAction runs. downloadAndApply reads it
     * without a null check, so any of those must run before a download.
     */
    private Bizhi currentWallpaper;
    // 0 = save to storage, 1 = set as wallpaper, 2 = no follow-up
    private int pendingAction = -1;

    /**
     * Maps view ids to views looked up by findViewCached.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Replaced by the intent's "Data" list when one is present. The adapter and the page listener
     * both index into this list, so a position must be a valid index in it.
     */
    private ArrayList<Bizhi> wallpapers = new ArrayList<>();

    /**
     * These static helpers let the anonymous and local classes, and SaveWallpaperAction in the
     * same package, reach private or inherited members.
     */
    public static final ShowAdapter getAdapter(DetailsDnActivity activity) {
        return activity.adapter;
    }

    public static final Context contextOf(DetailsDnActivity activity) {
        return activity.mContext;
    }

    public static final ArrayList<Bizhi> getWallpapers(DetailsDnActivity activity) {
        return activity.wallpapers;
    }

    public static final void hideLoadingOf(DetailsDnActivity activity) {
        activity.hideLoading();
    }

    public static final void showMessage(DetailsDnActivity activity, View anchor, String message) {
        activity.showMessage(anchor, message);
    }

    private final void checkStoragePermission(final Function1<? super String, Unit> callback) {
        // Passes downloadAndApply as the action to run once the permission request is handled, so
        // the download only starts from inside PermissionHelper.
        PermissionHelper.requestPermission(this.mActivity, "请求存储权限,保存壁纸",
                () -> downloadAndApply(this, callback), "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * currentWallpaper must be set before this runs, because its bigpicture is read twice. The
     * callback receives a file path on success and null when loading fails.
     */
    private static final void downloadAndApply(DetailsDnActivity activity, final Function1<? super String, Unit> callback) {
        Bizhi wallpaper = activity.currentWallpaper;
        String bigpicture = wallpaper.bigpicture;
        // The target path is the save path plus the tail of bigpicture cut at a "/". If that file
        // already exists, the callback gets the path at once, with no loading indicator and no
        // network load.
        final String filePath = App.getInstance().getSavePath()
                + (bigpicture == null ? null : bigpicture.substring(bigpicture.lastIndexOf("/")));
        if (new File(filePath).exists()) {
            callback.invoke(filePath);
            return;
        }
        activity.showLoading("");
        // downloadOnly returns the fetched file rather than a decoded image. onResourceReady then
        // copies that file to filePath.
        RequestBuilder<File> requestBuilder = Glide.with(activity.mContext).downloadOnly();
        requestBuilder.load(activity.currentWallpaper.bigpicture);
        requestBuilder.into(new CustomTarget<File>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The loading indicator is hidden here because SaveWallpaperAction, which hides it
                // on success, is never reached on failure. A null path tells each callback to show
                // its failure message.
                DetailsDnActivity.hideLoadingOf(activity);
                callback.invoke(null);
            }

            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // copy the downloaded file off the main thread
                new Thread(new SaveWallpaperAction(resource, filePath, activity, callback)::invoke).start();
            }
        });
    }

    @Override
    protected void initView() {
        // Falls back to the field's current value, 0, when the extra is missing.
        this.currentPosition = getIntent().getIntExtra("Position", this.currentPosition);
        String.valueOf(getIntent().getStringExtra("type"));
        String.valueOf(getIntent().getStringExtra("name"));
        ArrayList<Bizhi> data = getIntent().getParcelableArrayListExtra("Data");
        // Keeps the empty list when there is no extra, so the adapter never receives null.
        this.wallpapers = data == null ? this.wallpapers : data;
        findViewCached(R.id.ivBack).setOnClickListener(view -> onCloseClick(this, view));
        this.adapter = new ShowAdapter(this.wallpapers, this.currentPosition);
        this.adapter.setListener(this);
        VerticalViewPager pager = (VerticalViewPager) findViewCached(R.id.viewPager1);
        pager.setAdapter(this.adapter);
        ((VerticalViewPager) findViewCached(R.id.viewPager1)).setOffscreenPageLimit(4);
        ((VerticalViewPager) findViewCached(R.id.viewPager1)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedIndex) {
                // Keeps the activity and adapter positions in step, then records a daily entry for
                // the wallpaper now shown.
                DetailsDnActivity.this.setCurrentPosition(selectedIndex);
                DetailsDnActivity.getAdapter(DetailsDnActivity.this).setCurrentPosition(selectedIndex);
                DatabaseHelper.saveDailyRecord(DetailsDnActivity.getWallpapers(DetailsDnActivity.this).get(selectedIndex));
            }
        });
        // The pager already opens at item 0, so it only jumps, without animation, for other
        // positions.
        if (this.currentPosition != 0) {
            ((VerticalViewPager) findViewCached(R.id.viewPager1)).setCurrentItem(this.currentPosition, false);
        }
    }

    private static final void onCloseClick(DetailsDnActivity activity, View view) {
        activity.closeActivity();
    }

    /**
     * Branches on pendingAction. 1 writes isset and builds a set-wallpaper callback, 0 writes
     * isdownload and builds a save-result callback, and any other value returns without doing
     * anything. The flag is written before the file is fetched, so it stays set even if the
     * download later fails.
     */
    private static final void handlePendingAction(final DetailsDnActivity activity) {
        int action = activity.pendingAction;
        Function1<String, Unit> callback;
        if (action != 0) {
            if (action != 1) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("isset", 1);
            Bizhi bizhi = activity.currentWallpaper;
            if (bizhi != null) {
                LitePal.update(Bizhi.class, contentValues, bizhi.id);
            }
            final class SetWallpaperCallback implements Function1<String, Unit> {
                public final void onResult(String path) {
                    // A null or empty path means the load failed. Otherwise the file goes to
                    // StickerHelper.setCallShow, and onWallpaperSet shows the success message once
                    // it finishes.
                    if (path == null || path.length() == 0) {
                        DetailsDnActivity.showMessage(activity, activity.findViewCached(R.id.ivBack), "资源还未加载完成，请稍后重新设置");
                    } else {
                        StickerHelper.setCallShow(activity, path, () -> onWallpaperSet(activity));
                    }
                }

                @Override
                public Unit invoke(String path) {
                    onResult(path);
                    return Unit.INSTANCE;
                }
            }
            callback = new SetWallpaperCallback();
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isdownload", 1);
            Bizhi bizhi = activity.currentWallpaper;
            if (bizhi != null) {
                LitePal.update(Bizhi.class, contentValues, bizhi.id);
            }
            final class SaveResultCallback implements Function1<String, Unit> {
                public final void onResult(String path) {
                    // Both outcomes show a message anchored on the back button.
                    if (path == null || path.length() == 0) {
                        DetailsDnActivity.showMessage(activity, activity.findViewCached(R.id.ivBack), "图片失效，保存失败");
                    } else {
                        DetailsDnActivity.showMessage(activity, activity.findViewCached(R.id.ivBack), "保存成功");
                    }
                }

                @Override
                public Unit invoke(String path) {
                    onResult(path);
                    return Unit.INSTANCE;
                }
            }
            callback = new SaveResultCallback();
        }
        // Both branches go through the same permission check and download. They differ only in the
        // callback.
        activity.checkStoragePermission(callback);
    }

    private static final void onWallpaperSet(DetailsDnActivity activity) {
        showMessage(activity, activity.findViewCached(R.id.ivBack), "设置成功");
    }

    @Override
    protected int getLayoutId() {
        return com.zenreria.zdzq.R.layout.activity_details;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Posting onto the back button's queue runs the action on the main thread after the
        // current work finishes.
        findViewCached(R.id.ivBack).post(() -> handlePendingAction(this));
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    public void onSetWallpaper(Bizhi wallpaper) {
        this.currentWallpaper = wallpaper;
        this.pendingAction = 1;
        PrefStore prefStore = new PrefStore(this, "vip");
        // The count is kept under "vipnum". A stored 4 becomes 5 and the action runs. On the next
        // tap 5 is read, so only the wallpaper and action code are stored, and handlePendingAction
        // waits until onAdClosed is next called.
        int vipCount = prefStore.getInt("vipnum", 0);
        if (vipCount < 5) {
            prefStore.putInt("vipnum", vipCount + 1);
            onAdClosed();
        }
    }

    @Override
    public void onDownload(Bizhi wallpaper) {
        this.currentWallpaper = wallpaper;
        this.pendingAction = 0;
        PrefStore prefStore = new PrefStore(this, "vip");
        // Same gate as onSetWallpaper. When it passes, action 0 saves the file to storage.
        int vipCount = prefStore.getInt("vipnum", 0);
        if (vipCount < 5) {
            prefStore.putInt("vipnum", vipCount + 1);
            onAdClosed();
        }
    }

    @Override
    public void onOtherAction(Bizhi wallpaper) {
        this.currentWallpaper = wallpaper;
        this.pendingAction = 2;
        PrefStore prefStore = new PrefStore(this, "vip");
        // The gate still increments the counter here, but handlePendingAction returns at once for
        // action 2.
        int vipCount = prefStore.getInt("vipnum", 0);
        if (vipCount < 5) {
            prefStore.putInt("vipnum", vipCount + 1);
            onAdClosed();
        }
    }

    @Override
    public void onLike(Bizhi wallpaper, int position) {
        ContentValues contentValues = new ContentValues();
        // Writes the islike and like values already held on the wallpaper, then redraws the pages
        // so they show them.
        contentValues.put("islike", wallpaper.islike);
        contentValues.put("like_lpcolumn", wallpaper.like);
        LitePal.update(Bizhi.class, contentValues, wallpaper.id);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCollect(Bizhi wallpaper, int position) {
        // wallpaper must be non-null, since its id is read for the update.
        ContentValues contentValues = new ContentValues();
        contentValues.put("iscollection", wallpaper.iscollection);
        contentValues.put("collection", wallpaper.collection);
        // Unlike onLike, this does not refresh the adapter.
        LitePal.update(Bizhi.class, contentValues, wallpaper.id);
    }

    public View findViewCached(int id) {
        View view = this.viewCache.get(id);
        // Only non-null results are cached, so an id missing from the layout is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onSaveComplete(String savePath) {
    }

    @Override
    public void onItemSelected(Bizhi wallpaper) {
    }

    public final void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
