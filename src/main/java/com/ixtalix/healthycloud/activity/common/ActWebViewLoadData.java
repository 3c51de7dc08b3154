/*
 * Reuses the web screen but renders the HTML in the data extra as UTF-8 text instead of loading a
 * URL.
 */
package com.ixtalix.healthycloud.activity.common;

import com.ixtalix.healthycloud.activity.ActWebview;

/**
 * 显示一段 HTML:extras title 和 data
 */
public class ActWebViewLoadData extends ActWebview {

	@Override
	protected void initEvents() {
		mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "utf-8", null);
	}
}
