/*
 * Backs a team P2P screen with three server calls: loading one pub entity by id, fetching a reply
 * text with a one-slot cache, and submitting a new pub. Each call builds an observable from a
 * fresh model object and passes it through RxUtils.ioToMainThread. Results are written into
 * LiveData objects from lazy getters, and failures go to the inherited message LiveData. fetchText
 * and submitPub register their observers with addDisposable, and clearDisposables extends the base
 * cleanup to the two helper view models, then drops them so the getters build fresh ones. Every
 * method shown first asks PatchProxy whether the call is handled elsewhere and returns early if
 * so.
 */
package com.garlavo.liudao.ui.team.p2p;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.PaymentViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.SettingModel;
import com.garlavo.liudao.model.TeamP2pModel2;
import com.garlavo.liudao.model.entity.TeamP2pPubEntity;
import com.garlavo.liudao.ui.team.CityListViewModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;
import io.reactivex.Observer;

public final class TeamP2pViewModel extends BaseViewModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Each LiveData and helper field starts null and is filled by its getter on first use; other
     * methods reach them through those getters, and only clearDisposables sets the two helpers
     * back to null.
     */
    private MutableLiveData<TeamP2pPubEntity> pubLiveData;
    private MutableLiveData<String> errorMsg;
    private MutableLiveData<String> cachedText;
    private CityListViewModel teamHelper;
    private PaymentViewModel requestHolder;

    /**
     * The pub entity LiveData. It is created on first call, so it is
     * never null unless a patch returns null.
     */
    public final MutableLiveData<TeamP2pPubEntity> getPubEntity() {
        // When the proxy reports the call as supported, its result is returned in place of the
        // lazily created field.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7572, new Class[0], MutableLiveData.class);
        if (result.isSupported) {
            return (MutableLiveData<TeamP2pPubEntity>) result.result;
        }
        // The first call creates the LiveData and later calls return that same object, so
        // observers attached early still receive values set later.
        if(pubLiveData==null)
        pubLiveData = new MutableLiveData<>();
        return this.pubLiveData;
    }

    public final void loadPubEntity(String pubId) {
        if (PatchProxy.proxy(new Object[]{pubId}, this, changeQuickRedirect, false, 7577, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Results arrive through the ResultObserver callbacks: onSuccess with the payload,
        // onFailure with a message string.
        RxUtils.ioToMainThread(new TeamP2pModel2().getTeamP2PPubInfo(pubId)).subscribeWith(new ResultObserver() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onPubLoaded(TeamP2pPubEntity data) {
                if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 7581, new Class[]{TeamP2pPubEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                MutableLiveData<TeamP2pPubEntity> liveData = TeamP2pViewModel.this.getPubEntity();
                if (liveData != null) {
                    // setValue, not postValue, is used, and LiveData only allows setValue on the
                    // main thread, so this relies on ioToMainThread delivering there.
                    liveData.setValue(data);
                }
            }

            @Override
            public void onFailure(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7583, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A failure is reported through the inherited message LiveData and leaves the pub
                // entity's last value in place.
                TeamP2pViewModel.this.getMessageLiveData().setValue(message);
            }

            @Override
            public void onSuccess(Object value) {
                if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7582, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The untyped payload is cast here, so a payload of another type throws
                // ClassCastException from this callback.
                this.onPubLoaded((TeamP2pPubEntity) value);
            }
        });
    }

    public final void fetchText(final String pubId, int orderType) {
        if (PatchProxy.proxy(new Object[]{pubId, Integer.valueOf(orderType)}, this, changeQuickRedirect, false, 7579, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Reuse the cached text if there is one, otherwise request it.
        MutableLiveData<String> textLiveData = this.getCachedText();
        // The cache has one slot, so a stored text is reused whatever pubId and orderType are
        // passed; e.g. once fetchText("a", 1) has stored a reply, fetchText("b", 2) sends no
        // request.
        String cached;
        if (textLiveData != null) {
            cached = textLiveData.getValue();
        } else {
            cached = null;
        }

        if (cached != null) {
            // Setting the same value again makes LiveData notify its active observers a second
            // time, so a screen waiting for the text still gets a callback.
            MutableLiveData<String> target = this.getCachedText();
            if (target != null) {
                target.setValue(cached);
            }
        } else {
            // A fresh SettingModel is used per request; if it or the thread switch yields null, no
            // subscription is made and observer stays null.
            Observable<HttpResult<String>> textObservable = new SettingModel().getReplyText(pubId, orderType);
            Observable mainObservable;
            FetchTextObserver observer;
            if (textObservable != null && (mainObservable = RxUtils.ioToMainThread(textObservable)) != null) {
                observer = (FetchTextObserver) mainObservable.subscribeWith(new TeamP2pViewModel.FetchTextObserver());
            } else {
                observer = null;
            }

            // Registered with the base class so that its clearDisposables, called from the
            // override below, can reach this subscription; in the null case addDisposable receives
            // null.
            this.addDisposable(observer);
        }

    }

    public final void submitPub(String routes, String description, Integer weight, Integer amount, int payTypeId) {
        if (PatchProxy.proxy(new Object[]{routes, description, weight, amount, Integer.valueOf(payTypeId)}, this, changeQuickRedirect, false, 7578, new Class[]{String.class, String.class, Integer.class, Integer.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // routes, description and the boxed weight and amount are handed to the model unchanged,
        // nulls included, with no checks here.
        Observable<HttpResult<String>> pubObservable = new TeamP2pModel2().initiateTeamP2P(routes, description, weight, amount, payTypeId);
        Observable mainObservable;
        SubmitPubObserver observer;
        // Same null handling as fetchText: if either step yields null there is no subscription and
        // addDisposable receives null.
        if (pubObservable != null && (mainObservable = RxUtils.ioToMainThread(pubObservable)) != null) {
            observer = (SubmitPubObserver) mainObservable.subscribeWith(new TeamP2pViewModel.SubmitPubObserver());
        } else {
            observer = null;
        }

        this.addDisposable(observer);
    }

    public final MutableLiveData<String> getErrorMsg() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7573, new Class[0], MutableLiveData.class);
        if (result.isSupported) {
            return (MutableLiveData<String>) result.result;
        }
        // Despite the name, this LiveData also receives the string returned by a successful
        // submitPub, through SubmitPubObserver.
        if(errorMsg==null)
        errorMsg = new MutableLiveData<>();
        return this.errorMsg;
    }

    public final MutableLiveData<String> getCachedText() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7574, new Class[0], MutableLiveData.class);
        if (result.isSupported) {
            return (MutableLiveData<String>) result.result;
        }
        // Holds the last reply text; once set, fetchText serves it instead of sending a request,
        // and only a null reply stored by FetchTextObserver empties it again.
        if(cachedText==null)
        cachedText = new MutableLiveData<>();
        return this.cachedText;
    }

    public final CityListViewModel getTeamHelper() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7575, new Class[0], CityListViewModel.class);
        if (result.isSupported) {
            return (CityListViewModel) result.result;
        }
        // Recreated here after clearDisposables has set the field to null.
        if(teamHelper==null)
        teamHelper = new CityListViewModel();
        return this.teamHelper;
    }

    public final PaymentViewModel getRequestHolder() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7576, new Class[0], PaymentViewModel.class);
        if (result.isSupported) {
            return (PaymentViewModel) result.result;
        }
        // Recreated here after clearDisposables has set the field to null.
        if(requestHolder==null)
        requestHolder = new PaymentViewModel();
        return this.requestHolder;
    }

    @Override
    public void clearDisposables() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7580, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The base subscriptions are cleared first, then each helper's own; because the getters
        // are used, a helper that was never created is built here only to be cleared.
        super.clearDisposables();
        CityListViewModel helper = this.getTeamHelper();
        if (helper != null) {
            helper.clearDisposables();
        }

        PaymentViewModel holder = this.getRequestHolder();
        if (holder != null) {
            holder.clearDisposables();
        }

        // Dropping the references makes the next getTeamHelper or getRequestHolder call start a
        // new helper with no subscriptions left from before.
        this.teamHelper = (CityListViewModel) null;
        this.requestHolder = (PaymentViewModel) null;
    }

    /**
     * Observer for submitPub; the string from a successful submit goes into the errorMsg LiveData,
     * while failures go to the inherited message LiveData.
     */
    private final class SubmitPubObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        public void onSubmitted(String next) {
            if (PatchProxy.proxy(new Object[]{next}, this, changeQuickRedirect, false, 7584, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            MutableLiveData<String> liveData = TeamP2pViewModel.this.getErrorMsg();
            if (liveData != null) {
                liveData.setValue(next);
            }

        }

        @Override
        public void onFailure(String message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7586, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            TeamP2pViewModel.this.getMessageLiveData().setValue(message);
        }

        @Override
        public void onSuccess(Object value) {
            if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7585, new Class[]{Object.class}, Void.TYPE).isSupported) {
                return;
            }
            // Casts the untyped payload; a non-String payload throws ClassCastException here.
            this.onSubmitted((String) value);
        }
    }

    /**
     * Observer for fetchText; storing the reply in cachedText both delivers it to observers and
     * fills the cache that later fetchText calls read.
     */
    private final class FetchTextObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        public void onTextLoaded(String text) {
            if (PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 7587, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            MutableLiveData<String> liveData = TeamP2pViewModel.this.getCachedText();
            if (liveData != null) {
                liveData.setValue(text);
            }

        }

        @Override
        public void onFailure(String message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 7589, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            TeamP2pViewModel.this.getMessageLiveData().setValue(message);
        }

        @Override
        public void onSuccess(Object value) {
            if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 7588, new Class[]{Object.class}, Void.TYPE).isSupported) {
                return;
            }
            this.onTextLoaded((String) value);
        }
    }

}
