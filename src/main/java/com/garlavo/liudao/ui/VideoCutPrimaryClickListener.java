/*
 * Click listener that forwards every click, with the clicked view, to
 * VideoCutActivity.onCancelClick.
 */
package com.garlavo.liudao.ui;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class VideoCutPrimaryClickListener implements View.OnClickListener {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final VideoCutActivity activity;

	VideoCutPrimaryClickListener(VideoCutActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		// A supported Robust patch handles the click instead, and onCancelClick is not called.
		if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2685, new Class[]{View.class}, void.class).isSupported) {
			return;
		}
		activity.onCancelClick(v);
	}
}
