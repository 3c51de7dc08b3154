/*
 * Fetches a URL's body into a file in the amr folder under DirectoryUtil's root, and skips the
 * network when a non-empty file of that name already exists. down runs download on a new thread,
 * while the Handler delivers the outcome on the thread that built this object, so build it on a
 * thread with a Looper. The two paths share localFilePath, which download writes before posting
 * and the Handler reads when it calls the listener. Message 0 means success and 1 means failure.
 */
package com.ixtalix.healthycloud.service;

import android.os.Handler;
import android.os.Message;

import com.ixtalix.healthycloud.commontools.utils.DirectoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	String localFilePath;

	public void download(String path) {
		// 从路径中获取文件名称
		String fileName = getFilenameFromPath(path);
		String dir = DirectoryUtil.getRootDirectory() + "amr";
		localFilePath = dir + File.separator + fileName;
		File file = new File(localFilePath);
		// A non-empty file counts as already downloaded. File.length() is 0 for a missing file, so
		// that case downloads.
		if (file.length() > 0) {
			handler.sendEmptyMessage(0);
		} else {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
				return;
			}
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream os = null;
			try {
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				if (conn != null) {

					conn.connect();
					is = conn.getInputStream();
					File fileDir = new File(dir);
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}
					os = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int numread = 0;
					while (true) {
						numread = is.read(buf);
						if (numread <= 0)
							break;
						os.write(buf, 0, numread);
					}
					os.close();
					is.close();
					handler.sendEmptyMessage(0);
				}
			} catch (IOException e) {
				// A partial file would pass for a cached one next time.
				file.delete();
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	public String getFilenameFromPath(String path) {
		// Keeps the slash: for .../voice/a.amr this returns "/a.amr". A path with no slash gives
		// index -1, and substring then throws.
		String fileName = path.substring(path.lastIndexOf("/"));
		return fileName;
	}

	public void down(final String path) {

		new Thread() {
			@Override
			public void run() {
				download(path);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				if (msg.what == 0) {
					listener.onSuccess(localFilePath);
				} else {
					listener.onError();
				}
			}
		}
	};

	private OnDownloadListener listener;

	public void setListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	public interface OnDownloadListener {
		void onSuccess(String filePath);

		void onError();
	}
}
