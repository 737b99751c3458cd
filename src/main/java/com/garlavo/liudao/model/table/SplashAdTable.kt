/*
 * Holds one splash ad record as five nullable string fields, in a data class extending
 * DataSupport.
 */
package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

data class SplashAdTable(val uid: String?,
                         val img_android: String?,
                         val img_android_2: String?,
                         val title: String?,
                         val jump_url: String?) : DataSupport()
