/*
 * Converts dp to pixels and keeps the screen size in static fields filled by setScreenSize.
 */
package com.ixtalix.healthycloud.commontools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ixtalix.healthycloud.commontools.App;

/**
 * 尺寸换算和屏幕宽高
 */
public class DensityUtil {
	/** 屏幕宽度(px),未设置时为 0 **/
	public static int WIDTH;
	/**
	 * This is the height in pixels, also 0 until setScreenSize has run.
	 */
	public static int HEIGHT;

	public static int dip2px(float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 +
		// 0.5, which is 5.
		return (int) (dp * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
}
