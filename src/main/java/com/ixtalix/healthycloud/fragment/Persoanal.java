/*
 * Builds the personal-center screen, whose header and rows change with the sign-in state held in
 * Consts.userId, Consts.authenticationFlag and UserService.replace(). onCreateView inflates the
 * layout once and wires the views, the title bar and the click handlers. Each onResume then
 * refreshes the message badge, applies setPersonalState and asks getStoreFee for the membership
 * status. getStoreFee calls UserService asynchronously, and handleVIP turns the returned flag and
 * deadline into the VIP row's visibility, the deadline note and, after a tap, the page to open.
 * Logout clears stored user data and the static session fields, then redraws the signed-out
 * layout.
 */
package com.ixtalix.healthycloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.health.AskList;
import com.ixtalix.healthycloud.activity.health.HealthyQuestions;
import com.ixtalix.healthycloud.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.Message;
import com.ixtalix.healthycloud.activity.personal.PersonalInfo;
import com.ixtalix.healthycloud.activity.personal.ReservationList;
import com.ixtalix.healthycloud.activity.personal.Setup;
import com.ixtalix.healthycloud.activity.personal.SuggestList;
import com.ixtalix.healthycloud.activity.personal.VipDetail;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.BaseFragment;
import com.ixtalix.healthycloud.commontools.ui.BadgeView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.sqlite.MessageHelper;

import java.util.Map;

/**
 * 个人信息
 *
 */
public class Persoanal extends BaseFragment {
    private Button mBtnLogin;
    private TopBar mBar;
    private BadgeView mBadge;
    private ImageView mIvThumb;
    private TextView mTvName;
    /**
     * Root view inflated once and kept across view recreations. onDestroyView detaches it from its
     * parent so that the next onCreateView can hand the same tree to a new container.
     */
    private View mView;
    /**
     * Dividers that are shown and hidden together with their rows. mLine0 to mLine2 follow the
     * signed-in rows, and mLineVip always follows mLlVip.
     */
    private View mLine0, mLine1, mLine2,mLineVip;
    /**
     * Membership note next to the VIP row. handleVIP writes it and logout clears it.
     */
    private TextView mTvDeadLine;
    private LinearLayout mLlPersonal, mLlHistoryConsult, mLlReservation,
            mLlShare, mLlSuggestion, mLlSetup, mLlLogout, mLlAboutus,mLlVip;
    /**
     * Holds the latest status map from getStoreFee. It is overwritten on every successful fetch.
     */
    private Map<String, Object> vipMap;
    /**
     * The flag values that handleVIP compares: 0 expired, 1 active, 2 not opened, 3 hidden.
     */
    public static final int VIP_OVER=0,VIP_ING=1,VIP_UNOPEN=2,AUTHORIZED=3;
    /**
     * Created lazily on the first getStoreFee call that passes the sign-in checks, then reused.
     */
    private UserService mService;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating only when mView is null keeps the existing view tree and its listeners when
        // the fragment's view is recreated. initView must run first, because the title bar and
        // event setup both read the views it finds.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_personal, null);
            initView();
            onCreateTitleBar();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        mLlShare = (LinearLayout) mView.findViewById(R.id.ll_share);
        mLlSuggestion = (LinearLayout) mView.findViewById(R.id.ll_suggestion);
        mLlSetup = (LinearLayout) mView.findViewById(R.id.ll_setup);
        mLlVip = (LinearLayout) mView.findViewById(R.id.ll_vip);
        mLlLogout = (LinearLayout) mView.findViewById(R.id.ll_logout);
        mBtnLogin = (Button) mView.findViewById(R.id.btn_login);
        mTvName = (TextView) mView.findViewById(R.id.tv_name);
        mLine0 = mView.findViewById(R.id.line0);
        mLine1 = mView.findViewById(R.id.line1);
        mLine2 = mView.findViewById(R.id.line2);
        mLlPersonal = (LinearLayout) mView.findViewById(R.id.ll_personal);
        mIvThumb = (ImageView) mView.findViewById(R.id.thumb);
        mLlReservation = (LinearLayout) mView.findViewById(R.id.ll_reservation);
        mLlHistoryConsult = (LinearLayout) mView
                .findViewById(R.id.ll_fouth_consult);
        mLlAboutus = (LinearLayout) mView
                .findViewById(R.id.ll_aboutus);
        mLineVip=mView.findViewById(R.id.view_vip);
        mTvDeadLine = (TextView) mView.findViewById(R.id.tv_dealine);
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
                // Only a null userId sends the user to Login here. The rows below also accept
                // UserService.replace() as signed in, so the two checks can disagree.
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
        mLlShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        mLlSuggestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same userId-only check as the title bar: signed-out users get Login, everyone
                // else gets the suggestion list.
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SuggestList.class);
                    startActivity(intent);
                }
            }
        });

        // The login button, the name text and the avatar all share clickLogin, so tapping any of
        // them routes the same way.
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        mLlSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Setup.class);
                startActivity(intent);
            }
        });

        mTvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        mIvThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        mLlLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout runs only after the user confirms in the dialog. Cancel just dismisses
                // it.
                final MyDialog dialog = new MyDialog(getActivity(), getActivity()
                        .getResources().getString(R.string.logout_tips));
                dialog.show();
                dialog.setClickListener(new MyDialog.ClickListener() {

                    @Override
                    public void onButtonOk() {

                        // Stops the push service, wipes the user_info preferences and the gesture
                        // password data, and hides the signed-in rows. The session fields are
                        // nulled before setPersonalState so that it sees no userId when drawing
                        // the layout.
                        Intent intent = new Intent(getActivity(),
                                PushService.class);
                        getActivity().stopService(intent);
                        PreferenceUtils pf = PreferenceUtils
                                .getInstance("user_info");
                        pf.clearPreference();
                        UserService.clearGesturePswInfo();
                        setLoginGone();
                        Consts.userId = null;
                        Consts.token=null;
                        setPersonalState();
                        if (mTvDeadLine != null) {
                            mTvDeadLine.setText("");
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonCancel() {
                        dialog.dismiss();
                    }
                });
            }
        });
        mLlPersonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the signed-in test most rows use. A null userId leads to Login only when
                // UserService.replace() is false as well.
                if (Consts.userId == null&&!UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            PersonalInfo.class);
                    startActivity(intent);
                }
            }
        });
        mLlVip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (Consts.userId == null&&!UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    // Passing true shows a blocking progress dialog and lets handleVIP open the
                    // VIP page once the status arrives.
                    getStoreFee(true);
                }
            }
        });
        mLlReservation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Consts.userId == null&&!UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            ReservationList.class);
                    startActivity(intent);
                }
            }
        });
        mLlHistoryConsult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Opens the consultation history without any sign-in check.
                    Intent intent = new Intent(getActivity(),AskList.class);
                    startActivity(intent);
            }
        });
        // 健康问卷(type 0)、满意度调查(type 2)
        View.OnClickListener questions = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Consts.userId == null&&!UserService.replace()) {
                    startActivity(new Intent(getActivity(), Login.class));
                } else {
                    Intent intent = new Intent(getActivity(), HealthyQuestions.class);
                    // The clicked view's id picks the type extra. ll_satisfaction gives 2, and the
                    // questions row, or any other id, gives 0.
                    intent.putExtra("type", v.getId() == R.id.ll_satisfaction ? 2 : 0);
                    startActivity(intent);
                }
            }
        };
        mView.findViewById(R.id.ll_questions).setOnClickListener(questions);
        mView.findViewById(R.id.ll_satisfaction).setOnClickListener(questions);
        mLlAboutus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the about page in the in-app web view, passing the page address and the
                // title as extras.
                Intent intent = new Intent(getActivity(),ActWebview.class);
                intent.putExtra("url", "http://203.0.113.10:8084/healthy/templates/jsp/about.jsp");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });
    }
    /**
     * Returns without a request when nobody is signed in or authenticationFlag is 0, so the VIP
     * row keeps whatever setPersonalState gave it. isClick separates a tap, which shows a dialog
     * and navigates, from the silent refresh in onResume.
     */
    private void getStoreFee(final boolean isClick){
        if((Consts.userId == null&&!UserService.replace())||Consts.authenticationFlag==0){
            return;
        }
        if(mService==null){
            mService=new UserService();
        }
        if(getActivity()!=null&&isClick){
            showUnClickableProcessDialog(getActivity());
        }
        mService.getStoreFeeStatus(new OnResultListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object resultList) {
                        // Closes the dialog before the isAdded check, so it is dismissed even when
                        // the fragment is detached and the result is dropped.
                        closeProcessDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // The result must be a map with an Integer under flag and a String under
                        // deadline. A missing flag fails on unboxing, and other types fail the
                        // casts.
                        vipMap = (Map<String, Object>) resultList;
                        int flag = (Integer) vipMap.get("flag");
                        String deadline = (String) vipMap.get("deadline");
                        handleVIP(flag,deadline,isClick);
                    }
    
                    @Override
                    public void onError(String error) {
                        // An unLogin error opens Login only while the fragment is attached. Any
                        // other error, or unLogin while detached, is shown as a toast.
                        if (isAdded() && "unLogin".equals(error)) {
                            Intent intent = new Intent(getActivity(),Login.class);
                            startActivity(intent);
                        }else{
                          showShortToast(error);
                          
                        }
                        closeProcessDialog();
                    }
                });
    }
    /**
     * Example: flag 1 with deadline D shows the row and writes a black note containing D; on a tap
     * it opens VipDetail with a renewal message in the dealine extra. Flag 0 does the same with a
     * red expired note, and flag 2 shows the row and targets VipPayMember. Flag 3 and any other
     * value hide the row.
     */
    private void handleVIP(int flag,String deadLine,boolean isClick){
        Intent intent=null;
        String deadLineStr;
        // Starts empty, so flags 2 and 3 and unknown values clear the note. The text colour is
        // changed only for flags 0 and 1.
        String deadLineShowPersonal="";
        if (flag == VIP_OVER) {
            mLlVip.setVisibility(View.VISIBLE);
            mLineVip.setVisibility(View.VISIBLE);
            intent = new Intent(getActivity(), VipDetail.class);
            deadLineStr="您的会员已过期，请及时续费以免影响您查看体检报告";
            deadLineShowPersonal="（会员已过期，请续费）";
            mTvDeadLine.setTextColor(getResources().getColor(R.color.red));
            intent.putExtra("dealine", deadLineStr);
        }
        else if (flag == VIP_ING) {
            mLlVip.setVisibility(View.VISIBLE);
            mLineVip.setVisibility(View.VISIBLE);
            intent = new Intent(getActivity(), VipDetail.class);
            deadLineStr = "亲爱的健康会员，您的会员有效期至：" + deadLine+"，您还可以提前续费，以免到期后影响您查看体检报告。";
            mTvDeadLine.setTextColor(getResources()
                    .getColor(R.color.textBlack));
            deadLineShowPersonal ="（会员截至：" + deadLine+"）";
            intent.putExtra("dealine", deadLineStr);
        } else if (flag == VIP_UNOPEN) {
            mLlVip.setVisibility(View.VISIBLE);
            mLineVip.setVisibility(View.VISIBLE);
            intent = new Intent(getActivity(), VipPayMember.class);
        } else if (flag == AUTHORIZED) {
            mLlVip.setVisibility(View.GONE);
            mLineVip.setVisibility(View.GONE);
        }else{
            mLlVip.setVisibility(View.GONE);
            mLineVip.setVisibility(View.GONE);
        }
        if(mTvDeadLine!=null){
           mTvDeadLine.setText(deadLineShowPersonal);
          }
       // no target page when the VIP entry is hidden
       if(isClick&&intent!=null){
           startActivity(intent);
           return;
       }
      
    }
    private void setBadge() {
        // Reads MessageHelper each time, so the badge tracks new messages on every resume. The
        // BadgeView is attached to the title bar's right text view once and afterwards only shown
        // or hidden.
        MessageHelper mh = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mBadge.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.red_dot));
        mBadge.setBadgeMargin(0, 0);
        if (mh.isHasNews()) {
            mBadge.show();
        } else {
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    private void clickLogin() {
        // Signed-out users go to Login. Signed-in users with authenticationFlag 0 go to
        // CompletePersonalInfo, and the rest go to PersonalInfo.
        if (Consts.userId == null&&!UserService.replace()) {
            Intent intent = new Intent(getActivity(), Login.class);
            startActivity(intent);
        } else {
            if(Consts.authenticationFlag==0){
                Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(getActivity(), PersonalInfo.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        // Order matters: setPersonalState fixes the signed-in layout first, then getStoreFee may
        // re-show or hide the VIP row once the async result arrives.
        super.onResume();
        setBadge();
        setPersonalState();
        getStoreFee(false);
    }

    private void setPersonalState() {
        // Signed out: default avatar, not-logged-in label, login button and VIP row hidden. Signed
        // in with authenticationFlag 0: prompt text, login button shown, VIP row hidden. Otherwise
        // the real name is shown and the VIP row is left to handleVIP. The avatar follows
        // Consts.sex and falls back to the default icon.
        if (Consts.userId == null&&!UserService.replace()) {
            mIvThumb.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_default));
            mTvName.setText(getResources().getString(R.string.not_login));
            mTvName.setTextColor(getResources().getColor(R.color.btn_blue));
            mBtnLogin.setVisibility(View.GONE);
            mLlVip.setVisibility(View.GONE);
            mLineVip.setVisibility(View.GONE);
            setLoginGone();
        } else {
            setLoginVisible();
            if(Consts.authenticationFlag==0){
                mTvName.setText(getResources().getString(R.string.four_login_tips));
                mTvName.setTextColor(getResources().getColor(R.color.textBlack));
                mBtnLogin.setVisibility(View.VISIBLE);
                mLlVip.setVisibility(View.GONE);
                mLineVip.setVisibility(View.GONE);
            }else{
                mTvName.setTextColor(getResources().getColor(R.color.textBlack));
                mTvName.setText(Consts.realName);
                mBtnLogin.setVisibility(View.GONE);
            }
            if (Consts.sex == Consts.TYPE_MALE) {
                mIvThumb.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_mail));
            } else if (Consts.sex == Consts.TYPE_FEMALE) {
                mIvThumb.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_femail));
            } else {
                mIvThumb.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_default));
            }
        }
    }

   

    /**
     * Shows the logout row, the personal row and the three dividers as one group. setLoginGone
     * hides the same group.
     */
    private void setLoginVisible() {
        mLlLogout.setVisibility(View.VISIBLE);
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine0.setVisibility(View.VISIBLE);
        mLlPersonal.setVisibility(View.VISIBLE);
    }

    private void setLoginGone() {
        mLlLogout.setVisibility(View.GONE);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mLine0.setVisibility(View.GONE);
        mLlPersonal.setVisibility(View.GONE);
    }

    private void showShare() {

        // Initialises ShareSDK on every share. It then builds a silent one-key share with title,
        // text, image and link, disables SSO on authorize and hides one platform.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setSilent(true);
        oks.addHiddenPlatform(SinaWeibo.NAME); // 去除新浪微博平台

        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://203.0.113.10:8084/healthy/app-download.action?typeHospital=1");
        oks.setText("四川健康云推出四川健康管理平台，解决看病难、挂号难等问题，提供在线医疗一站式服务.");
        oks.setImageUrl("http://203.0.113.10:8084/healthy/resources/image/logo.jpg");
        oks.setUrl("http://203.0.113.10:8084/healthy/app-download.action?typeHospital=1");
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://203.0.113.10:8084/healthy/app-download.action?typeHospital=1");

        oks.show(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the cached root from its parent so that onCreateView can return it again later
        // without it already being attached.
        if (mView != null) {
            ViewGroup vg = (ViewGroup) mView.getParent();
            vg.removeView(mView);
        }
    }
}
