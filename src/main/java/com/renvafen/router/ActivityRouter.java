package com.renvafen.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
     * Starts the given Activity class with an explicit intent, the bundle (if any) as its extras and no extra flags.
     */
    public void navigate(Class<?> tClass, Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{tClass, bundle}, this, changeQuickRedirect, false, 9618, new Class[]{Class.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(context, tClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
