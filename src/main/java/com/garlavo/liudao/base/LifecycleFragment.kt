/*
 * A fragment base that creates its view model by reflection from the generic type argument when
 * the view is created, then runs initView. When the view is destroyed, it clears the view model's
 * subscriptions and the cached view lookups. It also reports page start and end to StatsTracker as
 * the fragment becomes visible or hidden.
 */
package com.garlavo.liudao.base

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.analytics.StatsTracker
import com.renvafen.fragmentation.BaseFragment
import io.reactivex.disposables.Disposable
import java.lang.reflect.ParameterizedType

/**
 * 支持ViewModel的Fragment
 */
abstract class LifecycleFragment<T : BaseViewModel> : BaseFragment() {

    /**
     * Maps view ids to looked-up views. The map is created on first lookup and cleared with the
     * view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    lateinit var viewModel: T
        protected set

    open fun initView() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model must exist before initView runs, since subclasses reach viewModel there.
        viewModel = createViewModel()
        initView()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions end with the view. A new view model is created on the next onViewCreated.
        viewModel.clearDisposables()
        clearViewCache()
    }

    fun addDisposable(disposable: Disposable?) = viewModel.addDisposable(disposable)

    open fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // Only found views are cached. A missing id is looked up again on every call and returns
        // null while no view exists.
        return cache[id] ?: (view?.findViewById<View>(id))?.apply { cache[id] = this }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // 通过泛型参数反射创建ViewModel
    @Suppress("UNCHECKED_CAST")
    open fun createViewModel(): T {
        // This requires the runtime class's direct superclass to carry a concrete class as its
        // first type argument. An intermediate generic subclass makes this cast throw.
        val modelClass = (javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0] as Class<T>
        try {
            // newInstance needs an accessible no-argument constructor. Any reflective failure is
            // rethrown as a RuntimeException naming the class.
            return modelClass.newInstance()
        } catch (e: Exception) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Page timing starts on visibility, not on creation, so hidden fragments in a stack are
        // not counted.
        StatsTracker.getInstance().pageStart(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        StatsTracker.getInstance().pageEnd(this)
    }
}
