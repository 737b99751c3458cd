/*
 * On every animation frame, hands the ValueAnimator and the FrameLayout.LayoutParams fixed at
 * construction to VideoCutActivity.updateCursorMargin, so all frames of one animation work on the
 * same params object.
 */
package com.garlavo.liudao.ui;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class VideoCutAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final VideoCutActivity activity;
	/**
	 * Held by reference, so changes the activity makes to these params persist from one frame to
	 * the next.
	 */
	private final FrameLayout.LayoutParams layoutParams;

	VideoCutAnimationUpdateListener(VideoCutActivity activity, FrameLayout.LayoutParams layoutParams) {
		this.activity = activity;
		this.layoutParams = layoutParams;
	}

	@Override public void onAnimationUpdate(ValueAnimator animation) {
		if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2687, new Class[]{ValueAnimator.class}, void.class).isSupported) {
			return;
		}
		activity.updateCursorMargin(layoutParams, animation);
	}
}
