package com.garlavo.liudao.ui.wallet

import android.support.v7.widget.RecyclerView
import com.garlavo.liudao.AppTest.texts
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.formatDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** M1-M5, M9: the wallet from the Mine tab: balance and income, recharge, bills, exchange, withdrawal. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    companion object {
        /** The wallet's own account for the withdrawal (its money is set here, so other tests' users keep theirs). */
        const val USER3 = "13800000003"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        fun user(mobile: String) = StubServer.get().store.userByMobile(mobile)!!
        fun money(mobile: String, name: String) = user(mobile).get(name).asDouble

        /** The wallet as the Mine tab's wallet row opens it, with its balance and income pages once loaded. */
        fun openWallet(activity: MainActivity): MyWalletFragment {
            clickMine(activity, R.id.fl_my_wallet)
            await { AppTest.top(activity) is MyWalletFragment }
            val wallet = AppTest.top(activity) as MyWalletFragment
            await { rows(wallet.view!!); balancePage(wallet)?.find<TextView>(R.id.tv_user_balance)?.text?.isNotEmpty() == true &&
                    incomePage(wallet)?.find<TextView>(R.id.tv_income_money)?.text?.isNotEmpty() == true }
            return wallet
        }

        /** Shows the Mine tab, as its tab button does, and clicks one of its rows once it has loaded the user. */
        fun clickMine(activity: MainActivity, id: Int) {
            val main = AppTest.top(activity)!!
            main.find<android.view.View>(R.id.btn_container_mine).performClick()
            await { com.garlavo.liudao.LocalDataCache.userInfoEntity != null }
            main.childFragmentManager.fragments.first { it is MineFragment }.find<android.view.View>(id).performClick()
        }

        /** Lays a list out at a phone's size, so its rows exist to be clicked. */
        fun <V : android.view.View> rows(list: V): V {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1280)
            return list
        }

        /** Waits for cond; failing, says what the screen on top shows. */
        fun await(timeoutMs: Long = 10_000, cond: () -> Boolean) {
            if (AppTest.waitUntil(timeoutMs, cond)) return
            val top = (com.garlavo.liudao.LiuDaoApplication.instance.currentActivity as? MainActivity)?.let { AppTest.top(it) }
            throw AssertionError("top ${top?.javaClass?.simpleName}: ${top?.view?.let { texts(it) }}; toast ${AppTest.toast()}")
        }


        fun balancePage(wallet: MyWalletFragment) = wallet.childFragmentManager.fragments.firstOrNull { it is MyBalanceFragment } as MyBalanceFragment?
        fun incomePage(wallet: MyWalletFragment) = wallet.childFragmentManager.fragments.firstOrNull { it is MyIncomeFragment } as MyIncomeFragment?
    }

    @Test
    fun mineTabOpensTheWalletWithBalanceAndIncome() {
        val wallet = openWallet(AppTest.signedInMain())
        assertEquals(formatDecimal(money(AppTest.USER1, "balance")), balancePage(wallet)!!.find<TextView>(R.id.tv_user_balance).text.toString())
        assertEquals(formatDecimal(money(AppTest.USER1, "profit")), incomePage(wallet)!!.find<TextView>(R.id.tv_income_money).text.toString())
    }

    /** A reload of the wallet reaches its watchers with the recharge and pay-type lists already made from it. */
    @Test
    fun reloadedWalletInfoComesWithItsLists() {
        val presenter = balancePage(openWallet(AppTest.signedInMain()))!!.getBalancePresenter()
        val seen = ArrayList<Boolean>()
        presenter.walletInfo.observeForever { seen.add(presenter.rechargeGroups.firstOrNull() === it?.recharge_meal?.firstOrNull() &&
                presenter.payTypes.firstOrNull() === it?.payments?.firstOrNull()) }
        presenter.loadWalletInfo()
        await { seen.size >= 2 }
        assertEquals(listOf(true), seen.distinct())
    }

    @Test
    fun rechargeMakesAnUnpaidOrderThatCountsOncePaid() {
        val activity = AppTest.signedInMain()
        val page = balancePage(openWallet(activity))!!
        val before = money(AppTest.USER1, "balance")
        // WeChat Pay (the second way): the SDK finds no WeChat on the host and says so; Alipay's SDK would wait on its page.
        rows(page.find<android.support.v7.widget.RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        page.find<android.view.View>(R.id.btn_recharge).performClick()
        val payment = page.getBalancePresenter().payManager!!
        await { payment.getOrderPayLiveData().value != null }
        val order = StubServer.get().store.order(payment.getOrderPayLiveData().value!!.orderSn)
        assertEquals("100", order.get("kind").asString)
        await { AppTest.toast() == "微信未安装" }
        AppTest.idle(500)
        assertFalse(order.get("paid").asBoolean)
        assertEquals(before, money(AppTest.USER1, "balance"), 0.001)

        assertTrue(StubServer.markPaid(order.get("order_no").asString))
        activity.onBackPressed()
        await { AppTest.top(activity) !is MyWalletFragment }
        val again = balancePage(openWallet(activity))!!
        await { again.find<TextView>(R.id.tv_user_balance).text.toString() == formatDecimal(before + 60) }
    }

    @Test
    fun exchangeMovesIncomeToCoinsAndTheIncomeBillShowsIt() {
        val activity = AppTest.signedInMain()
        val income = incomePage(openWallet(activity))!!
        val (avail, coins) = money(AppTest.USER1, "profit_avail") to money(AppTest.USER1, "balance")
        income.find<android.view.View>(R.id.btn_income_exchange).performClick()
        await { AppTest.top(activity) is ExchangeFragment }
        val exchange = AppTest.top(activity) as ExchangeFragment
        exchange.find<android.widget.EditText>(R.id.et_exchange_money).setText("5")
        exchange.find<android.view.View>(R.id.btn_submit).performClick()
        await { AppTest.toast() == "兑换成功" }
        assertEquals(avail - 5, money(AppTest.USER1, "profit_avail"), 0.001)
        assertEquals(coins + 5, money(AppTest.USER1, "balance"), 0.001)

        await { AppTest.top(activity) is MyWalletFragment }
        income.find<android.view.View>(R.id.tv_income_bill).performClick()
        await { AppTest.top(activity) is WalletBillFragment }
        val bill = AppTest.top(activity) as WalletBillFragment
        await { texts(rows(bill.find<android.support.v7.widget.RecyclerView>(R.id.rv_bill_list))).contains("-5.00元") }
    }

    @Test
    fun withdrawalPostsToTheServerAndShowsInTheHistory() {
        synchronized(StubServer.get().store) {
            user(USER3).addProperty("profit_avail", 150.0)
            user(USER3).addProperty("profit", 150.0)
            user(USER3).addProperty("account", "13900000003")
            user(USER3).addProperty("realname", "用户三")
        }
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val income = incomePage(openWallet(activity))!!
        await { income.find<TextView>(R.id.tv_alipay_account).text.toString() == "13900000003" }
        income.find<android.view.View>(R.id.btn_income_withdrawal).performClick()
        await { AppTest.top(activity) is WithdrawalFragment }
        val form = AppTest.top(activity) as WithdrawalFragment
        await { form.find<TextView>(R.id.tv_withdraw_money).text.toString() == "¥ 150.0" }
        form.find<android.view.View>(R.id.btn_submit).performClick()
        await { AppTest.toast() == "已提交" }
        // The form gives way to the withdrawal's detail page (opened in its place).
        await { activity.supportFragmentManager.fragments.any { it is DrawDetailFragment && !it.isHidden && it.view != null } }
        val detail = activity.supportFragmentManager.fragments.first { it is DrawDetailFragment }
        assertTrue(texts(detail.view!!).toString(), texts(detail.view!!).any { it.contains("150") })
        assertFalse(activity.supportFragmentManager.fragments.any { it is WithdrawalFragment })
        assertEquals(0.0, money(USER3, "profit_avail"), 0.001)
        val posted = user(USER3).getAsJsonArray("withdrawals")[0].asJsonObject
        assertEquals(150.0, posted.get("amount").asDouble, 0.001)

        val history = AppTest.open(activity, "liudao://withdrawal/bill")
        await { texts(rows(history.find<android.support.v7.widget.RecyclerView>(R.id.rv_bill_list))).contains("收益提现") }
    }

    @Test
    fun bindingAlipayAfterTheFaceCheckStoresTheAccount() {
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        incomePage(openWallet(activity))!!.find<android.view.View>(R.id.fl_alipay_account).performClick()
        await { AppTest.top(activity) is BindAlipayFragment }
        val bind = AppTest.top(activity) as BindAlipayFragment
        bind.find<android.widget.EditText>(R.id.et_alipay_account).setText("13900000002")
        bind.find<android.widget.EditText>(R.id.et_real_name).setText("张三")
        bind.find<android.view.View>(R.id.btn_submit).performClick()
        // The face liveness screen (face/liveness, a device check) posts this once it has a face.
        com.garlavo.liudao.base.RxBus.getDefault().post("face_collect_success")
        await { AppTest.toast() == "绑定成功" }
        assertEquals("13900000002", user(AppTest.USER2).get("account").asString)
        assertEquals("张三", user(AppTest.USER2).get("realname").asString)
    }

    /** Rules the wallet rests on: the withdrawal guard, the bind form's checks, a pay result asked of the server. */
    @Test
    fun withdrawalNeedsABoundAccountAndAHundred() {
        val activity = AppTest.signedInMain()
        val income = incomePage(openWallet(activity))!!
        income.find<android.view.View>(R.id.btn_rp_withdrawal).performClick()
        assertEquals("请先绑定支付宝账号", AppTest.toast())
        synchronized(StubServer.get().store) { user(AppTest.USER1).addProperty("account", "13900000001") }
        // opened again, so no load that began before the account was bound can answer last
        activity.onBackPressed()
        await { AppTest.top(activity) !is MyWalletFragment }
        val bound = incomePage(openWallet(activity))!!
        await { bound.find<TextView>(R.id.tv_alipay_account).text.toString() == "13900000001" }
        bound.find<android.view.View>(R.id.btn_rp_withdrawal).performClick()
        assertEquals("满100元后才能提现", AppTest.toast())
        assertTrue(AppTest.top(activity) is MyWalletFragment)
        synchronized(StubServer.get().store) { user(AppTest.USER1).remove("account") }
    }

    @Test
    fun bindFormTakesAPhoneOrMailAndAChineseName() {
        val activity = AppTest.signedInMain()
        val bind = AppTest.open(activity, "liudao://alipay")
        bind.find<android.widget.EditText>(R.id.et_alipay_account).setText("abc")
        bind.find<android.widget.EditText>(R.id.et_real_name).setText("张三")
        bind.find<android.view.View>(R.id.btn_submit).performClick()
        assertEquals("支付宝账号只能为邮箱或手机号", AppTest.toast())
        bind.find<android.widget.EditText>(R.id.et_alipay_account).setText("13900000009")
        bind.find<android.widget.EditText>(R.id.et_real_name).setText("Zhang")
        bind.find<android.view.View>(R.id.btn_submit).performClick()
        assertEquals("真实姓名只能为中文", AppTest.toast())
        // Leaving the form ends its bus subscription, so no later test's face check reaches it.
        activity.onBackPressed()
        AppTest.idle()
    }

    @Test
    fun aPayResultOfAnUnpaidOrderIsNoSuccess() {
        val activity = AppTest.signedInMain()
        val page = balancePage(openWallet(activity))!!
        // WeChat Pay (the second way): the SDK finds no WeChat on the host and says so; Alipay's SDK would wait on its page.
        rows(page.find<android.support.v7.widget.RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        page.find<android.view.View>(R.id.btn_recharge).performClick()
        val payment = page.getBalancePresenter().payManager!!
        await { payment.getOrderPayLiveData().value != null }
        // What the page does on the SDK's "paid" answer: it asks the server before it believes it.
        payment.queryPayResult(payment.getOrderPayLiveData().value!!.orderSn)
        await(8000) { AppTest.toast() == "订单未支付" }
        assertEquals(null, payment.getSuccessLiveData().value)
    }
}
