/*
 * Lets the user pick one education level from a fixed list and returns it to the calling fragment.
 * After the enter animation, onEnterAnimationEnd builds the seven entries, pre-selects the one
 * equal to the cached degree, and hands them to initRecyclerView. That method shows them in a
 * three-column grid staggered by ItemSpacingDecoration. The click listener keeps selectedEducation
 * and the entries' selected flags in step, and the title bar's right button returns the chosen
 * name as a fragment result.
 */
package com.garlavo.liudao.ui.person

import android.app.Activity.RESULT_OK
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.EducationAdapter
import com.garlavo.liudao.model.entity.EducationListEntity
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_edit_education.*

class EditEducationFragment : BaseFragment() {

    // Stays null until the cached degree matches an entry or the user taps one; the confirm button
    // will not return anything while it is null.
    private var selectedEducation: EducationListEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_education
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.
                setLeftLayoutClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pop()
                    }
                })

        title_bar
                .setRightTitleClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (selectedEducation == null) {
                            ToastUtils.show(context, "请选择您的学历")
                        } else {
                            val result = Bundle()
                            // Only the name goes back, under the key user_education, with
                            // RESULT_OK, before pop closes this fragment.
                            result.putString("user_education", selectedEducation?.name)
                            setFragmentResult(RESULT_OK, result)
                            pop()
                        }
                    }
                })

    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val educationValue = LocalDataCache.userInfoTable.degree
        val educations = ArrayList<EducationListEntity>()
        educations.add(EducationListEntity("中专", false))
        educations.add(EducationListEntity("高中", false))
        educations.add(EducationListEntity("大专", false))
        educations.add(EducationListEntity("本科", false))
        educations.add(EducationListEntity("硕士", false))
        educations.add(EducationListEntity("博士", false))
        educations.add(EducationListEntity("高中以下", false))

        // Only the first entry whose name equals the cached degree is marked; with no match
        // nothing is pre-selected.
        for (education in educations) {
            if (educationValue == education.name) {
                education.selected = true
                selectedEducation = education
                break
            }
        }

        initRecyclerView(educations)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initRecyclerView(educations: ArrayList<EducationListEntity>) {
        val adapter = EducationAdapter(context, educations, R.layout.recycler_item_education_edit)
        val layoutManager = GridLayoutManager(context, 3)
        rv_education_list.layoutManager = layoutManager
        rv_education_list.addItemDecoration(
                ItemSpacingDecoration()
        )
        rv_education_list.adapter = adapter
        adapter.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val item = adapter.getItem(position) as EducationListEntity?
                if (selectedEducation?.name != item?.name) {
                    selectedEducation?.selected = false
                    item?.selected = true
                    adapter.notifyDataSetChanged()
                    selectedEducation = item
                }
            }
        })
    }

    // Staggers the three-column grid so that odd rows sit 60dp further left than even rows.
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemPosition = parent.getChildLayoutPosition(view)
            // Column 0 tests the parity of the row index, while columns 1 and 2 test row + 1. Even
            // rows therefore get left offsets 108, 62 and 16, and odd rows get 48, 2 and -44. For
            // example, position 4 is column 1 of row 1, and (4 + 2) / 3 = 2 is even, giving 2dp.
            if (itemPosition % 3 == 0) {
                outRect.left = if (itemPosition / 3 % 2 == 0) {
                    DimenUtils.dp(108)
                } else {
                    DimenUtils.dp(48)
                }
            } else if ((itemPosition + 1) % 3 == 0) {
                outRect.left = if ((itemPosition + 1) / 3 % 2 == 0) {
                    DimenUtils.dp(-44)
                } else {
                    DimenUtils.dp(16)
                }
            } else {
                outRect.left = if ((itemPosition + 2) / 3 % 2 == 0) {
                    DimenUtils.dp(2)
                } else {
                    DimenUtils.dp(62)
                }
            }
            // Every item gets the same top offset, whatever its position.
            outRect.top = DimenUtils.dpTop(44)
        }
    }

    companion object
}
