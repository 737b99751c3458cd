package com.garlavo.liudao.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlavo.liudao.R;
import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

/**
 * 列表基类
 */
public abstract class BaseListFragment<T extends PagedListViewModel<?>, A> extends LifecycleFragment<T> {
    /**
     * Wraps the adapter passed to setAdapter and adds the load-more, empty and failed footers. It
     * is null before setAdapter and again after onDestroy, so every use checks for null first.
     */
    private WrapperAdapter loadMoreAdapter;
    public static ChangeQuickRedirect changeQuickRedirect;
    private A data;
    private HashMap viewCache2;

    public void onPageLoaded() {}
    public void onRefreshed() {}

    public final A getData() {
        return data;
    }

    public final void setData(A data) {
        this.data = data;
    }

    @Override
    public void onDestroy() {
        // The body runs only when no installed patch takes over the call. The same guard wraps
        // every method below.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1013, new Class[0], Void.TYPE).isSupported) {
            super.onDestroy();
            // Drops the held data and wrapper so a destroyed fragment keeps no references to them.
            this.data = null;
            this.loadMoreAdapter = (WrapperAdapter)null;
        }
    }

    @Override
    public void onDestroyView() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1028, new Class[0], Void.TYPE).isSupported) {
            super.onDestroyView();
            // Cached views belong to the old view hierarchy. Clearing them stops findCachedView
            // from returning views of a destroyed layout after the view is recreated.
            this.clearViewCache();
            // The held item adapter belongs to the old list, so setAdapter keeps the new one.
            this.data = null;
        }
    }

    public final <VH extends RecyclerView.ViewHolder> void setAdapter(RecyclerView.Adapter<VH> adapter) {
        if (!PatchProxy.proxy(new Object[]{adapter}, this, changeQuickRedirect, false, 1015, new Class[]{RecyclerView.Adapter.class}, Void.TYPE).isSupported) {
            // Each call builds a new wrapper and discards the previous one. Footer layouts and the
            // load-more listener must therefore be set again, which initFooters does right after.
            // A page that set its item adapter first and hands in a wrapper of it keeps the item adapter.
            if (this.data == null) this.data = (A) adapter;
            this.loadMoreAdapter = new WrapperAdapter(context, (RecyclerView.Adapter)adapter);
            this.initFooters();
        }
    }

    /** The item adapter given to setAdapter. */
    public final A getAdapter() {
        return data;
    }

    /** Wraps a wrapper of the item adapter (e.g. its empty view) in the load-more adapter instead. */
    public final void initLoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.loadMoreAdapter = new WrapperAdapter(context, adapter);
        this.initFooters();
    }

    public final void initLinearLayoutManager(RecyclerView recyclerView, int orientation) {
        if (!PatchProxy.proxy(new Object[]{recyclerView, orientation}, this, changeQuickRedirect, false, 1014, new Class[]{RecyclerView.class, Integer.TYPE}, Void.TYPE).isSupported) {
            // The layout manager is built even when recyclerView is null; in that case it is
            // simply discarded.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(orientation);
            if (recyclerView != null) {
                recyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
            }

        }
    }

    private void showLoadMoreFooter() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1017, new Class[0], Void.TYPE).isSupported) {
            WrapperAdapter adapter = this.loadMoreAdapter;
            if (adapter != null) {
                // Footer state 0 is load more, 1 is empty and 2 is failed. If setAdapter has not
                // run yet, nothing happens.
                adapter.setFooterState(0);
            }

        }
    }

    private void showEmptyFooter() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1018, new Class[0], Void.TYPE).isSupported) {
            WrapperAdapter adapter = this.loadMoreAdapter;
            if (adapter != null) {
                adapter.setFooterState(1);
            }

        }
    }

    private void showFailedFooter() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1019, new Class[0], Void.TYPE).isSupported) {
            WrapperAdapter adapter = this.loadMoreAdapter;
            if (adapter != null) {
                adapter.setFooterState(2);
            }

        }
    }

    public final WrapperAdapter getLoadMoreAdapter() {
        return this.loadMoreAdapter;
    }

    public final void setLoadMoreAdapter(WrapperAdapter adapter) {
        this.loadMoreAdapter = adapter;
    }

    /**
     * Must run after the wrapper exists, otherwise every step is skipped. setAdapter calls it for
     * that reason.
     */
    public final void initFooters() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1016, new Class[0], Void.TYPE).isSupported) {
            WrapperAdapter adapter = this.loadMoreAdapter;
            if (adapter != null) {
                adapter.setLoadMoreLayout(R.layout.view_load_more_footer);
            }

            adapter = this.loadMoreAdapter;
            if (adapter != null) {
                adapter.setEmptyLayout(R.layout.view_empty_more_footer);
            }

            adapter = this.loadMoreAdapter;
            if (adapter != null) {
                adapter.setFailedLayout(R.layout.view_load_failed_footer);
            }

            adapter = this.loadMoreAdapter;
            if (adapter != null) {
                // The wrapper's load-more callback asks the view model for the next page.
                adapter.setOnLoadMoreListener((WrapperAdapter.OnLoadMoreListener)(new WrapperAdapter.OnLoadMoreListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public final void onLoadMore() {
                        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1034, new Class[0], Void.TYPE).isSupported) {
                            BaseListFragment.this.loadMore();
                        }
                    }
                }));
            }

        }
    }

    @Override
    public void initView() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1020, new Class[0], Void.TYPE).isSupported) {
            // Each stream is observed with this fragment as the lifecycle owner, so callbacks stop
            // when that lifecycle ends. The Boolean value is ignored; only the emission matters.
            // Call this once per view, because each call adds new observers.
            LiveData refreshedData = ((PagedListViewModel)this.getViewModel()).getRefreshed();
            LifecycleOwner refreshedOwner = (LifecycleOwner)this;
            Observer refreshedObserver = new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public final void onChanged(Object it) {
                    if (!PatchProxy.proxy(new Object[]{it}, this, changeQuickRedirect, false, 1029, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        Boolean value = (Boolean)it;
                        BaseListFragment.this.onRefreshed();
                    }
                }
            };
            refreshedData.observe(refreshedOwner, refreshedObserver);

            LiveData loadedData = ((PagedListViewModel)this.getViewModel()).getDataLoaded();
            LifecycleOwner loadedOwner = (LifecycleOwner)this;
            Observer loadedObserver = new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public final void onChanged(Object it) {
                    if (!PatchProxy.proxy(new Object[]{it}, this, changeQuickRedirect, false, 1030, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        Boolean value = (Boolean)it;
                        BaseListFragment.this.onPageLoaded();
                    }
                }
            };
            loadedData.observe(loadedOwner, loadedObserver);

            // A refresh that replaced the list resets the footer to the load-more state.
            LiveData replacedData = ((PagedListViewModel)this.getViewModel()).getListReplaced();
            LifecycleOwner replacedOwner = (LifecycleOwner)this;
            Observer replacedObserver = new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public final void onChanged(Object it) {
                    if (!PatchProxy.proxy(new Object[]{it}, this, changeQuickRedirect, false, 1031, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        Boolean value = (Boolean)it;
                        BaseListFragment.applyLoadMoreFooter(BaseListFragment.this);
                    }
                }
            };
            replacedData.observe(replacedOwner, replacedObserver);

            // A next page that came back empty switches to the no-more footer.
            LiveData emptyData = ((PagedListViewModel)this.getViewModel()).getLoadMoreEmpty();
            LifecycleOwner emptyOwner = (LifecycleOwner)this;
            Observer emptyObserver = new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public final void onChanged(Object it) {
                    if (!PatchProxy.proxy(new Object[]{it}, this, changeQuickRedirect, false, 1032, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        Boolean value = (Boolean)it;
                        BaseListFragment.applyEmptyFooter(BaseListFragment.this);
                    }
                }
            };
            emptyData.observe(emptyOwner, emptyObserver);

            // Any posted error shows the failed footer, whether it came from a refresh or from
            // load more.
            LiveData errorData = ((PagedListViewModel)this.getViewModel()).getErrorShown();
            LifecycleOwner errorOwner = (LifecycleOwner)this;
            Observer errorObserver = new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public final void onChanged(Object it) {
                    if (!PatchProxy.proxy(new Object[]{it}, this, changeQuickRedirect, false, 1033, new Class[]{Object.class}, Void.TYPE).isSupported) {
                        Boolean value = (Boolean)it;
                        BaseListFragment.applyFailedFooter(BaseListFragment.this);
                    }
                }
            };
            errorData.observe(errorOwner, errorObserver);
        }
    }

    public final void refreshData() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1021, new Class[0], Void.TYPE).isSupported) {
            ((PagedListViewModel)this.getViewModel()).refresh();
        }
    }

    public final void loadMore() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1022, new Class[0], Void.TYPE).isSupported) {
            ((PagedListViewModel)this.getViewModel()).loadNextPage();
        }
    }

    /**
     * These static helpers let the anonymous observers reach the private footer methods. The
     * fragment argument must not be null.
     */
    public static final void applyLoadMoreFooter(BaseListFragment fragment) {
        if (!PatchProxy.proxy(new Object[]{fragment}, (Object)null, changeQuickRedirect, true, 1023, new Class[]{BaseListFragment.class}, Void.TYPE).isSupported) {
            fragment.showLoadMoreFooter();
        }
    }

    public static final void applyEmptyFooter(BaseListFragment fragment) {
        if (!PatchProxy.proxy(new Object[]{fragment}, (Object)null, changeQuickRedirect, true, 1024, new Class[]{BaseListFragment.class}, Void.TYPE).isSupported) {
            fragment.showEmptyFooter();
        }
    }

    public static final void applyFailedFooter(BaseListFragment fragment) {
        if (!PatchProxy.proxy(new Object[]{fragment}, (Object)null, changeQuickRedirect, true, 1025, new Class[]{BaseListFragment.class}, Void.TYPE).isSupported) {
            fragment.showFailedFooter();
        }
    }

    @Override
    public View findCachedView(int id) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 1026, new Class[]{Integer.TYPE}, View.class);
        if (!result.isSupported) {
            // Created lazily. Keys are view ids. A missing id is cached as null and looked up
            // again on the next call.
            if (this.viewCache2 == null) {
                this.viewCache2 = new HashMap();
            }
            View cached = (View)this.viewCache2.get(id);
            if (cached == null) {
                View root = this.getView();
                // With no view yet, or after it is destroyed, this returns null and caches
                // nothing.
                if (root == null) {
                    return null;
                }
                cached = root.findViewById(id);
                this.viewCache2.put(id, cached);
                return cached;
            }
            return cached;
        }
        return (View)result.result;
    }

    @Override
    public void clearViewCache() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1027, new Class[0], Void.TYPE).isSupported && this.viewCache2 != null) {
            this.viewCache2.clear();
        }
    }
}
