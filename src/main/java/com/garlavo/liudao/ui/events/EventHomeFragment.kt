/*
 * Runs the event home screen: a tabbed ViewPager plus a filter panel that slides in over the
 * activity's root layout to pick a sex and a province/city pair. City data arrives from the
 * presenter's cityTree observer into provinces, which feeds the province list; a province click
 * refills cities and the city list, and a city click stores its id in the tag of tv_select_city.
 * Save posts an EventChoiceEvent through RxBus and updates the filter badge, while cancel rebuilds
 * the panel from RxBus's sticky EventChoiceEvent. The panel is inflated once, added on open and
 * removed at the end of its exit animation.
 */
package com.garlavo.liudao.ui.events

import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.adapter.EventPagerAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.garlavo.liudao.model.event.EventChoiceEvent
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.utils.StatusBarUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.DividerLine

class EventHomeFragment : MVVMFragment<EventP2PPresenter>() {

    /**
     * Inflated on the first filter click and then reused; it has a parent only while the panel is
     * on screen.
     */
    private var choiceView: View? = null
    private var provinceAdapter: CityTreeAdapter? = null
    /**
     * Index in provinces of the highlighted province; position 0 is handled as "no region", which
     * clears the city choice.
     */
    private var selectedProvincePosition = 0
    private var cityAdapter: CityTreeAdapter? = null
    /**
     * Holds the currently selected city entry, not a province, so its isSelected flag can be
     * cleared when another city is chosen.
     */
    private var selectedProvince: CityListEntity? = null

    /**
     * Both lists are cleared and refilled in place, and the same instances are handed to the
     * adapters, so the adapters only need notifyDataSetChanged.
     */
    private val provinces = ArrayList<CityListEntity>()
    private val cities = ArrayList<CityListEntity>()

    private fun initChoiceView(choiceView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取状态栏高度
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
            // Pushes the panel content down by the status bar height by growing the existing top
            // margin.
            val rootLayout = choiceView.findViewById<LinearLayout>(R.id.ll_choice_rule)
            val params = rootLayout.layoutParams as LinearLayout.LayoutParams
            params.topMargin += statusBarHeight
        }

        // 初始化城市地区选择
        val tvSelectCity = choiceView.findViewById<TextView>(R.id.tv_select_city)
        // A null tag on this view means no city is chosen; save and cancel both rely on that.
        tvSelectCity.text = "(不限地区)"

        // 恢复默认选中
        presenter?.resetSelection()

        // 设置性别选择事件
        choiceView.findViewById<FrameLayout>(R.id.fl_choice_male).setOnClickListener(MaleChoiceListener(choiceView))
        choiceView.findViewById<FrameLayout>(R.id.fl_choice_female).setOnClickListener(FemaleChoiceListener(choiceView))

        // 设置保存按钮点击事件
        choiceView.findViewById<Button>(R.id.btn_save).setOnClickListener {
            // 发送选项事件。将选中的项发送出去
            // 发送筛选事件
            val selectedCityId = choiceView.findViewById<TextView>(R.id.tv_select_city).tag as Int?
            val sex = if (choiceView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected) {
                1
            } else if (choiceView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected) {
                2
            } else {
                null
            }
            RxBus.getInstance().post(EventChoiceEvent(sex, selectedCityId))
            // 播放动画
            playExitAnimation()
            // Counts active conditions for the badge, e.g. male plus a city gives 2: the filter
            // icon hides and the count shows "2"; with nothing chosen the icon shows and the count
            // hides.
            var choiceCount = 0
            if (choiceView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected
                    || choiceView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected) {
                choiceCount++
            }
            if (selectedCityId != null) {
                choiceCount++
            }
            val isFiltered = choiceCount > 0
            // requireView() is the fragment's own layout, not choiceView; both contain an
            // ll_event_choice id, and here it is the toolbar entry that is marked selected.
            requireView().findViewById<LinearLayout>(R.id.ll_event_choice).isSelected = isFiltered
            ViewUtils.setViewVisible(requireView().findViewById<ImageView>(R.id.iv_choice_tag), !isFiltered)
            ViewUtils.setViewVisible(requireView().findViewById<TextView>(R.id.tv_condition_count), isFiltered)
            requireView().findViewById<TextView>(R.id.tv_condition_count).text = choiceCount.toString()
        }

        // 设置取消按钮点击事件
        choiceView.findViewById<DividerLine>(R.id.dl_dialog_cancel).setOnClickListener {
            // 播放动画
            playExitAnimation()
            // 恢复选择条件
            val eventChoiceEvent = RxBus.getInstance().getStickyEvent(EventChoiceEvent::class.java)
            // A missing event or a sex other than 1 or 2 leaves both frames deselected and both
            // check marks hidden.
            choiceView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = eventChoiceEvent?.sex == 1
            ViewUtils.setViewVisible(choiceView.findViewById<ImageView>(R.id.iv_choice_male), eventChoiceEvent?.sex == 1)
            choiceView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = eventChoiceEvent?.sex == 2
            ViewUtils.setViewVisible(choiceView.findViewById<ImageView>(R.id.iv_choice_female), eventChoiceEvent?.sex == 2)
            // Also taken when no event was ever posted, since eventChoiceEvent is null; the panel
            // goes back to province 0 with an empty city list.
            if (eventChoiceEvent?.cityId == null) {
                // 未选中任何城市
                // 取消城市选择
                choiceView.findViewById<TextView>(R.id.tv_select_city).text = "(不限地区)"
                choiceView.findViewById<TextView>(R.id.tv_select_city).tag = null
                // 去掉地区选中
                provinceAdapter?.getItem(selectedProvincePosition)?.isSelected = false
                provinceAdapter?.getItem(0)?.isSelected = true
                selectedProvincePosition = 0
                provinceAdapter?.notifyDataSetChanged()
                // 取消城市选中
                selectedProvince?.isSelected = false
                // 城市列表置空
                cities.clear()
                setupCityList(cities)
            } else {
                // 遍历列表，判断城市属于哪个地区
                var selectedPosition = 0
                // Finds the province whose children contain the saved city id; if no province
                // matches, selectedPosition stays 0 and province 0 is highlighted.
                for (index in 0 until provinces.size) {
                    if (selectedPosition != 0) {
                        break
                    }
                    // Provinces whose children are null are skipped.
                    val tempCities = provinces[index].children ?: continue
                    for (city in tempCities) {
                        if (eventChoiceEvent.cityId != city.id) {
                            continue
                        }
                        // 找到该城市同时也找到该城市对应的地区
                        choiceView.findViewById<TextView>(R.id.tv_select_city).text = city.name
                        choiceView.findViewById<TextView>(R.id.tv_select_city).tag = eventChoiceEvent.cityId
                        // 此项为选中项
                        selectedProvince?.isSelected = false
                        city.isSelected = true
                        selectedProvince = city
                        selectedPosition = index
                        break
                    }
                }

                // 去掉地区选中
                provinceAdapter?.getItem(selectedProvincePosition)?.isSelected = false
                provinceAdapter?.getItem(selectedPosition)?.isSelected = true
                selectedProvincePosition = selectedPosition
                provinceAdapter?.notifyDataSetChanged()
                // 城市列表重置
                val tempCities = provinces[selectedProvincePosition].children
                cities.clear()
                ViewUtils.addAll(cities, tempCities)
                setupCityList(cities)
            }
        }
    }

    /**
     * Creates the adapter and sets up the RecyclerView only on the first call; later calls, such
     * as a new cityTree emission, only refresh, because the provinces instance is unchanged.
     */
    private fun setupProvinceList(provinces: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(context, provinces, R.layout.recycler_item_city_tree)
            choiceView?.findViewById<RecyclerView>(R.id.rv_province_list)?.layoutManager = LinearLayoutManager(context)
            choiceView?.findViewById<RecyclerView>(R.id.rv_province_list)
                    ?.addItemDecoration(DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
            choiceView?.findViewById<RecyclerView>(R.id.rv_province_list)?.adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val province = provinceAdapter?.getItem(position)
                    // Choosing position 0 drops any city choice: placeholder text, null tag and a
                    // cleared city flag.
                    if (position == 0) {
                        choiceView?.findViewById<TextView>(R.id.tv_select_city)?.text = "(不限地区)"
                        choiceView?.findViewById<TextView>(R.id.tv_select_city)?.tag = null
                        selectedProvince?.isSelected = false
                    }
                    // Clearing the old flag before setting the new one keeps the province selected
                    // when the same row is clicked again.
                    provinceAdapter?.getItem(selectedProvincePosition)?.isSelected = false
                    province?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvincePosition = position
                    // 更新城市列表
                    cities.clear()
                    val tempCities = province?.children
                    if (tempCities?.isNotEmpty() == true) {
                        cities.addAll(tempCities)
                    }
                    setupCityList(cities)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Same create-once pattern as setupProvinceList, driven by the shared cities list.
     */
    private fun setupCityList(cities: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(context, cities, R.layout.recycler_item_city_tree)
            choiceView?.findViewById<RecyclerView>(R.id.rv_city_list)?.layoutManager = LinearLayoutManager(context)
            choiceView?.findViewById<RecyclerView>(R.id.rv_city_list)
                    ?.addItemDecoration(DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
            choiceView?.findViewById<RecyclerView>(R.id.rv_city_list)?.adapter = cityAdapter
            cityAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val city = cityAdapter?.getItem(position)
                    // Clicking the city that is already selected does nothing.
                    if (selectedProvince?.isSelected == true && selectedProvince?.id == city?.id) {
                        return
                    }
                    selectedProvince?.isSelected = false
                    city?.isSelected = true
                    cityAdapter?.notifyDataSetChanged()
                    // Wraps the name in parentheses, e.g. name "A" shows "(A)"; the id goes into
                    // the tag, which save reads back as Int?.
                    choiceView?.findViewById<TextView>(R.id.tv_select_city)?.text = "(%1\$s)".format(city?.name)
                    choiceView?.findViewById<TextView>(R.id.tv_select_city)?.tag = city?.id
                    selectedProvince = city
                }
            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Loads the exit animation despite the variable name; the panel stays attached until the
     * animation ends.
     */
    private fun playExitAnimation() {
        val enterAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_exit)
        enterAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(anim: Animation?) {
                // 动画重复时
            }

            override fun onAnimationEnd(anim: Animation) {
                // Detaching here gives choiceView a null parent again, which lets the next filter
                // click add it back.
                mActivity.rootLayout.removeView(choiceView)
            }

            override fun onAnimationStart(anim: Animation?) {
                // 动画开始时
            }
        })
        choiceView?.findViewById<LinearLayout>(R.id.ll_event_choice)?.startAnimation(enterAnimation)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter is set on the ViewPager before ScaleTabLayout is bound to it, so the tabs are
     * built from a pager that already has pages.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // 设置 ViewPager
        requireView().findViewById<ViewPager>(R.id.vp_event).adapter = EventPagerAdapter(childFragmentManager)
        requireView().findViewById<ScaleTabLayout>(R.id.tab_event).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_event))
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // 设置点击选项
        requireView().findViewById<LinearLayout>(R.id.ll_event_choice).setOnClickListener {
            // While the panel is shown or still animating out it has a parent, so repeated clicks
            // are ignored.
            if (choiceView?.parent == null) {
                val rootLayout = mActivity.rootLayout
                // 添加选择界面
                if (choiceView == null) {
                    choiceView = ToastUtils.inflate(context, R.layout.layout_event_choice)
                    initChoiceView(choiceView!!)
                }
                // Reached only while the panel has no parent, i.e. before the first opening or
                // after the exit animation removed it, since adding a view with a parent throws.
                rootLayout.addView(choiceView)
                // 播放切入动画
                val enterAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_enter)
                // setAnimation lets the enter animation start when the newly added view is next
                // drawn.
                choiceView?.findViewById<LinearLayout>(R.id.ll_event_choice)?.setAnimation(enterAnimation)
            }
        }
    }

    override fun createViewModel(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    /**
     * Observers are registered only once the presenter exists; the province list is built on the
     * first cityTree emission.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        // 观察城市数据
        observe(presenter?.cityTree(), object : DataCallback<CityTreeEntity> {
            override fun onChanged(data: CityTreeEntity?) {
                provinces.clear()
                // Null data or an empty list leaves provinces empty, and setupProvinceList still
                // creates or refreshes the adapter.
                if (data?.list?.isNotEmpty() == true) {
                    provinces.addAll(data?.list!!)
                }
                // 设置省份列表
                setupProvinceList(provinces)
            }
        })
        // 显示提示信息
        observe(presenter?.toastMessage, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                ToastUtils.showToast(context, data)
            }
        })
    }

    /**
     * 男性选择监听器
     */
    class MaleChoiceListener constructor(private val rootView: View) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Toggles the male frame, so a second click deselects it; the female frame is cleared
            // in every case, which keeps the two choices exclusive.
            rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = !rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected
            ViewUtils.setViewVisible(rootView.findViewById<ImageView>(R.id.iv_choice_male), rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected)

            rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = false
            rootView.findViewById<ImageView>(R.id.iv_choice_female).visibility = View.GONE
        }
    }

    /**
     * 女性选择监听器
     */
    class FemaleChoiceListener constructor(private val rootView: View) : View.OnClickListener {

        /**
         * Mirror of MaleChoiceListener: male is always cleared and female toggles.
         */
        override fun onClick(v: View?) {
            rootView.findViewById<FrameLayout>(R.id.fl_choice_male).isSelected = false
            rootView.findViewById<ImageView>(R.id.iv_choice_male).visibility = View.GONE

            rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected = !rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected
            ViewUtils.setViewVisible(rootView.findViewById<ImageView>(R.id.iv_choice_female), rootView.findViewById<FrameLayout>(R.id.fl_choice_female).isSelected)
        }
    }

    companion object Factory {

        /**
         * Attaches the given bundle as the fragment's arguments.
         */
        fun newInstance(args: Bundle): EventHomeFragment {
            val eventFragment = EventHomeFragment()
            eventFragment.arguments = args
            return eventFragment
        }
    }

}
