/*
 * RxJava Consumer that forwards each received value, cast to Long, to
 * GLCaptureActivity.onRecordProgress.
 */
package com.garlavo.liudao.ui;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.functions.Consumer;

public final class GLCaptureTickConsumer implements Consumer {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final GLCaptureActivity activity;

	GLCaptureTickConsumer(GLCaptureActivity activity) {
		this.activity = activity;
	}

	@Override public void accept(Object t) throws Exception {
		if (PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 2587, new Class[]{Object.class}, void.class).isSupported) {
			return;
		}
		// Because of the cast, each item must be a Long; any other type throws ClassCastException
		// out of accept.
		activity.onRecordProgress((Long) t);
	}
}
