/*
 * BasePresenter.observe calls this with every LiveData value, null included.
 */
package com.garlavo.liudao.base

/**
 * 观察 presenter 数据的回调
 */
interface DataCallback<E> {
    fun onChanged(data: E?)
}
