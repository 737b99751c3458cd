/*
 * Runs a sign-up to another user's team through the app against the stub server, then reads it
 * back as the team's publisher. The test first adds a team to the stub store's live "teams" list.
 * It then drives the join page as user two: it picks a photo, types an introduction and submits.
 * It waits until the server has written the sign-up into that same team object. Finally it signs
 * in as the default user, the team's owner, and checks the detail page's sign-up row for the text,
 * the joiner's job and the photo count.
 */
package com.garlavo.liudao.ui.team

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H3: signing up for another user's team with an introduction and a photo, which the publisher reads in the sign-up row. */
@RunWith(RobolectricTestRunner::class)
class TeamJoinTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Starts the stub server once for the class, before any sign-in or page open, because
            // every test here reads or writes its store.
            AppTest.startServer()
        }
    }

    @Test
    fun signingUpSendsTheIntroductionToTheTeam() {
        val teams = StubServer.get().store.list("teams")
        // The copy keeps the shared "t1" team unchanged while this one is given its own id, owner
        // and empty sign-up list.
        val team = teams.map { it.asJsonObject }.first { it["team_id"].asString == "t1" }.deepCopy()
        team.addProperty("team_id", "t-join")
        team.addProperty("user_id", "10001")
        // Starting with an empty "joins" array lets the check below count only this test's
        // sign-up, since it waits for exactly one entry.
        team.add("joins", JsonArray())
        teams.add(team)
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        // The publisher name is passed as a route extra, so the page does not need to load it.
        val page = AppTest.open(activity, "liudao://team/join", "team_id" to "t-join", "team_publisher" to "Ann")
        AppTest.idle()
        // a man picks the photo from the phone's album
        pickMedia(activity, rows(page.find<RecyclerView>(R.id.rv_upload_album)))
        // Submit only becomes enabled once the picked photo is in the album, so the test waits for
        // it before typing.
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.btn_submit).isEnabled })
        page.find<EditText>(R.id.et_join_desc).setText("  hello  ")
        page.find<View>(R.id.btn_submit).performClick()
        // Polls the JsonObject that was put into the store, which relies on the server appending
        // the sign-up to that same object.
        assertTrue(AppTest.waitUntil { team.getAsJsonArray("joins").size() == 1 })
        val join = team.getAsJsonArray("joins")[0] as JsonObject
        // The padded "  hello  " typed above comes back as "hello", so the text is trimmed before
        // it is stored.
        assertEquals("hello", join["text"].asString)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "报名成功" })

        // the publisher reads the joiner's job and sees the photo
        val detail = AppTest.open(AppTest.signedInMain(), "liudao://team/detail", "team_id" to "t-join")
        // Opened by the default signed-in user, 10001, who was made the team's owner above.
        val joins = detail.find<RecyclerView>(R.id.rv_team_join)
        assertTrue(AppTest.waitUntil { texts(rows(joins)).contains("hello") })
        val row = joins.getChildAt(0)
        // Index 0 is the only row, because the team started with no sign-ups; the job label
        // carries a "· " prefix.
        assertEquals("· 产品经理", row.findViewById<TextView>(R.id.tv_user_job).text.toString())
        assertEquals(1, row.findViewById<RecyclerView>(R.id.rv_join_album).adapter!!.itemCount)
    }
}
