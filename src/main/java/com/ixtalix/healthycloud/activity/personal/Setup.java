/*
 * Settings screen that shows and clears the image loader's disk cache, checks the server for a
 * newer app version, opens the gesture-lock or login screen, and keeps three push-notification
 * switches in step with the server. initView looks up the views, reads the installed version code
 * and starts the first update check. The click handlers are wired afterwards and react to later
 * taps. mService is shared by both update checks; each check sets its result listener right before
 * calling checkUpdate, so the most recent check's listener is the one that receives results.
 * Switch changes go through a separate SetupService created on every change.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.common.TipsUpgradeDialog;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.FileUtils;
import com.ixtalix.healthycloud.commontools.utils.UpdateServiceComponent;
import com.ixtalix.healthycloud.gesture.GestureLockActivity;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;
import com.ixtalix.healthycloud.service.UserService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 应用设置
 * 
 */
public class Setup extends BaseActivity {
	private LinearLayout mLlClearCache;
	private LinearLayout mLlUpdate;
	private LinearLayout mLlGesture;
	private Switch sbtnMsgPush;
	private Switch sbtnHealthyPush;
	private Switch sbtnMedicationPush;
	private TextView mTvCacheSize;
	/**
	 * Shared by both update checks; each check replaces this object's result listener before it
	 * calls checkUpdate.
	 */
	private SetupService mService;
	/**
	 * Filled only by a successful update check and read when the user confirms the download.
	 */
	private String mApkUrl;
	private String mUpdateMessage;
	private ImageView mIvUpdate;
	/**
	 * Becomes true once a check succeeds; the update row then shows the download dialog instead of
	 * checking again.
	 */
	private boolean isUpdate;
	/**
	 * Installed version code as a string, set by getAppInfo; it stays null if the package lookup
	 * fails.
	 */
	private String versionCode;
	private TextView tvVersonName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_presonal_setup);
		super.onCreate(savedInstanceState);
		// initView must come first because initEvents and initData use the views it finds.
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mService = new SetupService();
		mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		mLlClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		sbtnMsgPush = (Switch) findViewById(R.id.switch_msg_push);
		sbtnHealthyPush = (Switch) findViewById(R.id.switch_healthy_push);
		sbtnMedicationPush = (Switch) findViewById(R.id.switch_medication_push);
		mIvUpdate = (ImageView) findViewById(R.id.iv_update);
		mLlUpdate = (LinearLayout) findViewById(R.id.ll_update);
		mLlGesture = (LinearLayout) findViewById(R.id.ll_gesture);
		// Shown in megabytes with two decimals, for example "1.50M".
		mTvCacheSize.setText(getCacheSize() + "M");
		tvVersonName = (TextView) findViewById(R.id.tv_verson_name);
		// Must run before the check below, because it sets versionCode and writes to tvVersonName,
		// which is found on the line above.
		getAppInfo();
		
		// Any success is treated as an update being available: the download address and message
		// are stored, and the update marker is shown.
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				Map<String, String> map = (Map<String, String>) resultList;
				// The server returns only a path, which is appended to a fixed host.
				mApkUrl = "http://203.0.113.10:8084" + map.get("apkUrl");
				mUpdateMessage = map.get("updateMessage");

				mIvUpdate.setVisibility(View.VISIBLE);
				isUpdate = true;
			}

			@Override
			public void onError(String error) {

			}
		});
		mService.checkUpdate(versionCode);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				Setup.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mLlClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only after the user confirms in this dialog.
				final MyDialog dialog = new MyDialog(Setup.this, "您真的要清理缓存吗?");
				dialog.show();
				dialog.setClickListener(new MyDialog.ClickListener() {

					@Override
					public void onButtonOk() {
						// Removes the whole disk cache directory, then measures it again; if the
						// directory no longer exists, getCacheSize shows "0.00".
						FileUtils.deleteDirectory(ImageLoader.getInstance()
								.getDiskCache().getDirectory());
						mTvCacheSize.setText(getCacheSize() + "M");
						dialog.dismiss();
					}

					@Override
					public void onButtonCancel() {
						dialog.dismiss();
					}
				});

			}
		});

		mLlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If an earlier check found an update, ask before downloading; otherwise run a new
				// check that can set isUpdate.
				if (isUpdate) {
					final TipsUpgradeDialog dialog = new TipsUpgradeDialog(
							Setup.this, mUpdateMessage);
					dialog.show();
					dialog.setClickListener(new com.ixtalix.healthycloud.common.TipsUpgradeDialog.ClickListener() {
						@Override
						public void onButtonOk() {
							dialog.dismiss();
							// The download is handed to UpdateServiceComponent as a started
							// service, with the URL, a fixed file name and the message.
							Intent intent = new Intent(Setup.this,
									UpdateServiceComponent.class);
							intent.putExtra("apkUrl", mApkUrl);
							intent.putExtra("apkName", "huaxi.apk");
							intent.putExtra("updateMsg", mUpdateMessage);

							Setup.this.startService(intent);
						}

						@Override
						public void onButtonCancel() {
							dialog.dismiss();
						}
					});
				} else {
					checkUpdate();
				}
			}
		});
		mLlGesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user counts as logged in when Consts.userId is set or UserService.replace()
				// returns true; otherwise the login screen opens instead.
				if (Consts.userId == null && !UserService.replace()) {
					startActivity(new Intent(Setup.this, Login.class));
				} else {
					startActivity(new Intent(Setup.this, GestureLockActivity.class));
				}
			}
		});
		sbtnMsgPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the master switch off also turns both sub-switches off. setChecked does
				// not fire these click listeners, so the handlers do not call each other.
				if (!sbtnMsgPush.isChecked()) {
					sbtnHealthyPush.setChecked(false);
					sbtnMedicationPush.setChecked(false);
				}
				settingMsgStatus();
			}
		});
		sbtnHealthyPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning a sub-switch on forces the master switch on; turning it off leaves the
				// master switch as it is.
				if (sbtnHealthyPush.isChecked()) {
					sbtnMsgPush.setChecked(true);
				}
				settingMsgStatus();
			}
		});
		sbtnMedicationPush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sbtnMedicationPush.isChecked()) {
					sbtnMsgPush.setChecked(true);
				}
				settingMsgStatus();

			}
		});

	}

	private void checkUpdate() {
		// 获取client版本信息
		PackageManager pm = getPackageManager();
		// This local shadows the field; if the package lookup fails, an empty version code is
		// sent.
		String versionCode = "";
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
			String versionName = info.versionName;
			tvVersonName.setText("当前版本号v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Replaces the listener set in initView; unlike that one, it ignores a null map and shows
		// errors as a toast.
		mService.setResultListener(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {

				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) resultList;
				if (map != null) {
					mApkUrl = "http://203.0.113.10:8084" + map.get("apkUrl");
					mUpdateMessage = map.get("updateMessage");
					mIvUpdate.setVisibility(View.VISIBLE);
					isUpdate = true;
				}
			}
			
			@Override
			public void onError(String error) {
				showShortToast(error);
			}

		});
		mService.checkUpdate(versionCode);
	}

	/**
	 * Stores the version code in the field and shows the version name; the return value is the
	 * same field.
	 */
	private String getAppInfo() {
		// 获取client版本信息
		PackageManager pm = getPackageManager();

		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
			String versionName = info.versionName;
			tvVersonName.setText("当前版本号v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void initData() {
		// Same login test as the gesture row; a user who is not logged in gets all three switches
		// off without a server call.
		if (Consts.userId == null && !UserService.replace()) {
			setupSwitchData("0", sbtnHealthyPush);
			setupSwitchData("0", sbtnMedicationPush);
			setupSwitchData("0", sbtnMsgPush);
		} else {
			mService.getMessageFlag(new OnResultListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object resultList) {
					Map<String, String> map = (Map<String, String>) resultList;
					String msgPush = map.get("receiveMessageFlag");
					String healthyPush = map.get("isNotice2");
					String medicationPush = map.get("isNotice3");

					// Each switch is set on its own; a missing key gives null, which turns that
					// switch off.
					setupSwitchData(healthyPush, sbtnHealthyPush);
					setupSwitchData(medicationPush, sbtnMedicationPush);
					setupSwitchData(msgPush, sbtnMsgPush);

				}

				@Override
				public void onError(String error) {
					// If the flags cannot be loaded, every switch shows off.
					setupSwitchData("0", sbtnHealthyPush);
					setupSwitchData("0", sbtnMedicationPush);
					setupSwitchData("0", sbtnMsgPush);
				}
			});
		}
	}

	/**
	 * Only the exact string "1" checks the switch; null or any other value unchecks it.
	 */
	private void setupSwitchData(String val, Switch swbtn) {
		if ("1".equals(val)) {
			swbtn.setChecked(true);
		} else {
			swbtn.setChecked(false);
		}
	}

	/**
	 * Sends the current state of all three switches together, each as "1" or "0", whichever switch
	 * changed.
	 */
	private void settingMsgStatus() {
		// A service of its own, so a pending update check keeps its listener.
		SetupService service = new SetupService();
		service.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				showShortToast("设置成功");
			}

			@Override
			public void onError(String error) {
				// handleUnLogin gets the error first; the toast appears only when it returns
				// false.
				if (!LoginUnuseHandle.handleUnLogin(Setup.this, error)) {
					showShortToast(error);
				}
				closeProcessDialog();
			}
		});
		String flag;
		if (sbtnMsgPush.isChecked()) {
			flag = "1";
		} else {
			flag = "0";
		}
		String isNotice2;
		if (sbtnHealthyPush.isChecked()) {
			isNotice2 = "1";
		} else {
			isNotice2 = "0";
		}
		String isNotice3;
		if (sbtnMedicationPush.isChecked()) {
			isNotice3 = "1";
		} else {
			isNotice3 = "0";
		}
		// Blocks the screen until one of the callbacks above closes the dialog.
		showUnClickableProcessDialog(this, R.string.submiting);
		service.setMessageFlag(flag, isNotice2, isNotice3);
	}

	/**
	 * Adds up only the lengths of the directory's direct entries; files inside subdirectories are
	 * not counted.
	 */
	private String getCacheSize() {
		File file = ImageLoader.getInstance().getDiskCache().getDirectory();
		File[] childFile = file.listFiles();
		// listFiles returns null when the directory is missing or is not a directory.
		if (childFile == null) {
			return "0.00";
		}
		long totalSize = 0;
		for (int i = 0; i < childFile.length; i++) {
			totalSize += childFile[i].length();
		}
		// Bytes to megabytes, for example 3,145,728 / 1,048,576 = 3.0, formatted as "3.00".
		double size = totalSize / (1024.0 * 1024.0);
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(size);
	}
}
