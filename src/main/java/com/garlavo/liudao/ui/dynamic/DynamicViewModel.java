/*
 * Exposes topic and banner lists as lazily created LiveData, fills them from TopicModel and
 * BannerModel requests, publishes dynamics, and copies the application's current city into
 * UserPrefs. Each request goes through RxUtils.ioToMainThread before subscribing, so the
 * ResultObserver callbacks set LiveData values on the main thread. Successes go to the list
 * LiveData or to the inherited event LiveData. Any failure message goes to the inherited message
 * LiveData, so a screen observing these can show both results and errors.
 */
package com.garlavo.liudao.ui.dynamic;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.UserPrefs;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.BannerModel;
import com.garlavo.liudao.model.DynamicModel;
import com.garlavo.liudao.model.TopicModel;
import com.garlavo.liudao.model.entity.BannerListEntity;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.TopicListEntity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public final class DynamicViewModel extends BaseViewModel {

    private MutableLiveData<List<TopicListEntity>> topicListData;

    /**
     * Created on first access; the request callbacks also go through this getter, so a result
     * arriving before any observer attaches still has a LiveData to land in.
     */
    public final MutableLiveData<List<TopicListEntity>> getTopicListData() {
        if (topicListData == null) {
            topicListData = new MutableLiveData<List<TopicListEntity>>();
        }
        return topicListData;
    }

    public final void publishDynamic(int dynamicsType, String content, int groupId, int topicId, String images, String relatedMedia) {
        Observable observable;
        Observable observable2;

        // Only the six caller arguments are supplied; every later argument is passed as null,
        // together with the fixed value 0x7C0 for the defaults helper.
        observable = DynamicModel.publish$default(new DynamicModel(), dynamicsType, content, groupId, topicId, images, relatedMedia, null, null, null, null, null, 0x7C0, null);

        if (observable != null) {
            observable2 = RxUtils.ioToMainThread(observable);
        } else {
            observable2 = null;
        }

        // A null observable skips the subscription, and null is handed to addDisposable.
        addDisposable((Disposable) (observable2 != null ? observable2.subscribeWith(new ResultObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                DynamicViewModel.this.getEventLiveData().setValue(data);
            }

            @Override
            public void onFailure(String message) {
                DynamicViewModel.this.getMessageLiveData().setValue(message);
            }
        }) : null));
    }

    private MutableLiveData<List<BannerListEntity>> bannerListData;

    public final MutableLiveData<List<BannerListEntity>> getBannerList() {
        if (bannerListData == null) {
            bannerListData = new MutableLiveData<List<BannerListEntity>>();
        }
        return bannerListData;
    }

    public final void loadBanners(int bannerType) {
        boolean required;
        Observable observable;
        Observable observable2;

        // True only while the banner LiveData holds no value, as on the first call; after a load
        // that stored a non-null list, later calls pass false, while a load that stored null keeps
        // it true.
        required = (getBannerList().getValue() == null);

        observable = new BannerModel().getBannerList(bannerType, required);

        observable2 = RxUtils.ioToMainThread(observable);
        observable2.subscribeWith(new ResultObserver<CommonListEntity<BannerListEntity>>() {

            @Override
            public void onSuccess(CommonListEntity<BannerListEntity> entityCommnList) {
                MutableLiveData<List<BannerListEntity>> bannerList = getBannerList();
                List tempData;
                // A null response stores a null list, so observers must handle null as well as an
                // empty list.
                if (entityCommnList != null) {
                    tempData = entityCommnList.getList();
                } else {
                    tempData = null;
                }
                bannerList.setValue(tempData);
            }

            @Override
            public void onFailure(String message) {
                DynamicViewModel.this.getMessageLiveData().setValue(message);
            }
        });
    }

    public final void refreshUserInfo() {
        UserPrefs userPrefs;
        // Both values are read before any write; each preference write then fetches the UserPrefs
        // singleton again and is skipped if it is null, and the dynamic travel start time is reset
        // to 0 alongside the city.
        String city = LiuDaoApplication.Companion.getInstance().getCityName();
        String cityId = LiuDaoApplication.Companion.getInstance().getCityId();
        userPrefs = UserPrefs.Companion.getInstance();
        if (userPrefs != null) {
            userPrefs.setUserCity(city);
        }
        userPrefs = UserPrefs.Companion.getInstance();
        if (userPrefs != null) {
            userPrefs.setUserCityId(cityId);
        }
        userPrefs = UserPrefs.Companion.getInstance();
        if (userPrefs != null) {
            userPrefs.setDynamicTravelStartTime(0L);
        }
    }

    public final void loadTopics() {
        Observable observable;
        observable = new TopicModel().getTopicList();
        observable = RxUtils.ioToMainThread(observable);
        // The returned subscription is registered with addDisposable, tying it to the view model's
        // disposable handling.
        addDisposable((Disposable) observable.subscribeWith(new ResultObserver<CommonListEntity<TopicListEntity>>() {
            @Override
            public void onSuccess(CommonListEntity<TopicListEntity> entityCommnList) {
                MutableLiveData topicListData = getTopicListData();
                List targetList;
                if (entityCommnList != null) {
                    targetList = entityCommnList.getList();
                } else {
                    targetList = null;
                }
                topicListData.setValue(targetList);
            }

            @Override
            public void onFailure(String str) {
                DynamicViewModel.this.getMessageLiveData().setValue(str);
            }
        }));
    }


}
