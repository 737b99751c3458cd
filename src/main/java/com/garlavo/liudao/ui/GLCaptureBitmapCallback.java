/*
 * Passes each photo bitmap delivered through PhotoCallback straight to the owning
 * GLCaptureActivity; the activity reference is its only state.
 */
package com.garlavo.liudao.ui;

import android.graphics.Bitmap;

import com.renvafen.capture.callback.PhotoCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class GLCaptureBitmapCallback implements PhotoCallback {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final GLCaptureActivity activity;

	GLCaptureBitmapCallback(GLCaptureActivity activity) {
		this.activity = activity;
	}

	@Override public void showPhotoResult(Bitmap bitmap) {
		// A supported Robust patch result means patched code already ran, so the forward is
		// skipped.
		if (PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 2586, new Class[]{Bitmap.class}, void.class).isSupported) {
			return;
		}
		activity.showPhotoResult(bitmap);
	}
}
