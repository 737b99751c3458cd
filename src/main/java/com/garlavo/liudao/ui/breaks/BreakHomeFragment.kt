/*
 * Shows a horizontally paged list of break cards from BreakListViewModel, lets the user open,
 * collect, submit to or report the card in view, and filters the list through a choice popup.
 * Loaded items reach the pager through onRefreshed, which builds the adapter and its listeners on
 * the first load and only swaps data after that. currentBreak holds the card in view and drives
 * the submit button, the submit request and the anonymity menu. A spinning refresh icon runs from
 * a manual or event-driven reload until showEmptyFooter stops it or a view-model message arrives.
 * RxBus events registered in registerRxBus change filters or patch local card state, and
 * onDestroyView unregisters them.
 */
package com.garlavo.liudao.ui.breaks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakCardAdapter
import com.garlavo.liudao.analytics.PageTitle
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.event.BreakChoiceEvent
import com.garlavo.liudao.event.TextTypeEntry
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.BreakSubmitInterceptor
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.guard.UserHomeInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.ActionSheetDialog
import com.garlavo.liudao.widget.AnimatedPopup
import com.garlavo.liudao.widget.BreakChoiceView
import com.garlavo.liudao.widget.ScalePageTransformer
import com.renvafen.adapter.base.BreakPagerAdapter
import com.renvafen.router.RouteCallback2
import com.renvafen.router.Router
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_break_home.*
import java.util.concurrent.TimeUnit

@PageTitle("破冰列表")
class BreakHomeFragment : BaseListFragment<BreakListViewModel, BreakCardAdapter>(), View.OnClickListener {

    companion object {
        /**
         * Attaches the given bundle as the fragment's arguments; nothing in this class reads them
         * back.
         */
        fun newInstance(args : Bundle) : BreakHomeFragment {
            return BreakHomeFragment().apply {
                arguments = args
            }
        }
    }
    /**
     * Filter popup, built on the first allowed tap of ll_break_choice and reused on later taps.
     */
    private var choicePopup : AnimatedPopup? = null
    /**
     * Card currently in the pager; null until the first non-empty load and kept across an empty
     * reload. Submit, the anonymity menu, the status result and the submit-list event all act on
     * it.
     */
    private var currentBreak : BreakListEntity? = null
    /**
     * Endless rotation of iv_refresh_data that marks a reload in progress; showEmptyFooter checks
     * isRunning to decide whether to stop it and jump back to the first card.
     */
    private var refreshAnimator : ObjectAnimator? = null

    /**
     * Routes to the submit screen for currentBreak with the chosen type; with no card selected,
     * both the id and the sex handed to BreakSubmitInterceptor are null.
     */
    private fun openSubmit(submitType : Int){
        Router.getInstance().buildBundleRequest("liudao://break/submit")
                .withInt("submit_type",submitType)
                .withString("break_id",currentBreak?.task_id)
                .setInterceptor(BreakSubmitInterceptor(context, currentBreak?.sex))
                .setCallback(PostEventRouter())
                .navigate()
    }

    override fun onClick(v : View) {
       when(v.id){
           R.id.btn_break_look -> {
               Router.getInstance().buildBundleRequest("liudao://break/detail")
                       .withString("break_id",currentBreak?.task_id)
                       .setCallback(PostEventRouter())
                       .navigate()
           }
           R.id.btn_break_submit -> {
               // A media_type of 1 or 2 fixes the submit type and goes straight to openSubmit. Any
               // other value, or no current card, opens an action sheet whose first item submits
               // as type 1 and second as type 2.
               when(currentBreak?.media_type){
                   1 -> {
                       openSubmit(1)
                   }
                   2 -> {
                       openSubmit(2)
                   }
                   else -> {
                       ActionSheet(context)
                               .setup()
                                .addItem("图片投稿",  "#333333", object : ActionSheet.ActionSheetListener {
                                    override fun onItemClick(position: Int) {
                                        openSubmit(1)
                                    }
                                })
                               .addItem("视频投稿", "#333333", object : ActionSheet.ActionSheetListener {
                                   override fun onItemClick(position: Int) {
                                       openSubmit(2)
                                   }
                               })
                               .setCanceledOnTouchOutside(true)
                               .show()
                   }
               }
           }
           //收藏的箱子
           R.id.iv_break_collect -> {
               Router.getInstance().buildRequest("liudao://break/collect")
                       .setCallback(PostEventRouter())
                       .navigate()
           }
           // Starts the spinner before reloading, so that onPageLoaded, through showEmptyFooter,
           // finds it running and resets the pager to the first card.
           R.id.iv_refresh_data -> {
                showLoadMoreFooter()
                refreshData()
           }
           R.id.ll_break_choice -> {
                // The popup opens only from UserAuthRouteInterceptor's onAllowed callback; the
                // chosen filters reach the list later as a BreakChoiceEvent handled in
                // registerRxBus.
                UserAuthRouteInterceptor(context)
                        .setCallback(object : RouteCallback2 {
                            override fun onAllowed() {
                                if(choicePopup == null){
                                    choicePopup = BreakChoiceView(context)
                                            .inflateView()
                                            .setListener(object : AnimatedPopup.OnResultListener{
                                                override fun onResult(result : Int) {
                                                    // result is a count of active conditions: for 3 the
                                                    // row is selected and the count text reads 3 in
                                                    // place of the tag icon, while 0 clears the
                                                    // selection and brings the icon back.
                                                    val selected = result > 0 //0不生效
                                                    ll_break_choice.isSelected = selected

                                                    iv_choice_tag.setVisible(!selected)
                                                    tv_condition_count.setVisible(selected)
                                                    tv_condition_count.text = result.toString()
                                                }
                                            })
                                }
                                choicePopup?.show()
                            }
                        })
           }
       }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every RxBus subscription registered under this fragment, so later events do not
        // touch the destroyed views.
        RxBus.getInstance().unregister(this)
    }

    override fun initListeners(savedInstanceState : Bundle?) {
        //两边留白
        vp_break.pageMargin = ScreenAdapter.adaptWidth(30)
        // Keeps up to two cards on each side of the current one alive instead of recreating them
        // while swiping.
        vp_break.offscreenPageLimit = 2
        iv_refresh_data.setOnClickListener(this)
        ll_break_choice.setOnClickListener(this)
        //收藏的箱子
        iv_break_collect.setOnClickListener(this)

        //查看
        btn_break_look.setOnClickListener(this)
        //投稿
        btn_break_submit.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val config = LiuDaoApplication.instance.appConfig
        // The filter row is shown only when the app config's select_ice is 1; a missing config or
        // display block hides it.
        val showChoice = config?.display?.select_ice == 1
        ll_break_choice.setVisible(showChoice)
        refreshData()
    }

    override fun initView() {
        super.initView()

        // Receives the result of a status change; the value, or 0 for null, becomes currentBreak's
        // anonymous flag, which showMoreMenu reads next time to offer the opposite option.
        viewModel.resultLiveData.observe(this, Observer {
            mActivity.hideLoading()
            //本地切换状态
            UiUtils.showToast(context,"设置成功")
            currentBreak?.anonymous = it ?: 0
        })
        // Any message ends a pending load or status change: the loading dialog is hidden, the text
        // is toasted and the refresh spinner is stopped.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context,it)
            refreshAnimator?.cancel()
        })
    }

    /**
     * Runs after each load and reads the whole current item list from the view model, so every
     * call renders the full list, not just the newest page.
     */
    override fun onRefreshed() {
        val breaks = viewModel.getItems()

        if(data == null){
            // First load only: adapter, page transformer, page listener, countdown and card
            // listeners are attached once, and later loads take the else branch.
            data = BreakCardAdapter(context)
            data?.setData(breaks)
            vp_break.adapter = data
            vp_break.setPageTransformer(true,ScalePageTransformer(vp_break,data as BreakPagerAdapter?))
            //选择当前投稿 用户
            vp_break
                    .setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
                        override fun onPageSelected(position : Int) {
                            super.onPageSelected(position)

                            val breaks = viewModel.getItems()
                            // position indexes the same list given to the adapter. Submitting then
                            // needs status 1 and a card that is neither the user's own nor already
                            // published: status 1, is_self 0 and is_publish 0 enable the button,
                            // while is_publish 1 disables it and switches to the submitted label.
                            currentBreak = breaks[position]
                            //如果是未投稿状态 才可进行投稿
                            btn_break_submit.isEnabled = currentBreak?.status == 1 && !(currentBreak?.is_self == 1 || currentBreak?.is_publish == 1)
                            btn_break_submit.text = if(currentBreak?.is_publish == 1) "已投稿" else "投稿"

                            //翻到倒数第二页时加载更多
                            if(breaks.size >= 10 && position == breaks.size - 2){
                                // Only lists of at least ten items load more, and only on reaching
                                // the second-to-last card: with 10 items that is index 8. Shorter
                                // lists never trigger it.
                                loadMore()
                            }

                        }
                    })

            // Started inside the first-load branch, so one per-second countdown subscription
            // exists for the fragment.
            showFailedFooter()

            //card action
            data?.setListener(object : BreakCardAdapter.BreakCardListener {
                override fun onCollectSealShown(ivCollectSeal: ImageView) {
                    playCollectAnimation(ivCollectSeal)
                }

                override fun onAvatarClick(breakEntity: BreakListEntity?) {
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", breakEntity?.user_id)
                            .setInterceptor(UserHomeInterceptor(context, breakEntity?.user_id,breakEntity?.sex,breakEntity?.anonymous))
                            .setCallback(PostEventRouter())
                            .navigate()
                }
                //查看投稿详情
                override fun onItemClick(breakEntity : BreakListEntity?) {

                    Router.getInstance().buildBundleRequest("liudao://break/detail")
                            .withString("break_id",breakEntity?.task_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                //破冰说明
                override fun onHelpClick(breakEntity: BreakListEntity?) {
                    Router.getInstance().buildBundleRequest("liudao://web")
                            .withString("url","https://h.app.example/pages/#/article/ice")
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                //收藏
                override fun onCollectClick(breakEntity : BreakListEntity?) {
                    // Sends 2 to un-collect a collected card and 1 otherwise, then flips the local
                    // flag at once without waiting for the request.
                    val isCollect = breakEntity?.collect == 1
                    viewModel.doBreakCollect(breakEntity?.task_id,if(isCollect) 2 else 1)
                    breakEntity?.collect = if(breakEntity?.collect == 1) 0 else 1
                }

                override fun onMoreClick(breakEntity: BreakListEntity?) {
                    showMoreMenu(breakEntity)
                }
            })

        }else{
            data?.setData(breaks)
            data?.notifyDataSetChanged()
        }

        //暂无数据时显示空布局
        ll_empty_data.setVisible(breaks.size == 0)
        // The bottom action bar shows only while there is at least one card, the empty layout only
        // while there is none.
        fl_break_bottom.setVisible(breaks.size > 0)
        // After each load the selection follows the card the pager shows. When the list is empty the
        // previous currentBreak is kept.
        if(breaks.size >= 1) currentBreak = breaks[vp_break.currentItem.coerceIn(0, breaks.size - 1)]
        // Same rule as in onPageSelected, applied here so the button matches the card chosen just
        // above after each load.
        btn_break_submit.isEnabled = currentBreak?.status == 1 && !(currentBreak?.is_self == 1 || currentBreak?.is_publish == 1)
        btn_break_submit.text = if(currentBreak?.is_publish == 1) "已投稿" else "投稿"

    }

    private fun showMoreMenu(breakEntity: BreakListEntity?){
        // Menu item codes are drawable ids, so each item's icon doubles as the key matched in
        // onItemSelected.
        val dialog = ActionSheetDialog(context)
                .initViews()
                .setBreakEntity(breakEntity)
                .setListener(object : ActionSheetDialog.MenuItemListener {
                    override fun onItemSelected(itemCode: Int) {
                        when(itemCode){
                            R.drawable.btn_menu_complain -> {
                                //投诉
                                Router.getInstance().buildBundleRequest("liudao://complaint")
                                        .withInt("business_type",401)
                                        .withString("business_id",breakEntity?.task_id)
                                        .withString("user_id",breakEntity?.user_id)
                                        .withInt("user_sex",breakEntity?.sex ?: 0)
                                        .setCallback(PostEventRouter())
                                        .navigate()
                            }
                            R.drawable.btn_break_add_reward -> {
                                // A card with no reward passes 0.0 to the reward screen.
                                Router.getInstance().buildBundleRequest("liudao://break/rewardAdd")
                                        .withString("break_id",breakEntity?.task_id)
                                        .withDouble("break_reward",breakEntity?.reward ?: 0.0)
                                        .setCallback(PostEventRouter())
                                        .navigate()
                            }
                            //设为公开
                            R.drawable.btn_break_set_public -> {
                                mActivity?.showLoading()
                                // Status 0 makes the card public and 1 anonymous; the loading
                                // dialog stays up until resultLiveData or messageLiveData hides
                                // it.
                                viewModel.doBreakStatus(breakEntity?.task_id,0)
                            }
                            R.drawable.btn_break_set_private -> {
                                mActivity?.showLoading()
                                viewModel.doBreakStatus(breakEntity?.task_id,1)
                            }
                        }

                    }

                })
        //自己发布的可增加奖金、切换匿名状态，否则只能举报
        if(breakEntity?.is_self == 1){
            dialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_add_reward,"增加奖金"))
            // The option offered follows currentBreak's anonymous flag rather than breakEntity's:
            // when it is not 1 the menu offers going anonymous, otherwise going public.
            if(currentBreak?.anonymous != 1){
                dialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_private,"设为匿名"))
            }else{
                dialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_public,"设为公开"))
            }
        }else{
            dialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_complain,"匿名举报"))
        }
        dialog.setCanceledOnTouchOutside(true)
                .show()
    }

    /**
     * Flies a snapshot of the card into the collect icon: the primary view is drawn to a bitmap
     * and shown as an overlay at the card's screen position, pulsed up to 1.1 and back, then
     * shrunk and faded toward the icon, after which the icon is swapped for the box animation.
     * Nothing happens when the adapter has no primary view.
     */
    private fun playCollectAnimation(sealView : ImageView){
        data?.getPrimaryView()?.let {
            // createBitmap needs a positive width and height, so this relies on the card already
            // being laid out.
            val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            it.draw(Canvas(bitmap))

            val screenLoc = it.getScreenLocation()

            val cloneView = ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                x = screenLoc[0].toFloat()
                y = screenLoc[1].toFloat()
                setImageBitmap(bitmap)
            }

            // The overlay lives in the activity's root layout so it can travel outside the pager
            // toward the icon; it is removed when the fly-away ends.
            mActivity.getRootLayout().addView(cloneView)

            //动作
            val ivCollectScreenLoc = iv_break_collect.getScreenLocation()
            // The icon's screen position is read once, before the chained animations, so the
            // target is where the icon sat at tap time.
            cloneView.animate()
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .setDuration(300)
                    .withEndAction {
                        cloneView.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(200)
                                .withEndAction {
                                    //移除封印贴
                                    sealView.setVisible(false)

                                    cloneView.pivotX = bitmap.width / 2f + screenLoc[0]
                                    cloneView.pivotY = bitmap.height / 2f + screenLoc[1]

                                    // Moves the overlay by the gap between the two centres: a
                                    // 400x600 snapshot at (100,200) has centre (300,500), and a
                                    // 60x60 icon at (900,50) has centre (930,80), giving a shift
                                    // of 630 and -420.
                                    cloneView.animate()
                                            .alpha(0f)
                                            .scaleX(0f)
                                            .scaleY(0f)
                                            .translationX( (iv_break_collect.width / 2f + ivCollectScreenLoc[0]) - (bitmap.width / 2f + screenLoc[0]))
                                            .translationY((iv_break_collect.height / 2f + ivCollectScreenLoc[1]) - (bitmap.height / 2f + screenLoc[1]))
                                            .setDuration(600)
                                            .setListener(object : AnimatorListenerAdapter(){
                                                override fun onAnimationEnd(animation : Animator) {
                                                    //隐藏箱子并播放收藏动画，播放完后再显示箱子
                                                    iv_break_collect.setVisible(false)
                                                    iv_collect_box.setVisible(true)
                                                    iv_collect_box.playAnimation()
                                                    // The listener removes itself on end, so repeated
                                                    // collects do not stack listeners that would toggle
                                                    // the views more than once.
                                                    iv_collect_box.addAnimatorListener(object : AnimatorListenerAdapter(){
                                                        override fun onAnimationEnd(animation : Animator) {
                                                            super.onAnimationEnd(animation)

                                                            iv_break_collect.setVisible(true)
                                                            iv_collect_box.removeAnimatorListener(this)
                                                            iv_collect_box.setVisible(false)
                                                        }
                                                    })
                                                    // Removed as soon as the fly-away ends, while the
                                                    // box animation may still be playing.
                                                    mActivity.getRootLayout().removeView(cloneView)
                                                }
                                            })
                                            .start()
                                }
                                .start()
                    }
                    .start()
        }

    }

    private fun showLoadMoreFooter(){
        // Acts only when no spin is running; the animator is created once and restarted on later
        // reloads.
        if(refreshAnimator?.isRunning != true){
            if(refreshAnimator == null){
                // With a single target value the rotation runs from the icon's current angle to
                // 360 degrees over 2 seconds and repeats until cancelled.
                refreshAnimator = ObjectAnimator.ofFloat(iv_refresh_data,"rotation",360f).apply {
                    duration = 2000
                    repeatCount = ValueAnimator.INFINITE
                }
            }
            refreshAnimator?.start()
        }
    }

    /**
     * Called after a load; the spinner is stopped only if a reload had started it.
     */
    override fun onPageLoaded() {
        //关闭刷新动画  显示刷新列表
        showEmptyFooter()
    }

    private fun showFailedFooter(){

        // Captured once, in seconds; each tick then subtracts its own count, so after n ticks n
        // seconds are taken to have passed.
        val nowTimestamp = System.currentTimeMillis() / 1000

        //倒计时 显示
        val observable = Observable.interval(0,1, TimeUnit.SECONDS)
        // Emits at once and then every second on the computation scheduler, delivered on the main
        // thread; the subscription is handed to addDisposable.
        addDisposable(observable.computationToMainThread().subscribe{ increaseTime ->
            val pagerAdapter = data
            val currentView = pagerAdapter?.getPrimaryView()
            //当前列表数据
            val currentItem = viewModel.getItems()
            // The card's position, read from the adapter, is its index into the item list. A
            // missing view or an empty list skips this tick rather than failing.
            if(currentItem.isEmpty() || currentView == null) return@subscribe

            // data cannot be null here, because currentView came from it.
            val tag = pagerAdapter!!.getPositionOfView(currentView)
            // The position is -1 for a view the adapter did not bind, and can point past the list
            // after a reload shrinks it, so it is bounds-checked before indexing.
            if(tag >= 0 && tag < currentItem.size){
                val innerLabel = currentItem[tag]
                // Remaining seconds: an expire_time 90061 seconds past nowTimestamp gives 90060 at
                // tick 1. Once this reaches zero or below, the label keeps its last text.
                val expireDuration = innerLabel.expire_time - nowTimestamp - increaseTime
                //未过期时显示剩余时间
                if(expireDuration > 0){
                    // 90060 seconds gives 25 hours and (90060 - 90000) / 60 = 1 minute; as 25 is
                    // at least 24, the text shows 1 day, 25 % 24 = 1 hour and 1 minute. Under 24
                    // hours the day part is empty and hours print as they are.
                    val hours : Int = (expireDuration / 3600).toInt()
                    val minutes = ((expireDuration - (hours * 3600)) / 60).toInt()
                    //是否超过 1 天
                    val dateStr = if(hours >= 24 ) (hours/24).toString() + "天" else ""
                    currentView.findViewById<TextView>(R.id.tv_expire_date).text = String.format("剩余%1\$s%2\$s小时%3\$s分",dateStr,if(hours < 24) hours else hours % 24,minutes)
                }

            }

        })
    }

    private fun showEmptyFooter(){
        // Only a running spinner, started by a manual or event reload, leads to the reset; other
        // loads leave the pager where it is.
        if(refreshAnimator?.isRunning == true){
            // Waits two seconds, then returns to the first card and stops the spinner; the ?.
            // calls skip the step if the view is gone by then.
            vp_break?.postDelayed({
                //切换到0 选中
                vp_break?.setCurrentItem(0)
                refreshAnimator?.cancel()
            },2000)
        }
    }

    override fun getLayoutId() : Int {
        return R.layout.fragment_break_home
    }

    override fun registerRxBus() {
        super.registerRxBus()
        //选择事件
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(BreakChoiceEvent::class.java)
                .subscribeWith(object : RxBusObserver<BreakChoiceEvent>(){
                    override fun onEvent(event : BreakChoiceEvent) {
                        // The event's sex, status and cityId become the list's filters.
                        // A reload happens only once the first page has built the adapter.
                        viewModel.sex = event.sex
                        viewModel.status = event.status
                        viewModel.cityId = event.cityId
                        // Before the first page has built the adapter, data is null and the new
                        // filters are only stored.
                        if(data != null){
                            showLoadMoreFooter()
                            refreshData()
                        }
                    }
                }))
        //本地刷新 进行投稿 刷新操作
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(String::class.java)
                .subscribeWith(object : RxBusObserver<String>(){

                    override fun onEvent(action : String) {
                        when(action){
                            "refresh_submit_list" -> {
                                // Marks currentBreak as submitted without reloading: the button is
                                // disabled and relabelled, is_publish is set and the publish count
                                // rises by one.
                                btn_break_submit.isEnabled = false
                                btn_break_submit.text = "已投稿"
                                currentBreak?.is_publish = 1
                                currentBreak?.apply {
                                    this.publish_count += 1
                                }
                                //增加投稿用户头像
                                val publishList = currentBreak?.publishes ?: arrayListOf<BreakListEntity.Publish>()
                                // Appends a publish entry with the card's task id, the current
                                // user's id and head image.
                                publishList.add(BreakListEntity.Publish(currentBreak?.task_id,LocalDataCache.userId,LocalDataCache.userInfoTable.head_image))

                                // Redraws the cards from the locally patched items.
                                data?.notifyDataSetChanged()
                            }
                            "refresh_break_list" -> {
                                // Same path as the refresh icon: spinner first, then reload.
                                showLoadMoreFooter()
                                refreshData()
                            }
                        }

                    }

                }))

        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(TextTypeEntry::class.java)
                .subscribeWith(object : RxBusObserver<TextTypeEntry>() {
                    override fun onEvent(event: TextTypeEntry) {
                        // The entry's text and type go to the view model to update collect state,
                        // and the pager is redrawn from the updated items.
                        viewModel.updateCollectState(event.text, event.type)
                        data?.notifyDataSetChanged()
                    }
                }))
    }
}
