/*
 * Reads and writes string and boolean settings in one private SharedPreferences file, with each
 * write opening its own editor and saving through apply.
 */
package jp.co.welvolio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリ設定の読み書き (one SharedPreferences file). register(key, null) removes the key.
 */
public class PreferenceAccesser {

	private static final String PREFERENCE_NAME = "welvolio";

	private final SharedPreferences pref;

	public PreferenceAccesser(Context context) {
		pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void register(String key, String value) {
		// A null string removes the key rather than storing it, so a later getString on that key
		// returns the caller's default.
		if (null == value) {
			pref.edit().remove(key).apply();
		} else {
			pref.edit().putString(key, value).apply();
		}
	}

	public void register(String key, boolean value) {
		pref.edit().putBoolean(key, value).apply();
	}
}
