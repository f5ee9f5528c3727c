/*
 * Shows wallpaper entries from the intent in a vertical pager, saves a daily record for each
 * selected page, and turns adapter callbacks into database writes, file saves and wallpaper
 * changes. Save, set and apply wait for an ad to close; onAdClosed then goes through
 * runWithStoragePermission and downloadAndSave, which either reuse a file already at the save path
 * or download it with Glide and copy it on a worker thread through SaveTask, ending with a path or
 * null handed to a callback. Like and collect write the entry's row with LitePal and post a
 * RefshEvent. currentBizhi and pendingAction are the state shared between the click handlers and
 * the code that runs after the ad.
 */
package com.zenreria.zdzq.activty

import android.Manifest
import android.app.ActivityOptions
import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import cc.shinichi.wallpaperlib.WallpaperSetter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R
import com.zenreria.zdzq.util.DatabaseHelper
import com.zenreria.zdzq.util.PermissionHelper
import com.zenreria.zdzq.util.StickerHelper
import com.zenreria.zdzq.ad.AdActivity
import com.zenreria.zdzq.adapter.ShowAdapter
import com.zenreria.zdzq.base.BaseActivity
import com.zenreria.zdzq.entity.Bizhi
import com.zenreria.zdzq.entity.RefshEvent
import com.zenreria.zdzq.view.VerticalViewPager
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread

/**
 * Each download, set or apply action stores pendingAction and currentBizhi and then calls
 * showAd(). The work itself runs later in onAdClosed().
 */
class DetailsActivity2 : AdActivity(), ShowAdapter.ItemActionListener {

    /**
     * Maps view ids to views already found, so findViewCached searches the layout once per id;
     * only non-null results are stored.
     */
    public var viewCache = mutableMapOf<Int, View?>()

    override fun getLayoutId(): Int {
        return R.layout.activity_details
    }

    /**
     * Index into bizhiList of the page on screen; starts from the "Position" extra and is then
     * updated by onPageSelected.
     */
    private var position = 0
    /**
     * The entry the last action was invoked on; markDownloaded, updateIsSetStatus and
     * downloadAndSave read it after the ad closes, so it must be set before showAd().
     */
    private var currentBizhi: Bizhi? = null
    private lateinit var adapter: ShowAdapter


    /**
     * Registered at the end of initView and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private val wallpaperChangedReceiver = DetailsDynamicActivity.WallpaperChangedReceiver()
    private var bizhiList = ArrayList<Bizhi>()
    /**
     * type and name are only forwarded in every RefshEvent posted by onLike and onCollect.
     */
    private var type = ""
    private var name = ""

    override fun initView() {
        position = intent.getIntExtra("Position", position)
        // A missing extra turns into the text "null", because toString() is called on a nullable
        // String.
        type = intent.getStringExtra("type").toString()
        name = intent.getStringExtra("name").toString()
        // Without a "Data" extra the empty list is kept, and the pager shows no pages.
        bizhiList = intent.getParcelableArrayListExtra<Bizhi>("Data") ?: bizhiList
        findViewCached<QMUIAlphaImageButton>(R.id.ivBack)!!.setOnClickListener { goBack(this) }
        adapter = ShowAdapter(bizhiList, position)
        adapter.setListener(this)
        findViewCached<VerticalViewPager>(R.id.viewPager1)!!.setAdapter(adapter)
        // Keeps up to four pages on each side of the current one alive, so nearby pages are not
        // rebuilt when swiped back to.
        findViewCached<VerticalViewPager>(R.id.viewPager1)!!.setOffscreenPageLimit(4)
        findViewCached<VerticalViewPager>(R.id.viewPager1)!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // position indexes bizhiList, which is the same list given to the adapter.
            override fun onPageSelected(position: Int) {
                setPosition(position)
                adapter.setCurrentPosition(position)
                DatabaseHelper.saveDailyRecord(bizhiList[position])
            }
        })
        // Index 0 is already the first page, so only a nonzero index needs a jump; false skips the
        // scroll animation.
        if (position != 0) {
            findViewCached<VerticalViewPager>(R.id.viewPager1)!!.setCurrentItem(position, false)
        }

        // Registering for ACTION_WALLPAPER_CHANGED lets the shared receiver react whenever the
        // system wallpaper changes while this screen exists.
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
        registerReceiver(wallpaperChangedReceiver, intentFilter)
    }

    // 待执行的操作：0 保存，1 设置壁纸，2 应用壁纸，3 设置
    private var pendingAction = -1

    /**
     * Runs the action chosen before showAd(); -1, the starting value, matches no branch, so an ad
     * closed with nothing pending does nothing.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        when (pendingAction) {
            // Case 0: save only; the row is marked downloaded once the file exists.
            0 -> markDownloaded()

            1 -> {
                // isset is written only once the picture is saved and set.
                runWithStoragePermission { path ->
                    if (path.isNullOrEmpty()) {
                        showTip(this, findViewCached(R.id.ivBack), "资源还未加载完成，请稍后重试")
                    } else {
                        // The trailing lambda marks the entry as set and shows the success tip; it
                        // is handed to setCallShow, so when it runs is up to that helper.
                        StickerHelper.setCallShow(this, path) {
                            updateIsSetStatus(currentBizhi)
                            showSuccess(this)
                        }
                    }
                }
            }

            2 -> {
                runWithStoragePermission { path ->
                    if (path.isNullOrEmpty()) {
                        showTip(this, findViewCached(R.id.ivBack), "图片失效，设置失败")
                    } else {
                        // Unlike case 1, isset is written here before setWallpaper is called, not
                        // after it succeeds.
                        updateIsSetStatus(currentBizhi)
                        WallpaperSetter.setWallpaper(this, path, "${packageName}.fileprovider")
                    }
                }
            }
        }
    }

    // 更新设置状态
    private fun updateIsSetStatus(bizhi: Bizhi?) {
        val values = ContentValues()
        values.put("isset", 1)
        // Updates only the row whose id matches the entry; a null entry throws at bizhi!! before
        // anything is written.
        LitePal.update(Bizhi::class.java, values, bizhi!!.id)
    }

    // 标记为已下载并保存图片
    private fun markDownloaded() {
        val values = ContentValues()
        // The values are built before the permission request and captured by the callback, which
        // runs later.
        values.put("isdownload", 1)

        // isdownload becomes 1 only once the file is saved.
        runWithStoragePermission { path ->
            if (path.isNullOrEmpty()) {
                // A null or empty path means the download failed, so the row is left unmarked.
                showTip(this, findViewCached(R.id.ivBack), "图片失效，保存失败")

            } else {
                LitePal.update(Bizhi::class.java, values, currentBizhi!!.id)
                showTip(this, findViewCached(R.id.ivBack), "保存成功")
            }
        }
    }

    // 壁纸设置成功后的提示
    private fun showSuccess(activity: DetailsActivity2) {
        showTip(activity, activity.findViewCached(R.id.ivBack), "设置成功")
    }

    // 申请存储权限后下载并保存当前图片
    private fun runWithStoragePermission(callback: (String?) -> Unit) {
        // downloadAndSave is the only caller of the callback, so it receives either the saved path
        // or null; whether it runs at all when the permission is refused depends on
        // PermissionHelper.
        PermissionHelper.requestPermission(
            mActivity,
            "申请存储劝降，用于保存文件",
            { downloadAndSave(this, callback) },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /**
     * Apply needs no popup check, unlike onSetWallpaper below.
     */
    override fun onApplyWallpaper(bizhi: Bizhi) {
        pendingAction = 2
        currentBizhi = bizhi
        showAd()
    }

    override fun onSetWallpaper(bizhi: Bizhi) {
        // The check comes before pendingAction is stored, so a refused check leaves no action
        // pending and shows no ad.
        if (!PermissionChecker.canShowBackgroundPopup(mActivity)) {
            showConfirmDialog(
                "后台弹窗权限未打开,是否跳转至引导打开后台弹窗权限页面",
                "提示",
                { dialog, _ ->
                    dialog.dismiss()
                    // Opens GuideActivity, whose pages walk the user through turning the popup
                    // permission on.
                    startActivity(Intent(this, GuideActivity::class.java))
                },
                DismissDialogAction.instance
            )
            return
        }
        pendingAction = 1
        currentBizhi = bizhi
        showAd()
    }

    override fun onDownload(bizhi: Bizhi) {
        pendingAction = 0
        currentBizhi = bizhi
        showAd()
    }

    override fun onTagClick(tag: String?) {
    }

    override fun onSettingClick(bizhi: Bizhi) {
        pendingAction = 3
        currentBizhi = bizhi
    }

    /**
     * Only persists and broadcasts: islike and like are copied from the entry as they are now, and
     * neither field is changed here.
     */
    override fun onLike(bizhi: Bizhi, position: Int) {
        val values = ContentValues()
        values.put("islike", bizhi.islike)
        values.put("like_lpcolumn", bizhi.like)
        LitePal.update(Bizhi::class.java, values, bizhi.id)
        // Other subscribers get the list name, type, page index and updated entry, enough to
        // refresh their copy.
        EventBus.getDefault().post(RefshEvent(name, type, position, bizhi))
        // Redraws the pager pages so the new like state shows.
        adapter.notifyDataSetChanged()
    }

    /**
     * A null entry gets past both put calls but throws at bizhi!!.id, before any row is written.
     */
    override fun onCollect(bizhi: Bizhi?, position: Int) {
        val values = ContentValues()
        values.put("iscollection", bizhi?.iscollection)
        values.put("collection", bizhi?.collection)
        LitePal.update(Bizhi::class.java, values, bizhi!!.id)
        EventBus.getDefault().post(RefshEvent(name, type, position, bizhi))
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the result is used; ids with no view
     * are not cached and are searched again on every call.
     */
    protected fun <T : View> findViewCached(id: Int): T? {
        val cachedView = viewCache[id] as? T
        return cachedView ?: (findViewById<T>(id)?.also { viewCache[id] = it })
    }

    /**
     * Cancel is added before confirm; each button passes the dialog and its index to its lambda,
     * which has to dismiss the dialog itself.
     */
    fun showConfirmDialog(
        msg: String,
        title: String,
        submit: (QMUIDialog, Int) -> Unit,
        cancel: (QMUIDialog, Int) -> Unit
    ) {
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder.setMessage(msg)
        builder.setTitle(title)
        builder.addAction("取消") { dialog, index -> cancel.invoke(dialog, index) }
        builder.addAction("确认") { dialog, index -> submit.invoke(dialog, index) }
        builder.show()
    }

    override fun closeActivity() {
        finish()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy(), matching the registration in initView.
        unregisterReceiver(wallpaperChangedReceiver)
        super.onDestroy()
    }

    /**
     * Decides whether the background-popup permission is granted, using a different check for each
     * of three manufacturers.
     */
    object PermissionChecker {

        /**
         * The comparison ignores case, so a manufacturer string in capitals still matches the
         * lowercase names passed below.
         */
        private fun isBrand(brand: String): Boolean {
            //获取手机制造商
            val manufacturer = Build.MANUFACTURER

            //判断制造商是否是给定的品牌，忽略大小写
            return brand.equals(manufacturer, ignoreCase = true)
        }

        /**
         * 是否是Oppo
         */
        fun isOppo(): Boolean {
            return isBrand("oppo")
        }

        /**
         * 是否是Vivo
         */
        fun isVivo(): Boolean {
            return isBrand("vivo")
        }

        /**
         * 是否是小米
         */
        fun isXiaomi(): Boolean {
            return isBrand("xiaomi")
        }

        /**
         * 查询Vivo手机的后台弹窗权限状态
         *
         * @return 0：已打开后台弹窗权限，其他：未打开
         */
        private fun queryBackgroundPopupState(context: Context): Int {
            // Asks a manufacturer content provider for this package's row; the value read from
            // column "currentstate" is returned as is.
            val uri: Uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
            // Starts at 1, meaning not allowed, so a null cursor, an empty result or a thrown
            // exception all count as refused.
            var backPopSta: Int = 1
            val selection = "pkgname = ?"
            val selectionArgs: Array<String> = arrayOf(context.packageName)
            try {
                val cursor: Cursor? = context.contentResolver.query(uri, null, selection, selectionArgs, null)

                cursor?.use {
                    if (it.moveToFirst()) {
                        // If the column is absent, getColumnIndex gives -1 and getInt throws; the
                        // catch below keeps backPopSta at 1.
                        val colIndex = it.getColumnIndex("currentstate")
                        backPopSta = it.getInt(colIndex)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return backPopSta
        }

        /**
         * 查询Vivo手机是否有弹窗权限
         *
         * @return true:已经打开 false:没有打开
         */
        private fun isVivoAllowed(context: Context): Boolean {
            return queryBackgroundPopupState(context) == 0
        }

        /**
         * 查询小米手机是否有后台弹窗权限
         *
         * @return true:已经打开 false:没有打开
         */
        private fun isOpAllowed(context: Context): Boolean {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

            //10021:后台弹出权限，返回0（AppOpsManager.MODE_ALLOWED）表示已允许
            try {
                // checkOpNoThrow is looked up by reflection and called with the op number written
                // below; any failure returns false.
                val method = ops.javaClass.getMethod(
                    "checkOpNoThrow",
                    Int::class.java,  // int op
                    Int::class.javaPrimitiveType,  // int uid
                    String::class.java // String packageName
                )
                val mode = method.invoke(ops, 10021, android.os.Process.myUid(), context.packageName) as Int

                return mode == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * 后台弹窗权限
         */
        fun canShowBackgroundPopup(context: Context): Boolean {
            // The first matching manufacturer decides; any other manufacturer, or the third one
            // below API 23, gets true.
            if (isXiaomi()) {
                return isOpAllowed(context)
            }
            if (isVivo()) {
                return isVivoAllowed(context)
            }
            if (isOppo()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 检测是否获取（可在设置里针对单独应用设置）悬浮窗权限
                    return Settings.canDrawOverlays(context)
                }
            }
            return true
        }
    }

    companion object {

        /**
         * On versions below Lollipop this returns without starting anything.
         */
        fun start(context: BaseActivity, view: View, position: Int, data: ArrayList<Bizhi>, type: String, name: String) {
            // Lollipop or later has native support for Activity Transitions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, DetailsActivity2::class.java)
                intent.putExtra("Position", position)
                intent.putExtra("name", name)
                intent.putExtra("type", type)
                // These keys must match the ones read in initView().
                intent.putParcelableArrayListExtra("Data", data)
                //设置两个视图共享的名称，以开启平滑的转场动画
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    context, view, context.resources.getString(R.string.TransitionName)
                )
                // The options bundle starts the shared-element transition between the clicked view
                // and the new screen.
                ContextCompat.startActivity(context, intent, options.toBundle())
            }
        }

        /**
         * The file name is the URL's last segment with its leading slash: for bigpicture ending in
         * "/img/a.jpg", last is "/a.jpg" and savePath is dir + "/a.jpg".
         */
        private fun downloadAndSave(activity: DetailsActivity2, callback: (String?) -> Unit) {
            val dir = App.getInstance().getSavePath()
            val imageUrl = activity.currentBizhi?.bigpicture
            val last = imageUrl?.substring(imageUrl.lastIndexOf("/"))
            val savePath = "${dir}$last"
            // A file already at savePath is handed back at once, without downloading or showing
            // the loading view.
            if (File(savePath).exists()) {
                callback.invoke(savePath)
            } else {
                // The loading view is hidden either by onLoadFailed or by SaveTask once the copy
                // is done.
                activity.showLoading("")
                // downloadOnly() yields Glide's downloaded file, which is then copied to savePath off
                // the main thread.
                Glide.with(activity.mContext).downloadOnly().apply {
                    load(imageUrl)
                }.into(object : CustomTarget<File>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        // 在子线程中复制文件
                        thread(block = SaveTask(resource, savePath, activity, callback))
                    }

                    // Passing null makes each caller show its failure tip.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideProgress(activity)
                        callback.invoke(null)
                    }
                })
            }
        }

        fun getHostContext(activity: DetailsActivity2): Context {
            return activity.mContext
        }

        private fun goBack(activity: DetailsActivity2) {
            activity.closeActivity()
        }

        /**
         * Called from onLoadFailed and from SaveTask on the UI thread.
         */
        fun hideProgress(activity: DetailsActivity2) {
            activity.hideLoading()
        }

        fun showTip(activity: DetailsActivity2, anchor: View?, msg: String) {
            activity.showMessage(anchor, msg)
        }
    }

}
