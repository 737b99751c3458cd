package com.garlavo.liudao.base;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表ViewModel基类
 * @param <E> 列表条目类型
 */
public abstract class PagedListViewModel<E> extends BaseViewModel {
    /**
     * Set by loadNextPage and cleared only by refresh. It decides whether a result is appended or
     * replaces the list.
     */
    private boolean loading;
    private final ArrayList<E> items = new ArrayList();
    private MutableLiveData<RefreshRange> rangeLiveData;
    /**
     * The next page to request. It starts at 1, is reset by refresh, and takes the entity's
     * load-more page after each non-empty result.
     */
    private int page = 1;
    private final MutableLiveData<Boolean> refreshed = new MutableLiveData();
    private final MutableLiveData<Boolean> dataLoaded = new MutableLiveData();
    private final MutableLiveData<Boolean> listReplaced = new MutableLiveData();
    private final MutableLiveData<Boolean> loadMoreEmpty = new MutableLiveData();
    private final MutableLiveData<Boolean> errorShown = new MutableLiveData();
    public static ChangeQuickRedirect changeQuickRedirect;

    public abstract void requestPage();

    /**
     * Default-argument bridge. Bit 2 of mask means notifyRange was left out, and it becomes false.
     * A non-null marker throws.
     */
    public static void handlePageData$default(PagedListViewModel viewModel, MultiPageEntity entity, boolean notifyRange, int mask, Object marker) {
        if (!PatchProxy.proxy(new Object[]{viewModel, entity, new Byte(notifyRange ? (byte) 1 : (byte) 0), new Integer(mask), marker}, null, changeQuickRedirect, true, 1037, new Class[]{PagedListViewModel.class, MultiPageEntity.class, Boolean.TYPE, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handlePageData");
            }
            viewModel.handlePageData(entity, (mask & 2) != 0 ? false : notifyRange);
        }
    }

    public final void handlePageData(MultiPageEntity<E> entity) {
        handlePageData(entity, false);
    }

    public final void handlePageData(MultiPageEntity<E> entity, boolean notifyRange) {
        if (!PatchProxy.proxy(new Object[]{entity, new Byte(notifyRange ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1036, new Class[]{MultiPageEntity.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            // A null entity or null list is handled exactly like an empty page.
            List<E> list = entity != null ? entity.getList() : null;
            if (list != null && !list.isEmpty()) {

                // The page advances only on non-empty results, so an empty next page is requested
                // again on the next load more.
                this.page = entity.getLoadMorePage();
                if (this.loading) {
                    this.items.addAll(list);
                } else {
                    this.items.clear();
                    this.items.addAll(list);
                    this.listReplaced.setValue(true);
                }

                if (this.loading && notifyRange) {
                    int count = list.size();
                    // Example: 20 items held and 10 appended gives 30 items, so start = 30 - 10 =
                    // 20 and count = 10.
                    int start = this.items.size() - count;
                    MutableLiveData<RefreshRange> rangeData = this.getRangeLiveData();
                    if (rangeData != null) {
                        rangeData.setValue(new RefreshRange(start, count));
                    }
                } else {
                    // Reached on refresh, or when appending with notifyRange false. Observers then
                    // redraw the whole list.
                    this.refreshed.setValue(true);
                }
            } else if (this.loading) {
                // An empty next page keeps the current items and page and only signals that there
                // is no more.
                this.loadMoreEmpty.setValue(true);
            } else {
                // An empty refresh clears the list. listReplaced is not emitted, so the footer is
                // not reset here.
                this.items.clear();
                this.refreshed.setValue(true);
            }

            if (entity != null) {
                // dataLoaded fires only for results that are not marked as cache.
                if (!entity.isCache()) {
                    this.dataLoaded.setValue(true);
                }
            }

        }
    }

    public final void postError(String message) {
        if (!PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1038, new Class[]{String.class}, Void.TYPE).isSupported) {

            this.getMessageLiveData().setValue(message);
            // Marks the load as finished as well as flagging the error. refreshed is not set, so
            // isFirstLoad stays true after a failed first load.
            this.dataLoaded.setValue(true);
            this.errorShown.setValue(true);

        }
    }

    public final int getPage() {
        return this.page;
    }

    public final MutableLiveData<Boolean> getRefreshed() {
        return refreshed;
    }

    public final MutableLiveData<Boolean> getDataLoaded() {
        return dataLoaded;
    }

    public final MutableLiveData<Boolean> getListReplaced() {
        return listReplaced;
    }

    public final MutableLiveData<Boolean> getLoadMoreEmpty() {
        return loadMoreEmpty;
    }

    public final MutableLiveData<Boolean> getErrorShown() {
        return errorShown;
    }

    public final MutableLiveData<RefreshRange> getRangeLiveData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1035, new Class[0], MutableLiveData.class);
        if (!result.isSupported) {

            // Created on first access and reused afterwards.
            if (this.rangeLiveData == null) {
                this.rangeLiveData = new MutableLiveData();
            }

            return rangeLiveData;
        }
        return (MutableLiveData<RefreshRange>) result.result;
    }

    public final boolean isFirstLoad() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1039, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // True until refreshed has emitted at least once.
        return this.refreshed.getValue() == null;
    }

    public final void refresh() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1040, new Class[0], Void.TYPE).isSupported) {
            // Clears the append mode and restarts from page 1 before asking the subclass to fetch.
            loading = false;
            page = 1;
            requestPage();
        }
    }

    public final void loadNextPage() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1041, new Class[0], Void.TYPE).isSupported) {
            // The page is not incremented here; it changes only when a non-empty result arrives.
            loading = true;
            LogHelper.info("正在加载第: " + this.page + "页数据.........");
            requestPage();
        }
    }

    public final ArrayList<E> getItems() {
        return items;
    }

    public static final class RefreshRange {
        private final int start;
        private final int count;
        public static ChangeQuickRedirect changeQuickRedirect;


        public final int getStart() {
            return this.start;
        }

        public final int getCount() {
            return this.count;
        }

        @Override
        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1044, new Class[0], String.class);
            if (!result.isSupported) {

                return "RefreshRange(start=" + this.start + ", count=" + this.count + ")";
            }
            return (String) result.result;
        }

        @Override
        public int hashCode() {
            // Combines both fields, matching the start and count comparison in equals.
            return this.start * 31 + this.count;
        }

        @Override
        public boolean equals(Object other) {

            if (this != other) {

                if (!(other instanceof RefreshRange)) {
                    return false;
                } else {
                    PagedListViewModel.RefreshRange range = (PagedListViewModel.RefreshRange)other;

                    if (this.start != range.start || this.count != range.count) {
                        return false;
                    }
                }
            }

            return true;
        }

        public RefreshRange(int start, int count) {
            this.start = start;
            this.count = count;
        }
    }


}
