/*
 * Builds a popup filter for sex and, when the app config enables it, a province and city choice,
 * then reports the result. createView inflates the layout, sets up the sex toggles, the save and
 * cancel handlers, and starts loadCityTree. loadCityTree fills provinceList, and setupProvinceList
 * wires the province RecyclerView. A province tap fills cityList and calls setupCityList. The
 * chosen city id lives in the tag of tv_select_city. Save reads that tag and posts a
 * DynamicChoiceEvent. Cancel restores the view from the sticky event of that type.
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
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.DynamicChoiceEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.renvafen.adapter.base.BaseRecyclerAdapter
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils

/**
 * A popup whose content view comes from createView and whose animated part comes from
 * getAnimatedView.
 */
class ChoiceDialog constructor(context: Context) : AnimatedPopup(context) {

    private var provinceAdapter: CityTreeAdapter? = null
    /**
     * Index into provinceList of the province shown as selected. It starts at 0, which matches the
     * placeholder entry that loadCityTree inserts at index 0 with its selected flag set.
     */
    private var selectedProvincePosition = 0
    private var cityAdapter: CityTreeAdapter? = null
    /**
     * Points at the city entity whose isSelected flag is set, so the next selection can clear it.
     * A tap on province 0 clears the flag but keeps this reference.
     */
    private var selectedCity: CityListEntity? = null
    /**
     * provinceList and cityList are cleared and refilled in place, and the same instances are
     * passed to the adapters, so later refreshes only need notifyDataSetChanged.
     */
    private val provinceList = ArrayList<CityListEntity>()
    private val cityList = ArrayList<CityListEntity>()
    /**
     * Sent unchanged inside DynamicChoiceEvent on save. It defaults to 1 until setChoiceType is
     * called.
     */
    private var choiceType = 1

    private fun setupProvinceList(list: ArrayList<CityListEntity>) {
        // The adapter, layout manager, divider and click listener are created only on the first
        // call. Later calls just refresh, so a divider is never added twice.
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(context, list, R.layout.recycler_item_city_tree)
            contentView?.findViewById<RecyclerView>(ViewId.rv_province_list)?.layoutManager = LinearLayoutManager(context)
            contentView?.findViewById<RecyclerView>(ViewId.rv_province_list)?.addItemDecoration(DividerDecoration(
                    context, 0, 1, context.resources.getColor(R.color.line_color)))
            contentView?.findViewById<RecyclerView>(ViewId.rv_province_list)?.adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    // Tapping index 0, the placeholder province, resets the label and clears the
                    // tag. A later save then sends a null city id.
                    val provinceEntity = provinceAdapter?.getItem(i) as CityListEntity?
                    if (i == 0) {
                        contentView?.findViewById<TextView>(ViewId.tv_select_city)?.text = "(不限地区)"
                        contentView?.findViewById<TextView>(ViewId.tv_select_city)?.tag = null
                        selectedCity?.isSelected = false
                    }
                    (provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?)?.isSelected = false
                    provinceEntity?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvincePosition = i
                    // The city list is replaced by the tapped province's children. A province with
                    // null or empty children leaves the city list empty.
                    cityList.clear()
                    val children = provinceEntity?.children
                    if (!children.isNullOrEmpty()) {
                        cityList.addAll(children!!)
                    }
                    setupCityList(cityList)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Works like setupProvinceList: the adapter and listener are built once, and later calls only
     * notify the adapter after cityList has changed.
     */
    private fun setupCityList(list: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(context, list, R.layout.recycler_item_city_tree)
            contentView?.findViewById<RecyclerView>(ViewId.rv_city_list)?.layoutManager = LinearLayoutManager(context)
            contentView?.findViewById<RecyclerView>(ViewId.rv_city_list)?.addItemDecoration(DividerDecoration(
                    context, 0, 1, context.resources.getColor(R.color.line_color)))
            contentView?.findViewById<RecyclerView>(ViewId.rv_city_list)?.adapter = cityAdapter
            cityAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    // A tap on the city that is already selected returns early, so the label and
                    // tag are not rewritten.
                    val cityEntity = cityAdapter?.getItem(i) as CityListEntity?
                    if (selectedCity != null && selectedCity!!.isSelected && selectedCity?.id == cityEntity?.id) {
                        return
                    }
                    selectedCity?.isSelected = false
                    cityEntity?.isSelected = true
                    cityAdapter?.notifyDataSetChanged()
                    // The label shows the name in parentheses, and the tag holds the city id that
                    // the save handler casts to Int?.
                    contentView?.findViewById<TextView>(ViewId.tv_select_city)?.text = String.format("(%1\$s)", cityEntity?.name)
                    contentView?.findViewById<TextView>(ViewId.tv_select_city)?.tag = cityEntity?.id
                    selectedCity = cityEntity
                }
            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Fetches the city tree and builds the province list from its list. A null entity leaves
     * everything untouched, and onFailure does nothing, so both lists stay empty.
     */
    private fun loadCityTree() {
        ioToMainThread(
                CityRepository().getCityTree())
                .subscribeWith(object : ResultObserver<CityTreeEntity?>() {
                    override fun onSuccess(entity: CityTreeEntity?) {
                        if (entity != null) {
                            val list = entity.list
                            // The placeholder entry is inserted at index 0, which is why index 0
                            // means "no region" in both the province click handler and the cancel
                            // handler.
                            list?.add(0, CityListEntity(null, "不限地区", null, null, true))
                            provinceList.clear()
                            if (list != null && list.isNotEmpty()) {
                                provinceList.addAll(list)
                            }
                            setupProvinceList(provinceList)
                        }
                    }

                    override fun onFailure(msg: String?) {}
                })
    }

    /**
     * Calls inflateView on the base class before storing the type, and returns this so calls can
     * be chained. choiceType is read only when save is clicked.
     */
    fun setChoiceType(choiceType: Int): ChoiceDialog {
        super.inflateView()
        this.choiceType = choiceType
        return this
    }

    override fun createView(): View {
        val dialogView = UiUtils.inflateView(context, R.layout.layout_dynamic_choice)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        val ruleLayout: LinearLayout = dialogView.findViewById(ViewId.ll_choice_rule)
        var layoutParams = ruleLayout.layoutParams as LinearLayout.LayoutParams
        // Adds the status bar height to the layout's existing top margin, so the rule row sits
        // below the status bar.
        layoutParams.topMargin = statusBarHeight + layoutParams.topMargin

        val appConfig = LiuDaoApplication.instance.appConfig
        // The city section is shown only when display.city_bubble equals 1. It is otherwise
        // INVISIBLE rather than GONE, so it still takes up layout space, and the city tree is not
        // loaded.
        val needChoiceCity = appConfig?.display != null && appConfig.display!!.city_bubble == 1

        val cityLayout: LinearLayout = dialogView.findViewById(ViewId.ll_choice_city)
        cityLayout.visibility = if (needChoiceCity) View.VISIBLE else View.INVISIBLE

        val selectCity: TextView = dialogView.findViewById(ViewId.tv_select_city)
        selectCity.text = "(不限地区)"

        if (needChoiceCity) {
            loadCityTree()
        }

        dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male)
                .setOnClickListener {
                    // The male and female toggles are mutually exclusive. Tapping the selected one
                    // again clears it, which leaves no sex chosen.
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected = !dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_male).setVisible(dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected)
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected = false
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_female).visibility = View.GONE
                }
        dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female)
                .setOnClickListener {
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected = false
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_male).visibility = View.GONE
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected = !dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_female).setVisible(dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected)
                }
        dialogView.findViewById<Button>(ViewId.btn_save)
                .setOnClickListener {
                    // Sex is 1 for male, 2 for female and null for neither. The male check runs
                    // first.
                    val cityId: Int? = dialogView.findViewById<TextView>(ViewId.tv_select_city).tag as Int?
                    val sex: Int? =
                            if (dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected) 1
                            else if (dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected) 2
                            else null
                    // The event is posted before hide. The cancel handler later reads it back as a
                    // sticky event to restore this state.
                    RxBus.getInstance().post(DynamicChoiceEvent(sex, cityId, choiceType))
                    // The listener gets a count from 0 to 2. For example, female plus a tagged
                    // city gives 1 + 1 = 2, and neither gives 0.
                    hide()
                    // Number of active filters: one for sex, one for city
                    listener?.onResult((if (dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected || dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected) 1 else 0) +
                            (if (cityId != null) 1 else 0))
                }

        // Cancel throws away unsaved edits by rebuilding the toggles and the city choice from the
        // last posted DynamicChoiceEvent. If no event exists yet, sex is null and both toggles are
        // cleared.
        dialogView.findViewById<View>(ViewId.view_dialog_cancel)
                .setOnClickListener {
                    hide()
                    val dynamicChoiceData = RxBus.getInstance().getStickyEvent(DynamicChoiceEvent::class.java)
                    val sex = dynamicChoiceData?.sex
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_male).isSelected = sex == 1
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_male).setVisible(sex == 1)
                    dialogView.findViewById<FrameLayout>(ViewId.fl_choice_female).isSelected = sex == 2
                    dialogView.findViewById<ImageView>(ViewId.iv_choice_female).setVisible(sex == 2)
                    // With no saved city, province 0 is reselected, the label and tag are reset
                    // and the city list is emptied.
                    if (dynamicChoiceData?.cityId == null) {
                        dialogView.findViewById<TextView>(ViewId.tv_select_city).text = "(不限地区)"
                        dialogView.findViewById<TextView>(ViewId.tv_select_city).tag = null
                        (provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?)?.isSelected = false
                        (provinceAdapter?.getItem(0) as CityListEntity?)?.isSelected = true
                        selectedProvincePosition = 0
                        provinceAdapter?.notifyDataSetChanged()
                        selectedCity?.isSelected = false
                        cityList.clear()
                        setupCityList(cityList)
                    } else {
                        // position stays 0 when the saved city is not found. In that case province
                        // 0 is highlighted and its children, if any, fill the city list.
                        var position = 0
                        val provinceListLength = provinceList.size
                        // Search the provinces for the saved city; stops once a non-zero position is found
                        for (i in 0 until provinceListLength) {
                            if (position != 0) {
                                break
                            }
                            if (provinceList[i].children.isNullOrEmpty()) {
                                continue
                            }
                            // Matches children by id. A match at index 3, for example, sets
                            // position to 3, and the loop then breaks at the start of the next
                            // pass.
                            val cityEntity = provinceList[i].children!!.firstOrNull {
                                dynamicChoiceData.cityId == it.id
                            }
                            if (cityEntity != null) {
                                dialogView.findViewById<TextView>(ViewId.tv_select_city).text = cityEntity.name
                                dialogView.findViewById<TextView>(ViewId.tv_select_city).tag = dynamicChoiceData.cityId
                                selectedCity?.isSelected = false
                                cityEntity.isSelected = true
                                selectedCity = cityEntity
                                position = i
                            }
                        }
                        (provinceAdapter?.getItem(selectedProvincePosition) as CityListEntity?)?.isSelected = false
                        (provinceAdapter?.getItem(position) as CityListEntity?)?.isSelected = true
                        // The province found is highlighted and its children become the city list,
                        // so the restored city is visible with its selected flag set.
                        selectedProvincePosition = position
                        provinceAdapter?.notifyDataSetChanged()
                        // getOrNull guards against an empty provinceList when the tree never
                        // loaded.
                        val changeList = provinceList.getOrNull(position)?.children
                        cityList.clear()
                        cityList.addAllIfNotEmpty(changeList)
                        setupCityList(cityList)
                    }
                }
        return dialogView
    }

    /**
     * Returns the inner container, or null when contentView is not yet set.
     */
    override fun getAnimatedView(): View? {
        return contentView?.findViewById<LinearLayout>(ViewId.ll_dynamic_choice)
    }
}
