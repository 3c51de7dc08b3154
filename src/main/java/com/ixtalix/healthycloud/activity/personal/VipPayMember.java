/*
 * Shows the VIP membership package fetched from UserService and pays for it with Alipay or WeChat
 * Pay, then confirms success in a dialog. onCreate sets up views, title bar and listeners before
 * getData fills memberGrade, which the submit button requires. Alipay runs PayTask on a worker
 * thread and returns its result map through the static handler as message 5. WeChat hands a PayReq
 * to the WeChat API and reports back through a "weixinPay" broadcast. On success dealPaySucess
 * shows a dialog whose closing sends one "reload" broadcast and finishes the screen.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.PayResult;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.BaseDialog;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.model.MemberGrade;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipPayMember extends BaseActivity {

    private Button mBtnSubmit;
    private TextView mTvReal;
    /**
     * The original price; initView strikes it through so it reads as the crossed-out list price
     * beside mTvReal.
     */
    private TextView mTvOriginal;

    private List<Object> mList;
    private CheckBox mCheckPayApli;
    private CheckBox mCheckPayWeixin;

    /**
     * The package on offer, null until getData succeeds with a non-empty list; while it is null
     * the submit button does nothing.
     */
    private MemberGrade memberGrade;
    /**
     * Created on the UI thread in initEvents, so messages posted from the Alipay worker thread are
     * handled on the UI thread.
     */
    private static Handler mHandler;

    private UserService mService;
    private IWXAPI api;
    /**
     * Codes for the two payment methods; mPayMethod holds one of them and is saved under "method"
     * in the "payMethod" preferences on each submit tap.
     */
    private int APLI_PAY = 1;
    private int WEIXIN_PAY = 2;
    private int mPayMethod;

    private TextView tvAgreement;
    /**
     * Set before the success dialog is dismissed by its OK button, so the dismiss listener knows
     * not to broadcast "reload" and finish a second time.
     */
    private boolean isdeal;//判断是否点击了确定

    /**
     * Chooses the result code sent back when leaving: 4 when true, RESULT_OK otherwise.
     */
    private boolean isRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initEvents attaches listeners to them, and getData runs last
        // so its callback writes into views that already exist.
        setContentView(R.layout.activity_personal_pay_member);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mService = new UserService();
        mList = new ArrayList<Object>();
        mTvReal = (TextView) findViewById(R.id.tv_real);
        mTvOriginal = (TextView) findViewById(R.id.tv_original);
        // setFlags sets the paint's whole flag set to strike-through, so the original price is
        // drawn crossed out.
        mTvOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        tvAgreement = (TextView) findViewById(R.id.agreement);
        mCheckPayApli = (CheckBox) findViewById(R.id.pay_aliy);
        mCheckPayWeixin = (CheckBox) findViewById(R.id.pay_weixin);
        // The WeChat API object created and registered here is reused by weixinPay to send the
        // payment request.
        api = WXAPIFactory.createWXAPI(VipPayMember.this, null);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixinPay");
        // Registered here and unregistered in onDestroy; WeChat payment outcomes arrive as
        // "weixinPay" broadcasts carrying errCode.
        registerReceiver(receiver, filter);
        PreferenceUtils preference = PreferenceUtils.getInstance("payMethod");
        // Restores the last used method, with WeChat Pay for no saved value or any value other
        // than 1; the check listeners are not attached yet, so mPayMethod is set directly here.
        mPayMethod = preference.getPrefInt("method", WEIXIN_PAY);
        if (mPayMethod == APLI_PAY) {
            mCheckPayApli.setChecked(true);
        } else {
            mCheckPayWeixin.setChecked(true);
        }

    }

    /**
     * Clears isChecked on each MemberGrade in mList; any element that is not a MemberGrade makes
     * the cast throw.
     */
    private void setAllFalse() {
        for (int i = 0; i < mList.size(); i++) {
            MemberGrade memberGrade = (MemberGrade) mList.get(i);
            memberGrade.isChecked = false;
        }
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titlebar = (TopBar) findViewById(R.id.titlebar);
        titlebar.setClickListener(new TopBar.ButtonClickListener() {

            // The right title-bar button has no action on this screen.
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                // The title-bar back button and the hardware back key share the same exit: an
                // empty result intent with code 4 or RESULT_OK, then finish.
                Intent in = new Intent();
                if (isRefresh) {
                    setResult(4, in);
                } else {
                    setResult(RESULT_OK, in);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; held-down repeats with a nonzero repeat count are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent in = new Intent();
            if (isRefresh) {
                setResult(4, in);
            } else {
                setResult(RESULT_OK, in);
            }
            finish();
        }
        return false;
    }

    @Override
    protected void initEvents() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 5 is the what value posted by the Alipay worker thread in alipay.
                    case 5:
                        dealPayResult(msg);
                        break;

                    default:
                        break;
                }
            }
        };

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtils preference = PreferenceUtils.getInstance("payMethod");
                // The method is saved on every tap, even before a package has loaded, so the next
                // visit starts with it checked.
                preference.setPrefInt("method", mPayMethod);
                if (memberGrade != null) {
                    submit(memberGrade);
                }
            }
        });

        tvAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipPayMember.this, ActWebview.class);
                intent.putExtra("url", "http://203.0.113.10:8084/healthy/templates/jsp/agreementOfVippay.jsp");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }

        });

        // The two boxes act as a radio pair: checking one unchecks the other and sets mPayMethod;
        // an uncheck arrives with isChecked false and changes nothing, so tapping the checked box
        // leaves both unchecked while mPayMethod keeps its value.
        mCheckPayApli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckPayWeixin.setChecked(false);
                    mPayMethod = APLI_PAY;
                }
            }

        });

        mCheckPayWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckPayApli.setChecked(false);
                    mPayMethod = WEIXIN_PAY;
                }
            }

        });

    }

    public void getData() {
        // The dialog blocks input until the package list answers; the callbacks close it.
        showUnClickableProcessDialog(this);
        mService.getPackageList(new OnResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                List<Object> list = (List<Object>) resultList;
                // Only the first package is used, and an empty list leaves memberGrade null; a
                // price of 198 renders as "￥198元/年".
                if (!list.isEmpty()) {
                    memberGrade = (MemberGrade) list.get(0);
                    mTvOriginal.setText("￥" + memberGrade.originalPrice + "元/年");
                    mTvReal.setText("￥" + memberGrade.price + "元/年");
                }
            }

            @Override
            public void onError(String error) {
                // When handleUnLogin returns true the dialog is left open and no toast is shown;
                // otherwise the error is toasted and the dialog closed.
                if (LoginUnuseHandle.handleUnLogin(VipPayMember.this, error)) {

                } else {
                    showShortToast(error);
                    closeProcessDialog();
                }
            }
        });

    }

    private void submit(MemberGrade mg) {
        // The dialog opened here is closed by the success or error callback of the chosen payment
        // call.
        showUnClickableProcessDialog(this);
        if (mPayMethod == APLI_PAY) {
            alipay(mg);
        } else {
            weixinPay(mg);
        }
    }

    private void alipay(MemberGrade mg) {
        // The server turns the package id, month count and price into the order string that
        // PayTask consumes.
        mService.payAlipStoreFee(String.valueOf(mg.id), mg.month, mg.price, new OnResultListener() {

            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                final String orderInfo = (String) resultList; // 订单信息
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(VipPayMember.this);
                        // payV2 blocks until the Alipay flow finishes, which is why it runs on
                        // payThread and not on the UI thread.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = result;
                        // The result map crosses back to the UI thread as message 5 for
                        // dealPayResult.
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }

    private void weixinPay(MemberGrade mg) {
        mService.payWeixinStoreFee(String.valueOf(mg.id), mg.month, mg.price, new OnResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                // The server map supplies every PayReq field except appId and packageValue, which
                // are fixed here; a missing key leaves its field null.
                Map<String, String> map = (Map<String, String>) resultList;
                PayReq request = new PayReq();
                request.appId = "YOUR_WEIXIN_APP_ID";
                request.partnerId = map.get("partnerid");
                request.prepayId = map.get("prepayid");
                request.packageValue = "Sign=WXPay";
                request.nonceStr = map.get("noncestr");
                request.timeStamp = map.get("timestamp");
                request.sign = map.get("sign");
                // sendReq only launches WeChat; the payment outcome arrives later through
                // receiver.
                api.sendReq(request);
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }

    /**
     * 接受结果
     */
    private void dealPayResult(Message msg) {
        // Runs on the UI thread via mHandler; msg.obj is the map returned by payV2, and only its
        // status decides the outcome.
        @SuppressWarnings("unchecked")
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
             // Alipay success gets this toast and then the dialog; the WeChat path in receiver
             // shows only the dialog.
             Toast.makeText(VipPayMember.this,
             "支付成功", Toast.LENGTH_SHORT).show();
            dealPaySucess();
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            Toast.makeText(VipPayMember.this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode extra defaults to 0 and so counts as success; any nonzero code
            // shows the failure toast.
            int errCode = intent.getIntExtra("errCode", 0);
            if (errCode == 0) {
                dealPaySucess();
            } else {
                showShortToast("支付失败");
            }
        }
    };

    /**
     * Shows the success dialog; both ways of closing it send a "reload" broadcast and finish, and
     * isdeal keeps that to one time per dialog.
     */
    public void dealPaySucess() {
        View v = getLayoutInflater().inflate(R.layout.dialog_storepay_success, null);
        final BaseDialog dialog = new BaseDialog(this, v);
        dialog.show();
        Button buttonOk = (Button) v.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Must be set before dismiss, because dismiss triggers the dismiss listener, which
                // would otherwise broadcast and finish again.
                isdeal = true;
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("reload");
                sendBroadcast(intent);
                finish();

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reached when the dialog closes by any means other than the OK button, so the
                // reload and finish still happen once.
                if (!isdeal) {
                    Intent intent = new Intent();
                    intent.setAction("reload");
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView.
        unregisterReceiver(receiver);

    }
}
