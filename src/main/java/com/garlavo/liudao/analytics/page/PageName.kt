package com.garlavo.liudao.analytics.page

/**
 * 统计用的页面名，[com.garlavo.liudao.analytics.StatsTracker.pageStart] 读取
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PageName(val value: String)
