/*
 * Swipe-back-enabled fragment that uses fragment_submit_verify as its layout, sets the status bar
 * colour during initView, and empties its view cache once its view is destroyed.
 */
package com.garlavo.liudao.ui.auth;

import android.os.Bundle;

import com.garlavo.liudao.R;
import com.renvafen.fragmentation.BaseFragment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;

public final class SubmitVerifyFragment extends BaseFragment {
	public static ChangeQuickRedirect changeQuickRedirect;
	/**
	 * May be null; clearViewCache empties it but never creates or replaces it.
	 */
	private HashMap viewCache;

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_submit_verify;
	}

	@Override
	public void initView(Bundle bundle) {
		if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 3304, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
			return;
		}
		super.setStatusBarColor(R.color.title_bar_color);
	}

	@Override
	public void onDestroyView() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3307, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		super.onDestroyView();
		// Clearing after super.onDestroyView drops cached entries once the base teardown is done,
		// while the map itself is kept for a later view.
		this.clearViewCache();
	}

	public void clearViewCache() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3306, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Skipping null avoids a NullPointerException when no cache was ever created.
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}

}
