/*
 * Touch listener that lets GLCaptureActivity.onStartTouch decide how each touch on the attached
 * view is handled.
 */
package com.garlavo.liudao.ui;

import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public final class GLCaptureTouchListener implements View.OnTouchListener {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final GLCaptureActivity activity;

	GLCaptureTouchListener(GLCaptureActivity activity) {
		this.activity = activity;
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 2584, new Class[]{View.class, MotionEvent.class}, boolean.class);
		// With a supported patch, its boxed boolean is unboxed and returned; otherwise the
		// activity's answer is returned, where true tells the view system the event is consumed.
		return result.isSupported ? ((boolean) result.result) : activity.onStartTouch(v, event);
	}
}
