/*
 * Sends form requests through one lazily created Volley queue and hands the UTF-8 response text or
 * the VolleyError to a RequestListener. Every public entry point goes through add, which wraps the
 * RequestParams in a ParamsRequest, tags it, turns off caching and allows a single 15-second
 * attempt. The body is the URL-encoded text parameters, or a multipart body built from both text
 * and file parameters when any file key is present.
 */
package com.ixtalix.healthycloud.commontools.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.ixtalix.healthycloud.commontools.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 网络请求入口,结果在主线程回调
 */
public class RequestManager {
	/**
	 * This one queue is shared by every request, created on first use with the application
	 * context.
	 */
	private static RequestQueue queue;

	/**
	 * Synchronization ensures that concurrent first callers create only one queue.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(App.getContext());
		}
		return queue;
	}

	public static void post(String url, String tag, RequestParams params, RequestListener l) {
		add(Request.Method.POST, url, tag, params, l);
	}

	public static void post(String url, String tag, RequestListener l) {
		add(Request.Method.POST, url, tag, null, l);
	}

	/**
	 * This behaves exactly like the four-argument post.
	 */
	public static void postHttp(String url, String tag, RequestParams params, RequestListener l) {
		add(Request.Method.POST, url, tag, params, l);
	}

	public static void get(String url, String tag, RequestListener l) {
		add(Request.Method.GET, url, tag, null, l);
	}

	private static void add(int method, String url, String tag, RequestParams params, RequestListener l) {
		// A null params is replaced with an empty one, so ParamsRequest can always read texts and
		// files.
		ParamsRequest request = new ParamsRequest(method, url, params == null ? new RequestParams() : params, l);
		// The tag lets the queue cancel all requests that share it.
		request.setTag(tag);
		request.setShouldCache(false);
		// The timeout is 15000 ms with zero retries, so a timeout fails at once with a
		// TimeoutError. The backoff multiplier of 1 has no effect without retries.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		getQueue().add(request);
	}

	/**
	 * 表单请求;有文件时以 multipart/form-data 发送
	 */
	private static class ParamsRequest extends Request<String> {
		/**
		 * This string separates the multipart sections, so it must not occur inside any part's
		 * content.
		 */
		private static final String BOUNDARY = "----HealthyCloudBoundary7MA4YWxk";
		private final RequestParams params;
		private final RequestListener listener;

		ParamsRequest(int method, String url, RequestParams params, final RequestListener listener) {
			// Volley calls this error listener on the main thread; a null RequestListener simply
			// drops the error.
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.requestError(error);
					}
				}
			});
			this.params = params;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// For a request without files, Volley URL-encodes this map into the body using the
			// default content type.
			return params.texts;
		}

		@Override
		public String getBodyContentType() {
			// The boundary in this header must match the one written into the body by getBody.
			if (params.hasFiles()) {
				return "multipart/form-data; boundary=" + BOUNDARY;
			}
			return super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (!params.hasFiles()) {
				// Without files, the request uses Volley's standard URL-encoded body built from
				// getParams.
				return super.getBody();
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Text parts are written first in insertion order, each as a boundary line, a
				// Content-Disposition header, a blank line, the value and CRLF.
				for (Map.Entry<String, String> e : params.texts.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, List<File>> e : params.files.entrySet()) {
					// Each file under a key becomes its own part with that same field name and its
					// file name.
					for (File f : e.getValue()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"" + f.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(f);
						byte[] buf = new byte[4096];
						int n;
						// The file is copied in 4 KB chunks until read returns -1 at end of file.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				// A trailing "--" after the boundary marks the end of the multipart body.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				return out.toByteArray();
			} catch (IOException e) {
				// getBody may only throw AuthFailureError, so a file read failure is rethrown as
				// one, carrying the IO message.
				throw new AuthFailureError(e.getMessage());
			}
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is decoded as UTF-8 regardless of any charset in the response headers.
				return Response.success(new String(response.data, "UTF-8"),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new VolleyError(e));
			}
		}

		@Override
		protected void deliverResponse(String response) {
			// Volley delivers this on the main thread; with a null listener the response is
			// dropped.
			if (listener != null) {
				listener.requestSuccess(response);
			}
		}
	}
}
