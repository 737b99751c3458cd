/*
 * Only declares what an implementation supplies; nothing here opens a database or reads the listed
 * classes.
 */
package com.renvafen.litedao.parser

/**
 * What LiteDao needs to open the database: its file name, its version (raise it when a table
 * changes shape) and the table classes.
 */
interface LiteDaoModule {
    val version: Int
    val dbName: String
    fun getClassList(): MutableList<Class<*>>
}
