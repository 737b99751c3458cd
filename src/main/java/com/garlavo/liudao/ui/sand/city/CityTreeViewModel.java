/*
 * Loads the city tree and updates the locally cached privilege data after a city switch.
 * loadCityTree subscribes CityTreeObserver, which publishes the tree to cityTreeData or the error
 * to the message LiveData. useSwitchCityPrivilege edits the application's PrivilegeInfoEntity in
 * place and saves it again under the "getPrivilegeInfo" cache key. It also owns a FollowViewModel
 * and a PaymentViewModel, and clearDisposables cascades to both of them.
 */
package com.garlavo.liudao.ui.sand.city;

import android.arch.lifecycle.MutableLiveData;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.LocalDataCache;
import com.garlavo.liudao.RxUtils;
import com.garlavo.liudao.base.BaseViewModel;
import com.garlavo.liudao.base.PaymentViewModel;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.http.ResultObserver;
import com.garlavo.liudao.model.CityRepository;
import com.garlavo.liudao.model.entity.CityListEntity;
import com.garlavo.liudao.model.entity.CityTreeEntity;
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity;
import com.garlavo.liudao.model.entity.PrivilegeUseEntity;
import com.garlavo.liudao.ui.sand.FollowViewModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public final class CityTreeViewModel extends BaseViewModel {

    private final MutableLiveData<CityTreeEntity> cityTreeData = new MutableLiveData<>();
    private final FollowViewModel followViewModel = new FollowViewModel();
    private final PaymentViewModel listLoader = new PaymentViewModel();

    /**
     * Each null in the chain from the application down to switch_city skips the later steps, but
     * the cache write at the end still runs, even with a null entity.
     */
    public final void useSwitchCityPrivilege(CityListEntity city) {
        PrivilegeInfoEntity privilegeInfoEntity = LiuDaoApplication.Companion.getInstance().getPrivilegeInfo();
        PrivilegeUseEntity.Amount switchCityPrivilege = null;
        PrivilegeUseEntity usePrivilege = privilegeInfoEntity != null?privilegeInfoEntity.getPrivileges() : null;
        if(usePrivilege != null)switchCityPrivilege = usePrivilege.getSwitch_city();
        // The local cost is incremented by one for each call, for example from 2 to 3.
        if(switchCityPrivilege != null)switchCityPrivilege.setCost(switchCityPrivilege.getCost()+1);
        if(switchCityPrivilege != null && switchCityPrivilege.getValid_switch_city() == null){
            switchCityPrivilege.setValid_switch_city(new ArrayList<>());
        }
        ArrayList<PrivilegeUseEntity.Amount.City> cityList = switchCityPrivilege != null?switchCityPrivilege.getValid_switch_city():null;
        if(cityList != null) {
            // the switched city stays valid for three days
            long afterTimeStamp = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
            // With a null city, String.valueOf receives null and stores the text "null" as the id.
            cityList.add(new PrivilegeUseEntity.Amount.City(String.valueOf(city != null?city.getId():null), afterTimeStamp));
        }
        // The same entity object that was mutated above is wrapped and saved, so the cache holds
        // the raised cost and the new city entry.
        HttpResult<PrivilegeInfoEntity> result = new HttpResult<>("","1000",privilegeInfoEntity,false);
        LocalDataCache.INSTANCE.saveToCache("getPrivilegeInfo",result);

    }

    final class CityTreeObserver extends ResultObserver<CityTreeEntity> {

        CityTreeObserver() {
        }

        @Override
        public void onSuccess(CityTreeEntity t) {
            // Publishes the loaded tree through getCityTreeData.
            CityTreeViewModel.this.getCityTreeData().setValue(t);
        }

        @Override
        public void onFailure(String msg) {
            // Errors go to the message LiveData inherited from BaseViewModel, not to cityTreeData.
            getMessageLiveData().setValue(msg);
        }
    }

    public final MutableLiveData<CityTreeEntity> getCityTreeData() {
        return cityTreeData;
    }

    /**
     * This returns the same FollowViewModel instance on every call, so disposables from its submit
     * requests are cleared through this class's clearDisposables.
     */
    public final FollowViewModel getPrivilegeHelper() {
        return followViewModel;
    }

    public final PaymentViewModel getPayHelper() {
        return listLoader;
    }

    public final void loadCityTree() {
        Disposable disposable = (Disposable) RxUtils.ioToMainThread(new CityRepository().getCityTree())
                .subscribeWith(new CityTreeObserver());
        addDisposable(disposable);
    }

    @Override
    public void clearDisposables() {
        super.clearDisposables();
        // The helpers keep their own disposables, so they must be cleared here as well as the base
        // ones.
        followViewModel.clearDisposables();

        listLoader.clearDisposables();
    }
}
