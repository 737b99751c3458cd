/*
 * Click listener that forwards every click, with the clicked view, to
 * VideoCutActivity.onDoneClick.
 */
package com.garlavo.liudao.ui;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class VideoCutSecondaryClickListener implements View.OnClickListener {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final VideoCutActivity activity;

	VideoCutSecondaryClickListener(VideoCutActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		// A supported Robust patch handles the click instead, and onDoneClick is not called.
		if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2686, new Class[]{View.class}, void.class).isSupported) {
			return;
		}
		activity.onDoneClick(v);
	}
}
