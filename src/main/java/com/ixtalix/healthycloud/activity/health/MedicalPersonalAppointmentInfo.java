/*
 * Collects one person's booking details for a checkup package and keeps a running price while
 * answers change which package items can be examined. initView reads the package items from the
 * intent and sorts each into condition pools by its cancel flags. The married, pregnancy,
 * pregnant, equipment and gene radio groups then move pools into or out of mList, the excluded
 * items, and adjust mDeletePrice. onResume rebuilds the totals from the delete and add lists other
 * screens share. Until the questionnaire returns an answer, most rows stay hidden and the button
 * leads to the questions; after that it hands everything to the confirmation screen.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.healthycloud.adapter.AppointItemAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.NoScrollListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.ArithmeticUtil;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.commontools.utils.IdcardValidator;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.service.AppointmentService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：普检专属个人信息
 */
public class MedicalPersonalAppointmentInfo extends BaseActivity {
    /**
     * Every abolishable package item, each starting selected. It is static so other screens can
     * reach the same list, and each initView replaces it with a new list.
     */
    public static List<MAppointentDetailItem> mCanDeleteItemList;
    private TextView mTvName;
    private TextView mTvIdcard;
    private TextView mTvMobile;
    private TextView mTvDate;
    private TextView mTvTip, mTvTip2;
    private RadioGroup mRgPregnancy, mRgMarried, mRgEquipment;
    private RadioGroup mRgHuaiyun, mRgDna;
    private LinearLayout mLlDate;
    private LinearLayout mLlPregnancy, mLlMarried, mLlQuestions;
    private LinearLayout mLlRealPrice, mLlDelete;
    private LinearLayout mLlAddedPrice;
    private LinearLayout mLlPatientCard;
    private TextView mTvRealPrice;
    private TextView mTvTotalPrice;
    private TextView mTvDeletePrice, mTvAddPrice;
    private TextView mTvTotalAddPrice;
    private TextView mTvspDelete;
    private TextView mTvPatient;//其他所需信息
    private TextView mTvSex;
    private TextView mTvGenePrice;


    /**
     * Starts true, so the married pool is not excluded until the user picks the other option.
     */
    private boolean isMarried = true;//已婚
    private boolean isPregment;//妊娠
    private boolean isHuaiyun;//怀孕
    private boolean isEquipment;//结扎与环境
    private boolean isDna;//基因检测
    private boolean isMensure;
    /**
     * Package total from the "price" extra, 0 when absent; the real price is derived from it and
     * never changes it.
     */
    private double mTotalPrice;//总价格。默认显示
    /**
     * Gene price when the gene test is chosen plus mPersonalAddPrice; getAddedItem rebuilds it
     * from scratch on each onResume.
     */
    private double mAddPrice;//增加的价格。基本体检项后续增加的
    /**
     * Sum of the prices of items in mList and mDeletedList, raised by addList and canDeleteAddList
     * and lowered by deleteList and canDeleteAddList.
     */
    private double mDeletePrice;//删除的价格。已选的基础上，直接删除的,作已婚未婚单向操作
    /**
     * Sum of selected items in the shared added list, rounded to two decimals; subPrice lowers it
     * when an item is unselected.
     */
    private double mPersonalAddPrice;//个人增加的,与基础增加的互斥
    /**
     * Tracks only the part of mDeletePrice that comes from items in mDeletedList, shown as its own
     * line when above zero.
     */
    private double mSpecialDeletePrice;//双向删除的总价，作已婚未婚一选一操作
    /**
     * mTotalPrice − mDeletePrice + mAddPrice, rounded half up to two decimals each time it is
     * recomputed.
     */
    private double mRealPrice;//实际价格
    private AppointItemAdapter<MAppointentDetailItem> mAdapter;
    /**
     * Items the answers exclude; it backs the list adapter and its ids go into the culled id
     * strings.
     */
    private List<MAppointentDetailItem> mList;
    /**
     * Condition pools filled once by addItemToLists, each free of duplicate itemNames; a radio
     * change moves a whole pool into or out of mList.
     */
    private List<MAppointentDetailItem> mHuaiyunList;
    private List<MAppointentDetailItem> mPregnancyList;
    private List<MAppointentDetailItem> mMenstrualList;
    /**
     * Abolishable items the user unselected on the delete screen that are not already excluded in
     * mList.
     */
    private List<MAppointentDetailItem> mDeletedList;
    private List<MAppointentDetailItem> mMarriedList;//已婚，未婚
    private List<MAppointentDetailItem> mEuipmentList;//添加环境
    /**
     * Items whose age range excludes the current age, rebuilt by dealCardLimit on each pass.
     */
    private List<MAppointentDetailItem> mAgeList;//age
    private AppointmentService mService;
    private NoScrollListView mListView;
    private Button mBtnSubmit;
    /**
     * Age from the ID card; deletebyAge skips the age check when it is -1. It stays 0 until a card
     * is read, and addToDeleteListFromAddList compares item age ranges against it.
     */
    private int age;//当前年龄

    private LinearLayout mLlhuaiyun;
    private LinearLayout mLlMedical;
    private View mViewDate;
    private View mViewPregnancy;
    private View mViewMarried;
    private View mViewHuaiyun;
    private View mViewMedical;
    private View mViewPatient;
    private View mViewDna;


    private String mAddrId;
    private String mAnswerId;
    /**
     * Raw "yyyy-MM-dd" date from the calendar result, passed on as dateReal; mTvDate shows it with
     * the weekday.
     */
    private String mDate;
    private int mPackageId;
    /**
     * Set true only when a result arrives with RESULT_OK; it picks the layout in onResume and the
     * target of the submit and questions buttons.
     */
    private boolean isAnswer;
    private String mDetailId;
    private String mSex;
    /**
     * 0 hides the patient card row; 1 makes the card number required in isValidate.
     */
    private int isNeedPatientCard;
    private int mGeneId;
    private String mPackageName;
    private String mHospitalAddr;
    private double mGenePrice;
    /**
     * 0 hides the gene row in initView, 1 shows it.
     */
    private int mGeneUsable;
    private LinearLayout mLlDna;
    /**
     * Package details from the "detailList" extra; each detail's items are read as
     * MAppointentDetailItem.
     */
    private List<MAppointmentDetail> mDetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_medical_personal_appointment_info);
        super.onCreate(savedInstanceState);
        // initView must run first: the title uses mSex read from the intent there, and initEvents
        // attaches listeners to the views it finds.
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mService = new AppointmentService();
        mRgPregnancy = (RadioGroup) findViewById(R.id.rg_pregnancy);
        mList = new ArrayList<MAppointentDetailItem>();
        mPregnancyList = new ArrayList<MAppointentDetailItem>();
        mMenstrualList = new ArrayList<MAppointentDetailItem>();
        // A new delete list on each creation, so selections from an earlier visit are not carried
        // over.
        mCanDeleteItemList = new ArrayList<MAppointentDetailItem>();
        // MedicalDeleteItem edits the list the booking forms share in HuaxiMedicalAppointmentInfo.
        HuaxiMedicalAppointmentInfo.mCanDeleteItemList = mCanDeleteItemList;
        mDeletedList = new ArrayList<MAppointentDetailItem>();
        mMarriedList = new ArrayList<MAppointentDetailItem>();
        mHuaiyunList = new ArrayList<MAppointentDetailItem>();
        mEuipmentList = new ArrayList<MAppointentDetailItem>();
        mAgeList = new ArrayList<MAppointentDetailItem>();
        // The added-item list lives on HuaxiMedicalAppointmentInfo and is reset here; onResume,
        // the date and submit buttons and addToDeleteListFromAddList read it from there.
        HuaxiMedicalAppointmentInfo.mCanAddedItemList = new ArrayList<MAppointentDetailItem>();

        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvTip2 = (TextView) findViewById(R.id.tv_tip2);
        mLlMarried = (LinearLayout) findViewById(R.id.ll_married);
        mLlPregnancy = (LinearLayout) findViewById(R.id.ll_pregnancy);
        mTvRealPrice = (TextView) findViewById(R.id.tv_real_price);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mTvDeletePrice = (TextView) findViewById(R.id.tv_delete_price);
        mLlDate = (LinearLayout) findViewById(R.id.ll_date);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvName.setHint("k");
        mTvIdcard = (TextView) findViewById(R.id.tv_id_card);
        mTvIdcard.setHint("110101199003078515");
        mTvMobile = (TextView) findViewById(R.id.tv_mobile);
        mTvMobile.setHint("13800000000");
        mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
        mTvAddPrice = (TextView) findViewById(R.id.tv_sp_add_price);
        mTvTotalAddPrice = (TextView) findViewById(R.id.tv_add_price);
        mRgMarried = (RadioGroup) findViewById(R.id.rg_married);
        mLlRealPrice = (LinearLayout) findViewById(R.id.ll_real_price);
        mLlAddedPrice = (LinearLayout) findViewById(R.id.ll_add_price);
        mLlPatientCard = (LinearLayout) findViewById(R.id.ll_patient_card);
        mTvPatient = (TextView) findViewById(R.id.tv_patient_card);
        mTvPatient.setHint("343");
        mViewDate = findViewById(R.id.view_date);
        mViewPregnancy = findViewById(R.id.view_pregnancy);
        mViewMarried = findViewById(R.id.view_married);
        mViewDna = findViewById(R.id.view_dna);
        mLlDna = (LinearLayout) findViewById(R.id.ll_dna);
        mViewPatient = findViewById(R.id.view_patient);
        mLlhuaiyun = (LinearLayout) findViewById(R.id.ll_huaiyun);
        mLlMedical = (LinearLayout) findViewById(R.id.ll_medical);
        mViewHuaiyun = findViewById(R.id.view_huaiyun);
        mViewMedical = findViewById(R.id.view_medical);
        mRgEquipment = (RadioGroup) findViewById(R.id.rg_equipment);
        mRgHuaiyun = (RadioGroup) findViewById(R.id.rg_huaiyun);
        mRgDna = (RadioGroup) findViewById(R.id.rg_dna);
        mTvGenePrice = (TextView) findViewById(R.id.tv_gene_price);

        // The adapter wraps mList itself, so notifyDataSetChanged in notifyData shows every
        // exclusion added or removed.
        mAdapter = new AppointItemAdapter<MAppointentDetailItem>(mList);
        mListView = (NoScrollListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        // May be null; getPreMensList then adds nothing to the pools.
        mDetailList = (List<MAppointmentDetail>) intent.getSerializableExtra("detailList");
        mTotalPrice = intent.getDoubleExtra("price", 0);//默认显示的总价格
        mDetailId = intent.getStringExtra("detailId");
        mSex = intent.getStringExtra("sex");
        // -1 when no package id was passed; it is later sent on as a string or int unchanged.
        mPackageId = intent.getIntExtra("packageId", -1);

        mAddrId = intent.getStringExtra("addrId");
        mPackageName = intent.getStringExtra("packageName");
        mHospitalAddr = intent.getStringExtra("hospitalAddr");
        isNeedPatientCard = intent.getIntExtra("isNeedPatientCard", 0);
        mGeneId = intent.getIntExtra("geneId", -1);
        mGenePrice = intent.getDoubleExtra("genePrice", 0);
        mGeneUsable = intent.getIntExtra("geneUsable", 0);//0不可用 1可用
        // Runs after the pool lists are created and mDetailList is read, since it fills those
        // pools.
        getPreMensList();//获得已选项
        // No exclusions or additions exist yet, so the real price starts equal to the total.
        mRealPrice = mTotalPrice;
        mTvTotalPrice.setText(String.valueOf(mTotalPrice) + "元");
        mTvRealPrice.setText(String.valueOf(mTotalPrice) + "元");

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mLlQuestions = (LinearLayout) findViewById(R.id.ll_questions);

        // Any "appointmentClose" broadcast finishes this screen; onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter("appointmentClose");
        registerReceiver(receiver, filter);

        mTvspDelete = (TextView) findViewById(R.id.tv_sp_delete_price);


        mTvSex.setText("当前您选择的套餐为" + mSex + "性套餐");
        // The patient card row and its divider follow the isNeedPatientCard flag together.
        if (isNeedPatientCard == 0) {
            mLlPatientCard.setVisibility(View.GONE);
            mViewPatient.setVisibility(View.GONE);
        } else {
            mLlPatientCard.setVisibility(View.VISIBLE);
            mViewPatient.setVisibility(View.VISIBLE);
        }
        // The gene row and its divider follow mGeneUsable together.
        if (mGeneUsable == 0) {
            mLlDna.setVisibility(View.GONE);
            mViewDna.setVisibility(View.GONE);
        } else {
            mLlDna.setVisibility(View.VISIBLE);
            mViewDna.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 已选
     */

    private void getPreMensList() {
        // Walks every item of every detail and hands each to addItemToLists; a null detail list
        // leaves all pools empty.
        if (mDetailList != null) {
            for (int i = 0; i < mDetailList.size(); i++) {
                MAppointmentDetail ad = mDetailList.get(i);
                for (int j = 0; j < ad.items.size(); j++) {
                    MAppointentDetailItem item = (MAppointentDetailItem) ad.items.get(j);
                    addItemToLists(item);
                }
            }
        }
    }

    /**
     * 添加到各自相对应的LIst
     */

    private void addItemToLists(MAppointentDetailItem item) {
        // One item can go into several pools; each pool is checked by itemName so an item listed
        // under two details is kept once. For example, an item flagged both isCancelableMarried
        // and abolishable lands in mMarriedList and in mCanDeleteItemList.
        if (item.isCancelableMenstrual) {
            if (!isExistInMList(item, mMenstrualList)) {
                mMenstrualList.add(item);
            }
        }
        if (item.isCancelablePregnancy) {
            if (!isExistInMList(item, mPregnancyList)) {
                mPregnancyList.add(item);
            }
        }
        if (item.abolishable) {
            // Abolishable items start selected, so none counts as deleted until the user unselects
            // it.
            item.isSelection = true;
            if (!isExistInMList(item, mCanDeleteItemList)) {
                mCanDeleteItemList.add(item);
            }
        }
        if (item.isCancelableMarried) {
            if (!isExistInMList(item, mMarriedList)) {
                mMarriedList.add(item);
            }
        }
        if (item.isCancelableInstrument) {
            if (!isExistInMList(item, mEuipmentList)) {
                mEuipmentList.add(item);
            }
        }
        if (item.isCancelablePregnant) {
            if (!isExistInMList(item, mHuaiyunList)) {
                mHuaiyunList.add(item);
            }
        }
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setTitle("填写预约信息(" + mSex + "性套餐)");
        // Only the left button acts, closing the screen; the right button does nothing.
        bar.setClickListener(new TopBar.ButtonClickListener() {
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
    protected void onResume() {
        super.onResume();
        canDeleteAddList(mCanDeleteItemList);
        getAddedItem(HuaxiMedicalAppointmentInfo.mCanAddedItemList);//计算已选择的加项价格
        // The personal add line is blank when nothing is added, rather than reading zero.
        if (mPersonalAddPrice > 0) {
            mTvAddPrice.setText("增加" + String.valueOf(mPersonalAddPrice) + "元");
        } else {
            mTvAddPrice.setText("");
        }
        mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");
        if (mSpecialDeletePrice > 0) {
            mTvspDelete.setText("扣除" + String.valueOf(mSpecialDeletePrice) + "元");
        } else {
            mTvspDelete.setText("");
        }
        mTvDeletePrice.setText("扣除" + mDeletePrice + "元");
        mRealPrice = mTotalPrice - mDeletePrice + mAddPrice;
        BigDecimal b = new BigDecimal(mRealPrice);
        mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
        mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");

        // After an answer all rows show and dealCardLimit applies age exclusions from the ID card
        // currently entered; before that the rows and their dividers are hidden.
        if (isAnswer) {
            mLlQuestions.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交预约信息");
            mTvAddPrice.setVisibility(View.VISIBLE);
            mLlRealPrice.setVisibility(View.VISIBLE);
            mLlAddedPrice.setVisibility(View.VISIBLE);
            mLlMarried.setVisibility(View.VISIBLE);
            mLlDate.setVisibility(View.VISIBLE);
            mLlPregnancy.setVisibility(View.VISIBLE);
            mViewDate.setVisibility(View.VISIBLE);
            mViewMarried.setVisibility(View.VISIBLE);
            mViewPregnancy.setVisibility(View.VISIBLE);
            mLlDna.setVisibility(View.VISIBLE);
            mViewDna.setVisibility(View.VISIBLE);
            mLlhuaiyun.setVisibility(View.VISIBLE);
            mViewHuaiyun.setVisibility(View.VISIBLE);
            mLlMedical.setVisibility(View.VISIBLE);
            mViewMedical.setVisibility(View.VISIBLE);
            dealCardLimit();//处理已经填写的问题


        } else {
            mBtnSubmit.setText("下一步");
            mLlQuestions.setVisibility(View.GONE);
            mTvAddPrice.setVisibility(View.GONE);
            mLlRealPrice.setVisibility(View.GONE);
            mLlAddedPrice.setVisibility(View.GONE);
            mLlMarried.setVisibility(View.GONE);
            mLlDate.setVisibility(View.GONE);
            mLlPregnancy.setVisibility(View.GONE);
            mViewDate.setVisibility(View.GONE);
            mViewMarried.setVisibility(View.GONE);
            mViewPregnancy.setVisibility(View.GONE);
            mViewDna.setVisibility(View.GONE);
            mLlDna.setVisibility(View.GONE);
            mLlhuaiyun.setVisibility(View.GONE);
            mViewHuaiyun.setVisibility(View.GONE);
            mLlMedical.setVisibility(View.GONE);
            mViewMedical.setVisibility(View.GONE);
        }
    }

    private void notifyData() {
        // The tips and the count of excluded items show only while mList has entries.
        if (mList == null || mList.isEmpty()) {
            mTvTip.setVisibility(View.GONE);
            mTvTip2.setVisibility(View.GONE);
        } else {
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip2.setVisibility(View.VISIBLE);
            mTvTip2.setText("以上 " + mList.size() + " 项为您的所有的不能检查的体检项目。");
        }
        // Same formula as onResume but through ArithmeticUtil; mDeletePrice itself is also rounded
        // to two decimals here before it is shown.
        mRealPrice = ArithmeticUtil.add(mAddPrice, ArithmeticUtil.sub(mTotalPrice, mDeletePrice));
        BigDecimal b = new BigDecimal(mRealPrice);
        mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
        mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");//显示
        BigDecimal d = new BigDecimal(mDeletePrice);
        mDeletePrice = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvDeletePrice.setText("扣除" + String.valueOf(mDeletePrice) + "元");
        mAdapter.notifyDataSetChanged();

        // Unlike onResume, this always shows the personal add amount, including "0.0".
        mTvAddPrice.setText("增加" + mPersonalAddPrice + "元");//显示
        mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");//显示
    }

    private void deletebyAge(int age) {
        // Items with both bounds 0 have no age limit. Any other item is excluded when the age
        // falls outside its range; with range 18–40 and age 45, 45 > 40, so the item joins
        // mAgeList. addList then moves it into mList by name, so duplicates in mAgeList are
        // deducted only once.
        if (age != -1) {
            for (int i = 0; i < mDetailList.size(); i++) {
                MAppointmentDetail ad = mDetailList.get(i);
                for (Object item : ad.items) {
                    MAppointentDetailItem md = (MAppointentDetailItem) item;
                    if (md.ageLower == 0 && md.ageUpper == 0) {
                    } else {
                        if (!(age < md.ageLower || age > md.ageUpper)) {
                        } else {
                            mAgeList.add(md);

                        }
                    }

                }
            }
        }
        addList(mAgeList, mList);
        notifyData();
    }

    private void dealCardLimit() {
        // Old age exclusions are removed from mList, with their prices refunded, before the pool
        // is cleared; clearing first would leave stale items excluded and deducted.
        deleteList(mAgeList, mList);
        mAgeList.clear();
        age = IdcardValidator.getAgeByIdcard(mTvIdcard.getText().toString().trim());
        deletebyAge(age);
    }

    @Override
    protected void initEvents() {
        //身份证失去焦点是处理报告
        mTvIdcard.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Age exclusions are applied again each time the ID field loses focus, but only
                // after the questionnaire has been answered.
                if (!hasFocus) {
                    if (isAnswer) {
                        dealCardLimit();
                    }

                }
            }
        });
        //基因检测
        mRgDna.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The gene price is added to or taken from mAddPrice directly; onResume's
                // getAddedItem rebuilds the same amount from isDna, so both paths agree.
                if (group.getCheckedRadioButtonId() == R.id.rb_dna) {
                    isDna = true;
                    mAddPrice = ArithmeticUtil.add(mAddPrice, mGenePrice);
                    mRealPrice = ArithmeticUtil.add(mAddPrice, ArithmeticUtil.sub(mTotalPrice, mDeletePrice));
                    BigDecimal b = new BigDecimal(mRealPrice);
                    mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
                    mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
                    mTvGenePrice.setText("+" + String.valueOf(mGenePrice) + "元");
                    mTvGenePrice.setVisibility(View.VISIBLE);
                    mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");

                } else {
                    isDna = false;
                    mAddPrice = ArithmeticUtil.sub(mAddPrice, mGenePrice);
                    mRealPrice = ArithmeticUtil.add(ArithmeticUtil.sub(mTotalPrice, mDeletePrice), mAddPrice);
                    BigDecimal b = new BigDecimal(mRealPrice);
                    mRealPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
                    mTvRealPrice.setText(String.valueOf(mRealPrice) + "元");
                    mTvGenePrice.setVisibility(View.GONE);
                    mTvTotalAddPrice.setText("增加" + String.valueOf(mAddPrice) + "元");
                }
            }
        });


        //怀孕
        mRgHuaiyun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After the pool moves, addToDeleteListFromAddList unselects added items this
                // answer rules out, then notifyData shows the new totals.
                if (group.getCheckedRadioButtonId() == R.id.rb_huaiyun) {
                    addList(mHuaiyunList, mList);
                    isHuaiyun = true;

                } else {
                    isHuaiyun = false;
                    deleteList(mHuaiyunList, mList);

                }
                addToDeleteListFromAddList();
                notifyData();
            }
        });
        //环境检查
        mRgEquipment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the equipment option excludes its pool; any other choice restores it.
                if (group.getCheckedRadioButtonId() == R.id.rb_equipmented) {
                    addList(mEuipmentList, mList);
                    isEquipment = true;
                } else {
                    isEquipment = false;
                    deleteList(mEuipmentList, mList);

                }

                addToDeleteListFromAddList();
                notifyData();
            }
        });

        mRgPregnancy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pregnancy option excludes its pool; any other choice restores it.
                if (group.getCheckedRadioButtonId() == R.id.rb_pregnancy) {
                    addList(mPregnancyList, mList);
                    isPregment = true;
                } else {
                    isPregment = false;
                    deleteList(mPregnancyList, mList);


                }
                addToDeleteListFromAddList();
                notifyData();
            }
        });
        mRgMarried.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reversed from the other groups: married restores the married pool and the other
                // option excludes it.
                if (group.getCheckedRadioButtonId() == R.id.rb_married) {
                    isMarried = true;
                    deleteList(mMarriedList, mList);

                } else {
                    isMarried = false;
                    addList(mMarriedList, mList);


                }
                addToDeleteListFromAddList();
                notifyData();
            }
        });
        mLlDate.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current culled, added and gene choices with the package to the
                // calendar. The tip changes when a date is already shown, and the chosen date
                // comes back through onActivityResult with result code 1.
                Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, CalcendarCheckedActivity.class);

                intent.putExtra("addrId", mAddrId);
                intent.putExtra("packageId", String.valueOf(mPackageId));
                intent.putExtra("detailId", mDetailId);
                intent.putExtra("sex", mSex);
                intent.putExtra("culledId", getCulledId());
                intent.putExtra("culledExcel", getCulledExcel());
                intent.putExtra("addedId", getAddedIdExcel(HuaxiMedicalAppointmentInfo.mCanAddedItemList));
                intent.putExtra("isDna", isDna);
                intent.putExtra("geneId", mGeneId);
                if ("".equals(mTvDate.getText().toString().trim())) {
                    intent.putExtra("tips", "请选定预约日期");
                } else {
                    intent.putExtra("tips", "请重新选择预约日期");
                }
                startActivityForResult(intent, 1);

            }
        });

        mBtnSubmit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = mTvName.getText().toString().trim();
                String idCard = mTvIdcard.getText().toString().trim();
                // The shown text includes the weekday; the raw date in mDate is sent separately as
                // dateReal.
                String date = mTvDate.getText().toString();
                String dateReal = mDate;
                String mobile = mTvMobile.getText().toString().trim();
                String patientCard = mTvPatient.getText().toString().trim();

                // The date is only required once the questionnaire has been answered.
                if (isValidate(name, idCard, date, mobile, patientCard, isAnswer)) {
                    if (isAnswer) {//如果已经回答，传相应的数据至预约确认页面；
                        // The confirmation screen gets the person's details, each answer flag, all
                        // four prices and the culled, added and answer id strings.
                        Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, MedicalAppointConfirm.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("idCard", idCard);
                        bundle.putString("date", date);
                        bundle.putString("dateReal", dateReal);
                        bundle.putString("mobile", mobile);
                        bundle.putBoolean("isMarried", isMarried);
                        bundle.putBoolean("isPregment", isPregment);
                        bundle.putDouble("totalPrice", mTotalPrice);
                        bundle.putDouble("realPrice", mRealPrice);
                        bundle.putDouble("deletePrice", mDeletePrice);
                        bundle.putDouble("addPrice", mAddPrice);
                        bundle.putString("culledId", getCulledId());
                        bundle.putString("culledExcel", getCulledExcel());
                        bundle.putString("packageId", String.valueOf(mPackageId));
                        bundle.putString("answerId", getAnswerId(HuaxiMedicalAppointmentInfo.mCanAddedItemList));
                        bundle.putString("addedId", getAddedIdExcel(HuaxiMedicalAppointmentInfo.mCanAddedItemList));
                        bundle.putString("packageName", mPackageName);
                        bundle.putString("sex", mSex);
                        bundle.putString("hospitalAddr", mHospitalAddr);
                        bundle.putString("patientCard", patientCard);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("from", "MedicalPersonalAppointmentInfo");
                        bundle.putBoolean("isGene", isDna);
                        bundle.putInt("geneId", mGeneId);
                        bundle.putBoolean("isHuaiyun", isHuaiyun);
                        bundle.putBoolean("isEquipment", isEquipment);
                        startActivity(intent);

                    } else {//如果没有回答问题，就跳转到问题页面。
                        // Without an answer the user goes to the questionnaire, and its result
                        // sets isAnswer through onActivityResult.
                        Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, ChooseToQuestion.class);
                        intent.putExtra("sex", mSex);
                        // The ID card, mobile and name are sent so the question screen receives
                        // them, with the personal questionnaire type.
                        intent.putExtra("packageId", mPackageId);
                        intent.putExtra("idCard", idCard);
                        intent.putExtra("type", QuestionNew.TYPE_PERSONAL);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("name", name);

                        startActivityForResult(intent, 1);
                    }
                }

            }
        });
        LinearLayout llNotice = (LinearLayout) findViewById(R.id.ll_notice);
        // Opens the checkup notice page in ActWebview with a fixed title.
        llNotice.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url_notice_normal = "http://203.0.113.10:8084/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
                Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, ActWebview.class);
                intent.putExtra("title", "健康检查注意事项");
                intent.putExtra("url", url_notice_normal);
                startActivity(intent);
            }
        });
        // Started without a result; the changes come back through the shared delete list, which
        // onResume reads.
        mLlDelete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, MedicalDeleteItem.class);
                startActivity(intent);
            }
        });
        mLlQuestions.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once answered, this row opens the answer summary with the stored answerId;
                // otherwise it opens the questionnaire.
                if (isAnswer) {
                    Intent i = new Intent(MedicalPersonalAppointmentInfo.this, QuestionSuccess.class);
                    i.putExtra("isAnswer", isAnswer);
                    i.putExtra("packageId", mPackageId);//套餐ID
                    i.putExtra("answerId", mAnswerId);
                    startActivityForResult(i, 0);

                } else {
                    Intent intent = new Intent(MedicalPersonalAppointmentInfo.this, ChooseToQuestion.class);
                    intent.putExtra("sex", mSex);
                    intent.putExtra("packageId", mPackageId);
                    startActivityForResult(intent, 1);

                }

            }
        });

    }

    /**
     * 验证身份证
     *
     * @param Idno 身份证号码
     * @return
     */
    public boolean validateIdno(String Idno) {
        // Delegates to IdcardValidator.isValidatedAllIdcard; isValidate calls it only after the
        // empty check.
        IdcardValidator idcardValidator = new IdcardValidator();
        return idcardValidator.isValidatedAllIdcard(Idno);
    }

    /**
     * 取消项目
     *
     * @return
     */
    private String getCulledId() {
        // Joins idExamFeeItem of excluded items, then of user-deleted items, with commas; the
        // trailing comma is removed, and empty lists give "". Ids 12 and 30 give "12,30".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            MAppointentDetailItem item = mList.get(i);
            sb.append(item.idExamFeeItem + ",");
        }
        for (MAppointentDetailItem item : mDeletedList) {
            sb.append(item.idExamFeeItem + ",");
        }
        if (sb.length() >= 1) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 取消ExceL
     *
     * @return
     */
    private String getCulledExcel() {
        // Same join as getCulledId but with basExamFeeItemId, in the same order.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            MAppointentDetailItem item = mList.get(i);
            sb.append(item.basExamFeeItemId + ",");
        }
        for (MAppointentDetailItem item : mDeletedList) {
            sb.append(item.basExamFeeItemId + ",");
        }
        if (sb.length() >= 1) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();

    }

    /**
     * 已选加项的baseId，以逗号分隔
     *
     * @param list
     * @return
     */
    private String getAnswerId(List<MAppointentDetailItem> list) {
        // Only selected items count, so an item subPrice unselected is not sent; a null list gives
        // "".
        if (list == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            MAppointentDetailItem item = list.get(i);
            if (item.isSelection) {
                sb.append(item.baseId + ",");
            }
        }
        if (sb.length() >= 1) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 增加项目
     *
     * @return
     */
    private String getAddedIdExcel(List<MAppointentDetailItem> list) {
        if (list == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // Same join as getAnswerId but with each selected item's id field.
        for (int i = 0; i < list.size(); i++) {
            MAppointentDetailItem item = list.get(i);
            if (item.isSelection) {
                sb.append(item.id + ",");
            }
        }
        if (sb.length() >= 1) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 数据校验
     *
     * @param name
     * @param idCard
     * @param date
     * @param mobile
     * @param patientCard
     * @param isAnswer
     * @return
     */
    private boolean isValidate(String name, String idCard, String date, String mobile, String patientCard, boolean isAnswer) {
        // Checks run in a fixed order and the first failure shows a single toast and stops, so the
        // user sees one message at a time.
        boolean result = true;
        if ("".equals(name)) {
            result = false;
            showShortToast("体检者姓名不能为空");
        } else if ("".equals(idCard)) {
            result = false;
            showShortToast("身份证号不能为空");
        } else if (!validateIdno(idCard)) {
            result = false;
            showShortToast("身份证格式不正确");
        } else if (isAnswer && "".equals(date)) {
            result = false;
            showShortToast("体检日期不能为空");
        } else if ("".equals(mobile)) {
            result = false;
            showShortToast("手机号码不能为空");
        } else if (!validateMobile(mobile)) {
            result = false;
            showShortToast("手机号码格式不对");
        } else if (isNeedPatientCard == 1 && "".equals(patientCard)) {
            result = false;
            showShortToast("请准确输入就诊卡号");
        }
        return result;
    }

    /**
     * 手机号校验
     *
     * @param phone
     * @return
     */
    public boolean validateMobile(String phone) {
        // Eleven digits: a prefix of 13x, 15x except 154, 170/171/173/175/176/177/178, 145, 147 or
        // 18x, then eight more digits. "13912345678" passes; "15412345678" fails. Null or empty
        // input returns false without compiling the pattern.
        boolean result = false;
        if (phone != null && phone.length() != 0) {
            Pattern p = Pattern
                    .compile("^((13[0-9])|(15[^4,\\D])|(17[0135678])|(14[57])|(18[0-9]))\\d{8}$");
            Matcher m = p.matcher(phone);

            result = m.matches();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The branches are chosen by result code, not request code: 1 brings a date, RESULT_OK an
        // answer id, 3 a change that forces a new date.
        if (resultCode == 1 && intent != null) {//预约日期
            mDate = intent.getStringExtra("date");
            if (mDate != null) {
                Date d = DateUtil.strToDate(mDate, "yyyy-MM-dd");
                String weekOfDay = DateUtil.getWeekOfDate(d);
                mTvDate.setText(mDate + " " + weekOfDay);
            }
        } else if (resultCode == RESULT_OK && intent != null) {//回答的答案
            mAnswerId = intent.getStringExtra("answerId");
            // onResume runs after this result, so the answered layout and age checks apply on
            // return.
            isAnswer = true;
        } else if (resultCode == 3 && intent != null) {//数据有变，需重新选择日期
            boolean ischanged = intent.getBooleanExtra("isChanged", false);
            if (ischanged) {
                showShortToast("请重新选择日期");
                // Clearing the text makes the date required again in isValidate.
                mTvDate.setText("");
            }

        }


    }

    /**
     * Syncs mDeletedList with the selections made on the delete screen, matching items by
     * itemName. An unselected item is added once, unless an answer already excludes it, and its
     * price goes into both mDeletePrice and mSpecialDeletePrice. A reselected item is removed and
     * its price taken back out of both totals.
     */
    private void canDeleteAddList(List<MAppointentDetailItem> list) {
        for (MAppointentDetailItem item : list) {
            if (!item.isSelection) {//没有选
                // Items already excluded in mList are skipped, so their price is not deducted a
                // second time.
                if (!isExistInMList(item, mDeletedList) && !isExistInMList(item, mList)) {
                    mDeletedList.add(item);
                    mDeletePrice += Double.valueOf(item.price);
                    mSpecialDeletePrice += Double.valueOf(item.price);
                }
            } else {//已选
                // Every deleted entry with the same itemName is removed and its price taken back.
                for (int j = 0; j < mDeletedList.size(); j++) {
                    MAppointentDetailItem adi = mDeletedList.get(j);
                    if (adi.itemName.equals(item.itemName)) {
                        mDeletedList.remove(j);
                        mDeletePrice -= Double.valueOf(item.price);
                        mSpecialDeletePrice -= Double.valueOf(item.price);
                    }
                }
            }
        }


    }

    /**
     * 计算加项金额
     *
     * @param list
     */
    private void getAddedItem(List<MAppointentDetailItem> list) {
        // Both sums start from zero so repeated onResume calls do not pile up. Example: gene 200
        // with selected items 35.5 and 64.5 gives personal 100.0 and mAddPrice 300.0.
        mPersonalAddPrice = 0;
        mAddPrice = 0;
        if (isDna) {
            mAddPrice = ArithmeticUtil.add(mAddPrice, mGenePrice);
        }
        for (MAppointentDetailItem item : list) {
            if (item.isSelection) {
                mPersonalAddPrice += Double.valueOf(item.price);
            }
        }
        BigDecimal b1 = new BigDecimal(mPersonalAddPrice);
        mPersonalAddPrice = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
        mAddPrice = ArithmeticUtil.add(mAddPrice, mPersonalAddPrice);
    }

    /**
     * 添加到扣除的List
     *
     * @param list
     * @param toList
     */
    private void addList(List<MAppointentDetailItem> list, List<MAppointentDetailItem> toList) {
        for (int i = 0; i < list.size(); i++) {
            MAppointentDetailItem item = list.get(i);

            if (!isExistInMList(item, toList)) {
                // An item the user deleted moves here, so it is deducted and culled once.
                for (int j = 0; j < mDeletedList.size(); j++) {
                    if (mDeletedList.get(j).itemName.equals(item.itemName)) {
                        mDeletedList.remove(j);
                        mDeletePrice -= Double.valueOf(item.price);
                        mSpecialDeletePrice -= Double.valueOf(item.price);
                    }
                }
                toList.add(item);
                // Only newly moved items are deducted, so calling addList again with the same pool
                // leaves the price unchanged.
                mDeletePrice = ArithmeticUtil.add(mDeletePrice, Double.valueOf(item.price));
            }
        }
    }

    /**
     * 扣除的情况下，增加的项是要保证已经扣除
     */
    private void addToDeleteListFromAddList() {

        // For each added item, an active answer that rules it out unselects it and refunds its
        // price; otherwise it is marked choosable. The age check runs afterward, so an item
        // outside its age range ends up not choosable even when the answer check marked it
        // choosable.
        for (int j = 0; j < HuaxiMedicalAppointmentInfo.mCanAddedItemList.size(); j++) {
            MAppointentDetailItem item = HuaxiMedicalAppointmentInfo.mCanAddedItemList.get(j);
            if (isEquipment && item.isCancelableInstrument) {
                subPrice(item);
            } else if (isHuaiyun && item.isCancelablePregnant) {
                subPrice(item);
            } else if (!isMarried && item.isCancelableMarried) {
                subPrice(item);
            } else if (isPregment && item.isCancelablePregnancy) {
                subPrice(item);
            } else {
                item.isCanChoose = true;
            }
            if ((item.ageLower == 0 && item.ageUpper == 0)) {

            } else {
                if ((age < item.ageLower || age > item.ageUpper)) {
                    subPrice(item);

                }
            }
        }

    }

    /**
     * 减价方案
     *
     * @param item
     */
    private void subPrice(MAppointentDetailItem item) {
        // Only a selected item's price is subtracted, so calling this again for the same item
        // changes no totals; the item is always marked not choosable.
        if (item.isSelection) {
            item.isSelection = false;
            mPersonalAddPrice = ArithmeticUtil.sub(mPersonalAddPrice, Double.valueOf(item.price));
            mAddPrice = ArithmeticUtil.sub(mAddPrice, Double.valueOf(item.price));
        }
        item.isCanChoose = false;
    }

    /**
     * 判断已婚与未婚处理过程中是否存在
     * 根据名称判断
     *
     * @param item
     * @param list
     * @return
     */
    private boolean isExistInMList(MAppointentDetailItem item, List<MAppointentDetailItem> list) {
        // Matches by itemName only, stopping at the first hit; an empty list returns false.
        boolean isExist = false;
        for (int j = 0; j < list.size(); j++) {
            MAppointentDetailItem adi = list.get(j);
            if (adi.itemName.equals(item.itemName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 从扣除列表查找，找到则删除并删除相应的价格
     *
     * @param list
     * @param toList
     */
    private void deleteList(List<MAppointentDetailItem> list, List<MAppointentDetailItem> toList) {
        // Every entry in toList whose name matches a pool item is removed and its price refunded.
        for (int i = 0; i < list.size(); i++) {
            MAppointentDetailItem item = list.get(i);
            for (int j = 0; j < toList.size(); j++) {
                MAppointentDetailItem adi = toList.get(j);
                if (adi.itemName.equals(item.itemName)) {
                    toList.remove(j);
                    mDeletePrice -= Double.valueOf(item.price);
                }

            }

        }
        // One item can carry several cancel flags. An item removed above because one option was
        // switched off is put back here if another option that is still active also excludes it.
        // addList's name check keeps this from deducting twice. Age exclusions are restored too,
        // unless the age list is the one removed, and items the user deleted go back to the
        // deleted list.
        if (list != mAgeList) {
            addList(mAgeList, toList);
        }
        if (isEquipment) {
            addList(mEuipmentList, toList);

        }
        if (isHuaiyun) {
            addList(mHuaiyunList, toList);
        }
        if (isPregment) {
            addList(mPregnancyList, toList);

        }
        if (!isMarried) {
            addList(mMarriedList, toList);


        }
        canDeleteAddList(mCanDeleteItemList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }

    /**
     * Any "appointmentClose" broadcast closes this screen, whatever its extras.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
