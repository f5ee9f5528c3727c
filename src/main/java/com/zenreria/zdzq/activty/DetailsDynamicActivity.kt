/*
 * Shows a vertical pager of wallpaper items passed in by intent and carries out the per-item
 * actions reported by the pager's adapter. Download, set, video wallpaper and share each store the
 * chosen item in model and a code in pendingAction, then reach onAdClosed, which asks for storage
 * permission, saves the item's big picture through saveWallpaper and hands the resulting path to
 * the matching action. Like and collect write the item's flags through LitePal and post a
 * RefshEvent carrying the list name, type and page. A broadcast receiver, registered in initView
 * and unregistered in onDestroy, turns wallpaper-changed broadcasts into a SetSureEvent that
 * onSetSureEvent checks against this app's package.
 */
package com.zenreria.zdzq.activty

import android.Manifest
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenreria.zdzq.R
import com.zenreria.pickmedialib.GalleryUtil
import com.zenreria.videowallpaper.VideoWallpaper
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R.id
import com.zenreria.zdzq.ad.AdActivity
import com.zenreria.zdzq.adapter.ShowAdapter
import com.zenreria.zdzq.entity.Bizhi
import com.zenreria.zdzq.entity.RefshEvent
import com.zenreria.zdzq.entity.SetSureEvent
import com.zenreria.zdzq.util.DatabaseHelper
import com.zenreria.zdzq.util.PermissionHelper
import com.zenreria.zdzq.util.PrefStore
import com.zenreria.zdzq.util.ShareHelper
import com.zenreria.zdzq.util.StickerHelper
import com.zenreria.zdzq.view.VerticalViewPager
import com.zenreria.zdzq.view.ToastHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import java.io.File
import kotlin.concurrent.thread

/**
 * Pager of wallpaper details. Download, set, video-wallpaper and share clicks store the item and an
 * action code, then either run the action or call showAd first, depending on the "vipnum" counter.
 */
class DetailsDynamicActivity : AdActivity(), ShowAdapter.Listener {
    /**
     * Filled by findViewCached: a view id maps to the first non-null findViewById result and is
     * never cleared while the activity lives.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Created in initView and used only by action 2, which sets a video wallpaper from the saved
     * file path.
     */
    private var videoWallpaper: VideoWallpaper? = null
    /**
     * One instance, so the object registered in initView is the same one unregistered in
     * onDestroy.
     */
    private val wallpaperChangedReceiver = WallpaperChangedReceiver()
    
    /**
     * Starts at the Position extra and then follows page selections through setPosition.
     */
    private var position = 0
    /**
     * Forwarded unchanged in every RefshEvent; toString turns a missing extra into the text
     * "null".
     */
    private var type = ""
    private var name = ""
    /**
     * Keeps the empty list when the Data extra is missing, so the adapter gets an empty list
     * instead of null.
     */
    private var dataList: ArrayList<Bizhi> = arrayListOf()
    private lateinit var adapter: ShowAdapter
    /**
     * Item of the last action click; onAdClosed updates its database row by id after an action
     * succeeds.
     */
    private var model: Bizhi? = null
    /**
     * Action code read in onAdClosed: 0 download, 1 set wallpaper, 2 video wallpaper, 3 share.
     * -1 means nothing has been chosen yet.
     */
    private var pendingAction = -1

    override fun getLayoutId(): Int = R.layout.activity_details

    /**
     * Reads the launch extras, builds the adapter at the start page and wires the pager so that
     * each selected page updates position, the adapter's current page and the daily record.
     */
    override fun initView() {
        videoWallpaper = VideoWallpaper()
        position = intent.getIntExtra("Position", 0)
        type = intent.getStringExtra("type").toString()
        name = intent.getStringExtra("name").toString()
        dataList = intent.getParcelableArrayListExtra("Data") ?: dataList
        findViewById<QMUIAlphaImageButton>(id.ivBack).setOnClickListener {
            closeActivity()
        }

        adapter = ShowAdapter(dataList, position).apply {
            setListener(this@DetailsDynamicActivity)
        }

        findViewById<VerticalViewPager>(id.viewPager1).apply {
            adapter = this@DetailsDynamicActivity.adapter
            // Keeps up to four pages on each side of the current one alive.
            offscreenPageLimit = 4
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    setPosition(position)
                    this@DetailsDynamicActivity.adapter.setCurrentPosition(position)
                    // Called again on every selection, including a return to a page already seen.
                    DatabaseHelper.saveDailyRecord(dataList[position])
                }
            })

            // Page 0 is already the pager's default, so the jump is only made for other pages,
            // without animation.
            if (position != 0) {
                setCurrentItem(position, false)
            }
        }

        registerReceiver(wallpaperChangedReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_WALLPAPER_CHANGED)
        })
    }

    /**
     * Overrides the base class hook and is also called directly by the click handlers while vipnum
     * is under five. Posting to the back button's queue defers the work until the current callback
     * returns. Each branch receives the saved path, or null when the download failed, and on null
     * or empty shows a message and stops. With pendingAction still -1 no branch matches and
     * nothing runs.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<View>(id.ivBack).post {
            when (pendingAction) {
                0 -> {
                    // The flag is written only once the file is saved.
                    requestStoragePermissionThen { path ->
                        if (path.isNullOrEmpty()) {
                            showMessage(findViewById(id.ivBack), "资源失效，保存失败")
                            return@requestStoragePermissionThen
                        }
                        // Sets isdownload to 1 on the row whose id matches model; nothing is
                        // written if model is null.
                        ContentValues().apply { put("isdownload", 1) }.also { model?.let { bizhi -> LitePal.update(Bizhi::class.java, it, bizhi.id) } }
                        showMessage(findViewById(id.ivBack), "保存成功")
                    }
                }
                1 -> {
                    requestStoragePermissionThen { path ->
                        if (path.isNullOrEmpty()) {
                            showMessage(findViewById(id.ivBack), "资源未加载完成，请稍后重试")
                            return@requestStoragePermissionThen
                        }
                        // The isset flag and the success message are written in StickerHelper's
                        // callback rather than right away.
                        StickerHelper.setCallShow(this, path) {
                            ContentValues().apply { put("isset", 1) }.also { model?.let { bizhi -> LitePal.update(Bizhi::class.java, it, bizhi.id) } }
                            showMessage(findViewById(id.ivBack), "设置成功")
                        }
                    }
                }
                2 -> {
                    requestStoragePermissionThen { path ->
                        if (path.isNullOrEmpty()) {
                            showMessage(findViewById(id.ivBack), "资资源还未加载成功，请稍后重试")
                            return@requestStoragePermissionThen
                        }
                        // Unlike action 1, isset is written before setWallpaper is called.
                        ContentValues().apply { put("isset", 1) }.also { model?.let { bizhi -> LitePal.update(Bizhi::class.java, it, bizhi.id) } }
                        videoWallpaper?.setWallpaper(mActivity, path)
                    }
                }
                3 -> {
                    requestStoragePermissionThen { path ->
                        if (path.isNullOrEmpty()) {
                            showMessage(findViewById(id.ivBack), "资源失效，分享失败")
                            return@requestStoragePermissionThen
                        }
                        ShareHelper.sharePicture(mActivity, path)
                    }
                }
            }
        }
    }

    /**
     * Once PermissionHelper grants the permission, runs saveWallpaper for the current model and
     * passes the saved path or null to action.
     */
    private fun requestStoragePermissionThen(action: (String?) -> Unit) {
        PermissionHelper.requestPermission(
            mActivity,
            "需要申请存储权限,以进行文件的保存",
            { saveWallpaper(this, action) },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /**
     * An existing file at the path is reused without any download, even one saved for another item
     * with the same last segment. Otherwise Glide downloads to its cache, the file is copied to
     * savePath on a worker thread, and onSaved runs on the UI thread after a media scan. A failed
     * load hides the loader and reports null.
     */
    private fun saveWallpaper(activity: DetailsDynamicActivity, onSaved: (String?) -> Unit) {
        val externalFilesDir = App.getInstance().getSavePath()
        // Takes the last "/" segment of bigpicture: "x/y/b.jpg" gives the save path + "/b.jpg". A
        // bigpicture with no "/" makes substring(-1) throw. model must be set before this runs.
        val savePath = externalFilesDir + model!!.bigpicture.substring(model!!.bigpicture.lastIndexOf("/"))

        val file = File(savePath)
        if (file.exists()) {
            onSaved(savePath)
        } else {
            activity.showLoading("")
            Glide.with(mContext).downloadOnly().load(model!!.bigpicture).into(object : CustomTarget<File>() {
                override fun onLoadCleared(drawable: Drawable?) {
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // copy off the main thread, then report back on the UI thread
                    thread {
                        resource.copyTo(file, overwrite = false)
                        activity.runOnUiThread {
                            activity.hideLoading()
                            // Only fresh downloads are scanned; an existing file goes straight to
                            // onSaved.
                            GalleryUtil.scanFile(activity.mContext, savePath)
                            onSaved(savePath)
                        }
                    }
                }

                override fun onLoadFailed(drawable: Drawable?) {
                    activity.hideLoading()
                    onSaved(null)
                }
            })
        }
    }

    /**
     * Only this action checks background popups first. When they are not allowed it offers a
     * dialog that opens GuideActivity, then returns without storing model or the action code.
     */
    override fun onSetWallpaper(bizhi: Bizhi) {
        if (!BackgroundPopupChecker.isBackgroundPopupAllowed(mActivity)) {
            showConfirmDialog(
                msg = "后台弹窗权限未打开,是否跳转至引导打开后台弹窗权限页面",
                title = "提示",
                submit = { dialog, _ ->
                    dialog.dismiss()
                    startActivity(Intent(this, GuideActivity::class.java))
                }
            ) { dialog, _ -> dialog.dismiss() }
            return
        }
        model = bizhi
        pendingAction = 1
        PrefStore(mContext, "vip").apply {
            val num = getInt("vipnum", 0)
            // Only the first five actions counted in "vipnum" call onAdClosed directly. From
            // the sixth on, showAd is called instead. The same counter is shared by every action.
            if (num < 5) {
                putInt("vipnum", num + 1)
                onAdClosed()
            } else {
                showAd()
            }
        }
    }

    /**
     * Same counter flow with code 0. For example, vipnum 4 is stored as 5 and the download runs at
     * once; the next click of any action reads 5 and calls showAd without changing the counter.
     */
    override fun onDownload(bizhi: Bizhi) {
        model = bizhi
        pendingAction = 0
        PrefStore(mContext, "vip").apply {
            val num = getInt("vipnum", 0)
            if (num < 5) {
                putInt("vipnum", num + 1)
                onAdClosed()
            } else {
                showAd()
            }
        }
    }

    /**
     * Code 2 selects the video wallpaper branch; unlike onSetWallpaper, no background popup check
     * is made.
     */
    override fun onSettingClick(bizhi: Bizhi) {
        model = bizhi
        pendingAction = 2
        PrefStore(mContext, "vip").apply {
            val num = getInt("vipnum", 0)
            if (num < 5) {
                putInt("vipnum", num + 1)
                onAdClosed()
            } else {
                showAd()
            }
        }
    }

    /**
     * Copies the item's like flag and count to its row by id, then posts a RefshEvent so
     * subscribers can refresh that item at position. A null bizhi throws at bizhi!!.id.
     */
    override fun onLike(bizhi: Bizhi?, position: Int) {
        LitePal.update(Bizhi::class.java, ContentValues().apply {
            put("islike", bizhi?.islike)
            put("like_lpcolumn", bizhi?.like)
        }, bizhi!!.id)

        EventBus.getDefault().post(RefshEvent(name, type, position, bizhi))
    }

    /**
     * Same as onLike, for the collection flag and count.
     */
    override fun onCollect(bizhi: Bizhi?, position: Int) {
        LitePal.update(Bizhi::class.java, ContentValues().apply {
            put("iscollection", bizhi?.iscollection)
            put("collection", bizhi?.collection)
        }, bizhi!!.id)

        EventBus.getDefault().post(RefshEvent(name, type, position, bizhi))
    }

    override fun onTagClick(tag: String) {}

    override fun onShare(bizhi: Bizhi?) {
        // A null bizhi keeps the previous model, so the share uses the last item chosen.
        if (bizhi != null) model = bizhi
        pendingAction = 3
        val prefs = PrefStore(mContext, "vip")
        val num = prefs.getInt("vipnum", 0)
        if (num < 5) {
            prefs.putInt("vipnum", num + 1)
            onAdClosed()
        } else {
            showAd()
        }
    }

    /**
     * A view that is not found returns null and is not cached, so the next call searches again.
     */
    fun findViewCached(resId: Int): View? {
        return viewCache[resId] ?: findViewById<View>(resId)?.also {
            viewCache[resId] = it
        }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun closeActivity() {
        finish()
    }

    /**
     * Pairs with registerReceiver in initView; unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    override fun onDestroy() {
        unregisterReceiver(wallpaperChangedReceiver)
        super.onDestroy()
    }

    companion object {
        /**
         * Packs the list, start page, type and name under the extra keys initView reads; a null
         * context makes this do nothing.
         */
        fun start(context: Context?, data: ArrayList<Bizhi>, position: Int, type: String, name: String) {
            context?.startActivity<DetailsDynamicActivity>(
                "Data" to data,
                "Position" to position,
                "type" to type,
                "name" to name
            )
        }
    }

    /**
     * Relays the system broadcast into EventBus, so onSetSureEvent runs on the main thread.
     */
    class WallpaperChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_WALLPAPER_CHANGED == intent.action) {
                EventBus.getDefault().post(SetSureEvent())
            }
        }
    }

    /**
     * Shows the toast only when the current wallpaper is a live wallpaper from this app's package;
     * a static wallpaper has null wallpaperInfo, so nothing is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetSureEvent(event: SetSureEvent) {
        var packageName: String
        WallpaperManager.getInstance(applicationContext).wallpaperInfo?.apply {
            packageName = this.packageName
            Log.i("89898", "setsure: $packageName")
            if (packageName == App.getInstance().packageName) {
                ToastHelper.show(mActivity, "壁纸设置成功")
            }
        }
    }

    /**
     * Adds cancel first and confirm second; each button passes the dialog and its index to its
     * lambda, which must dismiss the dialog itself.
     */
    fun showConfirmDialog(msg: String, title: String, submit: (dialog: QMUIDialog, index: Int) -> Unit, cancel: (dialog: QMUIDialog, index: Int) -> Unit) {
        QMUIDialog.MessageDialogBuilder(this).apply {
            setMessage(msg)
            setTitle(title)
            addAction("取消") { dialog, index -> cancel(dialog, index) }
            addAction("确认") { dialog, index -> submit(dialog, index) }
            show()
        }
    }

    /**
     * Picks a check by Build.MANUFACTURER. Any other maker, and the third maker below API 23,
     * counts as allowed.
     */
    object BackgroundPopupChecker {
        fun isBackgroundPopupAllowed(context: Context): Boolean {
            return when {
                isXiaomi() -> isXiaomiPopupAllowed(context)
                isVivo() -> isVivoBackgroundAllowed(context)
                // canDrawOverlays exists only from API 23, hence the version guard.
                isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Settings.canDrawOverlays(context)
                else -> true
            }
        }

        /**
         * Calls checkOpNoThrow by reflection with an op number, the app's uid and its package.
         * Only MODE_ALLOWED counts as allowed, and any reflection failure returns false.
         */
        private fun isXiaomiPopupAllowed(context: Context): Boolean {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            return try {
                val method = ops.javaClass.getMethod(
                    "checkOpNoThrow", Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java
                )
                (method.invoke(ops, 10021, Process.myUid(), context.packageName) as Int) == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Queries the maker's permission provider for this package's currentstate; a null cursor
         * or an empty result leaves state at 1.
         */
        private fun isVivoBackgroundAllowed(context: Context): Boolean {
            val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
            val selection = "pkgname = ?"
            val selectionArgs = arrayOf(context.packageName)
            // 0 means allowed; anything else, a missing row or a failed query counts as not allowed
            var state = 1
            try {
                context.contentResolver.query(uri, null, selection, selectionArgs, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        state = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return state == 0
        }

        // 品牌判断方法
        private fun isManufacturer(manufacturer: String) =
            Build.MANUFACTURER.equals(manufacturer, ignoreCase = true)

        fun isXiaomi(): Boolean = isManufacturer("xiaomi")
        fun isVivo(): Boolean = isManufacturer("vivo")
        fun isOppo(): Boolean = isManufacturer("oppo")

    }
}
