package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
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
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_edit_job.*
import java.util.ArrayList
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

@Route(path = "liudao://edit/job")
class EditJobFragment : LifecycleFragment<JobViewModel>() {

    /**
     * 行业
     */
    private val industries = ArrayList<JobListEntity>()
    /**
     * 所选行业
     */
    private var selectedIndustry: JobListEntity? = null
    /**
     * 子级职业
     */
    private val subJobs = ArrayList<JobListEntity>()
    /**
     * 当前所选职业
     */
    private var selectedJob: JobListEntity? = null

    /**
     * 第二步所选职业
     */
    private var pendingJob: JobListEntity? = null

    /**
     * Backing list for the grid adapter. It is refilled in place from selectedJob's children each
     * time the grid panel opens.
     */
    private val visibleJobs = ArrayList<JobListEntity>()

    /**
     * All three adapters are built on their first bind and keep the list instance they were given.
     * Later binds only call notifyDataSetChanged, so those lists must be mutated in place and
     * never replaced.
     */
    private var bigJobAdapter: JobListAdapter? = null

    private var smallJobAdapter: JobListAdapter? = null


    private var industryAdapter: JobSelectionAdapter? = null

    override fun getLayoutId() = R.layout.fragment_edit_job

    override fun initView(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        // While the grid panel is showing, the left button returns to the first panel instead of
        // leaving the fragment.
        title_bar.setLeftLayoutClickListener {

            val panel2 = ll_select_job2
            if (panel2.isVisible()) {
                showIndustryPanel()
            } else {
                popBack()
            }

        }
        title_bar.setRightTitleClickListener {
            if (selectedJob == null) {
                UiUtils.showToast(context, "请选择行业")
            } else {
                val children = selectedJob?.children
                val panel1 = ll_select_job
                // The grid step is offered only when the first panel is showing, the chosen
                // sub-job has children, sex2 is 2 and attribute is not 3. The label logic in
                // bindSmallJobList repeats this test, so the two must change together.
                if (panel1.isVisible() && children != null && children.isNotEmpty() && LocalDataCache.sex2 == 2 && LocalDataCache.userInfoTable.attribute != 3) {
                    showJobPanel()
                } else {
                    // The loading indicator is dismissed by either the eventLiveData observer or
                    // the messageLiveData observer, whichever fires.
                    mActivity.showLoading()
                    viewModel.updateJob(selectedJob)
                }

            }
        }
        // Saves the grid choice. The button is enabled only after a grid tap, and
        // showIndustryPanel disables it again.
        btn_submit.setOnClickListener {
            mActivity.showLoading()
            viewModel.updateJob(pendingJob)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // The result arrives through the jobList observer in initObserver, not as a return value.
        viewModel.loadJobList()
    }

    override fun initObserver() {

        viewModel.jobList.observe(this, Observer {

            // A null list is treated as empty, so a failed load still clears and rebinds the
            // industries. Because the list is updated in place, the adapter stays attached to it.
            val temp = it ?: emptyList()
            industries.clear()
            if (!temp.isNullOrEmpty()) {
                industries.addAll(temp)
            }
            bindBigJobList(industries)

            // The initial industry and sub-job come from the view model, and subJobs is rebuilt
            // from that industry's children. With no industry or no children, the second list is
            // shown empty.
            selectedIndustry = viewModel.selectedJob
            selectedJob = viewModel.selectedSubJob

            subJobs.clear()
            val children = selectedIndustry?.children
            if (children != null && children.isNotEmpty()) {
                subJobs.addAll(children)
            }
            bindSmallJobList(subJobs)

        })

        // Any event here counts as a completed save and leaves the screen. A messageLiveData value
        // only shows a toast and keeps the screen open.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            popBack()
        })

        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    /**
     * The panels swap only in onAnimationEnd, so the grid stays visible while it slides out, and
     * its isVisible checks still treat it as the current panel.
     */
    private fun showIndustryPanel() {
        title_bar.setTitle("选择行业")
        title_bar.setRightTitle("下一步")

        val slide = AnimationUtils.loadAnimation(context, R.anim.sand_search_out)
        slide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                val submit = btn_submit
                // Clears the grid pick and re-disables submit so that returning to the second step
                // needs a fresh grid tap, which the cleared pick lets through.
                pendingJob?.isSelected = false
                pendingJob = null
                submit?.isEnabled = false

                val panelIndustry = ll_select_job
                panelIndustry?.visibility = View.VISIBLE

                val panelJob = ll_select_job2
                panelJob?.visibility = View.GONE
                // Removes the finished slide-out from the now hidden grid panel.
                panelJob?.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        ll_select_job2.startAnimation(slide)
    }

    private fun showJobPanel() {
        title_bar.setTitle("选择职业")
        title_bar.setRightTitle("跳过")

        // The first panel is hidden and the grid panel shown right away, unlike showIndustryPanel,
        // which waits for its animation to end.
        val panel1 = ll_select_job
        panel1.visibility = View.GONE

        val panel2 = ll_select_job2
        panel2.visibility = View.VISIBLE

        val slide = AnimationUtils.loadAnimation(context, R.anim.sand_search_in)
        ll_select_job2.animation = slide

        // If selectedJob has no children, the grid is bound empty. The right title now offers
        // skipping, which saves selectedJob rather than a grid choice.
        visibleJobs.clear()

        val children = selectedJob?.children
        if (children != null && children.isNotEmpty()) {
            visibleJobs.addAll(children)
        }

        bindGridJobs(visibleJobs)

    }

    private fun bindBigJobList(jobList: ArrayList<JobListEntity>) {

        if (bigJobAdapter == null) {
            bigJobAdapter = JobListAdapter(context, jobList, R.layout.recycler_item_select_job)
            rv_job_big.also {
                it.layoutManager = LinearLayoutManager(context)
                it.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
                it.adapter = bigJobAdapter
            }
            bigJobAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A tap on the industry that is already selected matches on job_id and does
                    // nothing. With no industry selected yet, any tap counts as a change.
                    val item = bigJobAdapter?.getItem(position) as JobListEntity?
                    if (selectedIndustry?.job_id != item?.job_id) {
                        selectedIndustry?.isSelected = false
                        item?.isSelected = true

                        // The whole list is refreshed so that the old row and the new row both
                        // redraw their selection state.
                        bigJobAdapter?.notifyDataSetChanged()

                        selectedIndustry = item

                        // A new industry replaces the sub-job list and clears the selected sub-job.
                        selectedJob?.isSelected = false
                        selectedJob = null
                        // The right title goes back to the next-step label, because no sub-job is
                        // selected after an industry change.
                        title_bar.setRightTitle("下一步")
                        subJobs.clear()

                        val children = item?.children
                        if (children != null && children.isNotEmpty()) {
                            subJobs.addAll(children)
                        }

                        bindSmallJobList(subJobs)
                    }
                }
            })

        } else {
            bigJobAdapter?.notifyDataSetChanged()
        }

    }

    private fun bindSmallJobList(jobList: ArrayList<JobListEntity>) {

        if (smallJobAdapter == null) {
            smallJobAdapter = JobListAdapter(context, jobList, R.layout.recycler_item_select_job)
            rv_job_small.also {
                it.layoutManager = LinearLayoutManager(context)
                it.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
                it.adapter = smallJobAdapter
            }
            smallJobAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = smallJobAdapter?.getItem(position) as JobListEntity?
                    if (selectedJob?.job_id != item?.job_id) {
                        selectedJob?.isSelected = false
                        item?.isSelected = true

                        smallJobAdapter?.notifyDataSetChanged()

                        selectedJob = item

                        val children = selectedJob?.children
                        // For example, a sub-job with two children and sex2 == 2 with attribute 1
                        // shows the next-step label. If attribute is 3 or there are no children,
                        // it shows the save label, which matches what the right-title handler will
                        // do.
                        title_bar.setRightTitle(if (children == null || children.isEmpty() || LocalDataCache.sex2 != 2 || LocalDataCache.userInfoTable.attribute == 3) getString(R.string.btn_save) else "下一步")
                    }
                }
            })

        } else {
            smallJobAdapter?.notifyDataSetChanged()
        }

    }

    private fun bindGridJobs(jobList: ArrayList<JobListEntity>) {
        if (industryAdapter == null) {
            industryAdapter = JobSelectionAdapter(context, jobList, R.layout.recycler_item_select_job2)
            rv_job_list.also {
                // Three columns, which is the column count GridSpacingDecoration assumes in its
                // position % 3 arithmetic.
                val layoutManager = GridLayoutManager(context, 3)
                it.layoutManager = layoutManager
                it.addItemDecoration(GridSpacingDecoration())
                it.adapter = industryAdapter
            }
            industryAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = industryAdapter?.getItem(position) as JobListEntity?
                    if (pendingJob?.job_id != item?.job_id) {
                        pendingJob?.isSelected = false
                        item?.isSelected = true

                        industryAdapter?.notifyDataSetChanged()

                        pendingJob = item

                        // The first grid tap is what allows submission, since pendingJob starts
                        // null and showIndustryPanel resets it.
                        btn_submit.isEnabled = true
                    }
                }
            })
        } else {
            industryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Back from the grid returns to the first panel and reports the press as handled. Otherwise
     * the base fragment decides.
     */
    override fun handleBackPressed(): Boolean {
        var handled = false
        val panelJob = ll_select_job2
        if (panelJob.isVisible()) {
            showIndustryPanel()
            handled = true
        } else {
            handled = super.handleBackPressed()
        }
        return handled

    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, EditJobFragment::class.java, "liudao://edit/job")
            routeMap[meta.path] = meta
        }
    }
}
