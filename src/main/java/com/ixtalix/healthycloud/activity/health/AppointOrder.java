/*
 * Shows a pending appointment order taken from the intent extras, counts down a 15-minute payment
 * window from the order time, and starts an Alipay payment when the button is pressed. One
 * main-thread handler drives both flows: message 0 refreshes the countdown each second, and
 * message 5 brings the payment result back from the worker thread. A success, from that result or
 * from a returned activity result, marks the order paid, broadcasts "appointmentClose", and leads
 * to the reservation list. Leaving through the title bar or the back key first asks for
 * confirmation.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.PayResult;
import com.ixtalix.healthycloud.activity.personal.ReservationList;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;

import java.util.Date;
import java.util.Map;

public class AppointOrder extends BaseActivity {

	private TextView mTvOrderNumber;
	private TextView mTvOrderTime;
	private TextView mTvLeftTime;
	private TextView mTvTotalPrice;
	private Button mBtnSubmit;
	private String mOrderInfo;
	private int appointmentId;
	private Date mOrderTime;
	private String mOrderNumber;
	private Date mCurrentDate;
	private boolean isPaid = false;
	private boolean isOver;
	/**
	 * Static, so each call to initEvents replaces it; the countdown and the payment thread post
	 * through whichever handler was assigned last.
	 */
	private static Handler mHandler;
	private TextView mTvFarmTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_appoint_order);
		initView();
		onCreateTitleBar();
		initEvents();

	}

	@Override
	protected void initView() {
		mTvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
		mTvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		mTvLeftTime = (TextView) findViewById(R.id.tv_left_time);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTvFarmTitle = (TextView) findViewById(R.id.tv_farm_title);
		Intent intent = getIntent();
		mOrderNumber = intent.getStringExtra("orderNumber");
		String realCost = intent.getStringExtra("realCost");
		String orderTime = intent.getStringExtra("orderTime");
		appointmentId = intent.getIntExtra("appointmentId", 0);
		mOrderInfo = intent.getStringExtra("orderInfo");
		mTvFarmTitle.setText(intent.getStringExtra("packageName"));
		mTvOrderNumber.setText(mOrderNumber);
		mTvTotalPrice.setText(realCost + "元");
		mTvOrderTime.setText(orderTime);
		// The countdown in the handler is measured from this parsed order time, so the extra must
		// match this pattern.
		mOrderTime = DateUtil.strToDate(orderTime, "yyyy-MM-dd HH:mm:ss");
		mCurrentDate = new Date();
		mBtnSubmit.setText("确认支付");
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar ui = (TopBar) findViewById(R.id.titlebar);
		ui.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				confirmBack();
			}
		});
	}

	@Override
	protected void initEvents() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					mCurrentDate = new Date();
					// Remaining seconds are 900 minus the seconds elapsed since the order; an
					// order placed 120 s ago gives 780, shown as "13:0". Seconds are not
					// zero-padded, so 65 shows as "1:5".
					int s = (int) (900 - ((mCurrentDate.getTime() - mOrderTime
							.getTime()) / 1000));
					int minute = s / 60;
					int mis = s % 60;
					mTvLeftTime.setText(minute + ":" + mis);
					// Rescheduling happens only while unpaid, time remains and the activity is not
					// destroyed. Payment stops the loop without disabling the button.
					if (!isPaid) {
						if (s > 0 && !isOver) {
							mHandler.sendEmptyMessageDelayed(0, 1000);
						} else if (s <= 0) {
							mBtnSubmit.setText("支付超时，请重新预约");
							mBtnSubmit.setClickable(false);
							// Alpha 50 out of 255 dims the disabled button.
							mBtnSubmit.getBackground().setAlpha(50);
						}
					}
					break;
				case 5:
					dealPayResult(msg);
					break;
				default:
					break;
				}
			}
		};
		// Starts the first tick at once; each tick then schedules the next.
		mHandler.sendEmptyMessage(0);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// payV2 blocks until the payment flow ends, so it runs on a new thread. The result
				// map goes back as message 5 because the UI may only be touched on the handler's
				// thread.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(AppointOrder.this);
						// 调用支付接口，获取支付结果
						Map<String, String> result = alipay.payV2(mOrderInfo,
								true);
						Log.i("msp", result.toString());
						Message msg = new Message();
						msg.what = 5;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            //支付返回的回调
            if (data != null) {
                // The "state" extra is parsed as an integer, and only 11 counts as paid. A missing
                // or non-numeric value makes the parse throw.
                if (Integer.valueOf(data.getStringExtra("state")) == 11) {
                    dealPaySucess();
                }
            }
        }

    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown sees this flag on its next tick and stops rescheduling.
		isOver = true;
	}

	private void confirmBack() {
		final MyDialog dialog = new MyDialog(this, "取消支付后我们将释放已锁定的预约号源，是否取消支付？", "取消支付", "点错了");
		dialog.show();
		dialog.setClickListener(new MyDialog.ClickListener() {

			@Override
			public void onButtonOk() {
				dialog.dismiss();
				AppointOrder.this.finish();
			}

			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key press opens the dialog; auto-repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)// 按下返回键
		{
			confirmBack();
		}

		return false;
	}

	/**
	 * Records that the success dialog was closed through its OK button, so the dismiss listener
	 * does not open the reservation list a second time.
	 */
	private boolean isOk;

	private void dealPaySucess() {
		isPaid = true;
		Intent intent = new Intent();
		// Any receiver registered for this action is told that the appointment was paid.
		intent.setAction("appointmentClose");
		sendBroadcast(intent);
		final AppointOrderDialog dialog = new AppointOrderDialog(this);
		dialog.show();
		dialog.setClickListener(new AppointOrderDialog.ClickListener() {

			@Override
			public void onButtonOk() {
				isOk = true;
				Intent i = new Intent(AppointOrder.this, ReservationList.class);
				startActivity(i);
				dialog.dismiss();
				AppointOrder.this.finish();
			}

			@Override
			public void onButtonCancel() {

			}
		});

		// Any dismissal not made by the OK button still opens the reservation list and finishes
		// this screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog1) {
				if (!isOk) {
					Intent i = new Intent(AppointOrder.this,
							ReservationList.class);
					startActivity(i);
					dialog.dismiss();
					AppointOrder.this.finish();
				}
			}
		});
	}

	private void dealPayResult(Message msg) {
		@SuppressWarnings("unchecked")
		PayResult payResult = new PayResult((Map<String, String>) msg.obj);
		@SuppressWarnings("unused")
		String resultInfo = payResult.getResult();// 同步返回需要验证的信息

		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(AppointOrder.this, "支付成功", Toast.LENGTH_SHORT).show();
			dealPaySucess();
		} else {
			Toast.makeText(AppointOrder.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

}
