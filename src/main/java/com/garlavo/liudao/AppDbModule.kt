/*
 * Describes the per-user database to LiteDao. It supplies a schema version, a file name built from
 * the current user id, and the entity classes LiteDao maps to tables. LiuDaoApplication passes an
 * instance of it to LiteDao.initialize at startup.
 */
package com.garlavo.liudao

import com.garlavo.liudao.model.table.ChatAutoReplyTable
import com.garlavo.liudao.model.table.ChatFreeMsgTable
import com.garlavo.liudao.model.table.ChatImpressTable
import com.garlavo.liudao.model.table.ChatUnlockTable
import com.garlavo.liudao.model.table.ChatWaitReplyTable
import com.garlavo.liudao.model.table.SplashAdTable
import com.garlavo.liudao.model.table.UserInfoTable
import com.renvafen.litedao.parser.LiteDaoModule

class AppDbModule : LiteDaoModule {
    override val version: Int
        get() = 20

    /**
     * The getter runs on each read, so the name follows UserPrefs.instance.userId; for example,
     * user id 42 gives 42_user.db.
     */
    override val dbName: String
        get() = UserPrefs.instance.userId + "_user.db"

    /**
     * Builds a new list of the seven table classes on every call.
     */
    override fun getClassList(): MutableList<Class<*>> {
        val list = ArrayList<Class<*>>()
        list.add(UserInfoTable::class.java)
        list.add(SplashAdTable::class.java)
        list.add(ChatUnlockTable::class.java)
        list.add(ChatAutoReplyTable::class.java)
        list.add(ChatImpressTable::class.java)
        list.add(ChatFreeMsgTable::class.java)
        list.add(ChatWaitReplyTable::class.java)
        return list
    }
}
