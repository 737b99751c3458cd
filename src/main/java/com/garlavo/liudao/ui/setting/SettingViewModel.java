/*
 * Backs the settings screens: each load, save or answer method builds an Observable from
 * SettingModel or SafeQuestionModel, schedules it with RxUtils.ioToMainThread, subscribes an
 * observer and hands the subscription to addDisposable. The five load observers push their entity
 * into one of four lazily created MutableLiveData fields, and both safe-question loads write the
 * same one, so the later response replaces the earlier. Answer and auto-reply saves publish the
 * raw success payload to the event LiveData, every inner observer sends failure text to the
 * message LiveData, and push, team and one-on-one saves only log through standalone observers.
 */
package com.garlavo.liudao.ui.setting;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.SafeQuestionModel;
import com.garlavo.liudao.model.SettingModel;
import com.garlavo.liudao.model.entity.AutoReplyEntity;
import com.garlavo.liudao.model.entity.PushSettingEntity;
import com.garlavo.liudao.model.entity.SafeQuestionEntity;
import com.garlavo.liudao.model.entity.TeamSettingEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class SettingViewModel extends BaseViewModel {
    /**
     * Robust consults this static hook in every PatchProxy.proxy call below; while it holds no
     * patch for a method, isSupported is false and the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created on first use by getPushSettingData and filled by PushSettingLoadObserver; read it
     * through the getter, since the field stays null until then.
     */
    private MutableLiveData<PushSettingEntity> pushSettingData;

    public final MutableLiveData<SafeQuestionEntity> getSafeQuestionData() {
        MutableLiveData mutableLiveData;
        // A supported patch supplies the LiveData itself, bypassing the lazy field.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7125, new Class[0], MutableLiveData.class);
        if (proxy.isSupported) {
            mutableLiveData = (MutableLiveData) proxy.result;
        } else {
            // Created once and then reused, so observers a screen attached earlier keep receiving
            // values from later loads.
            if (this.safeQuestionData == null) {
                this.safeQuestionData = new MutableLiveData<>();
            }
            mutableLiveData = this.safeQuestionData;
        }
        return mutableLiveData;
    }

    /**
     * Shared by loadSafeQuestion and loadSafeQuestionDetail; whichever response arrives last
     * becomes the current value.
     */
    private MutableLiveData<SafeQuestionEntity> safeQuestionData;
    /**
     * Lazily created by getTeamSettingData and set by TeamSettingLoadObserver.
     */
    private MutableLiveData<TeamSettingEntity> teamSettingData;
    /**
     * Lazily created by getAutoReplyData and set by AutoReplyLoadObserver.
     */
    private MutableLiveData<AutoReplyEntity> autoReplyData;

    public final MutableLiveData<TeamSettingEntity> getTeamSettingData() {
        MutableLiveData mutableLiveData;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7126, new Class[0], MutableLiveData.class);
        if (proxy.isSupported) {
            mutableLiveData = (MutableLiveData) proxy.result;
        } else {
            if (this.teamSettingData == null) {
                this.teamSettingData = new MutableLiveData<>();
            }
            mutableLiveData = this.teamSettingData;
        }
        return mutableLiveData;
    }

    public final MutableLiveData<AutoReplyEntity> getAutoReplyData() {
        MutableLiveData mutableLiveData;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7127, new Class[0], MutableLiveData.class);
        if (proxy.isSupported) {
            mutableLiveData = (MutableLiveData) proxy.result;
        } else {
            if (this.autoReplyData == null) {
                this.autoReplyData = new MutableLiveData<>();
            }
            mutableLiveData = this.autoReplyData;
        }
        return mutableLiveData;
    }

    public final MutableLiveData<PushSettingEntity> getPushSettingData() {
        MutableLiveData mutableLiveData;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7124, new Class[0], MutableLiveData.class);
        if (proxy.isSupported) {
            mutableLiveData = (MutableLiveData) proxy.result;
        } else {
            if (this.pushSettingData == null) {
                this.pushSettingData = new MutableLiveData<>();
            }
            mutableLiveData = this.pushSettingData;
        }
        return mutableLiveData;
    }

    public final void loadPushSetting() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7128, new Class[0], Void.TYPE).isSupported) {
            // Unlike the other request methods this chain has no null guard, so it needs
            // getPushSetting and ioToMainThread to return non-null values. The cast works because
            // subscribeWith returns the observer it was given, which must therefore implement
            // Disposable.
            addDisposable((Disposable) RxUtils.ioToMainThread(new SettingModel().getPushSetting()).subscribeWith(new PushSettingLoadObserver()));
        }
    }

    public final void loadTeamSetting() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7135, new Class[0], Void.TYPE).isSupported) {
            // Passes true to getTeamSetting; the loaded entity reaches teamSettingData through
            // TeamSettingLoadObserver, and this chain also has no null guard.
            SettingModel settingModel = new SettingModel();
            // The cache-first default of getTeamSetting applies.
            addDisposable((Disposable) RxUtils.ioToMainThread(settingModel.getTeamSetting(true)).subscribeWith(new TeamSettingLoadObserver()));
        }
    }

    public final void loadAutoReply() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7138, new Class[0], Void.TYPE).isSupported) {
            // The loaded entity reaches autoReplyData through AutoReplyLoadObserver; there is no
            // null guard on this chain either.
            addDisposable((Disposable) RxUtils.ioToMainThread(new SettingModel().getAutoReplySetting()).subscribeWith(new AutoReplyLoadObserver()));
        }
    }

    public final void loadSafeQuestion() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7131, new Class[0], Void.TYPE).isSupported) {
            Observable<HttpResult<SafeQuestionEntity>> observable = new SafeQuestionModel().getSafeQuestion();
            Observable scheduled;
            Disposable disposable;
            // The short-circuit skips scheduling when the model returns null, and skips
            // subscribing when scheduling yields null; in both cases nothing is subscribed.
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new SafeQuestionLoadObserver());
            } else {
                disposable = null;
            }
            // Runs even when disposable is null, so addDisposable must accept null from this path.
            addDisposable(disposable);
        }
    }

    public final void loadSafeQuestionDetail() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7133, new Class[0], Void.TYPE).isSupported) {
            // getMyQuestion feeds the same safeQuestionData as loadSafeQuestion, so a screen
            // cannot tell from that LiveData which of the two requests produced the value.
            Observable<HttpResult<SafeQuestionEntity>> observable = new SafeQuestionModel().getMyQuestion();
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new SafeQuestionDetailLoadObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    /**
     * Default-argument bridge: each set bit of mask replaces one argument with null, bit 1 for
     * interact up to bit 64 for ice. For example, mask 65 (64 + 1) nulls interact and ice and
     * passes the other five unchanged. obj is not read.
     */
    public static void savePushSetting$default(SettingViewModel settingViewModel, Integer interact, Integer income, Integer impression, Integer request, Integer system, Integer team, Integer ice, int mask, Object obj) {
        if (!PatchProxy.proxy(new Object[]{settingViewModel, interact, income, impression, request, system, team, ice, new Integer(mask), obj}, null, changeQuickRedirect, true, 7130, new Class[]{SettingViewModel.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            if ((mask & 1) != 0) {
                interact = null;
            }
            if ((mask & 2) != 0) {
                income = null;
            }
            if ((mask & 4) != 0) {
                impression = null;
            }
            if ((mask & 8) != 0) {
                request = null;
            }
            if ((mask & 16) != 0) {
                system = null;
            }
            if ((mask & 32) != 0) {
                team = null;
            }
            if ((mask & 64) != 0) {
                ice = null;
            }
            // The receiver is the settingViewModel argument, since this method is static.
            settingViewModel.savePushSetting(interact, income, impression, request, system, team, ice);
        }
    }

    public final void savePushSetting(Integer interact, Integer income, Integer impression, Integer request, Integer system, Integer team, Integer ice) {
        if (!PatchProxy.proxy(new Object[]{interact, income, impression, request, system, team, ice}, this, changeQuickRedirect, false, 7129, new Class[]{Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class}, Void.TYPE).isSupported) {
            // Any argument may be null, either from the caller or from the default bridge; what
            // the model sends for a null switch is decided by savePushSwitch.
            Observable<HttpResult<Object>> observable = new SettingModel().savePushSwitch(interact, income, impression, request, system, team, ice);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                // PushSettingSaveObserver only logs, so a failed save gives the user no message.
                disposable = (Disposable) scheduled.subscribeWith(new PushSettingSaveObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    public final void requestSafeAnswer(Integer questionId, String answer) {
        if (!PatchProxy.proxy(new Object[]{questionId, answer}, this, changeQuickRedirect, false, 7132, new Class[]{Integer.class, String.class}, Void.TYPE).isSupported) {
            // On success SafeAnswerObserver publishes the response payload to getEventLiveData; on
            // failure the error text goes to getMessageLiveData.
            Observable<HttpResult<Object>> observable = new SafeQuestionModel().setAnswer(questionId, answer);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new SafeAnswerObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    public final void requestAnswer(String answer) {
        if (!PatchProxy.proxy(new Object[]{answer}, this, changeQuickRedirect, false, 7134, new Class[]{String.class}, Void.TYPE).isSupported) {
            // checkAnswer's success payload goes to getEventLiveData, the same LiveData that
            // requestSafeAnswer and saveAutoReply use, so a screen issuing more than one of these
            // must tell them apart by payload or by the call it made.
            Observable<HttpResult<Object>> observable = new SafeQuestionModel().checkAnswer(answer);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new AnswerObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    /**
     * Same mask scheme with four bits: mask 6 (2 + 4) nulls focusOnly and myLocation, keeping
     * mainSwitch and myOftenCity.
     */
    public static void saveTeamSetting$default(SettingViewModel settingViewModel, Integer mainSwitch, Integer focusOnly, Integer myLocation, Integer myOftenCity, int mask, Object obj) {
        if (!PatchProxy.proxy(new Object[]{settingViewModel, mainSwitch, focusOnly, myLocation, myOftenCity, new Integer(mask), obj}, null, changeQuickRedirect, true, 7137, new Class[]{SettingViewModel.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            if ((mask & 1) != 0) {
                mainSwitch = null;
            }
            if ((mask & 2) != 0) {
                focusOnly = null;
            }
            if ((mask & 4) != 0) {
                myLocation = null;
            }
            if ((mask & 8) != 0) {
                myOftenCity = null;
            }
            settingViewModel.saveTeamSetting(mainSwitch, focusOnly, myLocation, myOftenCity);
        }
    }

    public final void saveTeamSetting(Integer mainSwitch, Integer focusOnly, Integer myLocation, Integer myOftenCity) {
        if (!PatchProxy.proxy(new Object[]{mainSwitch, focusOnly, myLocation, myOftenCity}, this, changeQuickRedirect, false, 7136, new Class[]{Integer.class, Integer.class, Integer.class, Integer.class}, Void.TYPE).isSupported) {
            // Results go to TeamSettingSaveObserver, which only logs; teamSettingData is not
            // refreshed after a save.
            Observable<HttpResult<Object>> observable = new SettingModel().saveTeamRecommendSetting(mainSwitch, focusOnly, myLocation, myOftenCity);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new TeamSettingSaveObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    public final void saveAutoReply(String replyText, int isPrivate, int status) {
        // The primitive ints are boxed because PatchProxy takes an Object array, and Integer.TYPE
        // records them as primitive int in the signature. This method has no default bridge, so
        // every argument is always passed.
        if (!PatchProxy.proxy(new Object[]{replyText, new Integer(isPrivate), new Integer(status)}, this, changeQuickRedirect, false, 7139, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            Observable<HttpResult<Object>> observable = new SettingModel().saveAutoReply(replyText, isPrivate, status);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                // AutoReplySaveObserver publishes success to getEventLiveData; autoReplyData keeps
                // its old value until loadAutoReply runs again.
                disposable = (Disposable) scheduled.subscribeWith(new AutoReplySaveObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    /**
     * Three-bit mask: mask 3 nulls giftLimit and p2pAccept and passes p2pPhoto unchanged; mask 0
     * passes all three as given.
     */
    public static void saveOneOnOneTeamSetting$default(SettingViewModel settingViewModel, Integer giftLimit, Integer p2pAccept, Integer p2pPhoto, int mask, Object obj) {
        if (!PatchProxy.proxy(new Object[]{settingViewModel, giftLimit, p2pAccept, p2pPhoto, new Integer(mask), obj}, null, changeQuickRedirect, true, 7141, new Class[]{SettingViewModel.class, Integer.class, Integer.class, Integer.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            if ((mask & 1) != 0) {
                giftLimit = null;
            }
            if ((mask & 2) != 0) {
                p2pAccept = null;
            }
            if ((mask & 4) != 0) {
                p2pPhoto = null;
            }
            settingViewModel.saveOneOnOneTeamSetting(giftLimit, p2pAccept, p2pPhoto);
        }
    }

    public final void saveOneOnOneTeamSetting(Integer giftLimit, Integer p2pAccept, Integer p2pPhoto) {
        if (!PatchProxy.proxy(new Object[]{giftLimit, p2pAccept, p2pPhoto}, this, changeQuickRedirect, false, 7140, new Class[]{Integer.class, Integer.class, Integer.class}, Void.TYPE).isSupported) {
            // Results go to OneOnOneTeamSaveObserver, which only logs.
            Observable<HttpResult<Object>> observable = new SettingModel().saveP2pSetting(giftLimit, p2pAccept, p2pPhoto);
            Observable scheduled;
            Disposable disposable;
            if (observable != null && (scheduled = RxUtils.ioToMainThread(observable)) != null) {
                disposable = (Disposable) scheduled.subscribeWith(new OneOnOneTeamSaveObserver());
            } else {
                disposable = null;
            }
            addDisposable(disposable);
        }
    }

    /**
     * Inner (non-static) class, so each instance holds its SettingViewModel and writes into that
     * instance's LiveData fields.
     */
    public final class AutoReplyLoadObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        AutoReplyLoadObserver() {
        }

        /**
         * setValue must run on the Android main thread, so this relies on ioToMainThread
         * delivering results there.
         */
        public void onAutoReplyLoaded(AutoReplyEntity autoReplyEntity) {
            if (!PatchProxy.proxy(new Object[]{autoReplyEntity}, this, changeQuickRedirect, false, 7144, new Class[]{AutoReplyEntity.class}, Void.TYPE).isSupported) {
                MutableLiveData<AutoReplyEntity> autoReplyData = SettingViewModel.this.getAutoReplyData();
                // The getter only returns null when a patch supplies null, which this guard
                // covers.
                if (autoReplyData != null) {
                    autoReplyData.setValue(autoReplyEntity);
                }
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7145, new Class[]{Object.class}, Void.TYPE).isSupported) {
                // A success payload that is not an AutoReplyEntity throws ClassCastException here;
                // null passes the cast and is stored as null.
                onAutoReplyLoaded((AutoReplyEntity) o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7146, new Class[]{String.class}, Void.TYPE).isSupported) {
                // Failure text goes to the view model's shared message LiveData, the same one
                // every other inner observer uses.
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Writes the same safeQuestionData as SafeQuestionLoadObserver, so detail and question-list
     * results overwrite each other.
     */
    public final class SafeQuestionDetailLoadObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        SafeQuestionDetailLoadObserver() {
        }

        public void onSafeQuestionDetailLoaded(SafeQuestionEntity safeQuestionEntity) {
            if (!PatchProxy.proxy(new Object[]{safeQuestionEntity}, this, changeQuickRedirect, false, 7147, new Class[]{SafeQuestionEntity.class}, Void.TYPE).isSupported) {
                MutableLiveData<SafeQuestionEntity> safeQuestionData = SettingViewModel.this.getSafeQuestionData();
                if (safeQuestionData != null) {
                    safeQuestionData.setValue(safeQuestionEntity);
                }
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7148, new Class[]{Object.class}, Void.TYPE).isSupported) {
                // A payload of another type throws ClassCastException; null is stored as the new
                // value.
                onSafeQuestionDetailLoaded((SafeQuestionEntity) o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7149, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Feeds pushSettingData through its getter, so the LiveData exists even if no screen has asked
     * for it yet.
     */
    public final class PushSettingLoadObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        PushSettingLoadObserver() {
        }

        public void onPushSettingLoaded(PushSettingEntity pushSettingEntity) {
            if (!PatchProxy.proxy(new Object[]{pushSettingEntity}, this, changeQuickRedirect, false, 7150, new Class[]{PushSettingEntity.class}, Void.TYPE).isSupported) {
                MutableLiveData<PushSettingEntity> pushSettingData = SettingViewModel.this.getPushSettingData();
                if (pushSettingData != null) {
                    pushSettingData.setValue(pushSettingEntity);
                }
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7151, new Class[]{Object.class}, Void.TYPE).isSupported) {
                // A payload of another type throws ClassCastException; null is stored as the new
                // value.
                onPushSettingLoaded((PushSettingEntity) o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7152, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Started by loadSafeQuestion; shares safeQuestionData with SafeQuestionDetailLoadObserver.
     */
    public final class SafeQuestionLoadObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        SafeQuestionLoadObserver() {
        }

        public void onSafeQuestionLoaded(SafeQuestionEntity safeQuestionEntity) {
            if (!PatchProxy.proxy(new Object[]{safeQuestionEntity}, this, changeQuickRedirect, false, 7153, new Class[]{SafeQuestionEntity.class}, Void.TYPE).isSupported) {
                MutableLiveData<SafeQuestionEntity> safeQuestionData = SettingViewModel.this.getSafeQuestionData();
                if (safeQuestionData != null) {
                    safeQuestionData.setValue(safeQuestionEntity);
                }
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7154, new Class[]{Object.class}, Void.TYPE).isSupported) {
                onSafeQuestionLoaded((SafeQuestionEntity) o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7155, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Started by loadTeamSetting only; team saves do not pass through this observer.
     */
    public final class TeamSettingLoadObserver extends ResultObserver {
        public static ChangeQuickRedirect changeQuickRedirect;

        TeamSettingLoadObserver() {
        }

        public void onTeamSettingLoaded(TeamSettingEntity teamSettingEntity) {
            if (!PatchProxy.proxy(new Object[]{teamSettingEntity}, this, changeQuickRedirect, false, 7156, new Class[]{TeamSettingEntity.class}, Void.TYPE).isSupported) {
                MutableLiveData<TeamSettingEntity> teamSettingData = SettingViewModel.this.getTeamSettingData();
                if (teamSettingData != null) {
                    teamSettingData.setValue(teamSettingEntity);
                }
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7157, new Class[]{Object.class}, Void.TYPE).isSupported) {
                // A payload of another type throws ClassCastException; null is stored as the new
                // value.
                onTeamSettingLoaded((TeamSettingEntity) o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7158, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Used by requestSafeAnswer; the untyped success payload is forwarded as it arrives, with no
     * cast.
     */
    public final class SafeAnswerObserver extends ResultObserver<Object> {
        public static ChangeQuickRedirect changeQuickRedirect;

        SafeAnswerObserver() {
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7159, new Class[]{Object.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getEventLiveData().setValue(o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7160, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Used by requestAnswer; behaves the same as SafeAnswerObserver, sharing both the event and
     * the message LiveData.
     */
    public final class AnswerObserver extends ResultObserver<Object> {
        public static ChangeQuickRedirect changeQuickRedirect;

        AnswerObserver() {
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7142, new Class[]{Object.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getEventLiveData().setValue(o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7143, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }

    /**
     * Used by saveAutoReply; reports success through the event LiveData, unlike the three
     * standalone save observers, which only log.
     */
    public final class AutoReplySaveObserver extends ResultObserver<Object> {
        public static ChangeQuickRedirect changeQuickRedirect;

        AutoReplySaveObserver() {
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onSuccess(Object o) {
            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7161, new Class[]{Object.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getEventLiveData().setValue(o);
            }
        }

        @Override // com.garlavo.liudao.http.ResultObserver
        public void onFailure(String str) {
            if (!PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7162, new Class[]{String.class}, Void.TYPE).isSupported) {
                SettingViewModel.this.getMessageLiveData().setValue(str);
            }
        }
    }
}
