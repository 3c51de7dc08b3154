/*
 * Runs one consultation screen in two modes, chosen by whether the consultId extra is present.
 * Without it, the user picks a department through Filter and attaches images and archive records.
 * submit then uploads the images and creates the consult, and an unpaid result offers paying
 * alone, membership or cancel. With it, getConsult loads the conversation and marks unread
 * records, then getQueue reads the status that decides which controls show. Sending, finishing and
 * scoring reload through getConsult on success, and a doctor change reloads when the chooser
 * returns. Payment runs on a worker thread and returns through mHandler.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.Filter;
import com.ixtalix.healthycloud.activity.common.PayDailog;
import com.ixtalix.healthycloud.activity.common.PayResult;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.adapter.AskDetailAdapter;
import com.ixtalix.healthycloud.adapter.HealthyAskArchiveAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MArchive;
import com.ixtalix.healthycloud.model.MConsult;
import com.ixtalix.healthycloud.model.MConsultResult;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MDoctor;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.service.ArchiveService;
import com.ixtalix.healthycloud.service.AskService;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 咨询:没有 consultId 时向医生(extras doctorId、doctorName、typeDoctor)发起新咨询,
 * 有 consultId 时显示咨询对话,可继续提问、发图片、支付、结束、评价和换医生
 */
public class AskBegin extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell an image pick from a return from the doctor
	 * chooser.
	 */
	private static final int REQUEST_PICTURE = 1, REQUEST_CHANGE_DOCTOR = 2;
	/**
	 * The what value of the payment result message posted from the worker thread.
	 */
	private static final int MSG_PAY = 5;
	private final HealthyService mService = new HealthyService();
	private final AskService mAskService = new AskService();
	/**
	 * Null selects the new-consult mode. addConsult sets this field once the server creates the
	 * consult, so a following payment uses the new id.
	 */
	private String mConsultId;
	private TopBar mTitleBar;

	// 新咨询
	private EditText mEtTitle, mEtContent;
	private TextView mTvDepart, mTvPictures;
	private MDepartment mDept;
	private MDepartmentSub mSubDept;
	/**
	 * Local paths of the images chosen before submit, which submit uploads together.
	 */
	private final List<String> mPicturePaths = new ArrayList<String>();
	private final List<MArchive> mArchives = new ArrayList<MArchive>();
	private HealthyAskArchiveAdapter mArchiveAdapter;

	// 对话
	private final List<MConsult> mRecords = new ArrayList<MConsult>();
	private AskDetailAdapter mDetailAdapter;
	private EditText mEtMessage;
	private TextView mTvQueue;
	/**
	 * The status from getQueue; it stays -1 until loaded and is -1 when the reply carries no
	 * status. It is compared with the AskList constants.
	 */
	private int mStatus = -1;
	private String mDoctorId;

	/**
	 * Bound to the main looper, so the toast and the follow-up run on the UI thread even though
	 * the message comes from the payment thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAY) {
				PayResult result = new PayResult((Map<String, String>) msg.obj);
				if (TextUtils.equals(result.getResultStatus(), "9000")) {
					showShortToast("支付成功");
				} else {
					showShortToast("支付失败");
				}
				// Runs after both success and failure, so a new consult closes its flow and an
				// existing one reloads its status either way.
				onConsultSubmitted();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConsultId = getIntent().getStringExtra("consultId");
		// Chooses one of two layouts; initView and initEvents branch on the same null check and
		// must stay consistent with this choice.
		setContentView(mConsultId == null ? R.layout.activity_healthy_ask_begin : R.layout.activity_healthy_ask_detail);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mTitleBar = (TopBar) findViewById(R.id.titlebar);
		if (mConsultId == null) {
			((TextView) findViewById(R.id.tv_doctor)).setText(getIntent().getStringExtra("doctorName"));
			mEtTitle = (EditText) findViewById(R.id.et_title);
			mEtContent = (EditText) findViewById(R.id.et_content);
			mTvDepart = (TextView) findViewById(R.id.tv_depart);
			mTvPictures = (TextView) findViewById(R.id.tv_pictures);
			ListView archives = (ListView) findViewById(R.id.lv_archive);
			mArchiveAdapter = new HealthyAskArchiveAdapter(this, mArchives, archives);
			archives.setAdapter(mArchiveAdapter);
			getArchives();
		} else {
			mEtMessage = (EditText) findViewById(R.id.et_message);
			mTvQueue = (TextView) findViewById(R.id.tv_queue);
			mDetailAdapter = new AskDetailAdapter(this, mRecords);
			((ListView) findViewById(R.id.list_view)).setAdapter(mDetailAdapter);
			getConsult();
		}
	}

	@Override
	protected void onCreateTitleBar() {
		mTitleBar.setTitle(mConsultId == null ? "发起咨询" : "咨询详情");
		mTitleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// In new-consult mode only these three controls get listeners, and the early return skips
		// the conversation buttons.
		if (mConsultId == null) {
			findViewById(R.id.rl_depart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseDepart();
				}
			});
			findViewById(R.id.btn_add_picture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickPicture();
				}
			});
			findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
			return;
		}
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEtMessage.getText().toString().trim();
				if (text.equals("")) {
					showShortToast("请输入内容");
				} else {
					// A text message goes out with an empty path list and a null type.
					send(text, new ArrayList<String>(), null);
				}
			}
		});
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPicture();
			}
		});
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payAlone();
			}
		});
		findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnClickableProcessDialog(AskBegin.this);
				mAskService.updateConsultStatus(mConsultId, reloadOnSuccess());
			}
		});
		findViewById(R.id.btn_change_doctor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDoctor();
			}
		});
		findViewById(R.id.btn_score).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating is truncated to an int, so 3.5 stars becomes 3; 0 means no score was
				// chosen.
				int score = (int) ((RatingBar) findViewById(R.id.rb_score)).getRating();
				if (score == 0) {
					showShortToast("请选择评分");
					return;
				}
				showUnClickableProcessDialog(AskBegin.this);
				mAskService.score(mConsultId, String.valueOf(score), reloadOnSuccess());
			}
		});
	}

	// ---------------- 新咨询 ----------------

	private void getArchives() {
		ArchiveService archiveService = new ArchiveService();
		archiveService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				mArchives.clear();
				mArchives.addAll((List<MArchive>) data);
				mArchiveAdapter.notifyDataSetChanged();
				// The archive heading is hidden when the user has no archives.
				findViewById(R.id.tv_archive_title).setVisibility(mArchives.isEmpty() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onError(String error) {
				LoginUnuseHandle.handleUnLogin(AskBegin.this, error);
			}
		});
		archiveService.getConsultArchiveList();
	}

	private void chooseDepart() {
		showUnClickableProcessDialog(this);
		mService.getDisAndDeptInfo(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				// Only deptList is used from the reply; Filter casts its items to MDepartment.
				List<Object> depts = (List<Object>) ((Map<String, Object>) data).get("deptList");
				new Filter(AskBegin.this).popConsultDepart(mTvDepart, depts, new Filter.OnResultBackListener() {
					@Override
					public void onBack(MDisease disease, MDepartment dept, MDepartmentSub sub) {
						mDept = dept;
						mSubDept = sub;
						// The label is the department name, followed by a space and the
						// sub-department name when one was chosen.
						mTvDepart.setText(dept.deptName + (sub == null ? "" : " " + sub.subName));
					}

					@Override
					public void onBack(Object simple) {
					}

					@Override
					public void onPictypeBack(MSimpleModel simple) {
					}
				});
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void submit() {
		final String content = mEtContent.getText().toString().trim();
		if (content.equals("")) {
			showShortToast("请描述您的病情");
			return;
		}
		// This dialog is closed by addConsult's callbacks or by the upload error.
		showUnClickableProcessDialog(this, R.string.submiting);
		// Without images the consult is created directly; otherwise the names the upload returns
		// are joined with commas and passed on.
		if (mPicturePaths.isEmpty()) {
			addConsult(content, null);
			return;
		}
		mService.uploadPic(mPicturePaths, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				addConsult(content, TextUtils.join(",", (List<String>) data));
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void addConsult(String content, String pictures) {
		List<String> reportIds = new ArrayList<String>();
		for (int i = 0; i < mArchives.size(); i++) {
			// Archive i is sent when its checkbox flag is set, and the size check skips rows that
			// have no flag. Flags [true,false,true] add the idRow of archives 0 and 2, which are
			// joined as "id0,id2".
			if (i < mArchiveAdapter.mChecked.size() && mArchiveAdapter.mChecked.get(i)) {
				reportIds.add(String.valueOf(mArchives.get(i).idRow));
			}
		}
		// A missing typeDoctor extra falls back to MDoctor.TYPE_GENERAL, and a non-numeric value
		// makes parseInt throw.
		String typeDoctor = getIntent().getStringExtra("typeDoctor");
		mService.addConsult(getIntent().getStringExtra("doctorId"), getIntent().getStringExtra("doctorName"), 1,
				mEtTitle.getText().toString().trim(), content, null,
				mDept == null ? null : String.valueOf(mDept.deptId),
				mSubDept == null ? null : String.valueOf(mSubDept.subId), TextUtils.join(",", reportIds), pictures,
				typeDoctor == null ? MDoctor.TYPE_GENERAL : Integer.parseInt(typeDoctor), new OnResultListener() {
					@Override
					public void onSuccess(Object data) {
						closeProcessDialog();
						MConsultResult result = (MConsultResult) data;
						// Stored before any payment, so payAlone charges this consult.
						mConsultId = String.valueOf(result.consultId);
						// A paid or member result skips payment and ends the flow with the
						// server's message.
						if (result.isPaid == 1 || result.isMember == 1) {
							showShortToast(result.message);
							onConsultSubmitted();
						} else {
							askToPay(result.message);
						}
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						if (!LoginUnuseHandle.handleUnLogin(AskBegin.this, error)) {
							showShortToast(error);
						}
					}
				});
	}

	private void askToPay(String message) {
		final PayDailog dialog = new PayDailog(this, message);
		dialog.setClickListener(new PayDailog.ClickListener() {
			@Override
			public void onPayAlone() {
				dialog.dismiss();
				payAlone();
			}

			@Override
			public void onPayMember() {
				dialog.dismiss();
				startActivity(new Intent(AskBegin.this, VipPayMember.class));
				// Ends this flow right after opening the membership screen, without waiting for
				// that screen's result.
				onConsultSubmitted();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				onConsultSubmitted();
			}
		});
		dialog.show();
	}

	/** 咨询已提交:关闭选医生等页面(它们转到我的咨询),本页结束 **/
	private void onConsultSubmitted() {
		// Checks the original extra rather than mConsultId, which addConsult has already set. A
		// consult created here broadcasts closeActivity and finishes; an existing consult reloads
		// instead.
		if (getIntent().getStringExtra("consultId") == null) {
			sendBroadcast(new Intent("closeActivity"));
			finish();
		} else {
			getConsult();
		}
	}

	private void payAlone() {
		showUnClickableProcessDialog(this);
		mService.continuePay(mConsultId, new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				final String orderInfo = (String) data;
				// payV2 blocks, so it runs on a new thread, and its result map is posted to
				// mHandler.
				new Thread() {
					@Override
					public void run() {
						Map<String, String> result = new PayTask(AskBegin.this).payV2(orderInfo, true);
						mHandler.sendMessage(mHandler.obtainMessage(MSG_PAY, result));
					}
				}.start();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	// ---------------- 对话 ----------------

	private void getConsult() {
		// Its callbacks also close the progress dialog left open by the send, finish or score
		// action that triggered this reload.
		mService.getConsultInfo(mConsultId, 0, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				Map<String, Object> map = (Map<String, Object>) data;
				String doctorName = (String) map.get("doctorName");
				mDoctorId = (String) map.get("doctorId");
				mDetailAdapter.setDoctorName(doctorName);
				((TextView) findViewById(R.id.tv_doctor)).setText(doctorName);
				mRecords.clear();
				mRecords.addAll((List<MConsult>) map.get("consultList"));
				mDetailAdapter.notifyDataSetChanged();
				// Each unread record is reported to the server separately; failures are ignored
				// and the local isRead flags are left as they are.
				for (MConsult c : mRecords) {
					if (!c.isRead) {
						mService.updateConsultRecordAttr(String.valueOf(c.recordId), new OnResultListener() {
							@Override
							public void onSuccess(Object data) {
							}

							@Override
							public void onError(String error) {
							}
						});
					}
				}
				// Fetched after the records, so the status and controls refresh on every reload.
				getQueue();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(AskBegin.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void getQueue() {
		mAskService.getQueueByConsult(mConsultId, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				Map<String, Object> map = (Map<String, Object>) data;
				mStatus = map.containsKey("status") ? (Integer) map.get("status") : -1;
				// waitingNum is unboxed without a null check, so the reply must contain it.
				int waiting = (Integer) map.get("waitingNum");
				boolean open = mStatus == AskList.STATUS_OPEN;
				if (mStatus == AskList.STATUS_UNPAID) {
					mTvQueue.setText("待支付 ￥" + map.get("consultFee"));
				} else if (open) {
					// A waitingNum of 2 shows a queue message with 2 people ahead, and 0 says the
					// doctor is answering.
					mTvQueue.setText(waiting > 0 ? "排队中，前面还有" + waiting + "人" : "医生正在为您解答");
				} else {
					mTvQueue.setText("咨询已结束");
				}
				// Sending, finishing and changing doctor are only offered while open, paying only
				// while unpaid, and scoring for any status above STATUS_OPEN.
				findViewById(R.id.ll_send).setVisibility(open ? View.VISIBLE : View.GONE);
				findViewById(R.id.btn_finish).setVisibility(open ? View.VISIBLE : View.GONE);
				findViewById(R.id.btn_change_doctor).setVisibility(open ? View.VISIBLE : View.GONE);
				findViewById(R.id.btn_pay).setVisibility(mStatus == AskList.STATUS_UNPAID ? View.VISIBLE : View.GONE);
				findViewById(R.id.ll_score).setVisibility(mStatus > AskList.STATUS_OPEN ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
	}

	private void send(String text, List<String> paths, Integer type) {
		showUnClickableProcessDialog(this);
		// The dialog opened here is closed by getConsult after a successful send, or by the error
		// branch.
		mService.addConsultRecord(mConsultId, text, paths, null, type, new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				mEtMessage.setText("");
				getConsult();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void changeDoctor() {
		// Shows the reply text, then opens the chooser with this consult and the current doctor;
		// its result comes back in onActivityResult.
		mAskService.refundOrChangeDoctor(mConsultId, "2", new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				showShortToast((String) data);
				Intent intent = new Intent(AskBegin.this, ConsultChooseDoctorList.class);
				intent.addFlags(ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR);
				intent.putExtra("consultId", mConsultId);
				intent.putExtra("doctorId", mDoctorId);
				startActivityForResult(intent, REQUEST_CHANGE_DOCTOR);
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
	}

	/**
	 * Shared by finish and score: success reloads the consult, and an error closes the dialog and
	 * shows the message.
	 */
	private OnResultListener reloadOnSuccess() {
		return new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				getConsult();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		};
	}

	// ---------------- 图片 ----------------

	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 from the doctor chooser triggers a reload; other codes are ignored.
		if (requestCode == REQUEST_CHANGE_DOCTOR && resultCode == 3) {
			getConsult();
		} else if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
			String path = pathOf(data.getData());
			if (path == null) {
				showShortToast("请选择有效图片上传");
			} else if (mConsultId == null) {
				mPicturePaths.add(path);
				mTvPictures.setText("已添加" + mPicturePaths.size() + "张图片");
			} else {
				List<String> paths = new ArrayList<String>();
				paths.add(path);
				send("", paths, AskDetailAdapter.TYPE_PICTURE);
			}
		}
	}

	/** 图片的文件路径 **/
	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file: URI carries the path directly. Other URIs are queried for the DATA column, and a
		// null cursor or empty result gives null, which the caller reports as an invalid image.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Runs on both return paths, so the cursor is closed whether or not a row was found.
			c.close();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that is still open, for example when the user leaves during a
		// request.
		closeProcessDialog();
		super.onDestroy();
	}
}
