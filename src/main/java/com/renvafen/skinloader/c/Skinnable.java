package com.renvafen.skinloader.c;

/**
 * 皮肤刷新接口(责任：获取最新资源并应用到皮肤)
 */

public interface Skinnable {
    /**
     * 刷新皮肤
     */
    void refreshSkin();
}
