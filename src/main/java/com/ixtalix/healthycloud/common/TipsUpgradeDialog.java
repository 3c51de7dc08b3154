package com.ixtalix.healthycloud.common;

import android.content.Context;

/**
 * 新版本提示:更新说明,立即更新或以后再说
 */
public class TipsUpgradeDialog extends MyDialog {

	public TipsUpgradeDialog(Context context, String updateMessage) {
		super(context, "发现新版本\n" + (updateMessage == null ? "" : updateMessage), "立即更新", "以后再说");
	}
}
