/*
 * Hosts the main screen, where a RadioGroup of tabs swaps four fragments in one container and
 * starts on index 1. onCreate first checks the isClose extra and finishes before any layout is
 * built if it is set. onNewIntent does the same for an instance that is already running. Otherwise
 * the push service starts when saved login data is restored, and the gesture check screen opens on
 * top if it is enabled. Module switches fetched from HealthyService are then stored in the
 * dynamic_module preferences.
 */
package com.ixtalix.healthycloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.fragment.Archive;
import com.ixtalix.healthycloud.fragment.Discover;
import com.ixtalix.healthycloud.fragment.Healthy;
import com.ixtalix.healthycloud.fragment.Persoanal;
import com.ixtalix.healthycloud.gesture.GestureVerifyActivity;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.Map;

/**
 * 主页:底部四个标签(档案、首页、发现、我的),打开时显示首页。带 isClose 启动时关闭程序;开启了手势密码时先验证手势
 */
public class ActIndex extends BaseActivity {
	/**
	 * Index order must match the child order of the buttons in rg_tabs, because the listener maps
	 * the checked button to its child position.
	 */
	private final Fragment[] mTabs = { new Archive(), new Healthy(), new Discover(), new Persoanal() };
	private Fragment mCurrent;
	private RadioGroup mTabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("isClose", false)) {
			finish();
			return;
		}
		// 读取保存的登录信息,已登录则启动推送服务
		if (UserService.replace()) {
			startService(new Intent(this, PushService.class));
		}
		setContentView(R.layout.activity_index);
		initView();
		onCreateTitleBar();
		initEvents();
		if (PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", false)) {
			startActivity(new Intent(this, GestureVerifyActivity.class));
		}
		// 功能模块开关,首页据此决定入口是否开放
		new HealthyService().getmoduleDetails(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				PreferenceUtils modules = PreferenceUtils.getInstance("dynamic_module");
				// Each returned key is written as a boolean, and keys absent from the result keep
				// whatever value was stored before.
				for (Map.Entry<String, Boolean> e : ((Map<String, Boolean>) result).entrySet()) {
					modules.setPrefBoolean(e.getKey(), e.getValue());
				}
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("isClose", false)) {
			finish();
		}
	}

	@Override
	protected void initView() {
		mTabBar = (RadioGroup) findViewById(R.id.rg_tabs);
	}

	@Override
	protected void onCreateTitleBar() {
	}

	@Override
	protected void initEvents() {
		mTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The child position selects the fragment: checking the third button gives index
				// 2, which is the Discover fragment.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Called directly because registering the listener does not fire it, so without this call
		// no tab would show at start.
		showTab(1);
	}

	/** 切换标签:旧标签 detach(其缓存的视图保留),新标签首次 add,之后 attach */
	private void showTab(int index) {
		Fragment tab = mTabs[index];
		// Reselecting the current tab returns early, so no empty transaction is committed.
		if (tab == mCurrent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			ft.detach(mCurrent);
		}
		// isDetached is only true after an earlier detach, so a fragment's first visit adds it and
		// later visits reattach the same instance.
		if (tab.isDetached()) {
			ft.attach(tab);
		} else {
			ft.add(R.id.tab_content, tab);
		}
		ft.commit();
		mCurrent = tab;
	}
}
