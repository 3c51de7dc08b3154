package com.ixtalix.healthycloud.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 推送服务:登录用户定时拉取未读消息,存入本地消息库
 */
public class PushService extends Service {
	private static final long INTERVAL = 5 * 60 * 1000;
	private final Handler handler = new Handler();
	private UserService mService;

	private final Runnable pull = new Runnable() {
		@Override
		public void run() {
			if (UserService.replace()) {
				mService.getUnreaderMessage(Consts.userId, 1);
				handler.postDelayed(this, INTERVAL);
			} else {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mService = new UserService();
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(pull);
		handler.post(pull);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(pull);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
