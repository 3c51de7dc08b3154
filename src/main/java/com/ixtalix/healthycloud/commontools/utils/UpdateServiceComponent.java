/*
 * Runs as a started service that downloads a file from the apkUrl extra with DownloadFile, then
 * asks the system to install it. Both download outcomes stop the service. Success opens the
 * package installer, or shows the file path if no activity can handle it. Failure shows a toast.
 */
package com.ixtalix.healthycloud.commontools.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.ixtalix.healthycloud.service.DownloadFile;

import java.io.File;

/**
 * 下载新版本安装包(extras apkUrl、apkName、updateMsg),完成后打开安装
 */
public class UpdateServiceComponent extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts a service, so a missing URL stops at
		// once.
		String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		if (apkUrl == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Toast.makeText(getApplicationContext(), "正在下载新版本", Toast.LENGTH_SHORT).show();
		DownloadFile download = new DownloadFile();
		download.setListener(new DownloadFile.OnDownloadListener() {
			@Override
			public void onSuccess(String filePath) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				// The file is passed as a file Uri with the Android package MIME type, which
				// selects the installer.
				install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				// NEW_TASK is required to start an activity from a service context.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(install);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "安装包已下载:" + filePath, Toast.LENGTH_LONG).show();
				}
				stopSelf();
			}

			@Override
			public void onError() {
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
		download.down(apkUrl);
		// NOT_STICKY keeps the system from restarting the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
