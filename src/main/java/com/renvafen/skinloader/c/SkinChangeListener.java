package com.renvafen.skinloader.c;

/**
 * 换肤监听
 */

public interface SkinChangeListener {

    /**
     * 皮肤更换时的回调
     */
    void onSkinPathChanged(String path);

    /**
     * 皮肤加载完成时回调
     */
    void onSkinChanged();
}
