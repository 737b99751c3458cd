package com.renvafen.router;

import android.content.Context;
import android.content.Intent;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ActivityRouter {
    public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect
    private Context context;

    /**
     * The context should be able to start activities without a new-task flag, since none is added.
     */
    public ActivityRouter(Context context) {
        this.context = context;
    }

    /**
     * Starts the given Activity class with an explicit intent and no extra flags or data.
     */
    public void navigate(Class<?> tClass) {
        if (PatchProxy.proxy(new Object[]{tClass}, this, changeQuickRedirect, false, 9618, new Class[]{Class.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(context, tClass);
        context.startActivity(intent);
    }
}
