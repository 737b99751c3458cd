package com.garlavo.liudao.event;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public final class RewardAddEvent {
	public static ChangeQuickRedirect changeQuickRedirect;
	/**
	 * Immutable amount. equals, hashCode and toString depend only on this value.
	 */
	private final double money;
	public RewardAddEvent(double money) {
		this.money = money;
	}

	public final double getMoney() {
		return this.money;
	}

	@Override
	public String toString() {
		// When an installed patch handles this call, its result replaces the built-in string.
		PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1359, new Class[0], String.class);
		return result.isSupported ? (String)result.result : "RewardAddEvent(money=" + this.money + ")";
	}

	@Override
	public int hashCode() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1360, new Class[0], Integer.TYPE);
		int hash;
		if (result.isSupported) {
			hash = (Integer)result.result;
		} else {
			// Folds the high and low 32 bits of the raw bit pattern, the same result
			// Double.hashCode gives. 0.0 and -0.0 hash differently.
			long bits = Double.doubleToLongBits(this.money);
			hash = (int)(bits ^ bits >>> 32);
		}

		return hash;
	}

	@Override
	public boolean equals(Object other) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{other}, this, changeQuickRedirect, false, 1361, new Class[]{Object.class}, Boolean.TYPE);
		boolean equal;
		if (result.isSupported) {
			equal = (Boolean)result.result;
		} else if (this != other) {
			if (other instanceof RewardAddEvent) {
				RewardAddEvent event = (RewardAddEvent)other;
				// Double.compare rather than == keeps this consistent with hashCode: NaN equals
				// NaN, while 0.0 and -0.0 are not equal.
				if (Double.compare(this.money, event.money) == 0) {
					equal = true;
					return equal;
				}
			}

			equal = false;
		} else {
			equal = true;
		}

		return equal;
	}
}
