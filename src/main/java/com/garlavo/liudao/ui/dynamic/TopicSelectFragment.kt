/*
 * A screen for picking up to three topics. The view model loads the full topic list, and each
 * emission is copied into allTopics, which the vertical list adapter shows. Tapping a row adds a
 * copy of it to selectedTopics, which the flow layout adapter shows. The remove action on a chip
 * takes it out again. Both adapters keep the same list objects for their whole life, so later
 * changes only notify or refresh them. The right title button returns selectedTopics under
 * "topic_list" and closes the page.
 */
package com.garlavo.liudao.ui.dynamic

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.TopicListAdapter
import com.garlavo.liudao.adapter.TopicListAdapter2
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.adapter.base.BaseRecyclerAdapter
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_topic_select.*

/**
 * 选择话题页面
 */
class TopicSelectFragment : LifecycleFragment<DynamicViewModel>(), View.OnClickListener {
    // Cleared and refilled in place on every emission, because the adapter keeps this same
    // reference.
    private val allTopics = ArrayList<TopicListEntity>()
    private var topicAdapter: TopicListAdapter? = null

    // Kept at three entries or fewer by the item click check, and shared with the flow layout
    // adapter.
    private val selectedTopics = ArrayList<TopicListEntity>()
    private var selectedAdapter: TopicListAdapter2? = null

    // Preselected topics, set from the "topic_list" argument by Param.bindParam.
    @JvmField
    var initialTopics: ArrayList<TopicListEntity>? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                pop()
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        // Sends the current selection as an OK result, even though the button is only enabled
        // while at least one topic is selected.
        tv_right_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putParcelableArrayList("topic_list", selectedTopics)
                setResult(Activity.RESULT_OK, bundle)
                pop()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadTopics()
        // Comes before reading initialTopics, so the preselected list is in place when it seeds
        // selectedTopics.
        Router.getInstance().inject(this)

        initialTopics?.apply {
            selectedTopics.addAllIfNotEmpty(this)
            showSelectedTopic(selectedTopics)
        }
    }

    override fun initView() {
        // A null list from the observer leaves allTopics empty, and the list is still redrawn.
        viewModel.topicListData?.observe(this, Observer { list ->
            allTopics.clear()
            list?.let {
                if (it.isNotEmpty()) {
                    allTopics.addAll(it)
                }
            }
            showTopicList(allTopics)
        })

        viewModel.messageLiveData.observe(this, Observer { msg ->
            UiUtils.showToast(context, msg)
        })
    }

    private fun showTopicList(list: ArrayList<TopicListEntity>) {
        // The adapter and click listener are created once; later calls only notify, since the
        // adapter already holds allTopics.
        if (topicAdapter == null) {
            topicAdapter = TopicListAdapter(context, list, R.layout.recycler_item_dynamic_topic)
            rv_topic_list.layoutManager = LinearLayoutManager(context)
            rv_topic_list.adapter = topicAdapter
            topicAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The limit check comes first, so at three selections even a repeated topic
                    // shows the limit message.
                    if (selectedTopics.size >= 3) {
                        UiUtils.showToast(context, "最多只能选3个话题")
                        return
                    }
                    val topic = topicAdapter?.getItem(position) as TopicListEntity?
                    if (selectedTopics.contains(topic)) {
                        UiUtils.showToast(context, "不能选重复的话题")
                        return
                    }
                    selectedTopics.add(TopicListEntity(topic?.topic_id, topic?.name, topic?.bubble_num, topic?.pic, topic?.type))
                    showSelectedTopic(selectedTopics)
                }
            })
        } else {
            topicAdapter?.notifyDataSetChanged()
        }
    }

    private fun showSelectedTopic(list: ArrayList<TopicListEntity>) {
        // Same pattern as showTopicList: created once, then refreshed. The remove action calls
        // back here to update the UI.
        if (selectedAdapter == null) {
            selectedAdapter = TopicListAdapter2(context, list, R.layout.list_item_selected_topic)
            (fl_select_topic as AutoFlowLayout<TopicListEntity>).adapter = selectedAdapter
            selectedAdapter?.setAction { item: TopicListEntity ->
                selectedTopics.remove(item)
                showSelectedTopic(selectedTopics)
            }
        } else {
            fl_select_topic.refresh()
        }
        // Hides the selection area and disables the confirm button when the list is empty.
        ll_select_topic.setVisible(list.size > 0)
        tv_right_title.isEnabled = list.size > 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_select
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Param : ParamBinder {
        override fun bindParam(params: Any?) {
            val target = params as TopicSelectFragment
            // Throws if the fragment was opened without arguments.
            target.initialTopics = target.getArguments()!!.getParcelableArrayList("topic_list")
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.build(RouteType.FRAGMENT, TopicSelectFragment::class.java, "liudao://topic/select")
            map[meta.path] = meta
        }
    }
}
