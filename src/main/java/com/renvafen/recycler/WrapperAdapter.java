/*
 * Wraps another RecyclerView adapter and adds one extra row after its items for paging; every
 * other position goes to the inner adapter unchanged. The extra row's view type, holder and
 * binding depend on loadMoreState, loadMoreEnabled and whether the list has been scrolled
 * vertically. Binding it in state 0 calls the load-more listener after 500 ms, while in state 2 it
 * waits for a click to go back to state 0. onAttachedToRecyclerView must run first, since it
 * stores the RecyclerView that the scroll checks read and installs the grid span lookup. Each
 * overridden adapter method first consults the patch proxy and returns its result when that
 * reports isSupported.
 */
package com.renvafen.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.ui.holder.ItemViewHolder;
import com.renvafen.adapter.recycler.utils.GridSpanHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class WrapperAdapter extends RecyclerView.Adapter {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Layout ids for the state 1, state 0 and state 2 rows, used only when the matching view field
     * is null; zero means none.
     */
    private int footerResId;
    private int headerResId;
    private int retryResId;
    /**
     * Adapter whose items fill every position except the last.
     */
    private RecyclerView.Adapter innerAdapter;
    private OnLoadMoreListener loadMoreListener;
    /**
     * When false, the extra row is always the empty placeholder type 10005, whatever the state.
     */
    private boolean loadMoreEnabled = true;
    // 0 triggers load more, 1 shows the footer, 2 retries on click
    private int loadMoreState = 0;
    /**
     * Views given directly; in onCreateViewHolder each takes precedence over its layout id.
     */
    private View footerView;
    private View headerView;
    private View retryView;
    /**
     * Set in onAttachedToRecyclerView; isScrolled and the delayed load-more call read it, so they
     * need attachment first.
     */
    private RecyclerView recyclerView;
    /**
     * Optional span sizes for ordinary inner rows; null gives each such row one span.
     */
    private GridSpanHelper.SpanSizeLookup spanSizeLookup;
    private Context context;

    public WrapperAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        this.context = context;
        this.innerAdapter = innerAdapter;
    }
    /**
     * Either a set view or a non-zero layout id counts as present.
     */
    private boolean hasHeader() {
        return this.headerView != null || this.headerResId != 0;
    }
    private boolean hasFooter() {
        return this.footerView != null || this.footerResId != 0;
    }
    private boolean hasRetry() {
        return this.retryView != null || this.retryResId != 0;
    }

    /**
     * An offset of zero means the list sits at its top, which includes a list too short to scroll,
     * so the extra row stays an empty placeholder until the user has scrolled.
     */
    private boolean isScrolled() {
        boolean scrolled = false;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8786, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (this.recyclerView.computeVerticalScrollOffset() != 0) {
            scrolled = true;
        }
        return scrolled;
    }

    @Override
    public int getItemCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8792, new Class[0], Integer.TYPE);
        // Always one more than the inner count: with 5 inner items, positions 0 to 4 belong to the
        // inner adapter and position 5 is the extra row.
        return result.isSupported ? ((Integer) result.result).intValue() : this.innerAdapter.getItemCount() + 1;
    }

    // The row after the wrapped items hosts the load-more view.
    private boolean isExtraPosition(int position) {
        boolean extra = false;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 8785, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // When the wrapped adapter is empty, position 0 is the extra row.
        int count = this.innerAdapter.getItemCount();
        // Any position at or past the inner count counts as extra, though getItemCount only ever
        // exposes the one equal to it.
        if (position >= count) {
            extra = true;
        }
        return extra;
    }

    @Override
    public int getItemViewType(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 8787, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else if (!isExtraPosition(position)) {
            return this.innerAdapter.getItemViewType(position);
        } else {
            // State 0 maps to the header type 10002, state 1 to the footer type 10003 and state 2
            // to the retry type 10004, each falling back to the placeholder 10005 when that view
            // or layout is not set.
            if (isScrolled() && this.loadMoreEnabled) {
                switch (this.loadMoreState) {
                    case 0:
                        return hasHeader() ? 10002 : 10005;
                    case 1:
                        return hasFooter() ? 10003 : 10005;
                    case 2:
                        return hasRetry() ? 10004 : 10005;
                }
                return this.innerAdapter.getItemViewType(position);
            }
            return 10005;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (!PatchProxy.proxy(new Object[]{recyclerView}, this, changeQuickRedirect, false, 8790, new Class[]{RecyclerView.class}, Void.TYPE).isSupported) {
            // Stored before anything else, because isScrolled and the posted load-more call depend
            // on it.
            this.recyclerView = recyclerView;
            this.innerAdapter.onAttachedToRecyclerView(recyclerView);
            // For grid layouts, widths are decided in order: the extra row after scrolling, inner
            // headers and footers, an empty EmptyViewAdapter, then the optional spanSizeLookup or
            // a single span.
            GridSpanHelper.onAttachedToRecyclerView(recyclerView, new GridSpanHelper.SpanSizeLookup() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                    int spanSize;
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{gridLayoutManager, new Integer(position)}, this, changeQuickRedirect, false, 8798, new Class[]{GridLayoutManager.class, Integer.TYPE}, Integer.TYPE);
                    if (result.isSupported) {
                        return ((Integer) result.result).intValue();
                    } else if (WrapperAdapter.this.isExtraPosition(position) && WrapperAdapter.this.isScrolled()) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if (WrapperAdapter.this.innerAdapter instanceof HeaderFooterAdapter) {
                            HeaderFooterAdapter adapter = (HeaderFooterAdapter) WrapperAdapter.this.innerAdapter;
                            if (adapter.isHeader(position) || adapter.isFooter(position)) {
                                return gridLayoutManager.getSpanCount();
                            }

                            // Looks at the adapter nested inside HeaderFooterAdapter, so an empty
                            // state wrapped with headers still fills the row.
                            if ((adapter.innerAdapter instanceof EmptyViewAdapter) && ((EmptyViewAdapter) adapter.innerAdapter).isEmpty()) {
                                return gridLayoutManager.getSpanCount();
                            }
                        }else if (WrapperAdapter.this.innerAdapter instanceof EmptyViewAdapter && ((EmptyViewAdapter) WrapperAdapter.this.innerAdapter).isEmpty()) {
                            return gridLayoutManager.getSpanCount();
                        }
                        if (WrapperAdapter.this.spanSizeLookup == null) {
                            spanSize = 1;
                        } else {
                            spanSize = WrapperAdapter.this.spanSizeLookup.getSpanSize(gridLayoutManager, position);
                        }
                        return spanSize;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, 8789, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            if (!isExtraPosition(position)) {
                this.innerAdapter.onBindViewHolder(holder, position);
            } else if (isScrolled()) {
                switch (this.loadMoreState) {
                    case 0:
                        // The listener is read when the runnable fires 500 ms later, so a listener
                        // set or cleared in between is the one used; each bind in state 0 posts
                        // another call.
                        this.recyclerView.postDelayed(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8796, new Class[0], Void.TYPE).isSupported && WrapperAdapter.this.loadMoreListener != null) {
                                    WrapperAdapter.this.loadMoreListener.onLoadMore();
                                }
                            }
                        }, 500);
                        return;
                    case 1:
                        bindLoadingView(holder.itemView);
                        return;
                    case 2:
                        // A click sets state 0 and rebinds every row, so the extra row is bound
                        // again in state 0 and, if the list is still scrolled, asks for another
                        // load.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(View v) {
                                if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8797, new Class[]{View.class}, Void.TYPE).isSupported) {
                                    WrapperAdapter.this.loadMoreState = 0;
                                    WrapperAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                        return;
                    default:
                        return;
                }
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 8788, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
        if (result.isSupported) {
            return (RecyclerView.ViewHolder) result.result;
        }

        switch (viewType) {
            case 10005:
                // A bare View holder, used whenever the extra row should show nothing.
                return ItemViewHolder.create(context, new View(context));
            case 10003:
                // A view given directly wins; otherwise the layout id goes to createFromLayout
                // with parent.
                return this.footerView != null ? ItemViewHolder.create(context,this.footerView) : ItemViewHolder.createFromLayout(context, parent, this.footerResId);
            case 10002:
                return this.headerView != null ? ItemViewHolder.create(context,this.headerView) : ItemViewHolder.createFromLayout(context, parent, this.headerResId);
            case 10004:
                return this.retryView != null ? ItemViewHolder.create(context,this.retryView) : ItemViewHolder.createFromLayout(context, parent, this.retryResId);
            default:
                // Inner view types must avoid 10002 to 10005, since those values are routed to the
                // extra-row holders above.
                return this.innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!PatchProxy.proxy(new Object[]{holder}, this, changeQuickRedirect, false, 8791, new Class[]{RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            // The inner adapter is told about every attached holder, including the extra row's.
            this.innerAdapter.onViewAttachedToWindow(holder);
            // The extra row's layout position equals the inner count, so only that row is passed
            // to GridSpanHelper.
            if (isExtraPosition(holder.getLayoutPosition())) {
                GridSpanHelper.onViewAttachedToWindow(holder);
            }
        }
    }

    public void setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
    }

    /**
     * Called when the extra row is bound in state 1; the base method does nothing, so subclasses
     * override it to update that view.
     */
    public void bindLoadingView(View loadingView) {
    }

    public void setSpanSizeLookup(GridSpanHelper.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * Takes effect the next time the extra row's view type is computed; nothing is refreshed here.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }


    public void setFooterResId(int footerResId) {
        this.footerResId = footerResId;
    }


    public void setRetryResId(int retryResId) {
        this.retryResId = retryResId;
    }


    /**
     * State 0 is stored without a refresh, leaving the next bind of the extra row to request
     * loading. Any other state is stored only once the list is scrolled, and then the extra row at
     * getItemCount() - 1 is rebound; at the top of the list that change is dropped and
     * loadMoreState keeps its old value.
     */
    public void setLoadMoreState(int loadMoreState) {
        if (!PatchProxy.proxy(new Object[]{new Integer(loadMoreState)}, this, changeQuickRedirect, false, 8793, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            if (loadMoreState == 0) {
                this.loadMoreState = loadMoreState;
            } else if (isScrolled()) {
                this.loadMoreState = loadMoreState;
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }
}
