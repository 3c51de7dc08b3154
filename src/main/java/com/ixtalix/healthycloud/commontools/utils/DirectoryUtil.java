/*
 * Returns the app's file root as a path ending in a separator, creating the directory if needed.
 */
package com.ixtalix.healthycloud.commontools.utils;

import com.ixtalix.healthycloud.commontools.App;

import java.io.File;

/**
 * 应用文件根目录,以分隔符结尾
 */
public class DirectoryUtil {

	public static String getRootDirectory() {
		File dir = App.getContext().getExternalFilesDir(null);
		// The external app directory is null when shared storage is unavailable, so internal
		// storage is used instead.
		if (dir == null) {
			dir = App.getContext().getFilesDir();
		}
		// This is called every time, and does nothing if the directory already exists.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
