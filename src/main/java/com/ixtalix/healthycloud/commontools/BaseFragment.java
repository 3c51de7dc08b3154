package com.ixtalix.healthycloud.commontools;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment 基类,子类自行调用 initView/onCreateTitleBar/initEvents
 */
public abstract class BaseFragment extends Fragment {

	protected abstract void initView();

	protected abstract void onCreateTitleBar();

	protected abstract void initEvents();

	protected void showShortToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showUnClickableProcessDialog(Activity activity) {
		BaseActivity.showUnClickableProcessDialog(activity);
	}

	protected void closeProcessDialog() {
		BaseActivity.closeProcessDialog();
	}
}
