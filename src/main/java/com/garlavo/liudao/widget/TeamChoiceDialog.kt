/*
 * Shows a popup where the user picks a team filter by sex and, when the app config enables it, by
 * province and city. It sends the choice to other screens as a TeamChoiceEvent. Sex is held in the
 * selected state of two FrameLayouts. The city is held in the tag of tv_select_city, and save
 * reads both back from the views. The province and city lists share the provinces, cities,
 * selectedProvinceIndex and selectedCity fields across their click handlers. Cancel rebuilds all
 * of this from the last sticky event, which undoes any edits that were not saved.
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
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.TeamChoiceEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils

class TeamChoiceDialog(context: Context) : AnimatedPopup(context) {

    private var provinceAdapter: CityTreeAdapter? = null
    private var cityAdapter: CityTreeAdapter? = null
    /**
     * Index into provinces of the row whose isSelected flag is set. Index 0 is the "no region"
     * entry that loadCityTree inserts at the head.
     */
    private var selectedProvinceIndex: Int = 0
    /**
     * The one city entity whose isSelected flag is currently set. It is kept across province
     * switches, so it can point into a province that is no longer shown.
     */
    private var selectedCity: CityListEntity? = null
    /**
     * These lists are passed to the adapters and refilled in place with clear/addAll, never
     * reassigned, and then the adapter is notified.
     */
    private val provinces = ArrayList<CityListEntity>()
    private val cities = ArrayList<CityListEntity>()

    override fun getAnimatedView(): View? {
        return contentView?.findViewById<LinearLayout>(R.id.ll_team_choice)
    }

    override fun createView(): View {
        val rootView = UiUtils.inflateView(context, R.layout.layout_team_choice)

        // Pushes the rule row down by the status bar height so it is not drawn under the status
        // bar.
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        (rootView.findViewById<LinearLayout>(R.id.ll_choice_rule)
                .layoutParams as LinearLayout.LayoutParams).topMargin += statusBarHeight

        val config = LiuDaoApplication.instance.appConfig
        // Any value other than 1, or a missing config, hides the city row but keeps its space. The
        // tree is then never loaded, so both adapters stay null and every adapter call below
        // becomes a no-op.
        val supportCityTeam = config?.display?.city_team == 1
        rootView.findViewById<LinearLayout>(R.id.ll_choice_city).visibility =
            if (supportCityTeam) View.VISIBLE else View.INVISIBLE
        // A null tag on tv_select_city means no city filter. Only the city click handler and the
        // cancel handler set the tag to an id.
        rootView.findViewById<TextView>(R.id.tv_select_city).text = "(不限地区)"

        if (supportCityTeam) {
            loadCityTree()
        }

        // 选择性别
        rootView.findViewById<FrameLayout>(R.id.fl_choice_male).setOnClickListener(MaleChoiceListener(rootView))
        rootView.findViewById<FrameLayout>(R.id.fl_choice_female).setOnClickListener(FemaleChoiceListener(rootView))

        // 保存
        rootView.findViewById<Button>(R.id.btn_save).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Male is checked before female, but the two listeners never leave both
                        // selected.
                        val city = rootView.findViewById<TextView>(R.id.tv_select_city).tag as Int?
                        val sex: Int? =
                                when {
                                    rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected -> 1
                                    rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected -> 2
                                    else -> null
                                }
                        val teamChoice = TeamChoiceEvent(sex, city)
                        RxBus.getInstance().post(teamChoice)

                        hide()

                        // Counts active filter groups. For example, male selected and a city
                        // chosen gives 2, female only gives 1, and nothing selected gives 0.
                        var countFilter = 0
                        if (rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected
                            || rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected) {
                            countFilter++
                        }

                        if (city != null) {
                            countFilter++
                        }

                        listener?.onResult(countFilter)
                    }
                }
        )

        // 返回
        rootView.findViewById<View>(R.id.view_dialog_cancel).setOnClickListener { hide()

            // Restores the view to the last posted choice. With no event, both sex options are
            // cleared and the city resets to unrestricted.
            val teamChoice = RxBus.getInstance().getSticky(TeamChoiceEvent::class.java)
            rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = teamChoice?.sex == 1
            rootView.findViewById<ImageView>(R.id.iv_choice_male).setVisible(teamChoice?.sex == 1)

            rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = teamChoice?.sex == 2
            rootView.findViewById<ImageView>(R.id.iv_choice_female).setVisible(teamChoice?.sex == 2)

            val cityId = teamChoice?.cityId
            if (cityId == null) {
                // 恢复为不限
                rootView.findViewById<TextView>(R.id.tv_select_city).text = "(不限地区)"
                rootView.findViewById<TextView>(R.id.tv_select_city).tag = null

                // Moves the province highlight from the old row to row 0, the unrestricted entry.
                provinceAdapter?.getItem(selectedProvinceIndex)?.isSelected = false

                provinceAdapter?.getItem(0)?.isSelected = true

                selectedProvinceIndex = 0
                provinceAdapter?.notifyDataSetChanged()

                selectedCity?.isSelected = false

                // The city list is emptied because the unrestricted entry has no cities to show.
                cities.clear()
                setupCityList(cities)
            } else {
                // Index 0 also serves as "not found". The outer loop stops at the first province
                // after a nonzero match. For example, a city in provinces[3] sets the index to 3,
                // and the loop breaks at i = 4.
                var matchProvinceIndex = 0
                for (i in 0 until provinces.size) {
                    if (matchProvinceIndex != 0) {
                        break
                    }

                    val children = provinces[i].children
                    if (children != null) {
                        for (city in children) {
                            if (cityId == city.id) {
                                rootView.findViewById<TextView>(R.id.tv_select_city).text = city.name
                                rootView.findViewById<TextView>(R.id.tv_select_city).tag = cityId
                                selectedCity?.isSelected = false
                                city.isSelected = true
                                selectedCity = city
                                matchProvinceIndex = i
                                break
                            }
                        }
                    }
                }

                provinceAdapter?.getItem(selectedProvinceIndex)?.isSelected = false

                provinceAdapter?.getItem(matchProvinceIndex)?.isSelected = true

                selectedProvinceIndex = matchProvinceIndex
                provinceAdapter?.notifyDataSetChanged()

                cities.clear()
                // getOrNull keeps this safe when provinces is still empty because the tree has not
                // loaded.
                cities.addAllIfNotEmpty(provinces.getOrNull(matchProvinceIndex)?.children)
                setupCityList(cities)
            }

        }

        return rootView
    }

    /**
     * Toggles male and always clears female, so at most one sex is selected. It is a nested class,
     * not inner, so it reaches the views only through the rootView it is given.
     */
    private class MaleChoiceListener constructor(private val rootView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            rootView.findViewById<FrameLayout>(R.id.fl_choice_male)
                    .isSelected = !rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected
            rootView.findViewById<ImageView>(R.id.iv_choice_male)
                    .setVisible(rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected)

            rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = false
            rootView.findViewById<ImageView>(R.id.iv_choice_female).visibility = View.GONE
        }
    }

    /**
     * Mirror of MaleChoiceListener. It clears male and toggles female.
     */
    private class FemaleChoiceListener constructor(private val rootView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = false
            rootView.findViewById<ImageView>(R.id.iv_choice_male).visibility = View.GONE
            rootView.findViewById<FrameLayout>(R.id.fl_choice_female)
                    .isSelected = !rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected
            rootView.findViewById<ImageView>(R.id.iv_choice_female)
                    .setVisible(rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected)
        }
    }

    private fun loadCityTree() {
        val cityRepository = CityRepository()
        ioToMainThread(cityRepository.getCityTree())
            .subscribeWith(object : ResultObserver<CityTreeEntity>() {
                // A null result is ignored. A failure is also ignored, so the lists keep whatever
                // they held before.
                override fun onSuccess(entity: CityTreeEntity?) {
                    if (entity == null) {
                        return
                    }
                    val cityTreeEntities = entity.list
                    // Prepends a pre-selected "no region" entry so that row 0 matches the initial
                    // selectedProvinceIndex of 0. If entity.list is null, nothing is added and
                    // provinces ends up empty.
                    cityTreeEntities?.add(0, CityListEntity(null, "不限地区", null, null, true))

                    provinces.apply {
                        clear()

                        cityTreeEntities?.run {
                            if (isNotEmpty()) {
                                this@apply.addAll(this)
                            }
                        }
                    }

                    setupProvinceList(provinces)
                }

                override fun onFailure(msg: String?) {

                }
            })
    }

    /**
     * The first call creates the adapter and binds the RecyclerView. Later calls only refresh,
     * since the adapter already holds this same list.
     */
    private fun setupProvinceList(provinces: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(context, provinces, R.layout.recycler_item_city_tree)
            contentView?.findViewById<RecyclerView>(R.id.rv_province_list)?.apply {
                layoutManager = LinearLayoutManager(this@TeamChoiceDialog.context)

                addItemDecoration(DividerDecoration(this@TeamChoiceDialog.context, 0, 1,
                        this@TeamChoiceDialog.context.resources.getColor(R.color.line_color)))

                adapter = provinceAdapter
            }

            provinceAdapter?.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val entity = provinceAdapter?.getItem(position)
                    // Only row 0 clears the city label, tag and selectedCity. Choosing another
                    // province keeps the previous city tag, so save still sends the last city
                    // tapped until a new city or row 0 is chosen.
                    if (position == 0) {
                        // 选择不限地区
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.text = "(不限地区)"
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.tag = null

                        selectedCity?.isSelected = false
                    }

                    // Clears the old highlight before setting the new one, so exactly one province
                    // row stays flagged.
                    provinceAdapter?.getItem(selectedProvinceIndex)?.isSelected = false

                    entity?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvinceIndex = position

                    // Refills the shared city list with the tapped province's children. It is left
                    // empty when the province has none.
                    cities.clear()
                    val children = entity?.children
                    if (!children.isNullOrEmpty()) {
                        cities.addAll(children!!)
                    }

                    setupCityList(cities)
                }
            }
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Same create-once, then-notify pattern as setupProvinceList, bound to rv_city_list.
     */
    private fun setupCityList(cities: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(context, cities, R.layout.recycler_item_city_tree).apply {
                onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(v: View?, position: Int) {
                        val entity = cityAdapter?.getItem(position)
                        // Tapping the city that is already selected does nothing. Matching is by
                        // id, not by object.
                        if (selectedCity?.isSelected == true && selectedCity?.id == entity?.id) {
                            return
                        }

                        // Unflags the previous city even when it belongs to another province, so
                        // only one city is ever flagged.
                        selectedCity?.isSelected = false

                        entity?.isSelected = true
                        cityAdapter?.notifyDataSetChanged()

                        // The label wraps the name in parentheses, in the same style as the
                        // unrestricted label. The tag receives the id that save posts.
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.text = String.format("(%1\$s)", entity?.name)
                        contentView?.findViewById<TextView>(R.id.tv_select_city)?.tag = entity?.id
                        selectedCity = entity
                    }
                }
            }

            contentView?.findViewById<RecyclerView>(R.id.rv_city_list)?.apply {
                layoutManager = LinearLayoutManager(this@TeamChoiceDialog.context)

                addItemDecoration(DividerDecoration(this@TeamChoiceDialog.context, 0, 1,
                        this@TeamChoiceDialog.context.resources.getColor(R.color.line_color)))

                adapter = cityAdapter
            }
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

}
