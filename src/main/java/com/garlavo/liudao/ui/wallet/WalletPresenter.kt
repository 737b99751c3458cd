/*
 * Backs the wallet screen. It loads wallet details, copies the recharge meals and payment methods
 * into plain lists, and tracks one selected entry in each list by flipping that entry's isSelected
 * flag. Views observe walletInfo and redraw from the lists, so each selection change sets
 * walletInfo back to its own value to make those observers fire again. pay hands the current
 * selections to a lazily built PaymentViewModel, and clearDisposables tears that manager down
 * together with this model's own subscriptions.
 */
package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.WalletModel
import com.garlavo.liudao.model.entity.PayTypeEntity
import com.garlavo.liudao.model.entity.WalletInfoEntity

class WalletPresenter : BaseViewModel() {

    private var payManagerInstance: PaymentViewModel? = null

    val walletInfo = MutableLiveData<WalletInfoEntity>()
    val rechargeGroups = arrayListOf<WalletInfoEntity.RechargeGroup>()
    val payTypes = arrayListOf<PayTypeEntity>()

    private var selectedRechargeGroup: WalletInfoEntity.RechargeGroup? = null
    private var selectedPayType: PayTypeEntity? = null

    /**
     * 支付管理类
     */
    val payManager: PaymentViewModel?
        get() {
            // The manager is built on first read, so a read after clearDisposables gets a fresh
            // instance rather than the cleared one.
            if (payManagerInstance == null) {
                payManagerInstance = PaymentViewModel()
            }
            return payManagerInstance
        }

    /**
     * 选择支付方式
     */
    fun selectPayType(entity: PayTypeEntity?) {
        // Reselecting the same entry does nothing and sends no refresh. Passing null clears the
        // current flag and leaves no payment type selected.
        if (selectedPayType == entity) {
            return
        }
        selectedPayType?.isSelected = false
        entity?.isSelected = true
        // The flags changed inside the entities, not in walletInfo, so assigning the same object
        // back is what notifies observers.
        walletInfo.value = walletInfo.value
        selectedPayType = entity
    }

    fun selectRechargeGroup(group: WalletInfoEntity.RechargeGroup?) {
        if (selectedRechargeGroup == group) {
            return
        }
        selectedRechargeGroup?.isSelected = false
        group?.isSelected = true
        // This follows the same refresh pattern as selectPayType, applied to the recharge meals.
        walletInfo.value = walletInfo.value
        selectedRechargeGroup = group
    }

    /**
     * 加载钱包详情
     */
    fun loadWalletInfo() {
        class WalletInfoObserver : ResultObserver<WalletInfoEntity>() {
            override fun onSuccess(`object` : WalletInfoEntity?) {
                // A null result changes nothing: the lists, the selections and walletInfo keep
                // their previous values.
                if (`object` != null) {
                    rechargeGroups.clear()
                    val rechargeMeal = `object`.recharge_meal
                    if (rechargeMeal != null && rechargeMeal.isNotEmpty()) {
                        rechargeGroups.addAll(rechargeMeal)
                        // The first meal is preselected. For example, meals [A, B] leave A flagged
                        // and stored as the selection.
                        val mealGroup = rechargeGroups[0]
                        mealGroup.isSelected = true
                        selectedRechargeGroup = mealGroup
                    }
                    payTypes.clear()
                    val payments = `object`.payments
                    if (payments != null && payments.isNotEmpty()) {
                        payTypes.addAll(payments)
                        val payType = payTypes[0]
                        payType.isSelected = true
                        selectedPayType = payType
                    }
                    // Set last, so observers find the lists already rebuilt from this load.
                    walletInfo.value = `object`
                }
            }

            override fun onFailure(msg : String?) {
                // Errors reach the view through messageLiveData, and walletInfo is left untouched.
                messageLiveData.value = msg
            }
        }

        val observable = WalletModel().walletInfo
        addDisposable(RxUtils.ioToMainThread(observable).subscribeWith(WalletInfoObserver()))
    }

    /**
     * 在线充值
     */
    fun pay() {
        // Either id is null when nothing has been selected, since both are read through safe calls
        // on the current selections.
        payManager?.loadOrderPay("100", selectedRechargeGroup?.meal_id, selectedPayType?.channel)
    }

    /**
     * 解除订阅
     */
    override fun clearDisposables() {
        super.clearDisposables()
        // Reading payManager here creates an instance if none exists. The reference is then
        // dropped, so the next pay builds a new one.
        payManager?.clearDisposables()
        payManagerInstance = null
    }

}
