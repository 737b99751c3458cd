/*
 * Holds the LiveData for tips, a user banner, greeting info and a greeting send result, filling
 * them from HomeTipsModel, BannerModel and GreetModel, and also uploads the user's position
 * through UserModel. Each request is routed through RxUtils.ioToMainThread, so observers set
 * LiveData values on the main thread. sendGreet and loadGreetInfo share the greeting info
 * LiveData: loading replaces it, and a successful send updates the held entity in place. Failures
 * of the tips, banner and greeting-info loads and of the location upload are only logged, while a
 * failed greeting send is posted to the inherited message LiveData.
 */
package com.garlavo.liudao.ui.home;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BannerModel;
import com.garlavo.liudao.model.GreetModel;
import com.garlavo.liudao.model.HomeTipsModel;
import com.garlavo.liudao.model.UserModel;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.GreetInfoEntity;
import com.garlavo.liudao.model.entity.HomeTipsEntity;
import com.garlavo.liudao.model.entity.UserBannerEntity;
import com.renvafen.utils.LogHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HomeViewModel extends BaseViewModel {

    private final MutableLiveData<List<HomeTipsEntity>> tipsData;
    private final MutableLiveData<UserBannerEntity> userBannerData;
    private final MutableLiveData<GreetInfoEntity> greetInfoData;
    private final MutableLiveData<Object> greetResultData;

    public final MutableLiveData<List<HomeTipsEntity>> getTipsData() {
        return this.tipsData;
    }

    /**
     * All four LiveData objects are built here and the fields are final, so the getters never
     * return null and observers may attach before any load.
     */
    public HomeViewModel() {
        this.tipsData = new MutableLiveData<List<HomeTipsEntity>>();
        this.userBannerData = new MutableLiveData<UserBannerEntity>();
        this.greetInfoData = new MutableLiveData<GreetInfoEntity>();
        this.greetResultData = new MutableLiveData<Object>();
    }

    public final void updateUserLocation(double longitude, double latitude, String cityId, String cityName) {
        Observable observable;

        observable =
                new UserModel().upPosition(longitude, latitude, cityId, cityName);

        observable = observable != null ? RxUtils.ioToMainThread(observable) : null;
        if (observable != null) {
            // The result is only logged by LocationUpdateObserver; no LiveData is updated.
            observable.subscribeWith(new LocationUpdateObserver());
        }
    }

    /**
     * The content is captured by the success callback and written into the greeting info only
     * after the request succeeds.
     */
    public final void sendGreet(String content) {
        Observable<HttpResult<Object>> observable;
        Observable<HttpResult<Object>> observableMainThread;

        observable = new GreetModel().setGreet(content);
        observableMainThread = null;
        if (observable != null) {
            observableMainThread = RxUtils.ioToMainThread(observable);
        }

        if (observableMainThread != null) {
            observableMainThread.subscribeWith(new ResultObserver<Object>() {
                @Override
                public void onSuccess(Object data) {
                    HomeViewModel.this.getGreetResult().setValue(data);
                    // The cached entity is changed in place and then set again so observers are
                    // notified of the change; if no greeting info was loaded, null is set.
                    GreetInfoEntity infoEntity = HomeViewModel.this.getGreetInfo().getValue();
                    if (infoEntity != null) {
                        infoEntity.set_greet(1);
                        infoEntity.setGreet_content(content);
                    }

                    HomeViewModel.this.getGreetInfo().setValue(infoEntity);
                }

                @Override
                public void onFailure(String msg) {
                    HomeViewModel.this.getMessageLiveData().setValue(msg);
                }
            });
        }
    }

    public final MutableLiveData<UserBannerEntity> getUserBanner() {
        return this.userBannerData;
    }

    public final MutableLiveData<GreetInfoEntity> getGreetInfo() {
        return this.greetInfoData;
    }

    public final MutableLiveData<Object> getGreetResult() {
        return this.greetResultData;
    }

    public final void loadTips() {
        Observable observable;
        observable = new HomeTipsModel().getHomeTips();
        observable = RxUtils.ioToMainThread(observable);
        observable.subscribeWith(new ResultObserver<CommonListEntity<HomeTipsEntity>>() {
            @Override
            public void onSuccess(CommonListEntity<HomeTipsEntity> entityCommnList) {
                MutableLiveData<List<HomeTipsEntity>> tipsData = HomeViewModel.this.getTipsData();
                List targetList = null;
                if (entityCommnList != null) {
                    targetList = entityCommnList.getList();
                }
                tipsData.setValue(targetList);
            }

            @Override
            public void onFailure(String str) {
                // Only logged; tipsData keeps its previous value and the message LiveData is not
                // set.
                LogHelper.error("获取tips失败>>>" + str);
            }
        });
    }

    public final void loadUserBanners() {
        Observable observable;
        Observable observable2;
        Observable observable3;
        observable = new BannerModel().getUserBanner();
        // Emissions are held back 600 ms before the thread switch, so a successful banner result
        // arrives at least that long after the call.
        observable2 = observable != null ? observable.delay(600L, TimeUnit.MILLISECONDS) : null;
        observable3 = observable2 != null ? RxUtils.ioToMainThread(observable2) : null;
        if (observable3 != null) {
            observable3.subscribeWith(new ResultObserver<UserBannerEntity>() {
                @Override
                public void onSuccess(UserBannerEntity entityUserBanner) {
                    ArrayList<UserBannerEntity.User> list;
                    if (entityUserBanner != null) {
                        list = entityUserBanner.getList();
                    } else {
                        list = null;
                    }

                    // An absent or empty user list leaves the previous banner value untouched, so
                    // this method only ever posts banners with at least one user.
                    if (list != null && (!list.isEmpty())) {
                        HomeViewModel.this.getUserBanner().setValue(entityUserBanner);
                    }
                }

                @Override
                public void onFailure(String str) {
                    LogHelper.error("获取用户Banner失败>>>" + str);
                }
            });
        }
    }

    public final void loadGreetInfo() {
        Observable observable;
        Observable observable2;
        observable = new GreetModel().getGreetList();
        observable2 = observable != null ? RxUtils.ioToMainThread(observable) : null;
        if (observable2 != null) {
            observable2.subscribeWith(new ResultObserver<GreetInfoEntity>() {
                @Override
                public void onSuccess(GreetInfoEntity entityGreetInfo) {
                    // Replaces any entity that sendGreet updated earlier, with null if the
                    // response carries none.
                    HomeViewModel.this.getGreetInfo().setValue(entityGreetInfo);
                }

                @Override
                public void onFailure(String str) {
                    LogHelper.error("获取打招呼信息失败>>>" + str);
                }
            });
        }
    }
}
