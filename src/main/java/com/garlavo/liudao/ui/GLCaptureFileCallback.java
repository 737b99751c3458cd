/*
 * Receives the video File from the capture library's VideoFileCallback and forwards it unchanged
 * to GLCaptureActivity.handleVideoFile.
 */
package com.garlavo.liudao.ui;

import com.renvafen.capture.callback.VideoFileCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;

public final class GLCaptureFileCallback implements VideoFileCallback {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final GLCaptureActivity activity;

	GLCaptureFileCallback(GLCaptureActivity activity) {
		this.activity = activity;
	}

	@Override public void handleVideoFile(File file) {
		// When a Robust patch reports the method as supported, the patched code runs instead and
		// the activity is never called.
		if (PatchProxy.proxy(new Object[]{file}, this, changeQuickRedirect, false, 2585, new Class[]{File.class}, void.class).isSupported) {
			return;
		}
		activity.handleVideoFile(file);
	}
}
