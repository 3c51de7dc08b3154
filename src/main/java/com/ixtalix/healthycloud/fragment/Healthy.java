/*
 * Builds the home-screen fragment. It inflates one layout once, wires its buttons, grids and score
 * view to other activities, and refreshes remote data every time it resumes. onCreateView runs
 * initView, onCreateTitleBar and initEvents in that order only on the first inflation, so later
 * calls reuse the cached mView with its listeners. onResume then updates the message badge from a
 * local database helper. It also asks HealthyService for consult-home lists and the health score,
 * which fill the shared lists held by the two grid adapters. Several entries check Consts.userId
 * and UserService.replace() before opening a screen, and send users without a login to Login.
 */
package com.ixtalix.healthycloud.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.archive.ReportAnalysis;
import com.ixtalix.healthycloud.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthycloud.activity.health.ConsultDoctorDetail;
import com.ixtalix.healthycloud.activity.health.HospitalList;
import com.ixtalix.healthycloud.activity.health.MedicationNewList;
import com.ixtalix.healthycloud.activity.health.physicaldata.PhysicalMainActivity;
import com.ixtalix.healthycloud.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.Message;
import com.ixtalix.healthycloud.adapter.DoctorDepartAdapter;
import com.ixtalix.healthycloud.adapter.RecommendDepartAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.CreditScoreView;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.BaseFragment;
import com.ixtalix.healthycloud.commontools.ui.BadgeView;
import com.ixtalix.healthycloud.commontools.ui.NoScrollGridView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;
import com.ixtalix.healthycloud.commontools.utils.HealthyUtil;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MStep;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.sqlite.MessageHelper;
import com.ixtalix.healthycloud.sqlite.StepCountHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class Healthy extends BaseFragment {
	private HealthyUtil hutil = new HealthyUtil();
	private View mView;
	private TopBar mBar;
	private Button mBtnConsult; //问医
	private Button mBtnAppointment;//预约挂号
	private BadgeView mBadge;//消息数目
	private BadgeView mConsultBadge;//咨询数目
	private CreditScoreView mScoreView;
	private NoScrollGridView mDepartGridView;
	private NoScrollGridView mDoctorGridView;
	/**
	 * Backing lists handed to the grid adapters in initView; getConsultHome clears and refills
	 * them in place and never replaces them, so the adapters keep the same instances.
	 */
	private List<Object> mDeptList;
	private List<Object> mDoctorList;
	private RecommendDepartAdapter mDepartAdapter;
	private DoctorDepartAdapter mDoctorAdapter;
	private HealthyService mService;
	private LinearLayout mLlMedication;
	private LinearLayout mLlFollow;
	private TextView mTvMsg;
	private LinearLayout mBodyHealthy;
	private LinearLayout mLlQestions;
	private LinearLayout mLlReservation;
	private LinearLayout mLlHealthyAsk;
	private LinearLayout mLlfindDoctor;
	private StepCountHelper schelper;
	private MStep mstep;
	/**
	 * Preferences named dynamic_module; their boolean flags decide which feature icons are greyed
	 * out and whether the medication tile opens a screen.
	 */
	private PreferenceUtils mModuleShared;
	private ImageView mIvBodyQuality;
	private ImageView mIvHealthyAsk;
	private ImageView mIvMedication;
	private ImageView mIvFollow;
	private LinearLayout mLlBodyQuality;
	private LinearLayout mLlAsk;
	/**
	 * Placeholder that getConsultHome makes visible or hides depending on the doctor list.
	 */
	private View mEmptyDoctorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across view destruction, so initialization and listener wiring happen
		// once per fragment instance; onDestroyView detaches it so it can be returned here again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_second, null);
			initView();
			onCreateTitleBar();
			initEvents();
		}

		return mView;
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mLlMedication = (LinearLayout) mView.findViewById(R.id.ll_medication);
		mScoreView = (CreditScoreView) mView.findViewById(R.id.score_view);
		mBtnConsult = (Button) mView.findViewById(R.id.btn_consult);
		mBtnAppointment = (Button) mView.findViewById(R.id.btn_appointment);
		mDepartGridView = (NoScrollGridView) mView.findViewById(R.id.gv_second_depart);
		mDoctorGridView = (NoScrollGridView) mView.findViewById(R.id.gv_second_doctor);
		mDeptList = new ArrayList<Object>();
		mDoctorList = new ArrayList<Object>();
		// The adapters receive these exact list instances, which is why later updates mutate the
		// lists and then call notifyDataSetChanged.
		mDoctorAdapter = new DoctorDepartAdapter(mDoctorList);
		mDepartAdapter = new RecommendDepartAdapter(mDeptList);
		mDepartGridView.setAdapter(mDepartAdapter);
		mDoctorGridView.setAdapter(mDoctorAdapter);
		mTvMsg = (TextView) mView.findViewById(R.id.tv_msg);
		mLlBodyQuality = (LinearLayout) mView.findViewById(R.id.ll_body_quality);
		mLlAsk = (LinearLayout) mView.findViewById(R.id.ll_ask);
		mBodyHealthy = (LinearLayout) mView.findViewById(R.id.ll_body_healthy);
		mIvMedication = (ImageView) mView.findViewById(R.id.iv_medical);
		mIvBodyQuality = (ImageView) mView.findViewById(R.id.iv_body_quality);
		
		mIvFollow = (ImageView) mView.findViewById(R.id.iv_follow);
		mEmptyDoctorView = mView.findViewById(R.id.view);
		// Must be assigned before setImageGrey, which reads its flags.
		mModuleShared = PreferenceUtils.getInstance("dynamic_module");
		setImageGrey();
		
	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) mView.findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// Without a user id the message icon leads to Login; unlike the other entries,
				// this check does not consult UserService.replace().
				if (Consts.userId == null) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), Message.class);
					startActivity(intent);
				}
			}

			@Override
			public void leftButtonOnClick() {

			}
		});

	}

	@Override
	protected void initEvents() {
		mLlMedication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so a changed preference takes effect without
				// rebuilding the view; when it is false or unset, the tile only shows a short
				// toast.
				boolean showFlag = PreferenceUtils.getInstance(
						"dynamic_module").getPrefBoolean("用药记录", false);
				if (showFlag) {
					// Login is required only when there is no user id and UserService.replace()
					// also returns false; either a user id or a true result opens the list.
					if (Consts.userId == null	&& !UserService.replace()) {
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),MedicationNewList.class);
						startActivity(intent);
					}
				} else {
					Healthy.this.showShortToast("该功能暂未开放");
				}
			}
		});

		mBtnConsult.setOnClickListener(new View.OnClickListener() { 		//问医
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);
					startActivity(intent);
			}
		});
		
		mBtnAppointment.setOnClickListener(new View.OnClickListener() {		//预约挂号
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HospitalList.class);
				startActivity(intent);
			}
		});
		
		mDepartGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid cell carries its department id as text in tv_id; the extra last cell
				// added in getConsultHome carries -1.
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					String name = tvName.getText().toString();
					String idStr = tvId.getText().toString();
					Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);   
					// For the -1 entry no name extra is sent, so the doctor list receives only
					// deptId -1.
					if(!"-1".equals(idStr)) {
						intent.putExtra("name", name);
					}
					
					// Non-numeric id text makes Integer.valueOf throw; the trace is printed and
					// the activity still starts without a deptId extra.
					try{
						intent.putExtra("deptId", Integer.valueOf(idStr));
					}catch(Exception e ) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});

		mDoctorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				// The doctor id is passed on unparsed as a string under the key idStr.
				String idStr = tvId.getText().toString();
				Intent intent = new Intent(getActivity(), ConsultDoctorDetail.class);
				intent.putExtra("idStr", idStr);
				startActivity(intent);
			}
		});

		// 当没有登录时点击空白提示文字
		mTvMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Consts.userId == null	&& !UserService.replace()) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else if(Consts.authenticationFlag == 0) {	//证件未认证
					Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
					startActivity(intent);
				}
			}
		});
		mScoreView.setTitleClickListener(new CreditScoreView.OnTitleClickListener() {
			
			@Override
			public void onTitleClick(String id, String title) {
				// Forwards the id and title reported by the score view unchanged to the report
				// screen.
				Intent i = new Intent(getActivity(), ReportAnalysis.class);
				i.putExtra("id", id);
				i.putExtra("title", title);
				startActivity(i);
			}
		});
		mBodyHealthy.setOnClickListener(new View.OnClickListener() {	//体征数据
			@Override
			public void onClick(View v) {
				if (Consts.userId == null	&& !UserService.replace()) {
					startActivity(new Intent(getActivity(), Login.class));
				} else {
					startActivity(new Intent(getActivity(), PhysicalMainActivity.class));
				}
			}
		});
		mLlBodyQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Healthy.this.showShortToast("该功能暂未开放");
			}
		});
		mLlAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Healthy.this.showShortToast("该功能暂未开放");
			}
		});
	}

	// 未开放的功能图标置灰
	private void setImageGrey() {
		// The body-quality icon is always tinted grey, while the medication and follow-up icons
		// are tinted only when their flags are false or unset. Because this runs once from
		// initView, later flag changes do not recolour the icons. SRC_IN replaces the drawable's
		// colour and keeps its alpha.
		mIvBodyQuality.getBackground().setColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.SRC_IN);
		boolean showFlag = mModuleShared.getPrefBoolean("用药记录", false);
		if (!showFlag) {
			mIvMedication.getBackground().setColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.SRC_IN);
		}
		boolean showFollowFlag = mModuleShared
				.getPrefBoolean("随访提醒", false);
		if (!showFollowFlag) {
			mIvFollow.getBackground().setColorFilter(getResources().getColor(R.color.grey),PorterDuff.Mode.SRC_IN);
		}
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// All three refreshes run on every resume, so coming back from Message, Login or any other
		// screen updates the badge, the grids and the score.
		setBadge();
		getConsultHome();
		getHealthyScore();
	}

	private void setBadge() {
		// A new helper is built on each call, while the badge is created once against the title
		// bar's right text view and reused afterwards.
		MessageHelper helper = new MessageHelper(getActivity());
		if (mBadge == null) {
			mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
		}
		mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		mBadge.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.red_dot));
		mBadge.setBadgeMargin(0, 0);
		// The dot shows only when the helper reports news; no text is set, so only the red_dot
		// drawable appears.
		if (helper.isHasNews()) {
			mBadge.show();
		} else {
			if (mBadge != null) {
				mBadge.hide();
			}
		}
	}

	private void myConsultBadge() {
			mService.getCosultNumber(new OnResultListener() {
				@Override
				public void onSuccess(Object resultList) {
					// The result passes through String.valueOf and then Integer.valueOf, so any
					// non-numeric result throws inside onSuccess.
					int number = Integer.valueOf(String.valueOf(resultList));
					showBadge(number, mIvHealthyAsk);
				}

				@Override
				public void onError(String error) {
				}
			});

	}

	private  void showBadge(int number, View targetView) {
		// Each positive count creates a new BadgeView on targetView. Counts of 10 or more get an
		// 18dp square and 1 to 9 a 16dp one; for example, 12 gives an 18dp badge showing 12. A
		// count of zero or less hides the last badge, if there is one.
		if (number > 0) {
			mConsultBadge = new BadgeView(App.getContext(), targetView);
			if (number >= 10) {
				mConsultBadge.default_height = DensityUtil.dip2px(18.0f);
				mConsultBadge.default_width = DensityUtil.dip2px(18.0f);
			} else {
				mConsultBadge.default_height = DensityUtil.dip2px(16.0f);
				mConsultBadge.default_width = DensityUtil.dip2px(16.0f);
			}
			mConsultBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			mConsultBadge.setBadgeMargin(0, 0);
			mConsultBadge.setText(String.valueOf(number));
			mConsultBadge.setTextSize(10.0f);
			mConsultBadge.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
			mConsultBadge.show();
		} else {
			if (mConsultBadge != null) {
				mConsultBadge.hide();
			}
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the cached view from its old parent lets onCreateView hand it to a new
		// container; a view that still has a parent cannot be added to another ViewGroup.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	// 获取健康评分
	private void getHealthyScore() {
		mService.getRadar(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				// Closes any progress dialog opened through BaseFragment. The result map supplies
				// list for the score view and message for the hint text that mTvMsg's click
				// handler acts on.
				closeProcessDialog();
				Map<String, Object> map = (Map<String, Object>) resultList;
				List<Object> list = (List<Object>) map.get("list");
				mScoreView.setData(list);
				mTvMsg.setText((String) map.get("message"));
			}

			@Override
			public void onError(String error) {
				// On failure the score view and hint keep their previous content and the error
				// text is shown as a toast.
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	// 获取问医首页信息
	private void getConsultHome() {
		mService.getConsultHome(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {//departmentList/doctorList
				// The map is read by the keys departmentList and doctorList.
				Map<String, List> map = (Map<String, List>) resultList;
				List<Object> deptList = map.get("departmentList");
				List<Object> doctorList = map.get("doctorList");
				// An extra department with id -1 is appended to the service list before copying,
				// which gives the grid a final entry that the click handler recognises by that id.
				MDepartment department = new MDepartment();
				department.deptId = -1;
				department.deptName = "更多...";
				deptList.add(department);
				// Clearing and then calling addAll keeps the adapter-owned instances, so
				// notifyDataSetChanged sees the new rows.
				mDeptList.clear();
				mDoctorList.clear();
				mDeptList.addAll(deptList);
				mDoctorList.addAll(doctorList);
				mDepartAdapter.notifyDataSetChanged();		//更新ui
				mDoctorAdapter.notifyDataSetChanged();
				// The empty view is shown only when there are no doctors.
				if (mDoctorList.isEmpty()) {
					mEmptyDoctorView.setVisibility(View.VISIBLE);
				} else {
					mEmptyDoctorView.setVisibility(View.GONE);
				}
			}

			// Errors leave the previous grid contents and empty-view visibility unchanged.
			@Override
			public void onError(String error) {
			}
		});
	}

}
