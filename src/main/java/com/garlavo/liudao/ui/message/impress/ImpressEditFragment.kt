package com.garlavo.liudao.ui.message.impress

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.LabelListAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_impress_edit.*

class ImpressEditFragment : LifecycleFragment<ImpressViewModel>() {

    @JvmField
    var userId: String? = null
    @JvmField
    var userName: String? = null
    @JvmField
    var userSex: Int = 0
    @JvmField
    var headImage: String? = null

    private var labelAdapter: LabelListAdapter? = null
    private val labelList = ArrayList<LabelListEntity>()

    override fun getLayoutId(): Int = R.layout.fragment_impress_edit

    override fun initView(savedInstanceState: Bundle?) {
        statusBarDarkFont(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        Router.getInstance().inject(this)
        btn_submit.setOnClickListener {
            mActivity.showProgressDialog()
            val labelIds = StringBuilder()
            fl_user_label.checkedViews.forEach { view ->
                val label = view.tag
                if (label is String) {
                    if (labelIds.isEmpty()) {
                        labelIds.append(label)
                    } else {
                        labelIds.append(",").append(label)
                    }
                }
            }
            viewModel.submitImpress(userId, labelIds.toString())
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        UiUtils.loadImageWithRoundTransform(context, iv_user_avatar, headImage, R.drawable.ic_user_avatar_default)
        tv_user_impression.text = String.format("和 %1\$s 交友感觉如何？", userName)
        tv_select_label.text = String.format("请选择印象标签评%1\$s(不超过3个)", genderPronoun(userSex))
        viewModel.loadLabels(2, userSex)
    }

    override fun initObserver() {
        viewModel.getLabelListData()?.observe(this, Observer {
            labelList.clear()
            if (!it.isNullOrEmpty()) {
                val labels = it[0].labels
                if (!labels.isNullOrEmpty()) {
                    labelList.addAll(labels)
                }
            }
            initLabels(labelList)
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideProgressDialog()
            UiUtils.showToast(context, "评价成功，过审后展示")
            StatsTracker.getInstance().event("home_add_impression").with("user_id", LocalDataCache.userId)
                    .with("homeuser_id", userId).report()
            pop()
        })

        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideProgressDialog()
            UiUtils.showToast(context, it)
        })
    }

    private fun initLabels(labelList: ArrayList<LabelListEntity>) {
        if (labelAdapter == null) {
            labelAdapter = LabelListAdapter(context, labelList, R.layout.list_item_user_label2)
            (fl_user_label as AutoFlowLayout<LabelListEntity>).setAdapter(labelAdapter)
            fl_user_label.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    val checkedViews = fl_user_label.checkedViews
                    val size = checkedViews.size
                    if (size > 3) {
                        view.isSelected = false
                        checkedViews.remove(view)
                        UiUtils.showToast(context, "标签最多只能选择3个")
                    }
                    btn_submit.isEnabled = size > 0
                }
            })
        } else {
            fl_user_label.clearCheckedViews()
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(table: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, ImpressEditFragment::class.java, "liudao://impress/edit")
            table[routeMeta.path] = routeMeta
        }

    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            target as ImpressEditFragment
            val arguments = target.arguments!!
            target.userId = arguments.getString("user_id")
            target.userName = arguments.getString("user_name")
            target.userSex = arguments.getInt("user_sex")
            target.headImage = arguments.getString("head_image")
        }
    }
}
