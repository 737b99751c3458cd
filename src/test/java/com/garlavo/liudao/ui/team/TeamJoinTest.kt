package com.garlavo.liudao.ui.team

import android.widget.EditText
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H3: signing up for another user's team with an introduction. */
@RunWith(RobolectricTestRunner::class)
class TeamJoinTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    @Test
    fun signingUpSendsTheIntroductionToTheTeam() {
        val teams = StubServer.get().store.list("teams")
        val team = teams.map { it.asJsonObject }.first { it["team_id"].asString == "t1" }.deepCopy()
        team.addProperty("team_id", "t-join")
        team.add("joins", JsonArray())
        teams.add(team)
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/join", "team_id" to "t-join", "team_publisher" to "Ann")
        AppTest.idle()
        page.find<EditText>(R.id.et_join_desc).setText("  hello  ")
        page.find<android.view.View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { team.getAsJsonArray("joins").size() == 1 })
        val join = team.getAsJsonArray("joins")[0] as JsonObject
        assertEquals("hello", join["text"].asString)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "报名成功" })
    }
}
