/*
 * Receives payment results from the WeChat SDK. onCreate and onNewIntent hand the incoming intent
 * to IWXAPI.handleIntent, which reports back through onReq or onResp. onResp rebroadcasts pay
 * responses as a "weixinPay" intent carrying the SDK's errCode for any screen listening.
 */
package com.ixtalix.healthycloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调:以广播 weixinPay(errCode)通知支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
		// The screen closes right away and shows nothing of its own.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are forwarded; every other response type is ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent("weixinPay");
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
	}
}
