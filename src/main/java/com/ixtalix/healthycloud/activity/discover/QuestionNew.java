/*
 * Runs a questionnaire screen: it loads an MQuestion through HealthyService, shows its welcome
 * text, reveals questions as earlier ones are answered, and posts the answers. Start flattens the
 * groups into mQuestionList with 1-based indexes and renders the first question. Each answer
 * widget stores a props map in values under its question id. findNextQuestion then picks the
 * follow-up from option jumps, next ids, list order and checkRule's show/hide rules. showQuestions
 * appends questions of the current group but parks a new group's first question behind the Next
 * button, and showMap stops repeats. With no follow-up, lastQuestion turns Next into submit.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.MyCheckBox;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.commontools.BaseActivityNoSwipe;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;
import com.ixtalix.healthycloud.model.MGroup;
import com.ixtalix.healthycloud.model.MQuestion;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版的问卷页面
 *
 */
public class QuestionNew extends BaseActivityNoSwipe {
    /**
     * Codes read from MGroup.Question.type in showQuestions. Judge questions (3) are drawn with
     * the single-choice view, so they behave exactly like single choice.
     */
    public static final int TYPE_SINGLE_CHOICE = 1; // 单选
    public static final int TYPE_MUTI_CHOICE = 2; // 多选
    public static final int TYPE_JUDGE = 3; // 判断
    public static final int TYPE_FILL_BANK = 4; // 填空

    /**
     * Questionnaire kind codes. mType comes from the intent and is passed unchanged to
     * saveAnwsers; TYPE_NORMAL is the kind requested when an "id" extra is supplied.
     */
    public static final int TYPE_PERSONAL = 1; // 个人问卷
    public static final int TYPE_APPOINTMENTDETAIL = 2; // 满意度问卷
    public static final int TYPE_NORMAL = 3; // 普通问卷
    public static final int TYPE_MATRIX = 5; //矩阵量表调查

    private ScrollView svContent;
    private ScrollView svPage;
    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvContent;
    private TextView tvRight;
    private LinearLayout mContent;
    private LayoutInflater mInflater;
    private Button mBtnNext;
    private Button mBtnStart;
    private TextView mTvCurrent;
    private String mSex; // 成员的性别
    /**
     * Groups of the loaded questionnaire, assigned when Start is pressed. findGroupById and
     * findGroupNameById read it, so they can only run after Start.
     */
    private List<MGroup> mList;
    /**
     * Null until the load succeeds. saveAnwsers reads its hospitalCode and id.
     */
    private MQuestion questions;
    private int appointmentId;
    private HealthyService mService;
    private JSONArray mResultJa;
    /**
     * Ids of questions whose views have been appended. A null lookup means "not shown yet", and
     * the answer listeners test that before calling showQuestions so a question is not added
     * twice.
     */
    private Map<Integer, Boolean> showMap;
    /**
     * Latest answer per question id, replaced on every change. Each map has pageId, group, arrId,
     * type and val; choice questions also have itemId and score. checkRequire, checkRule and
     * saveAnwsers all read it. Being a HashMap, its iteration order is not question order.
     */
    private Map<Integer, Map> values;
    /**
     * Set by lastQuestion and not cleared here. Once true, the Next button submits instead of
     * turning the page.
     */
    private boolean isLastQuestion = false; // 是否最后一题
    /**
     * Divisor for the progress percentage in getIndexOfQuestion; fixed when Start is pressed.
     */
    private int mQuestionLength = 0; // 总共的题量
    private List<MGroup.Question> mQuestionList; // 把所有的问题放到这个集合中
    /**
     * -1 until the first question is rendered. showQuestions compares a question's group with it
     * to tell whether a page boundary has been reached.
     */
    private int mCurrentGroup = -1; // 当前分组
    /**
     * First question of the next page, stored by showQuestions when it meets a group change and
     * read by the Next button.
     */
    private MGroup.Question nextQuestion = null;
    private int mPackageId = -1; // 获取套餐编号

    private String name;
    private String mobile;
    private String idCard;
    private String startTime; // 答题开始时间
    private String endTime; // 答题结束时间
    private int mType; // 问卷类型 1:个人问卷; 2:满意度问卷;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_question_new);

        // Views, title bar and listeners are set up before initData, because the load callbacks
        // write into the welcome views.
        initView();
        onCreateTitleBar();
        initEvents();

        initData();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press opens the confirmation, so holding Back does not stack dialogs.
        // Back is consumed: only the dialog's OK leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                onBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void initView() {
        showMap = new HashMap<Integer, Boolean>();
        values = new HashMap<Integer, Map>();
        mQuestionList = new ArrayList<MGroup.Question>();
        mService = new HealthyService();
        mInflater = LayoutInflater.from(getApplicationContext());
        svContent = (ScrollView) findViewById(R.id.scroll_view);
        mContent = (LinearLayout) findViewById(R.id.content);

        mBtnNext = (Button) findViewById(R.id.btn_next);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);

        mResultJa = new JSONArray();

        tvTitle = (TextView) findViewById(R.id.welcome_title);
        tvLeft = (TextView) findViewById(R.id.welcome_left);
        tvContent = (TextView) findViewById(R.id.welcome_content);
        tvRight = (TextView) findViewById(R.id.welcome_right);
        mBtnStart = (Button) findViewById(R.id.btn_start);
        svPage = (ScrollView) findViewById(R.id.scroll_view_welcome);

        // Integer extras default to -1 when absent. sex may be null; it feeds the welcome text and
        // the default questionnaire request.
        appointmentId = getIntent().getIntExtra("appointmentId", -1);
        mSex = getIntent().getStringExtra("sex");
        mPackageId = getIntent().getIntExtra("packageId", -1);
        mType = getIntent().getIntExtra("type", -1);
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        idCard = getIntent().getStringExtra("idCard");
        // Callers other than PreHealthyQuestion send no name: the signed-in user answers.
        if (name == null) {
            name = Consts.realName == null ? "" : Consts.realName;
        }
    }

    @Override
    protected void onCreateTitleBar() {
        // The left title button leads to the same discard confirmation as the Back key; the right
        // button does nothing.
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                onBack();
            }
        });
    }

    @Override
    protected void initEvents() {
        // Runs only after checkRequire passes. isLastQuestion is tested before nextQuestion is
        // used, so once the end is reached the button submits even if a next-page question was
        // parked earlier.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRequire()) {
                    if (nextQuestion != null || isLastQuestion) {
                        mBtnNext.setVisibility(View.GONE);
                        svContent.setPadding(0, 0, 0, 0);
                        if (!isLastQuestion) {
                            // Clearing the page removes only the views. Answers stay in values and
                            // the ids stay in showMap, so earlier questions are still submitted
                            // and never drawn again.
                            mContent.removeAllViews();
                            // mCurrentGroup is updated first so showQuestions sees the same group
                            // and renders the question instead of parking it again.
                            mCurrentGroup = nextQuestion.group;
                            showQuestions(nextQuestion);
                            // Posted so the scroll happens after the new views have been laid out.
                            svContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    svContent.fullScroll(ScrollView.FOCUS_UP);
                                }
                            });

                            mTvCurrent.setText("( " + getIndexOfQuestion(nextQuestion) + "% ) 当前页：" + findGroupNameById(nextQuestion.group));
                        } else {
                            // The end time is stamped just before the answers are sent.
                            endTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                            // 保存答案到服务器上
                            saveAnwsers();
                        }
                    }
                }
            }
        });

        // Flattens every group into mQuestionList in group order. For example, groups holding 2
        // and 3 questions give indexes 1 to 5. If there are no questions, nothing is rendered and
        // startTime stays unset.
        mBtnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                svPage.setVisibility(View.GONE);
                mList = questions.groups;
                int index = 0;
                for (int i = 0; i < mList.size(); i++) {
                    MGroup group = mList.get(i);
                    List<MGroup.Question> qList = group.arr;
                    for (int j = 0; j < qList.size(); j++) {
                        MGroup.Question qs = qList.get(j);
                        // The running index carries across groups and is what titles and the
                        // required-question toast show.
                        qs.index = ++index;
                        mQuestionList.add(qs);
                    }
                }
                mQuestionLength = mQuestionList.size(); // 获取题的总量
                if (mQuestionLength > 0) {
                    MGroup.Question q = mQuestionList.get(0);
                    showQuestions(q);
                    startTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                }
            }
        });
    }

    /**
     * 检查必答题目是否全部作答
     *
     * @return
     */
    private boolean checkRequire() {
        // Only entries already in values are inspected. An answer counts as missing when its val
        // is "", for example a fill-blank that was cleared or a multi-choice with every box
        // unchecked. Checking stops at the first required miss in HashMap order, which is not
        // necessarily the lowest index.
        boolean valid = true;
        Set<Integer> vkey = values.keySet();
        Iterator<Integer> ite = vkey.iterator();
        while (ite.hasNext()) {
            Integer key = ite.next();
            String value = (String) values.get(key).get("val");
            if ("".equals(value)) {
                MGroup.Question qs = findQuestionById(key);
                if (qs.required) {
                    showShortToast("第" + qs.index + "题为必答题!");
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Handles three cases. On the very first call it renders the question and sets the progress
     * text. When the question belongs to a different group than mCurrentGroup, it renders nothing:
     * it applies the group's rule, parks the result in nextQuestion and shows the Next button.
     * Otherwise it updates the progress and renders the question in place.
     */
    private void showQuestions(MGroup.Question question) {
        if (mCurrentGroup == -1) {
            mTvCurrent.setVisibility(View.VISIBLE);
            mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
        } else if (mCurrentGroup != question.group) { //判断是否进入新的分类
            MGroup group = findGroupById(question.group);
            // The group rule is evaluated at the boundary against the answers so far. The group id
            // is passed as ignoreGroupId, so a skip moves past every question of that group. A
            // null result means nothing is left, and the submit button appears instead.
            if (question != null && !(group.rule == null || "".equals(group.rule))) {
                question = checkRule(question, group.rule, question.group);
                if (question == null) {
                    lastQuestion();
                    return;
                }
            }
            nextQuestion = question;
            mBtnNext.setVisibility(View.VISIBLE);
            // Reserves 45dp below the content while the Next button is visible; the Next handler
            // sets the padding back to 0.
            svContent.setPadding(0, 0, 0, DensityUtil.dip2px(45));
            svContent.fullScroll(ScrollView.FOCUS_DOWN);
            return;
        } else {
            mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
        }

        // The question is marked as shown before its view is built, so listener-driven calls that
        // land on it again do not append a duplicate.
        mCurrentGroup = question.group;
        showMap.put(question.id, true);
        //根据问题区分类型 显示试图
        switch (question.type) {
            case TYPE_SINGLE_CHOICE:
                getSingleChoiceView(question);
                break;
            case TYPE_MUTI_CHOICE:
                getMutiChoiceView(question);
                break;
            case TYPE_JUDGE:
                getSingleChoiceView(question);
                break;
            case TYPE_FILL_BANK:
                getFillBankView(question);
                break;
            default:
                break;
        }

        svContent.post(new Runnable() {
            @Override
            public void run() {
                svContent.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // Optional questions do not wait for an answer. The follow-up is looked up with no jump
        // and nextId 0, so list order is used and the question's next field is ignored. This
        // repeats through consecutive optional questions until a required one, a group change or
        // the end.
        if (!question.required && question.group == mCurrentGroup) { // 判断是否同组
            MGroup.Question q = findNextQuestion(question.id, 0, 0, 0);
            if (q != null) {
                nextQuestion = q;
                if (q.group != mCurrentGroup) {
                    mBtnNext.setVisibility(View.VISIBLE);
                    svContent.setPadding(0, 0, 0, DensityUtil.dip2px(45));
                    svContent.fullScroll(ScrollView.FOCUS_DOWN);
                } else if (null == showMap.get(nextQuestion.id)) {
                    showQuestions(nextQuestion);
                }
            } else { // 最后一题
                lastQuestion();
            }
        }
    }

    /**
     * 根据将要跳到的问题来判断是否跳
     *
     * @param question
     * @return
     */
    private MGroup.Question checkRule(MGroup.Question question, String ruleStr, int ignoreGroupId) {
        // The rule string is "questionId,itemId,action" entries separated by ';'. Entries with
        // fewer than three fields are ignored, and a non-numeric id throws NumberFormatException.
        // "hide" skips the candidate when the recorded itemId equals the rule's item; "show" skips
        // it when they differ. For example, "12,45,hide" with question 12 answered by item 45
        // replaces the candidate with its successor. Rules on unanswered questions, or on
        // fill-blank answers that have no itemId, have no effect.
        String[] rules = ruleStr.split(";");
        for (String s : rules) {
            String[] items = s.split(",");
            if (items.length < 3) {
                continue;
            }
            Integer questionId = Integer.parseInt(items[0]);
            Integer itemId = Integer.parseInt(items[1]);
            if (values.containsKey(questionId)) {
                Map map = values.get(questionId);
                if (map.containsKey("itemId")) {
                    String id = (String) map.get("itemId");
                    if (id.equals(String.valueOf(itemId)) && "hide".equals(items[2])) {
                        // The replacement comes from findNextQuestion, which applies the new
                        // candidate's own rule. Later entries in this loop are then tested against
                        // the replacement.
                        question = findNextQuestion(question.id, 0, question.next, ignoreGroupId);
                    } else if (!id.equals(String.valueOf(itemId)) && "show".equals(items[2])) {
                        question = findNextQuestion(question.id, 0, question.next, ignoreGroupId);
                    }
                }
            }
        }
        return question;
    }

    /**
     * 获取下一个问题的实体
     *
     * @param currentId
     * @param jumpId
     * @param nextId
     * @return
     */
    private MGroup.Question findNextQuestion(int currentId, int jumpId, int nextId, int ignoreGroupId) {
        // Picks the candidate in this order: jumpId first, then nextId, then the question after
        // currentId in list order. An unknown id yields null, which every caller treats as the end
        // of the questionnaire. With ignoreGroupId 0, no group is skipped unless a group actually
        // has id 0.
        MGroup.Question question = null;
        if (jumpId != 0) {
            question = findQuestionById(jumpId);
        } else if (nextId != 0) {
            question = findQuestionById(nextId);
        } else if (nextId == 0) {
            question = findNextQuestionByCurrentId(currentId);
        }

        if (question != null) {
            // Recursion walks on through the ignored group, following each skipped question's next
            // field, until a question of another group or null is reached.
            if (question.group == ignoreGroupId) { // 如果是同分组，则过滤掉
                question = findNextQuestion(question.id, 0, question.next, ignoreGroupId);
            }
        }

        // 根据问题来判断是否要跳
        if (question != null && question.rule != null) {
            question = checkRule(question, question.rule, ignoreGroupId);
        }

        return question;
    }

    /**
     * 获取单选的试图
     *
     * @param question
     */
    private void getSingleChoiceView(final MGroup.Question question) {

        // Single choice reuses the multi-choice layout. Exclusivity is enforced in the checkbox
        // listener, not by the layout.
        View view = mInflater.inflate(R.layout.view_muti_choice, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        final TextView tvTitleId = (TextView) view.findViewById(R.id.tv_title_id);

        TextView tvRequire = (TextView) view.findViewById(R.id.tv_require);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);

        final LinearLayout checkboxGroup = (LinearLayout) view.findViewById(R.id.checkbox_group);

        String title = question.index + "、（单选）" + question.title;
        tvTitle.setText(title);
        tvTitleId.setText(String.valueOf(question.id));

        if (question.prompt != null && !"".equals(question.prompt)) {
            tvTip.setText(question.prompt);
            tvTip.setVisibility(View.VISIBLE);
        }

        // If any option carries a jump target, a warning is shown and the options are locked after
        // the first choice, because the branch it opened has already been appended.
        boolean isJump = false;
        for (int x = 0; x < question.items.size(); x++) {
            MGroup.Question.Item item = question.items.get(x);
            if (item.jump != 0) {
                isJump = true;
            }
        }
        if (isJump) {
            tvRequire.setText("说明：选项会影响题目设置，一旦选择就无法修改，请仔细查看");
            tvRequire.setVisibility(View.VISIBLE);
        }
        final boolean isJumpFinal = isJump;

        for (int x = 0; x < question.items.size(); x++) {
            View checkboxView = mInflater.inflate(R.layout.view_group_research_item, null);

            final MGroup.Question.Item item = question.items.get(x);
            final MyCheckBox checkBox = (MyCheckBox) checkboxView.findViewById(R.id.checkbox);
            checkBox.setHeight(DensityUtil.dip2px(35));
            checkBox.setWidth(DensityUtil.dip2px(800));
            try {
                checkBox.setText(item.title);
                // The checkbox id is set to the item id, so getId later gives the itemId stored in
                // values. If the conversion throws, the trace is printed and the box keeps its
                // default id.
                checkBox.setId(Integer.valueOf(String.valueOf(item.id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a box unchecks the others. Each setChecked(false) runs that
                    // sibling's own listener first, which writes an empty answer and does its own
                    // next-question lookup with its item's jump. This listener's put comes
                    // afterwards, so values ends up holding the new choice.
                    String itemId = "";
                    String val = "";
                    if (isChecked) {
                        int option = 0;
                        for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                            if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                                option++;
                                MyCheckBox ck = (MyCheckBox) checkboxGroup.getChildAt(i);
                                if (ck.isChecked()) {
                                    if (ck.getId() != checkBox.getId()) {
                                        ck.setChecked(false);
                                    } else {
                                        // val is the 1-based option number; prompt TextViews
                                        // between the options are not counted.
                                        val = "" + option;
                                        itemId = String.valueOf(checkBox.getId());
                                    }
                                }
                            }
                        }
                    } else {
                        values.remove(values.get(question.id));
                    }
                    Map props = new HashMap();
                    props.put("pageId", question.pageId);
                    props.put("group", question.group);
                    props.put("arrId", question.id);
                    props.put("type", question.type);
                    props.put("val", val);
                    props.put("itemId", itemId);
                    // 存储答案时把选项分值字段添加进去
                    if (isChecked) {
                        // An unchecked answer is stored without a score key.
                        props.put("score", item.score);
                    }
                    values.put(question.id, props);
                    //通过问题ID判断是否是最后一题，如果是就显示提交按钮。
                    TextView tvId = (TextView) view.findViewById(R.id.tv_title_id);
                    int questionId = Integer.valueOf(tvId.getText().toString());
                    MGroup.Question q = findQuestionById(questionId);
                    // The chosen item's jump takes precedence over the question's next field.
                    MGroup.Question nextQuestion = findNextQuestion(questionId, item.jump, q.next, 0);
                    if (nextQuestion == null) {
                        lastQuestion();
                    } else {
                        // If the follow-up is already on screen, the listener returns before the
                        // lock step. Options are therefore locked only after a new question is
                        // revealed or the end is reached.
                        if (showMap.get(nextQuestion.id) == null) {
                            showQuestions(nextQuestion);
                        } else {
                            return;
                        }
                    }
                    // Disables every option of this question so a branching choice cannot be
                    // changed after its follow-ups appeared.
                    if (isJumpFinal) {
                        for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                            if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                                MyCheckBox ck = (MyCheckBox) checkboxGroup.getChildAt(i);
                                ck.setEnabled(false);
                            }
                        }
                    }

                }
            });
            checkboxGroup.addView(checkBox);

            // Option prompts are added as plain TextViews between the checkboxes. That is why
            // every loop over checkboxGroup tests instanceof MyCheckBox.
            if (item.prompt != null && !"".equals(item.prompt)) {
                TextView tv_prompt = new TextView(this);
                tv_prompt.setText(item.prompt);
                tv_prompt.setTextColor(this.getResources().getColor(R.color.lightTextBlack));
                tv_prompt.setTextSize(12);
                checkboxGroup.addView(tv_prompt);
            }
        }

        mContent.addView(view);
    }

    /**
     * 获取多选的试图
     *
     * @param question
     * @return
     */
    private void getMutiChoiceView(final MGroup.Question question) {
        // Multi-choice has no required-note and never locks its options. Every change rewrites the
        // whole answer from the current checkbox states.
        View view = mInflater.inflate(R.layout.view_muti_choice, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        final TextView tvTitleId = (TextView) view.findViewById(R.id.tv_title_id);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        final LinearLayout checkboxGroup = (LinearLayout) view.findViewById(R.id.checkbox_group);

        String title = question.index + "、（多选）" + question.title;
        tvTitle.setText(title);

        if (question.prompt != null && !"".equals(question.prompt)) {
            tvTip.setText(question.prompt);
            tvTip.setVisibility(View.VISIBLE);
        }

        tvTitleId.setText(String.valueOf(question.id));

        for (int x = 0; x < question.items.size(); x++) {
            View checkboxView = mInflater.inflate(R.layout.view_group_research_item, null);
            final MGroup.Question.Item item = question.items.get(x);
            final MyCheckBox checkBox = (MyCheckBox) checkboxView.findViewById(R.id.checkbox);
            checkBox.setHeight(DensityUtil.dip2px(35));
            checkBox.setWidth(DensityUtil.dip2px(800));
            try {
                checkBox.setText(item.title);
                checkBox.setId(Integer.valueOf(String.valueOf(item.id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String result = "";
                    String vals = "";
                    int option = 0;
                    // Score is the sum of the chosen items' scores, found through findItemByItemId
                    // using each box's id.
                    int score = 0;
                    for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                        if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                            option++;
                            MyCheckBox checkBox = (MyCheckBox) checkboxGroup.getChildAt(i);
                            if (checkBox.isChecked()) {
                                // Checked boxes are joined in display order. Checking the first
                                // and third options, whose ids are 45 and 47, gives val "1,3" and
                                // itemId "45,47". Unchecking all leaves both as "", which
                                // checkRequire treats as unanswered.
                                vals = vals + option + ",";
                                result = result + checkBox.getId() + ",";
                                score += findItemByItemId(checkBox.getId(), question).score;
                            }
                        }
                    }
                    // Drops the trailing comma that the loop appends after the last entry.
                    if (!"".equals(result)) {
                        result = result.substring(0, result.length() - 1);
                    }
                    if (!"".equals(vals)) {
                        vals = vals.substring(0, vals.length() - 1);
                    }
                    Map props = new HashMap();
                    props.put("pageId", question.pageId);
                    props.put("group", question.group);
                    props.put("arrId", question.id);
                    props.put("type", question.type);
                    props.put("val", vals);
                    props.put("itemId", result);
                    // 存储答案时把选项分值字段添加进去
                    props.put("score", score);
                    values.put(question.id, props);

                    //通过问题ID判断是否是最后一题，如果是就显示提交按钮。
                    TextView tvId = (TextView) view.findViewById(R.id.tv_title_id);
                    int questionId = Integer.valueOf(tvId.getText().toString());
                    MGroup.Question q = findQuestionById(questionId);

                    // Item jumps are not consulted for multi-choice; the follow-up comes from
                    // q.next, or list order when that is 0.
                    MGroup.Question nextQuestion = findNextQuestion(questionId, 0, q.next, 0);
                    if (nextQuestion == null) {
                        lastQuestion();
                    } else if (null == showMap.get(nextQuestion.id)) {
                        showQuestions(nextQuestion);
                    }
                }
            });
            checkboxGroup.addView(checkBox);

            if (item.prompt != null && !"".equals(item.prompt)) {
                TextView tv_prompt = new TextView(this);
                tv_prompt.setText(item.prompt);
                tv_prompt.setTextColor(this.getResources().getColor(R.color.lightTextBlack));
                tv_prompt.setTextSize(12);
                checkboxGroup.addView(tv_prompt);
            }
        }
        mContent.addView(view);
    }

    /**
     * 获取填空的视图
     *
     * @param question
     */
    private void getFillBankView(final MGroup.Question question) {
        // The limit field picks the box style. "longtext" is 100dp tall and top-aligned,
        // "shorttext" and "number" are 40dp, and "number" also switches to a numeric keyboard. Any
        // other value keeps the layout's defaults.
        View view = mInflater.inflate(R.layout.view_fill_blank, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        final TextView tvTitleId = (TextView) view.findViewById(R.id.tv_title_id);
        EditText etAnswer = (EditText) view.findViewById(R.id.et_answer);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);

        if (question.prompt != null && !"".equals(question.prompt)) {
            tvTip.setText(question.prompt);
            tvTip.setVisibility(View.VISIBLE);
        }

        // 设置填空框的样式
        if ("longtext".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAnswer.getLayoutParams();
            params.height = DensityUtil.dip2px(100);
            etAnswer.setLayoutParams(params);
            etAnswer.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if ("shorttext".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAnswer.getLayoutParams();
            params.height = DensityUtil.dip2px(40);
            etAnswer.setLayoutParams(params);
            etAnswer.setGravity(Gravity.CENTER_VERTICAL);
        } else if ("number".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etAnswer.getLayoutParams();
            params.height = DensityUtil.dip2px(40);
            etAnswer.setLayoutParams(params);
            etAnswer.setGravity(Gravity.CENTER_VERTICAL);
            etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        String title = question.index + "、（填空）" + question.title;
        tvTitle.setText(title);
        tvTitleId.setText(String.valueOf(question.id));
        etAnswer.setHint(question.prompt);
        etAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Map props = new HashMap();
                props.put("pageId", question.pageId);
                props.put("group", question.group);
                props.put("arrId", question.id);
                props.put("type", question.type);
                props.put("val", s.toString());
                values.put(question.id, props);
                //通过问题ID判断是否是最后一题，如果是就显示提交按钮。
                MGroup.Question nextQuestion = findNextQuestion(question.id, 0, question.next, 0);
                if (nextQuestion == null) {
                    lastQuestion();
                } else {
                    if (null == showMap.get(nextQuestion.id)) {
                        showQuestions(nextQuestion);
                    }
                }

            }
        });
        mContent.addView(view);

    }


    /**
     * Linear search over the flattened list; returns null for an id that is not present.
     */
    private MGroup.Question findQuestionById(int id) {
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question question = mQuestionList.get(i);
            if (id == question.id) {
                return question;
            }
        }
        return null;
    }

    /**
     * 根据传入的问题对象来获取当前问题的序号
     *
     * @param qs
     * @return
     */
    private int getIndexOfQuestion(MGroup.Question qs) {
        // Gives the progress percentage with integer division. For example, the 3rd of 8 questions
        // gives 3 * 100 / 8 = 37. It returns 0 when the question is not in the list.
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question question = mQuestionList.get(i);
            if (qs.id == question.id) {
                return (i + 1) * 100 / mQuestionLength;
            }
        }
        return 0;
    }

    private String findGroupNameById(int id) {
        for (int i = 0; i < mList.size(); i++) {
            MGroup group = mList.get(i);
            if (group.id == id) {
                return group.title;
            }
        }
        return null;
    }

    private MGroup findGroupById(int id) {
        for (int i = 0; i < mList.size(); i++) {
            MGroup group = mList.get(i);
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * 根据当前题目编号获取下一个题的实体对象
     *
     * @param id
     * @return
     */
    private MGroup.Question findNextQuestionByCurrentId(int id) {
        // Returns the entry right after the matching id in flattened order, crossing group
        // boundaries. It returns null when the id is last or absent.
        boolean findCurrent = false;
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question question = mQuestionList.get(i);
            if (findCurrent) {
                return question;
            }

            if (id == question.id) {
                findCurrent = true;
            }
        }
        return null;
    }

    /**
     * 根据选中的选项来获取实体
     *
     * @param itemId
     * @param q
     * @return
     */
    private MGroup.Question.Item findItemByItemId(int itemId, MGroup.Question q) {
        // Looks the item up by id within the given question only; returns null when absent.
        List<MGroup.Question.Item> list = q.items;
        for (int i = 0; i < list.size(); i++) {
            MGroup.Question.Item item = q.items.get(i);
            if (itemId == item.id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows the button as the submit button. Submission still goes through the Next handler, so
     * checkRequire runs first.
     */
    private void lastQuestion() {
        mBtnNext.setText("提交问卷");
        mBtnNext.setVisibility(View.VISIBLE);
        isLastQuestion = true;
    }

    private void onBack() {

        // OK closes the screen without saving; the answers kept in values are dropped along with
        // the activity.
        final MyDialog dialog = new MyDialog(this, "返回后已答的所有问卷将删除，是否确定返回?");
        dialog.show();

        // 添加监听事件
        dialog.setClickListener(new MyDialog.ClickListener() {
            @Override
            public void onButtonOk() {
                finish();
                dialog.dismiss();
            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
    }

    private void initData() {
        // The listener is registered before the request is issued. The welcome page is made
        // visible only when the result carries a desc.
        mService.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                questions = (MQuestion) resultList;
                if (questions != null && questions.desc != null) {
                    svPage.setVisibility(View.VISIBLE);

                    tvTitle.setText(questions.desc.title);
                    tvRight.setText(questions.desc.right);
                    // "${name}" and "${sex}" placeholders in the left text are filled in, with the
                    // sex wrapped in parentheses.
                    tvLeft.setText(questions.desc.left
                            .replace("${name}", name)
                            .replace("${sex}", "(" + mSex + ")"));
                    String content = "";

                    // Each paragraph gets three leading tabs and a trailing newline. The text is
                    // set on every pass, so the view ends with all paragraphs joined.
                    for (int i = 0; i < questions.desc.p.length; i++) {
                        String pi = questions.desc.p[i];
                        content = content + "\t\t\t" + pi + "\n";
                        tvContent.setText(content);
                    }
                }
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(QuestionNew.this, error)) {
                    showShortToast(error);
                }
            }
        });

        // The blocking progress dialog is closed in both callbacks.
        showUnClickableProcessDialog(this);
        // 获取问题列表:问卷列表打开的按 id 取,其余取体检基线问卷
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            // A questionnaire opened from the list is loaded by its id. Otherwise the default one
            // is requested by appointment id and sex.
            mService.getQuestionDetailById(id, TYPE_NORMAL);
        } else {
            mService.getQuestionDetailDefault(appointmentId, mSex);
        }
    }

    /**
     * 保存用户答案
     */
    public void saveAnwsers() {
        // Each answer map becomes one JSONObject with the same keys. Array order follows HashMap
        // iteration, and a key that fails to serialise is printed and left out.
        JSONArray ja = new JSONArray();
        Iterator<Map> it = values.values().iterator();
        while (it.hasNext()) {
            Map map = it.next();
            JSONObject jo = new JSONObject();
            Iterator ite = map.keySet().iterator();
            while (ite.hasNext()) {
                String key = (String) ite.next();
                try {
                    jo.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ja.put(jo);
        }

        // Sends the answers along with the start and end times, the loaded questionnaire's
        // hospital code and id, the intent-supplied type and the respondent's details.
        mService.saveAnwsers(ja.toString(), appointmentId, endTime, startTime, questions.hospitalCode, questions.id, mType, name, idCard, mobile, new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();

                showShortToast("问卷提交成功");
                // The success result is cast to a String answer id.
                final String answerId = (String) resultList;

                // Sets RESULT_OK with isOk and answerId for the caller and closes this screen; the success
                // screen is started below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.putExtra("isOk", true);
                        i.putExtra("answerId", answerId);
                        setResult(Activity.RESULT_OK, i);

                        finish();
                    }
                });

                // The success screen receives the appointment id, answer id and package id, which
                // is -1 when no package was supplied.
                Intent intent = new Intent(QuestionNew.this, QuestionSuccess.class);
                intent.putExtra("appointmentId", appointmentId);
                intent.putExtra("answerId", answerId);
                intent.putExtra("packageId", mPackageId); // 将套餐编号加入到bundle中
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                // The button was hidden when submission began; showing it again lets the user
                // retry with the same stored answers.
                mBtnNext.setVisibility(View.VISIBLE);

                closeProcessDialog();
                showShortToast(error);
            }
        });

        // The progress dialog is shown after the request is issued and is closed in both
        // callbacks.
        showUnClickableProcessDialog(this);
    }
}
