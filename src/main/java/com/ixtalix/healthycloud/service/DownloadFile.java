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
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				if (conn != null) {

					conn.connect();
					InputStream is = conn.getInputStream();
					File fileDir = new File(dir);
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}
					FileOutputStream os = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int numread = 0;
					while (true) {
						numread = is.read(buf);
						if (numread <= 0)
							break;
						os.write(buf, 0, numread);
					}
					handler.sendEmptyMessage(0);
					os.close();
					is.close();
				}
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	public String getFilenameFromPath(String path) {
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
