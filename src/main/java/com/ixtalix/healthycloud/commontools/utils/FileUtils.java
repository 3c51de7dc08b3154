/*
 * Recursively deletes everything inside a directory.
 */
package com.ixtalix.healthycloud.commontools.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 删除目录下的全部内容,目录本身保留
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			// A null or missing directory counts as failure.
			return false;
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// A subdirectory is emptied first because File.delete fails on a directory
					// that still has contents.
					ok &= deleteDirectory(f);
				}
				// Any single failure turns the result false, but the loop still tries every
				// remaining entry.
				ok &= f.delete();
			}
		}
		return ok;
	}
}
