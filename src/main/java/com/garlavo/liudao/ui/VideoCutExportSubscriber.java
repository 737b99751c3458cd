/*
 * Defers a video cut until subscription: each subscribe call runs VideoCutActivity.runCut with the
 * source and target paths and time bounds fixed at construction, so subscribing again repeats the
 * same cut.
 */
package com.garlavo.liudao.ui;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class VideoCutExportSubscriber implements ObservableOnSubscribe {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final VideoCutActivity activity;
	private final String sourcePath;
	private final String targetPath;
	private final long startTime;
	private final long endTime;

	VideoCutExportSubscriber(
			VideoCutActivity activity,
			String sourcePath,
			String targetPath,
			long startTime,
			long endTime
	) {
		this.activity = activity;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override public void subscribe(ObservableEmitter e) throws Exception {
		if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 2688, new Class[]{ObservableEmitter.class}, void.class).isSupported) {
			return;
		}
		// runCut receives the emitter and is left to signal items, errors or completion; this
		// method emits nothing itself, and a supported patch skips runCut entirely.
		activity.runCut(sourcePath, targetPath, startTime, endTime, e);
	}
}
