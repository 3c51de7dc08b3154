package com.ixtalix.healthycloud.commontools;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * 页面基类。子类自行调用 initView/onCreateTitleBar/initEvents,
 * 顺序不定(可在 super.onCreate 之前),这里不调用它们
 */
public abstract class BaseActivity extends FragmentActivity {
	private static ProgressDialog progressDialog;

	protected abstract void initView();

	protected abstract void onCreateTitleBar();

	protected abstract void initEvents();

	public void showShortToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	public static void showUnClickableProcessDialog(Context context) {
		showUnClickableProcessDialog(context, "加载中...");
	}

	public static void showUnClickableProcessDialog(Context context, int resId) {
		showUnClickableProcessDialog(context, context.getString(resId));
	}

	/**
	 * 显示不可取消的进度框,同一时间只有一个
	 */
	public static void showUnClickableProcessDialog(Context context, String message) {
		closeProcessDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void closeProcessDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所在页面已经关闭
			}
			progressDialog = null;
		}
	}

	public void startProgress(ProgressBar bar) {
		bar.setVisibility(View.VISIBLE);
	}

	public void endProgress(ProgressBar bar) {
		bar.setVisibility(View.GONE);
	}
}
