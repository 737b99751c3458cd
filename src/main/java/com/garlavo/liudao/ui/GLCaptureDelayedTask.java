/*
 * Carries an index and a text fixed at construction and, when run, passes both unchanged to
 * GLCaptureActivity.showRecordResult on whatever thread executes it.
 */
package com.garlavo.liudao.ui;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class GLCaptureDelayedTask implements Runnable {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final GLCaptureActivity activity;
	private final int index;
	private final String text;

	GLCaptureDelayedTask(GLCaptureActivity activity, int index, String text) {
		this.activity = activity;
		this.index = index;
		this.text = text;
	}

	@Override public void run() {
		// A patch that reports the call as supported replaces this forward entirely.
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2588, new Class[0], void.class).isSupported) {
			return;
		}
		activity.showRecordResult(index, text);
	}
}
