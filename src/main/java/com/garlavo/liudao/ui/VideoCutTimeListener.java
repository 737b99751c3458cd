/*
 * Relays every range change from a VideoCutTimeView, with its start, end, type, click flag and
 * thumb, unchanged to VideoCutActivity.onRangeChanged.
 */
package com.garlavo.liudao.ui;

import com.garlavo.liudao.widget.VideoCutTimeView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class VideoCutTimeListener implements VideoCutTimeView.OnRangeChangeListener {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final VideoCutActivity activity;

	VideoCutTimeListener(VideoCutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRangeChanged(VideoCutTimeView videoCutTimeView, long start, long end, int type,
							   boolean isClicked, VideoCutTimeView.Thumb thumb) {
		// For the patch check, the primitives are boxed, and isClicked travels as a Byte of 1 or 0
		// while the type list still declares boolean.class.
		if (PatchProxy.proxy(new Object[]{videoCutTimeView, new Long(start), new Long(end),
			new Integer(type), new Byte(isClicked ? (byte) 1 : (byte) 0), thumb}, this,
			changeQuickRedirect, false, 2684, new Class[]{VideoCutTimeView.class, long.class,
			long.class, int.class, boolean.class, VideoCutTimeView.Thumb.class}, void.class).isSupported) {
			return;
		}
		activity.onRangeChanged(videoCutTimeView, start, end, type, isClicked, thumb);
	}
}
