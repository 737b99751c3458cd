/*
 * Loads membership info for the member screen and keeps the list of purchasable groups along with
 * the chosen one. loadMemberInfo fetches through MemberInfoApi, rebuilds memberGroups and picks a
 * default selection before the LiveData observer receives the entity, so by the time memberInfo
 * emits, getMemberGroups and getSelectedGroup already reflect the new data. A nested
 * PaymentViewModel is owned here, and its disposables are cleared together with this model's.
 * openVip marks the cached user as VIP without any network call.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.MemberInfoApi
import com.garlavo.liudao.model.entity.MemberInfoEntity

class MemberViewModel : BaseViewModel() {

    private val memberInfoLiveData = MutableLiveData<MemberInfoEntity>()

    val memberInfo: MutableLiveData<MemberInfoEntity>
        get() = memberInfoLiveData


    private val paymentViewModel = PaymentViewModel()

    val payment: PaymentViewModel
        get() = paymentViewModel

    fun loadMemberInfo() {
        // doOnNext runs after ioToMainThread, so this bookkeeping happens on the main thread,
        // before observers see the result; a null data payload leaves groups and selection
        // untouched.
        val upstream = MemberInfoApi().getMemberInfo().ioToMainThread().doOnNext { result ->
            val d = result.data?: return@doOnNext
            val mmlist = d.meals
            // The list is cleared before the empty check, so an empty or null meals list leaves no
            // groups but keeps whatever selectedGroup held before.
            memberGroups.clear()
            if (!mmlist.isNullOrEmpty()) {
                // 初始化被推荐的项
                var synchronized = false
                // The first group with is_rec 1 wins. For example, is_rec values [0,1,1] select
                // the second group and the loop stops. If no group has is_rec 1, the first group
                // is selected.
                for (m in mmlist) {
                    if (m.is_rec == 1) {
                        synchronized = true
                        m.isSelected = true
                        setSelectedGroup(m)
                        break
                    }
                }

                if (!synchronized) {
                    mmlist[0].let {
                        it.isSelected = true
                        setSelectedGroup(it)
                    }
                }

                memberGroups.addAll(mmlist)
            }
        }

        addDisposable(upstream.subscribeWith(object : ResultObserver<MemberInfoEntity>() {
            override fun onSuccess(t: MemberInfoEntity?) {
                memberInfoLiveData.value = t
            }

            override fun onFailure(message: String?) {
                this@MemberViewModel.messageLiveData.value = message
            }
        }))
    }

    private val memberGroups = ArrayList<MemberInfoEntity.MemberGroup>()

    fun getMemberGroups(): ArrayList<MemberInfoEntity.MemberGroup> {
        // Returns the same list instance, which loadMemberInfo clears and refills in place.
        return memberGroups
    }

    private var selectedGroup: MemberInfoEntity.MemberGroup? = null

    fun getSelectedGroup(): MemberInfoEntity.MemberGroup? {
        return selectedGroup
    }

    fun setSelectedGroup(selectedGroup: MemberInfoEntity.MemberGroup?) {
        this.selectedGroup = selectedGroup
    }

    /** 不触发网络请求
     * 1. 开通会员
     * 2. 更新Model
     * 3. 通知相关界面
     * */
    fun openVip() {
        val userinfo = LocalDataCache.userInfoTable
        // Skipped when the user is already VIP, so repeated calls post vip_open_success only once.
        if (userinfo.is_vip != 1) {
            userinfo.is_vip = 1
            LocalDataCache.saveUserInfo(userinfo)
            RxBus.getDefault().post("vip_open_success")
        }
    }

    override fun clearDisposables() {
        super.clearDisposables()
        paymentViewModel.clearDisposables()
    }
}
