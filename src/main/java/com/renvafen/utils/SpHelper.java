/*
 * Wraps one private SharedPreferences file named in the constructor. Values are written according
 * to their runtime type and read back through typed getters with defaults. Objects are kept as
 * JSON strings through the shared Gson from GsonUtil, and getObject parses them back into the
 * requested class. Writes use apply, so they take effect in memory at once and reach disk in the
 * background. Each instance method first offers its call to the hot-patch redirect, passing this
 * as the receiver.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SpHelper
{
	public static ChangeQuickRedirect changeQuickRedirect;

	private SharedPreferences prefs;

	/**
	 * Helpers opened with the same name share one preferences file, and MODE_PRIVATE keeps it
	 * readable only by this app.
	 */
	public SpHelper(Context context, String tableName)
	{
		prefs = (SharedPreferences) context.getSharedPreferences(tableName, Activity.MODE_PRIVATE);
	}
	/**
	 * Returns null when the key is missing or the stored text can't be parsed into clazz; parse
	 * errors are printed, not thrown.
	 */
	public <T> T getObject(String key, Class<T> clazz) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key, clazz}, this, changeQuickRedirect, false, 9867, new Class[]{String.class, Class.class}, Object.class);
		if (result.isSupported) {
			return (T) result.result;
		} else {
			String s = getStringOrNull(key);
			if (s != null) {
				try {
					return GsonUtil.getGson().fromJson(s, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public String getString(String key, String defValue)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key, defValue}, this, changeQuickRedirect, false, 9863, new Class[]{String.class, String.class}, String.class);
		return result.isSupported ? (String) result.result : prefs.getString(key, defValue);
	}

	/**
	 * Only String, Boolean, Integer and Long are stored as native types, with Parcelable values
	 * stored as JSON. Any other type, null included, matches no branch and is not saved, so a
	 * Float written here is lost. Each matching branch opens and applies its own editor.
	 */
	public void put(String key, Object value)
	{
		if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 9859, new Class[]{String.class, Object.class}, Void.TYPE).isSupported)
			return;
		if (value instanceof String)
			prefs.edit().putString(key, (String) value).apply();
		if (value instanceof Boolean)
			prefs.edit().putBoolean(key, (Boolean) value).apply();
		if (value instanceof Integer)
			prefs.edit().putInt(key, (Integer) value).apply();
		if (value instanceof Long)
			prefs.edit().putLong(key, (Long) value).apply();
		if (value instanceof Parcelable)
		{
			// Gson builds the JSON by reflection over the object's fields, not through Parcel, so
			// getObject with the same class can read it back.
			prefs.edit().putString(key, GsonUtil.getGson().toJson(value)).apply();
		}
	}

	public  boolean getBoolean(String key, boolean defValue)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(defValue ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9861, new Class[]{String.class, Boolean.TYPE}, Boolean.TYPE);
		return result.isSupported ? ((Boolean) result.result).booleanValue() : prefs.getBoolean(key, defValue);
	}

	public  boolean getBooleanOrFalse(String key)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 9860, new Class[]{String.class}, Boolean.TYPE);
		// Same result as getBoolean(key, false).
		return result.isSupported ? ((Boolean) result.result).booleanValue() : prefs.getBoolean(key, false);
	}

	public String getStringOrNull(String key)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 9862, new Class[]{String.class}, String.class);
		return result.isSupported ? (String) result.result : prefs.getString(key, null);
	}

	public int getInt(String key)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 9864, new Class[]{String.class}, Integer.TYPE);
		// A missing key reads as 0, so a stored 0 and an absent key look the same, and getLong
		// behaves the same way. A key stored under another type makes SharedPreferences throw
		// ClassCastException.
		return result.isSupported ? ((Integer) result.result).intValue() : prefs.getInt(key, 0);
	}

	public  long getLong(String key)
	{
		PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 9866, new Class[]{String.class}, Long.TYPE);
		return result.isSupported ? ((Long) result.result).longValue() : prefs.getLong(key, 0l);
	}
	public void remove2(@NonNull String key) {
		if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 9870, new Class[]{String.class}, Void.TYPE).isSupported) {
			return;
		}
		// Logs the key before removing it; removing a key that is absent changes nothing.
		LogHelper.info("根据key>>>" + key + "<<<清空数据......");
		prefs.edit().remove(key).apply();
	}

	public void clear2() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9869, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Empties the whole preferences file behind this instance, not just keys written through
		// put.
		prefs.edit().clear().apply();
	}

}
