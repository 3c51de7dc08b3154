/*
 * Wraps one named private SharedPreferences file with typed getters and setters that write
 * synchronously.
 */
package com.ixtalix.healthycloud.commontools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalix.healthycloud.commontools.App;

/**
 * SharedPreferences 封装,按文件名取得
 */
public class PreferenceUtils {
	private final SharedPreferences sp;

	private PreferenceUtils(String fileName) {
		sp = App.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(String fileName) {
		// Each call builds a new wrapper. The platform returns the same SharedPreferences object
		// for the same name.
		return new PreferenceUtils(fileName);
	}

	public String getPrefString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setPrefString(String key, String value) {
		// commit writes on the calling thread before returning; its success flag is ignored.
		sp.edit().putString(key, value).commit();
	}

	public int getPrefInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setPrefInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void clearPreference() {
		// This removes every key in this file only.
		sp.edit().clear().commit();
	}
}
