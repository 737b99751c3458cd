/*
 * Drives a job picker in the login flow. A job list is loaded through the view model and shown as
 * a parent list beside a child list. A three-column grid of the picked child's own children can
 * also be opened. Each click marks one entity's isSelected flag, holds that entity in a field and
 * enables the next action. The title actions and the submit button send the held job_id through
 * updateJob. Loading is shown before each view-model request and dismissed in the observers, and a
 * success event hands off to LoginStepNavigator.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.JobListAdapter
import com.garlavo.liudao.adapter.JobSelectionAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.JobListEntity
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_select_job.*

class SelectJobFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    private val bigJobs = arrayListOf<JobListEntity>()//父标签列表
    private val smallJobs = arrayListOf<JobListEntity>()//子标签列表
    private val gridJobs = arrayListOf<JobListEntity>()//网格展示的子标签列表

    // Index into bigJobs of the marked parent; it starts at 0, so the first load marks the first
    // parent.
    private var selectedBigIndex = 0//父职业选中位置

    private var bigAdapter: JobListAdapter? = null
    private var smallAdapter: JobListAdapter? = null
    private var gridAdapter: JobSelectionAdapter? = null

    // Despite its name, this holds the entity picked in the child list. tv_right_title is enabled
    // once it is set, and its job_id is what the title actions submit.
    private var selectedBigJob: JobListEntity? = null
    // Holds the grid pick; btn_submit sends its job_id, and hideJobGrid resets it.
    private var selectedSmallJob: JobListEntity? = null

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)


        // Both title actions and the submit button are handled in onClick, keyed by view id.
        tv_right_title.setOnClickListener(this)
        tv_right_title2.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Loading stays up until the job-list observer in initObserver receives the result.
        mActivity.showLoading()
        viewModel.loadJobList()
    }

    override fun initObserver() {
        //获取职业列表
        viewModel.getJobList()?.observe(this, Observer<List<JobListEntity>> {
            val jobList = it
            mActivity.dismissLoading()
            bigJobs.clear()
            // A null or empty result leaves bigJobs empty with nothing marked; otherwise the entry
            // at selectedBigIndex is marked before the list is stored.
            if (!jobList.isNullOrEmpty()) {
                jobList[selectedBigIndex].isSelected = true
                bigJobs.addAll(jobList)
            }

            initBigJobList(bigJobs)


            smallJobs.clear()
            // Children come from bigJobs[0]; with no parents or no children the child list shows
            // empty.
            if (bigJobs.size > 0) {
                val children = bigJobs[0].children
                if (!children.isNullOrEmpty()) {
                    smallJobs.addAll(children)
                }
            }
            initSmallJobList(smallJobs)

        })


        //保存用户信息成功
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            // On success the next login step is chosen from the cached loginStep.
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        //用户信息保存失败
        viewModel.messageLiveData.observe(this, Observer<String> {
            val errorMsg = it
            mActivity.dismissLoading()
            UiUtils.showToast(mContext, errorMsg)
        })
    }

    override fun getLayoutId() = R.layout.fragment_select_job

    /**
     * 显示职业网格列表
     */
    private fun showJobGrid() {
        ll_select_job.visibility = View.GONE
        ll_select_job2.visibility = View.VISIBLE

        // The animation is assigned rather than started, so it attaches to the panel just made
        // visible and runs when that view is next drawn.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_choice_enter)
        ll_select_job2.animation = animation

        gridJobs.clear()
        // The grid shows the children of the child-list pick, which is held in selectedBigJob.
        val children = selectedBigJob?.children
        if (!children.isNullOrEmpty()) {
            gridJobs.addAll(children)
        }
        initJobGrid(gridJobs)
    }

    /**
     * 隐藏职业网格列表
     */
    private fun hideJobGrid() {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_choice_exit)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            // Views are reached with safe calls because the animation can end after the fragment's
            // view has been destroyed. The grid pick is cleared with the submit button, so a pick
            // made when the grid reopens is taken again.
            override fun onAnimationEnd(animation: Animation?) {
                selectedSmallJob?.isSelected = false
                selectedSmallJob = null
                btn_submit?.isEnabled = false
                ll_select_job?.visibility = View.VISIBLE
                ll_select_job2?.visibility = View.GONE
                ll_select_job2?.clearAnimation()
            }
        })
        // The grid panel stays visible until the exit animation ends; the panel swap happens in
        // onAnimationEnd.
        ll_select_job2.startAnimation(animation)
    }

    /**
     * 初始化父标签列表
     */
    private fun initBigJobList(data: ArrayList<JobListEntity>) {
        // The adapter and its click listener are built on the first call only. Later calls come
        // after the same list object has been refilled, so they just notify.
        if (bigAdapter == null) {
            bigAdapter = JobListAdapter(mContext, data, R.layout.recycler_item_select_job)
            rv_job_big.layoutManager = LinearLayoutManager(mContext)
            rv_job_big.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            rv_job_big.adapter = bigAdapter
            bigAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A click on the already marked parent does nothing.
                    if (selectedBigIndex != position) {
                        val newBig = bigAdapter?.getItem(position) as (JobListEntity?)
                        val oldBig = bigAdapter?.getItem(selectedBigIndex) as (JobListEntity?)

                        oldBig?.isSelected = false
                        newBig?.isSelected = true
                        bigAdapter?.notifyDataSetChanged()
                        selectedBigIndex = position

                        // A new parent clears the small-list selection, so the title action waits
                        // for a pick from the new list.
                        selectedBigJob?.isSelected = false
                        selectedBigJob = null
                        tv_right_title.isEnabled = false

                        // The child adapter already exists by the time a parent can be clicked, so
                        // initSmallJobList only notifies it after smallJobs is refilled.
                        smallJobs.clear()
                        val children = newBig?.children
                        if (!children.isNullOrEmpty()) {
                            smallJobs.addAll(children)
                        }

                        initSmallJobList(smallJobs)
                    }

                }
            })
        } else {
            bigAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 初始化子标签列表
     */
    private fun initSmallJobList(data: ArrayList<JobListEntity>) {
        if (smallAdapter == null) {
            smallAdapter = JobListAdapter(mContext, data, R.layout.recycler_item_select_job)
            rv_job_small.layoutManager = LinearLayoutManager(mContext)
            rv_job_small.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            rv_job_small.adapter = smallAdapter
            smallAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val newSmall = smallAdapter?.getItem(position) as (JobListEntity?)
                    // Items are compared by job_id, so a repeat click on the current pick changes
                    // nothing. The first pick compares against null and goes through when the
                    // item's job_id is non-null.
                    if (selectedBigJob?.job_id != newSmall?.job_id) {
                        selectedBigJob?.isSelected = false
                        newSmall?.isSelected = true
                        smallAdapter?.notifyDataSetChanged()
                        selectedBigJob = newSmall

                        // The title action stays enabled until a different parent is clicked.
                        tv_right_title.isEnabled = true

                    }

                }
            })
        } else {
            smallAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 初始化职业网格列表
     */
    private fun initJobGrid(data: ArrayList<JobListEntity>) {
        if (gridAdapter == null) {
            gridAdapter = JobSelectionAdapter(mContext, data, R.layout.recycler_item_select_job2)
            // The grid uses three columns; GridSpacingDecoration assumes this count in its
            // position arithmetic.
            val gridLayoutManager = GridLayoutManager(mContext, 3)
            rv_job_list.layoutManager = gridLayoutManager
            rv_job_list.addItemDecoration(GridSpacingDecoration())
            rv_job_list.adapter = gridAdapter
            gridAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val newGrid = gridAdapter?.getItem(position) as (JobListEntity?)
                    // This uses the same job_id check as the child list. The first grid pick
                    // enables submit, and hideJobGrid disables it again.
                    if (selectedSmallJob?.job_id != newGrid?.job_id) {
                        selectedSmallJob?.isSelected = false
                        newGrid?.isSelected = true
                        gridAdapter?.notifyDataSetChanged()
                        selectedSmallJob = newGrid

                        btn_submit.isEnabled = true

                    }
                }
            })
        } else {
            gridAdapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                mActivity.showLoading()
                // Sends the grid pick's job_id.
                viewModel.updateJob(selectedSmallJob?.job_id)
            }
            R.id.tv_right_title -> {//判断是否显示网格列表
                val children = selectedBigJob?.children
                // The grid opens only when the child pick has children of its own and both cached
                // values match. Otherwise the child pick is submitted directly.
                if (!children.isNullOrEmpty() && LocalDataCache.sex2 == 2 && LocalDataCache.userInfoTable.attribute != 3) {
                    showJobGrid()
                } else {
                    mActivity.showLoading()
                    viewModel.updateJob(selectedBigJob?.job_id)
                }
            }
            R.id.tv_right_title2 -> {
                mActivity.showLoading()
                // Submits the child pick and ignores any grid pick.
                viewModel.updateJob(selectedBigJob?.job_id)
            }
        }
    }

    /**
     * 职业网格列表的间距
     */
    class GridSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Column comes from position % 3: a remainder of 0 is the first column, (position + 1) % 3
         * == 0 is the third, and the rest are the middle. The second division gives a
         * row-dependent value whose parity picks the left offset. Position 4 is in the middle
         * column, and (4 + 2) / 3 = 2 is even, giving adaptWidth(2). Position 1 gives (1 + 2) / 3
         * = 1, which is odd, giving 62. Row 0 offsets (108, 62, 16) are each 60 more than row 1
         * offsets (48, 2, -44).
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val position = parent.getChildLayoutPosition(view)

            if (position % 3 == 0) {
                if (position / 3 % 2 == 0) {
                    outRect.left = ScreenAdapter.adaptWidth(108)
                } else {
                    outRect.left = ScreenAdapter.adaptWidth(48)
                }
            } else if ((position + 1) % 3 == 0) {
                if ((position + 1) / 3 % 2 == 0) {
                    outRect.left = ScreenAdapter.adaptWidth(-44)
                } else {
                    outRect.left = ScreenAdapter.adaptWidth(16)
                }
            } else {
                if ((position + 2) / 3 % 2 == 0) {
                    outRect.left = ScreenAdapter.adaptWidth(2)
                } else {
                    outRect.left = ScreenAdapter.adaptWidth(62)
                }
            }
            // Every cell gets the same top offset, including those in the first row.
            outRect.top = ScreenAdapter.adaptHeight(44)
        }
    }

    override fun handleBackPressed(): Boolean {
        // Back first closes the grid panel and is consumed; only when the grid is hidden does the
        // base class handle it.
        return if (ll_select_job2.isVisible()) {
            hideJobGrid()
            true
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * Route注册处理类
     */
    class Route : RouteRegister {
        override fun registerRoute(globalRouteMap: MutableMap<String, RouteMeta>) {
            // Registers this fragment as a FRAGMENT route, keyed in the map by meta.path.
            val meta = RouteMeta.of(RouteType.FRAGMENT, SelectJobFragment::class.java, "liudao://select/job")
            globalRouteMap.put(meta.path, meta)
        }
    }
}
