/*
 * Lets the user pick one education level from a three-column grid and submit it. initData triggers
 * loadEducation, and the educationList observer builds the grid once a non-null list arrives.
 * Tapping a cell moves the isSelected flag and stores the choice in the view model's
 * selectedEducation, which the title bar's right button reads to call updateEducation. The loading
 * indicator shown on submit is hidden either by the success observer, which also leaves the
 * screen, or by the message observer, which shows the error text.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.EducationAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.EducationListEntity
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_edit_edu.*

/**
 * 编辑学历 Fragment
 */
class EditEduFragment : LifecycleFragment<EducationViewModel>() {

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            var routeMeta = RouteMeta.of(RouteType.FRAGMENT, EditEduFragment::class.java,
                    "liudao://edit/edu")
            map[routeMeta.path] = routeMeta
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_edit_edu

    override fun initView() {
        viewModel.educationList.observe(this, Observer { list ->
            if (list != null) {
                showData(list)
            }
        })

        viewModel.eventLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            // 更新成功
            goBack()
        })

        viewModel.messageLiveData.observe(this, Observer { message ->
            baseActivity.hideLoading()
            UiUtils.showToast(context, message)
        })

    }

    override fun setupView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { view -> goBack() }
        // Nothing is submitted until a level has been picked; otherwise only the selected entry's
        // name is sent.
        title_bar.setRightTitleClickListener { view ->
            val selectEdu = viewModel.selectedEducation
            if (selectEdu == null) {
                UiUtils.showToast(context, "请选择您的学历")
            } else {
                baseActivity.showLoading()
                viewModel.updateEducation(selectEdu.name)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadEducation()
    }

    private fun showData(list: ArrayList<EducationListEntity>) {
        var adapter = EducationAdapter(context, list, R.layout.recycler_item_select_edu)
        var manager = GridLayoutManager(context, 3)
        rv_education_list.layoutManager = manager
        rv_education_list.addItemDecoration(GridSpacingDecoration())
        rv_education_list.adapter = adapter
        // Selection is matched by name, so tapping the cell that is already selected changes
        // nothing; on the first pick selectEdu is null, so only the tapped entry gets flagged.
        adapter.setOnItemClickListener { view, position ->
            val selectEdu = viewModel.selectedEducation
            val education = adapter.getItem(position)
            if (selectEdu?.name != education?.name) {
                selectEdu?.isSelected = false
                education?.isSelected = true
                adapter.notifyDataSetChanged()
                viewModel.selectedEducation = education
            }
        }
    }

    // Sets each grid cell's left offset from its column and from whether its row is even or odd,
    // and gives every cell the same top offset of 44 adapted units.
    class GridSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            var position = parent.getChildLayoutPosition(view)
            // Worked through: positions 0, 1 and 2 (row 0, even) get left offsets 108, 62 and 16,
            // and positions 3, 4 and 5 (row 1, odd) get 48, 2 and -44, all scaled by adaptWidth.
            if (position % 3 == 0) {
                if ((position / 3) % 2 == 0) {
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
            outRect.top = ScreenAdapter.adaptHeight(44)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
