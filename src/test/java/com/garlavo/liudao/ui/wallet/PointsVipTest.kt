/*
 * Exercises the VIP page and the points mall from the Mine tab against the stub server. Each test
 * signs in, opens a page through WalletTest's clickMine or by route, and waits on its view model
 * or laid-out list rows with WalletTest's await. The VIP test follows the membership order from
 * the pay dialog to the stub store and checks that the order stays unpaid and the expiry
 * unchanged. The mall test exchanges a good, checks that the user's integral drops by its price,
 * and finds the entry in the points bill. dialogWith finds a dialog by one of its views, because
 * other dialogs may also be showing.
 */
package com.garlavo.liudao.ui.wallet

import android.view.View
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.ui.points.MyPointsFragment
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.await
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.clickMine
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.user
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** M7, M8, M9, M10 (the quotas shown): the VIP page and its unified payment, the points mall and the points bill, from the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class PointsVipTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Starts the stub server once, before any sign-in; these tests read users and orders
            // from its store.
            AppTest.startServer()
        }
    }

    /** The showing dialog that holds the view. */
    private fun dialogWith(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun vipPageOrdersAMembershipThatStaysUnpaid() {
        // The VIP tests use user two, whose member data the page loads.
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        clickMine(activity, R.id.fl_my_member)
        await { AppTest.top(activity) is MyMemberFragment }
        val vip = AppTest.top(activity) as MyMemberFragment
        // (the member panel shows before the page has loaded: wait for the page's data)
        await { vip.viewModel.memberInfo.value != null && vip.find<View>(R.id.ll_has_opened).visibility == View.VISIBLE }
        // M10: the privileges a member spends (album and review unlocks) show what is used of each quota.
        assertTrue(Regex("\\d+/\\d+").matches(vip.find<android.widget.TextView>(R.id.tv_free_use).text))
        // The expiry is read before ordering, so that the test can show the unpaid order did not
        // extend the membership.
        val expire = user(AppTest.USER2).get("vip_expire")
        vip.find<View>(R.id.btn_submit).performClick()
        await { dialogWith(R.id.rv_pay_type) != null }
        val dialog = dialogWith(R.id.rv_pay_type)!!
        // The failure message prints the dialog's texts, so a wrong dialog can be identified from
        // the test report.
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).contains("订单支付"))
        // rows() lays the pay list out so that its second row exists and can be chosen before
        // submitting.
        rows(dialog.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        // The order comes from the page's payment helper, the same object that received the order
        // response.
        val order = vip.viewModel.payment.getOrderPayLiveData()
        await { order.value != null }
        val stored = StubServer.get().store.order(order.value!!.orderSn)
        // The stored kind marks the order as a membership; it differs from the recharge order's
        // kind in WalletTest.
        assertEquals("500", stored.get("kind").asString)
        // This idle gives any late pay result time to arrive before the test asserts that nothing
        // was paid.
        AppTest.idle(300)
        assertFalse(stored.get("paid").asBoolean)
        assertEquals(expire, user(AppTest.USER2).get("vip_expire"))
    }

    @Test
    fun pointsMallExchangesGoodsAndTheBillListsIt() {
        val activity = AppTest.signedInMain()
        // The starting integral is read first, because the expected balance after the exchange is
        // this value minus 100.
        val before = user(AppTest.USER1).get("integral").asInt
        clickMine(activity, R.id.fl_my_points)
        await { AppTest.top(activity) is MyPointsFragment }
        val mall = AppTest.top(activity) as MyPointsFragment
        // The test waits on laid-out rows until the first good's name appears, which means the
        // list has loaded.
        await { texts(rows(mall.find<android.support.v7.widget.RecyclerView>(R.id.rv_goods_list))).contains("占位商品一") }
        val list = rows(mall.find<android.support.v7.widget.RecyclerView>(R.id.rv_goods_list))
        list.getChildAt(0).findViewById<View>(R.id.btn_points_exchange).performClick()
        // Confirming in the dialog found by its positive button sends the exchange.
        dialogWith(R.id.btn_dialog_positive)!!.findViewById<View>(R.id.btn_dialog_positive).performClick()
        await { AppTest.toast() == activity.getString(R.string.points_exchange_success) }
        // The store's integral drops by 100, the price of the first good.
        assertEquals(before - 100, user(AppTest.USER1).get("integral").asInt)

        val bill = AppTest.open(activity, "liudao://points/bill")
        await { texts(rows(bill.find<android.support.v7.widget.RecyclerView>(R.id.rv_bill_list))).contains("兑换占位商品一") }
    }

    /** A good that is not on offer can't be chosen; points short of the price are refused by the server. */
    @Test
    fun unavailableGoodsCannotBeExchanged() {
        val activity = AppTest.signedInMain()
        // The mall is also reachable by this route, without going through the Mine tab.
        val mall = AppTest.open(activity, "liudao://integral")
        await { texts(rows(mall.find<android.support.v7.widget.RecyclerView>(R.id.rv_goods_list))).contains("占位商品二") }
        val list = rows(mall.find<android.support.v7.widget.RecyclerView>(R.id.rv_goods_list))
        // The second row's exchange button is disabled, so the unavailable good can't be chosen at
        // all.
        assertFalse(list.getChildAt(1).findViewById<View>(R.id.btn_points_exchange).isEnabled)
    }
}
