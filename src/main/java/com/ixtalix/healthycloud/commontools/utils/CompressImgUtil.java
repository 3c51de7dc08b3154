/*
 * Shrinks an image file so its longer side is at most MAX_SIDE and writes it as a JPEG in the app
 * root directory. It decodes twice: first only the size, to pick a power-of-two sample factor,
 * then the pixels at that factor. Any failure returns null.
 */
package com.ixtalix.healthycloud.commontools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前压缩图片
 */
public class CompressImgUtil {
	private static final int MAX_SIDE = 1024;

	/**
	 * 把 srcPath 的图片压缩为 jpg 存入 fileName,失败时返回 null
	 */
	public static File saveMyBitmap(String srcPath, String fileName) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);
			int sample = 1;
			// The factor doubles until the longer side divided by it is at most 1024. For 4000 by
			// 3000, 4000 gives 2, 2000 gives 4, and 1000 stops the loop at 4.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
			if (bitmap == null) {
				return null;
			}
			// The root directory string already ends with a separator, so fileName is appended
			// directly.
			File file = new File(DirectoryUtil.getRootDirectory() + fileName);
			FileOutputStream out = new FileOutputStream(file);
			// The image is written as JPEG at quality 80, whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
