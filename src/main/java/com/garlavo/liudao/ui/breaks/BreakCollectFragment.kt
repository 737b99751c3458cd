/*
 * Shows a list of break entities as cards in a swipeable pager, filtered by three tabs, with
 * bottom buttons that act on the card in focus. A tab change sets the view model's status and
 * refreshes. Each refresh either builds the adapter or updates it, then reselects the focused card
 * and recomputes the submit button. The first refresh also wires the page listener and the card
 * callbacks, and starts a once-per-second countdown on the visible card. selectedBreak is the
 * state they share: the buttons, the more-menu result observer and the bus handler that marks a
 * card as submitted all read it.
 */
package com.garlavo.liudao.ui.breaks

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.BreakCardAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.guard.BreakSubmitInterceptor
import com.garlavo.liudao.guard.UserHomeInterceptor
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.ActionSheetDialog
import com.garlavo.liudao.widget.CustomViewPager
import com.garlavo.liudao.widget.ScalePageTransformer
import com.renvafen.router.Router
import com.renvafen.tablayout.CommonTabLayout
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AppTitleBar

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 破冰收藏列表
 *
 */
@PageName(value = "破冰收藏")
class BreakCollectFragment : BaseListFragment<BreakListPresenter, BreakCardAdapter>(), View.OnClickListener {

    /**
     * Card in focus, set on page change and after each non-empty refresh; stays null until the
     * first refresh that returns cards.
     */
    private var selectedBreak: BreakListEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_break_collect
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // The title bar's left area pops this fragment.
        requireView().findViewById<AppTitleBar>(ViewIds.ViewId.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        // The page margin is scaled to screen width through ScreenAdapter; offscreenPageLimit 2
        // keeps two pages on each side of the current one attached.
        requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).pageMargin = ScreenAdapter.adaptWidth(30)
        requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).offscreenPageLimit = 2

        requireView().findViewById<Button>(ViewIds.ViewId.btn_break_look).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).setOnClickListener(this)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The tab position doubles as the view model's status filter: 0, 1 and 2 for these titles
        // in order.
        val titles = arrayOf("全部", "已投稿", "未投稿")
        requireView().findViewById<CommonTabLayout>(ViewIds.ViewId.tab_break_collect).setTabData(titles)
        requireView().findViewById<CommonTabLayout>(ViewIds.ViewId.tab_break_collect).setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(position: Int) {
                viewModel.status = position
                refreshData()
            }

            override fun onTabReselect(position: Int) {

            }

        })
        // Status is set explicitly before the first load rather than relying on the tab listener.
        viewModel.status = 0
        refreshData()
    }

    override fun initView() {
        super<BaseListFragment>.initView()
        // A result from a status change started in the more menu ends its loading state and stores
        // the value, or 0 when null, as the focused card's anonymous flag.
        viewModel.resultLiveData.observe(this, Observer { result ->
            hostActivity.hideLoading()
            UiUtils.showToast(context, "设置成功")
            selectedBreak?.apply {
                anonymous = result ?: 0
            }
        })

        // Any view-model message also ends the loading state and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer {message ->
            hostActivity.hideLoading()

            UiUtils.showToast(context, message)
        })
    }

    override fun onPageLoaded() {

    }

    /**
     * Runs after every load. The first call, while data is null, builds the adapter and all pager
     * and card wiring once; later calls only swap the list into the existing adapter.
     */
    override fun onRefreshed() {
        val breaks = viewModel.items

        if (data == null) {
            val adapter = BreakCardAdapter(context)
            data = adapter
            adapter.setData(breaks)
            requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).adapter = adapter
            requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).setPageTransformer(true,
                ScalePageTransformer(requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break), adapter))

            requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The pager index maps directly into viewModel.items, the same list the
                    // adapter was given.
                    selectedBreak = viewModel.items[position]

                    // Submitting is allowed only when status is 1 and neither is_self nor
                    // is_publish is 1; onRefreshed applies the same rule at its end.
                    requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).isEnabled =
                        selectedBreak != null && selectedBreak!!.status == 1 && selectedBreak!!.is_self != 1 && selectedBreak!!.is_publish != 1

                    requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).text = if (selectedBreak != null && selectedBreak!!.is_publish == 1) "已投稿" else "投稿"
                }
            })
            // Starts the per-second countdown; because it sits in the first-build branch, it is
            // subscribed only once per adapter.
            showLoadMoreFooter()

            data?.setListener(object : BreakCardAdapter.BreakCardListener {
                override fun onAvatarClick(breakEntity: BreakListEntity?) {
                    // The author's user id, sex and anonymous flag are handed to
                    // UserHomeInterceptor, which is attached to the navigation request.
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                        .withString("user_id", breakEntity?.user_id)
                        .setInterceptor(UserHomeInterceptor(context, breakEntity?.user_id, breakEntity?.sex, breakEntity?.anonymous))
                        .setCallback(FragmentRouter(this@BreakCollectFragment))
                        .navigate()
                }

                override fun onItemClick(breakEntity: BreakListEntity?) {
                    Router.getInstance().buildBundleRequest("liudao://break/detail")
                        .withString("break_id", breakEntity?.task_id)
                        .setCallback(FragmentRouter(this@BreakCollectFragment))
                        .navigate()
                }

                override fun onHelpClick(breakEntity: BreakListEntity?) {
                    Router.getInstance().buildBundleRequest("liudao://web")
                        .withString("url", "https://h.app.example/guide/#/article/ice")
                        .setCallback(FragmentRouter(this@BreakCollectFragment))
                        .navigate()
                }

                override fun onCollectClick(breakEntity: BreakListEntity?) {
                    // Sends the collect request with action 2, then drops the card locally without
                    // waiting for a reply. The nested onRefreshed takes the else branch because
                    // data is already set, so it only resets the adapter list and the selection.
                    viewModel.doBreakCollect(breakEntity?.task_id, 2)
                    breakEntity?.collect = 0

                    // 重置收藏列表
                    viewModel.items.remove(breakEntity)
                    onRefreshed()
                }

                override fun onMoreClick(breakEntity: BreakListEntity?) {
                    showMoreMenu(breakEntity)
                }

                override fun onCollectSealShown(ivCollectSeal: ImageView) {
                }
            })
        } else {
            // The same list reference is set again and redrawn, so removals made directly on
            // viewModel.items show up.
            data?.setData(breaks)
            data?.notifyDataSetChanged()
        }

        // 无数据
        requireView().findViewById<View>(ViewIds.ViewId.ll_empty_data).setVisible(breaks.size == 0)
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_bottom).setVisible(breaks.size > 0)

        // After each refresh the card at the pager's current position becomes the selection; with
        // an empty list the previous selection is kept.
        if (breaks.size >= 1) {
            val current = requireView().findViewById<CustomViewPager>(ViewIds.ViewId.vp_break).currentItem
            // Example: if currentItem is 4 after the list shrank to 3 cards, coerceIn(0, 2) gives
            // 2, the last card.
            selectedBreak = breaks[current.coerceIn(0, breaks.size - 1)]
        }

        // Recomputed here because a refresh can change the selection without onPageSelected
        // firing.
        requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).isEnabled =
            selectedBreak != null && selectedBreak!!.status == 1 && selectedBreak!!.is_self != 1 && selectedBreak!!.is_publish != 1
        requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).text = if (selectedBreak != null && selectedBreak!!.is_publish == 1) "已投稿" else "投稿"
    }

    // 每秒刷新当前卡片的剩余时间
    private fun showLoadMoreFooter() {
        // Wall-clock seconds are taken once; each tick adds its emitted count (0, 1, 2, ...) to
        // approximate the current time.
        val startTime = System.currentTimeMillis() / 1000

        addDisposable(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .computationToMainThread()
                .subscribe(Consumer {
                    // The first tick is emitted immediately, so the text is filled without waiting
                    // a second.
                    updateCountdown(startTime, it)
                })
        )
    }

    /**
     * Only the view the adapter reports as primary is updated; expire_time is compared in seconds
     * against startTime plus the tick count.
     */
    private fun updateCountdown(startTime: Long, increaseTime: Long) {
        val currentView = data?.getPrimaryView()
        val breaks = viewModel.items
        val position = if (currentView != null) data!!.getPositionOfView(currentView) else -1
        if (currentView != null && position >= 0 && position < breaks.size) {
            // The current card view's list position comes from the adapter; a view it did not
            // bind (-1) is skipped.
            val remaining = breaks[position].expire_time - startTime - increaseTime
            // Once the remaining time reaches zero, the text keeps whatever was last written.
            if (remaining > 0) {
                // Example: 93780 s remaining gives hours 26 and minutes (93780 - 93600) / 60 = 3.
                // Since hours >= 24, the text shows 1 day, 26 % 24 = 2 hours and 3 minutes. Below
                // 24 hours the day part is empty and the hours print as they are.
                val hours = (remaining / 3600).toInt()
                val minutes = ((remaining - hours * 3600) / 60).toInt()
                val tvExpireDate: TextView = currentView.findViewById(R.id.tv_expire_date)
                tvExpireDate.text = String.format("剩余%1\$s%2\$s小时%3\$s分",
                    if (hours >= 24) "${hours / 24}天" else "", if (hours < 24) hours else hours % 24, minutes)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_break_look -> {
                // The focused card decides which detail opens; a null selection passes a null id.
                Router.getInstance().buildBundleRequest("liudao://break/detail")
                    .withString("break_id", selectedBreak?.task_id)
                    .setCallback(FragmentRouter(this))
                    .navigate()
            }

            R.id.btn_break_submit -> {
                // A media_type of 1 or 2 fixes the submit type. Any other value, including a null
                // selection, lets the user pick type 1 or 2 from an action sheet.
                if (selectedBreak?.media_type == 1) {
                    openSubmitPage(1)
                } else if (selectedBreak?.media_type == 2) {
                    openSubmitPage(2)
                } else {
                    val actionSheet = ActionSheet(context)
                        .initViews()
                        .addItem("图片投稿", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemSelected(position: Int) {
                                openSubmitPage(1)
                            }
                        })
                        .addItem("视频投稿", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemSelected(position: Int) {
                                openSubmitPage(2)
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                    actionSheet.show()
                }
            }
        }
    }

    private fun openSubmitPage(submitType: Int) {
        // Carries the chosen type and the focused card's id, with BreakSubmitInterceptor built
        // from that card's sex attached as the interceptor.
        Router.getInstance().buildBundleRequest("liudao://break/submit")
            .withInt("submit_type", submitType)
            .withString("break_id", selectedBreak?.task_id)
            .setInterceptor(BreakSubmitInterceptor(context, selectedBreak?.sex))
            .setCallback(FragmentRouter(this))
            .navigate()
    }

    private fun showMoreMenu(breakEntity: BreakListEntity?) {
        // Menu entries are keyed by drawable resource ids, so onItemSelected dispatches on the
        // same ids that are added below.
        val actionSheet = ActionSheetDialog(context).initViews().setBreakEntity(breakEntity)
            .setListener(object : ActionSheetDialog.MenuItemListener {
                override fun onItemSelected(menuItem: Int) {
                    when (menuItem) {
                        R.drawable.btn_break_add_reward -> {
                            // A null reward is sent as 0.0.
                            Router.getInstance().buildBundleRequest("liudao://break/rewardAdd")
                                .withString("break_id", breakEntity?.task_id)
                                .withDouble("break_reward", breakEntity?.reward ?: 0.0)
                                .setCallback(FragmentRouter(this@BreakCollectFragment))
                                .navigate()
                        }

                        R.drawable.btn_break_set_private -> {
                            // Loading stays visible until resultLiveData or messageLiveData
                            // reports back.
                            hostActivity?.showLoading()
                            viewModel.doBreakStatus(breakEntity?.task_id, 1)
                        }

                        R.drawable.btn_break_set_public -> {
                            hostActivity?.showLoading()
                            viewModel.doBreakStatus(breakEntity?.task_id, 0)
                        }
                    }
                }

            })

        // Entries are added only when is_self is 1; otherwise the sheet opens without them.
        if (breakEntity != null && breakEntity.is_self == 1) {
            actionSheet.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_add_reward, "增加奖金"))

            // The toggle offered follows selectedBreak's anonymous flag: any value other than 1
            // offers the private action, and 1 offers the public one.
            if (selectedBreak?.anonymous != 1) {
                actionSheet.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_private, "设为匿名"))
            } else {
                actionSheet.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_public, "设为公开"))
            }
        }

        actionSheet.setCanceledOnTouchOutside(true).show()
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Listens for String events on the bus, registered under this fragment so onDestroyView
        // can remove it.
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(String::class.java).subscribeWith(object : RxBusObserver<Any?>() {

                override fun onNext(any: Any?) {
                    // The stream is typed to String, so the cast holds for delivered events.
                    handleAction(any as String)
                }

                fun handleAction(action: String) {
                    // "refresh_submit_list" mirrors a finished submission without reloading. The
                    // button is disabled and relabelled, and the card is marked published. Its
                    // publish count goes up, with null counted as 0, and the current user from
                    // LocalDataCache is appended; then the adapter redraws.
                    when (action) {
                            "refresh_submit_list" -> {
                                // 刷新提交列表
                                requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).isEnabled = false
                                requireView().findViewById<Button>(ViewIds.ViewId.btn_break_submit).text = "已投稿"

                                selectedBreak?.is_publish = 1
                                selectedBreak?.publish_count = (selectedBreak?.publish_count ?: 0) + 1
                                (selectedBreak?.publishes ?: ArrayList()).add(BreakListEntity.Publish(
                                    selectedBreak?.task_id,
                                    LocalDataCache.userId,
                                    LocalDataCache.userInfoTable.head_image))

                                data?.notifyDataSetChanged()
                            }
                        }
                }

            }))

    }

    // 注销Rxbus
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered here because the handler calls requireView(), which throws once the view is
        // destroyed.
        RxBus.getInstance().unregister(this)
    }
}
