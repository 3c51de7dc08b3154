package com.ixtalix.healthycloud.commontools;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片加载
 */
public class ImageManager {

	public static void load(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	public static void load(String url, ImageView view, ImageLoadingListener listener,
			DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options, listener);
	}
}
