/*
 * Builds a filter popup in which the user picks a sex (male, female or neither), a status (one of
 * two values or neither) and, optionally, one city from a two-column province/city list. Each
 * choice is kept as the isSelected state of a FrameLayout, and the chosen city id is kept in the
 * tag of the city TextView. Save reads that state into a BreakChoiceEvent, posts it on RxBus and
 * reports how many groups are filled. Cancel hides the popup and rebuilds the view from the sticky
 * BreakChoiceEvent. provinceList and cityList are the lists the adapters display, so they are
 * changed in place and then notified.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.BreakChoiceEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.renvafen.adapter.recycler.BaseRecyclerAdapter
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils

class BreakChoiceView(context: Context) : AnimatedPopup(context) {

    /**
     * Both adapters stay null until setupProvinceList or setupCityList first runs, which only
     * happens after the city tree loads.
     */
    private var provinceAdapter: CityTreeAdapter? = null
    private var cityAdapter: CityTreeAdapter? = null
    private val provinceList: ArrayList<CityListEntity> = ArrayList()
    private val cityList: ArrayList<CityListEntity> = ArrayList()
    /**
     * Index into provinceList of the highlighted province. It starts at 0, the "no limit" entry
     * that loadCityTree inserts.
     */
    private var selectedProvincePosition = 0
    /**
     * Holds the entity whose isSelected flag is set, so that flag can be cleared when another city
     * is chosen or the view is restored.
     */
    private var selectedCity: CityListEntity? = null

    override fun createView(): View {
        val view: View = UiUtils.inflateView(context, R.layout.layout_break_choice)
        // Adds the status bar height to the header's top margin, pushing it down by that amount.
        var statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        view.findViewById<FrameLayout>(R.id.fl_choice_rule).let {
            (it.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin += statusBarHeight
            }
        }

        //云控判断
        var cityIce = LiuDaoApplication.instance.appConfig?.display?.city_ice == 1
        // INVISIBLE rather than GONE, so the city block keeps its space in the layout while
        // hidden.
        view.findViewById<LinearLayout>(R.id.ll_choice_city).visibility = if (cityIce) View.VISIBLE else View.INVISIBLE

        // The tag starts null, which Save reads as "no city".
        view.findViewById<TextView>(R.id.tv_select_city).apply {
            text = "(不限地区)"
        }

        // Without the flag the tree is never loaded, so provinceList stays empty and both columns
        // stay blank.
        if (cityIce) {
            loadCityTree()
        }

        // Male and female act as an optional radio pair. Tapping one toggles it and clears the
        // other, so at most one is selected and both may be off.
        view.findViewById<FrameLayout>(R.id.fl_choice_male).setOnClickListener{
            view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = !view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected
            setVisible(view.findViewById<ImageView>(R.id.iv_choice_male), view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected)
            view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = false
            view.findViewById<ImageView>(R.id.iv_choice_female).visibility = View.GONE
        }
        view.findViewById<FrameLayout>(R.id.fl_choice_female).setOnClickListener{
            view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = false
            view.findViewById<ImageView>(R.id.iv_choice_male).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = !view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected
            setVisible(view.findViewById<ImageView>(R.id.iv_choice_female), view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected)
        }
        // The two status options use the same optional radio-pair rule as the sex options.
        view.findViewById<FrameLayout>(R.id.fl_break_out).setOnClickListener{
            view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected = !view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected
            setVisible(view.findViewById<ImageView>(R.id.iv_break_out), view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected)
            view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected = false
            view.findViewById<ImageView>(R.id.iv_break_done).visibility = View.GONE
        }
        view.findViewById<FrameLayout>(R.id.fl_break_done).setOnClickListener{
            view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected = false
            view.findViewById<ImageView>(R.id.iv_break_out).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected = !view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected
            setVisible(view.findViewById<ImageView>(R.id.iv_break_done), view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected)
        }
        view.findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // post 消息通知别的页面更新
                var cityStr = view.findViewById<TextView>(R.id.tv_select_city).tag as Int?
                var sexType: Int? = if (view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected) 1 else if (view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected) 2 else null
                var statusType: Int? = if (view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected) 1 else if (view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected) 2 else null

                var breakChoiceEvent = BreakChoiceEvent(sexType, statusType, cityStr)
                RxBus.getInstance().post(breakChoiceEvent)

                // resultType counts the selected groups among sex and status, from 0 to 2; the
                // city is not counted. Example: female selected and no status gives 1 + 0 = 1.
                hide()
                listener?.let { it1 ->
                    var resultType = if(view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected || view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected){
                        1
                    }else{
                        0
                    } + if(view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected || view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected){
                        1
                    }else{
                        0
                    }
                    it1.onResult(resultType) }
            }
        })

        // Restores every control from the last posted BreakChoiceEvent, discarding unsaved edits.
        // With no event, all options are cleared and the city resets to no limit.
        var runnable = {
            var event = RxBus.getInstance().getStickyEvent(BreakChoiceEvent::class.java)
            view.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = event?.sex == 1
            setVisible(view.findViewById<ImageView>(R.id.iv_choice_male), event?.sex == 1)
            view.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = event?.sex == 2
            setVisible(view.findViewById<ImageView>(R.id.iv_choice_female), event?.sex == 2)
            view.findViewById<FrameLayout>(R.id.fl_break_out).isSelected = event?.status == 1
            setVisible(view.findViewById<ImageView>(R.id.iv_break_out), event?.status == 1)
            view.findViewById<FrameLayout>(R.id.fl_break_done).isSelected = event?.status == 2
            setVisible(view.findViewById<ImageView>(R.id.iv_break_done), event?.status == 2)
            event?.cityId?.let {
                // Searches each province's children for the saved city id, and the labeled break
                // leaves both loops at the first match. If nothing matches, provinceIndex stays 0
                // and the city text and tag are left unchanged.
                var provinceIndex = 0
                OUT@ for ((index, pronvince) in provinceList.withIndex()) {
                    if (pronvince.children != null)
                        for (city in pronvince.children) {
                            if (it == city.id) {
                                view.findViewById<TextView>(R.id.tv_select_city).text = city.name
                                view.findViewById<TextView>(R.id.tv_select_city).tag = it
                                selectedCity?.isSelected = false
                                city.isSelected = true
                                selectedCity = city
                                provinceIndex = index
                                break@OUT
                            }
                        }
                }
                // Unhighlights the previous province before highlighting the new one. When
                // provinceAdapter is null, both lookups and the notify are skipped.
                var curProAdapter = provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?
                curProAdapter?.isSelected = false
                curProAdapter = provinceAdapter?.getItem(provinceIndex) as CityListEntity?
                curProAdapter?.isSelected = true
                selectedProvincePosition = provinceIndex
                provinceAdapter?.notifyDataSetChanged()

                // provinceList is empty until loadCityTree succeeds. In that case the city column
                // is simply left empty.
                val migrationList = provinceList.getOrNull(provinceIndex)?.children
                // Refills the city column from the matched province. If no match is found, index 0
                // is the "no limit" entry with null children, so the column ends up empty.
                cityList.clear()
                cityList.addAllIfNotEmpty(migrationList)
                setupCityList(cityList)
            }?: let {
                view.findViewById<TextView>(R.id.tv_select_city).text = "(不限地区)"
                view.findViewById<TextView>(R.id.tv_select_city).tag = null
                var curProAdapter = provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?
                curProAdapter?.isSelected = false
                curProAdapter = provinceAdapter?.getItem(0) as CityListEntity?
                curProAdapter?.isSelected = true
                selectedProvincePosition = 0
                provinceAdapter?.notifyDataSetChanged()
                // Only the flag is cleared. selectedCity still points at the old entity until
                // another city is chosen.
                selectedCity?.isSelected = false
                cityList.clear()
                setupCityList(cityList)
            }
        }
        // The cancel icon and the view_dialog_cancel view both hide the popup and restore the
        // saved state.
        view.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hide()
                runnable.invoke()
            }
        })
        view.findViewById<View>(R.id.view_dialog_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hide()
                runnable.invoke()
            }
        })

        return view
    }

    /**
     * Returns null while contentView is not set.
     */
    override fun getAnimatedView(): View? {
        return contentView?.findViewById(R.id.ll_break_choice)
    }

    private fun loadCityTree() {
        with(CityRepository()){
            getCityTree().ioToMainThread().subscribeWith(object : ResultObserver<CityTreeEntity>(){
                override fun onSuccess(t: CityTreeEntity?) {
                    t?.let {
                        var provinceList = it.list
                        // Inserts an entry at index 0 with null id and null children, created
                        // already selected. The province click handler treats position 0 as this
                        // "no limit" row. Nothing is inserted when list is null.
                        provinceList?.add(0, CityListEntity(null, "不限地区", null, null, true))
                        // The field list is cleared and refilled rather than replaced, so an
                        // adapter already built over it keeps showing the current data.
                        this@BreakChoiceView.provinceList.clear()
                        if (provinceList != null && provinceList.isNotEmpty()) {
                            this@BreakChoiceView.provinceList.addAll(provinceList)
                        }
                        setupProvinceList(this@BreakChoiceView.provinceList)
                    }
                }

                // Failure is ignored, so both columns stay empty.
                override fun onFailure(errMsg: String?) {

                }

            })
        }
    }

    /**
     * The first call builds the adapter over the given list and wires up the RecyclerView. Later
     * calls only notify, so callers must pass and change the same cityList instance.
     */
    private fun setupCityList(cityEntities: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(context, cityEntities, R.layout.recycler_item_city_tree)
            contentView?.findViewById<RecyclerView>(R.id.rv_city_list)?.layoutManager = LinearLayoutManager(context)
            contentView?.findViewById<RecyclerView>(R.id.rv_city_list)?.addItemDecoration(
                    DividerDecoration(
                            context,
                            LinearLayout.HORIZONTAL,
                            1,
                            context.resources.getColor(R.color.line_color)
                    )
            )
            contentView?.findViewById<RecyclerView>(R.id.rv_city_list)?.adapter = cityAdapter
            cityAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    var cityEntity = cityAdapter?.getItem(position) as CityListEntity?
                    if (selectedCity?.isSelected == true && selectedCity?.id == cityEntity?.id) return
                    selectedCity?.isSelected = false
                    cityEntity?.isSelected = true
                    cityAdapter?.notifyDataSetChanged()
                    // Shows the name in parentheses and stores the id in the tag, where Save reads
                    // it.
                    contentView?.findViewById<TextView>(R.id.tv_select_city)?.text = String.format("(%1\$s)", cityEntity?.name)
                    contentView?.findViewById<TextView>(R.id.tv_select_city)?.tag = cityEntity?.id
                    selectedCity = cityEntity
                }

            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupProvinceList(provinceEntities: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(context, provinceEntities, R.layout.recycler_item_city_tree)
            contentView?.findViewById<RecyclerView>(R.id.rv_province_list)?.layoutManager = LinearLayoutManager(context)
            contentView?.findViewById<RecyclerView>(R.id.rv_province_list)?.addItemDecoration(
                    DividerDecoration(
                            context,
                            LinearLayout.HORIZONTAL,
                            1,
                            context.resources.getColor(R.color.line_color)
                    )
            )
            contentView?.findViewById<RecyclerView>(R.id.rv_province_list)?.adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    var provinceEntity = provinceAdapter?.getItem(position) as CityListEntity?
                    val isNoLimit = position == 0
                    if (isNoLimit) {
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.text = "(不限地区)"
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.tag = null
                        selectedCity?.isSelected = false
                    }
                    // Clears the old province highlight using selectedProvincePosition before that
                    // index is updated below.
                    val curProAdapter = provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?
                    curProAdapter?.isSelected = false
                    provinceEntity?.isSelected = true

                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvincePosition = position

                    // cityList is replaced with the tapped province's children. It stays empty
                    // when children are null or empty, as for the "no limit" row.
                    val migrationList = provinceEntity?.children
                    cityList.clear()
                    if (migrationList != null && migrationList.isNotEmpty()) {
                        cityList.addAll(migrationList)
                    }
                    setupCityList(cityList)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }
}
