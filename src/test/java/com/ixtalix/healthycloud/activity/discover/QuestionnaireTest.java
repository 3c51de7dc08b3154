/*
 * Drives the health questionnaire from the PreHealthyQuestion form through QuestionNew to the
 * QuestionSuccess advice, against the fake server. fillForm turns the entered name, ID card and
 * mobile into the intent for QuestionNew. open waits for its welcome screen and starts the first
 * group. Options are clicked by their view ids, and fill-in boxes are found by a hidden
 * question-id text. A submission is checked by reading the newest entry of the server's
 * baselineAnswers.
 */
package com.ixtalix.healthycloud.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class QuestionnaireTest extends ServerTest {

    /** The form as the user fills it; returns the questionnaire's intent. */
    private Intent fillForm(String name, String idCard, String mobile) {
        // The started intent carries the form's values for QuestionNew, including a sex extra the
        // form derives, as the first test checks.
        PreHealthyQuestion pre = Robolectric.buildActivity(PreHealthyQuestion.class).setup().get();
        ((EditText) pre.findViewById(R.id.tv_name)).setText(name);
        ((EditText) pre.findViewById(R.id.tv_id_card)).setText(idCard);
        ((EditText) pre.findViewById(R.id.tv_mobile)).setText(mobile);
        pre.findViewById(R.id.btn_submit).performClick();
        return shadowOf(pre).getNextStartedActivity();
    }

    private QuestionNew open(Intent i) {
        QuestionNew q = Robolectric.buildActivity(QuestionNew.class, i).setup().get();
        // The welcome screen appears once the questionnaire has loaded; btn_start then shows the
        // first group.
        waitFor(() -> q.findViewById(R.id.scroll_view_welcome).getVisibility() == View.VISIBLE);
        q.findViewById(R.id.btn_start).performClick();
        return q;
    }

    /**
     * Option views carry their item id as their view id, so a number such as 1012 finds that
     * option.
     */
    private static void choose(Activity a, int itemId) {
        a.findViewById(itemId).performClick();
    }

    private JSONObject lastSaved() throws Exception {
        // The server appends each submission, so the last element is the newest.
        JSONArray saved = server.state.seed.getJSONArray("baselineAnswers");
        return saved.getJSONObject(saved.length() - 1);
    }

    @Test
    public void periodicQuestionnaireEndsWithTheAdviceOfTheAnswers() throws Exception {
        Intent start = fillForm("张三", "510104198001010014", "13800000000");
        assertEquals("男", start.getStringExtra("sex"));
        QuestionNew q = open(start);
        assertEquals("尊敬的张三(男)：", text(q, R.id.welcome_left));

        choose(q, 1012);                                   // 不吸烟: the second option, after a prompt line
        // Question 102 is a fill-in question; its box is found through the hidden id text.
        EditText height = findFill(q, 102);
        height.setText("175");
        choose(q, 1031);                                   // 头晕 and 胸闷
        choose(q, 1032);
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_next).getVisibility());
        q.findViewById(R.id.btn_next).performClick();      // the next group
        choose(q, 2011);                                   // 饮酒: jumps to 202, then 203
        choose(q, 2032);
        // On the last group the next button turns into submit.
        assertEquals("提交问卷", text(q, R.id.btn_next));
        q.findViewById(R.id.btn_next).performClick();
        // Submission is asynchronous; the activity finishes with RESULT_OK and isOk once the
        // server has accepted it.
        waitFor(q::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        Intent result = shadowOf(q).getResultIntent();
        assertTrue(result.getBooleanExtra("isOk", false));

        JSONArray answers = lastSaved().getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (a.getInt("arrId") == 101) {
                // The single choice is stored by its position, 2, which matches the second option
                // named above.
                assertEquals("2", a.getString("val"));
            } else if (a.getInt("arrId") == 103) {
                // Both chosen items of question 103 are stored comma-joined, with a score of 3.
                assertEquals("1031,1032", a.getString("itemId"));
                assertEquals(3, a.getInt("score"));
            }
        }

        Intent success = shadowOf(q).getNextStartedActivity();
        // The advice screen is started with the same answerId that is returned to the caller.
        assertEquals(result.getStringExtra("answerId"), success.getStringExtra("answerId"));
        QuestionSuccess s = Robolectric.buildActivity(QuestionSuccess.class, success).setup().get();
        waitFor(() -> text(s, R.id.tv_tips).contains("胸闷"));
        String tips = text(s, R.id.tv_tips);
        assertTrue(tips.contains("肝功能"));
        assertTrue(tips.contains("运动"));
        // No-smoking was answered, so quitting-smoking advice must be absent.
        assertTrue(!tips.contains("戒烟"));
    }

    /** The fill-in box of a question: the EditText in the view whose hidden id text is the question id. */
    private static EditText findFill(Activity a, int questionId) {
        // Scans the direct children of the content area, one view per question. It fails the test
        // if no child has the id.
        android.view.ViewGroup content = a.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            TextView id = v.findViewById(R.id.tv_title_id);
            if (id != null && id.getText().toString().equals(String.valueOf(questionId))) {
                return v.findViewById(R.id.et_answer);
            }
        }
        throw new AssertionError("no question " + questionId);
    }

    @Test
    public void clearedRequiredAnswerStopsTheNextPage() {
        // Entering a height and then clearing it must count as unanswered.
        QuestionNew q = open(fillForm("李四", "510104199002020024", "13900000000"));
        choose(q, 1011);
        EditText height = findFill(q, 102);
        height.setText("160");
        height.setText("");
        q.findViewById(R.id.btn_next).performClick();
        // The toast names the question by its number in the group, 2.
        assertEquals("第2题为必答题!", lastToast());
    }

    @Test
    public void emptyNameIsRefused() {
        PreHealthyQuestion pre = Robolectric.buildActivity(PreHealthyQuestion.class).setup().get();
        // With every field empty, the name check is the one reported.
        pre.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名不能为空", lastToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        QuestionNew q = open(fillForm("王五", "110105198505050038", "13700000000"));
        // The back key is sent as a down and up pair. It must open a confirmation dialog instead
        // of finishing.
        q.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        q.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(!q.isFinishing() && ShadowDialog.getLatestDialog().isShowing());   // the key asks too
        ShadowDialog.getLatestDialog().dismiss();
        // The top-left button asks as well; btn_ok of that dialog then finishes the activity.
        q.findViewById(R.id.btn_top_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(q.isFinishing());
    }

    @Test
    public void listedQuestionnaireOfOneGroupCanBeSubmitted() {
        // A questionnaire chosen from the list by id needs a signed-in user and skips the form.
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionNew.class).putExtra("id", "13");
        QuestionNew q = open(i);
        choose(q, 13012);
        // This questionnaire has one group, so submit is offered after the first answer.
        assertEquals("提交问卷", text(q, R.id.btn_next));
        q.findViewById(R.id.btn_next).performClick();
        waitFor(q::isFinishing);
        QuestionSuccess advice = Robolectric.buildActivity(QuestionSuccess.class,
                shadowOf(q).getNextStartedActivity()).setup().get();
        waitFor(() -> "血压不稳定，建议尽快到心内科复诊。\n".equals(text(advice, R.id.tv_tips)));
    }
}
