/*
 * Collects request parameters as text values and file lists, keyed by name, for RequestManager to
 * send. Null keys and values are ignored.
 */
package com.ixtalix.healthycloud.commontools.volley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数:文本参数和文件参数,空值不发送
 */
public class RequestParams {
	/**
	 * Insertion order is kept, so parts are sent in the order they were put. RequestManager reads
	 * these maps directly.
	 */
	final Map<String, String> texts = new LinkedHashMap<String, String>();
	final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	/**
	 * File 或 File 列表作为上传文件,其它值作为文本
	 */
	public void put(String key, Object value) {
		if (key == null || value == null) {
			return;
		}
		if (value instanceof File) {
			List<File> list = new ArrayList<File>();
			list.add((File) value);
			// Putting a key again replaces the earlier files under that key.
			files.put(key, list);
		} else if (value instanceof List) {
			// Any List is treated as files. Non-File items are dropped, but the key is stored even
			// if nothing remains, which still makes hasFiles true.
			List<File> list = new ArrayList<File>();
			for (Object o : (List<?>) value) {
				if (o instanceof File) {
					list.add((File) o);
				}
			}
			files.put(key, list);
		} else {
			// Other values are stored as their String.valueOf text. The same key can exist in both
			// maps, and both parts are then sent.
			texts.put(key, String.valueOf(value));
		}
	}

	boolean hasFiles() {
		return !files.isEmpty();
	}
}
