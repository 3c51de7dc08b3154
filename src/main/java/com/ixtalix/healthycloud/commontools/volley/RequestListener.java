/*
 * Callbacks a caller gives RequestManager, for a response body or a failure.
 */
package com.ixtalix.healthycloud.commontools.volley;

import com.android.volley.VolleyError;

/**
 * 请求回调,在主线程中执行
 */
public interface RequestListener {

	public void requestSuccess(String json);

	public void requestError(VolleyError e);
}
