package com.renvafen.skinloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 创建view的工厂
 */

public interface ViewFactory {
    /**
     * 根据名字创建对应的View皮肤实例
     */
    View createView(Context context, String name, AttributeSet attrs);
}
