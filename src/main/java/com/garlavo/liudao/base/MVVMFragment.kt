/*
 * A base fragment that creates its presenter in onViewCreated and reports page start and end to
 * MobclickAgent as support visibility changes. In onDestroyView it releases the presenter and the
 * view cache. LiveData observation and disposables go through the presenter, so nothing happens
 * when there is none. Subclasses override createPresenter and onPresenterReady, which runs before
 * the superclass onViewCreated.
 */
package com.garlavo.liudao.base

import android.arch.lifecycle.LiveData
import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable

/**
 * MVVM 框架的基类 Fragment
 */
abstract class MVVMFragment : BaseFragment() {
    var presenter: BasePresenter? = null
        private set
    open fun createPresenter(): BasePresenter? = null
    open fun onPresenterReady() {}

    /**
     * 在 [Fragment.onViewCreated] 中调用 [onPresenterReady]
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onDestroyView nulls the presenter, so each new view hierarchy gets a fresh one.
        if (presenter == null) {
            presenter = createPresenter()
        }
        // With the default createPresenter returning null, onPresenterReady is skipped.
        if (presenter != null) {
            onPresenterReady()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        MobclickAgent.onPageStart(this.javaClass.simpleName)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
    }

    /**
     * 在 [Fragment.onDestroyView] 中调用 [BasePresenter.onDestroy]
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDestroy()
        presenter = null
        // Cached views belong to the destroyed hierarchy and must not be reused.
        clearViewCache()
    }

    // 按 id 缓存已查找的子 View
    private var viewCache: HashMap<Int, View?>? = null
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null counts as a miss, so ids that are not found are searched again on each
        // call.
        if (view == null) {
            // Before the view exists, this returns null and caches nothing.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun <E> observe(data: LiveData<E>?, observer: DataCallback<E>) {
        presenter?.observe(data, observer)
    }

    fun addDisposable(disposable: Disposable?) {
        presenter?.addDisposable(disposable)
    }
}
