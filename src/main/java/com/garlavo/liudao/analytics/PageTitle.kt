package com.garlavo.liudao.analytics

/**
 * 统计用的页面名，与 [com.garlavo.liudao.analytics.page.PageName] 相同
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PageTitle(val value: String)
