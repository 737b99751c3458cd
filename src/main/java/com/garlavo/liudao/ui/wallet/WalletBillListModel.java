package com.garlavo.liudao.ui.wallet;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.PagedListViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.WalletModel;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.WalletBillEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.Observer;

/**
 * Pages through the wallet bills of one billType (set by the screen before the first request).
 */
public final class WalletBillListModel extends PagedListViewModel<WalletBillEntity> {
    public static ChangeQuickRedirect changeQuickRedirect;
    public int billType;

    @Override
    public void requestPage() {
        // If a Robust patch supplies this method, the patched version runs and the body below is
        // skipped.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7779, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The request is made on the IO thread and the result is observed on the main thread.
        // billType is read once, when the request is built.
        RxUtils.ioToMainThread(new WalletModel().getWalletBillList(this.billType, this.getPage())).subscribeWith((Observer)(new ResultObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onPageLoaded(MultiPageEntity<WalletBillEntity> data) {
                if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7781, new Class[]{MultiPageEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // As in the other paged lists, mask 2 selects the default for the third argument,
                // so the false given here is replaced.
                handlePageData$default(WalletBillListModel.this, data, false, 2, null);
            }

            @Override
            public void onFailure(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7783, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The static helper lets a patch intercept the error path.
                WalletBillListModel.handleError(WalletBillListModel.this, message);
            }

            @Override
            public void onSuccess(Object value) {
                if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7782, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The result is cast unchecked to MultiPageEntity; a payload of any other type
                // throws.
                this.onPageLoaded((MultiPageEntity)value);
            }
        }));
    }

    // Static accessor so the inner observer can post the error on the model.
    public static final void handleError(WalletBillListModel model, String message) {
        if (!PatchProxy.proxy(new Object[]{model, message}, null, changeQuickRedirect, true, 7780, new Class[]{WalletBillListModel.class, String.class}, Void.TYPE).isSupported) {
            model.postError(message);
        }
    }
}
