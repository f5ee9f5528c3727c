/*
 * Shows a two-column grid of wallpaper records read from the local LitePal database, filtered by
 * the type and name passed to start. Pull-to-refresh returns to the first page and picks a new
 * random starting row, while load-more moves to the next page. loadData then either replaces the
 * list or appends to it. Tapping an item opens one of two detail screens depending on type, and a
 * main-thread event handler swaps the item at a given position for an updated model.
 */
package com.zenreria.zdzq.activty

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenreria.zdzq.App
import com.zenreria.zdzq.R
import com.zenreria.zdzq.ad.AdActivity
import com.zenreria.zdzq.adapter.HomeAdapter
import com.zenreria.zdzq.entity.Bizhi
import com.zenreria.zdzq.entity.RefshEvent
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import java.util.Random

class BzActivity : AdActivity() {

    companion object Launcher {
        fun start(context: Context, type: String, name: String) {
            val intent = Intent(context, BzActivity::class.java)
            intent.putExtra("Type", type)
            intent.putExtra("Name", name)
            context.startActivity(intent)
        }
    }

    private lateinit var mAdapter: HomeAdapter
    // random start row, changed on every pull-to-refresh
    private var randomOffset = 0
    private var page = 0
    private var type = "2"
    private var name = "风景"

    override fun getLayoutId(): Int {
        return R.layout.fragment_bz
    }

    override fun initView() {
        // When an extra is missing, the field keeps its default.
        type = intent?.getStringExtra("Type") ?: type

        name = intent?.getStringExtra("Name") ?: name

        initViews()
    }

    private fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.g0).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        mAdapter = HomeAdapter()

        // Type "1" opens the dynamic detail screen and every other type opens the regular one;
        // both receive the adapter's whole list and the tapped position.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (TextUtils.equals("1", type)) {
                DetailsDynamicActivity.start(mActivity, mAdapter.data as ArrayList<Bizhi>, position, type, name)
            } else {
                DetailsActivity.Companion.start(mActivity, view, position, mAdapter.data as ArrayList<Bizhi>, type, name)
            }

        }

        findViewById<RecyclerView>(R.id.I).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.I).adapter = mAdapter

        loadData()

        findViewById<SmartRefreshLayout>(R.id.P).setOnRefreshListener {
            page = 0
            // nextInt(1000) yields 0 to 999, so each refresh starts the first page at a new row.
            randomOffset = Random().nextInt(1000)
            loadData()
        }

        findViewById<SmartRefreshLayout>(R.id.P).setOnLoadMoreListener {
            page++
            loadData()
        }

    }


    /**
     * Removes and then inserts at the same position, so the list length is unchanged; pos must be
     * a valid index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefshEvent(event: RefshEvent) {
        val pos = event.pos
        mAdapter.removeAt(pos)

        val model = event.model

        mAdapter.addData(pos, model)
    }

    fun loadData() {
        // type binds to dynamic and name to type2. With randomOffset 300 and page 2, the offset is
        // 300 plus twice App.pageSize.
        val data = LitePal.where("dynamic = ? and type2= ? and lljl = 0 and llmodel_id is null ", type, name)
            .limit(App.pageSize)
            .offset(randomOffset + page * App.pageSize)
            .find(Bizhi::class.java)

        // Page 0 replaces the list and later pages append to it.
        if (page == 0) {
            mAdapter.setList(data)
        } else {
            mAdapter.addData(data)
        }

        // Both finish calls run after every load, whichever gesture started it.
        findViewById<SmartRefreshLayout>(R.id.P).finishRefresh()

        findViewById<SmartRefreshLayout>(R.id.P).finishLoadMore()
    }


}
