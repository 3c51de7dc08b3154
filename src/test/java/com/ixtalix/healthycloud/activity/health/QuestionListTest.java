/*
 * Covers how a questionnaire is started or an earlier answer reused, and how a listed
 * questionnaire is filled in and shown again, with Robolectric activities talking to the
 * ServerTest server. ChooseToQuestion is built through choose with the extras a caller would pass.
 * The tests then read the activities started next and the answers the server keeps for the
 * signed-in user.
 */
package com.ixtalix.healthycloud.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuestionListTest extends ServerTest {

    /**
     * Builds ChooseToQuestion with an idCard plus fixed packageId and sex extras; only the idCard
     * differs between uses, and it decides whether a saved answer is found.
     */
    private ChooseToQuestion choose(String idCard) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseToQuestion.class);
        i.putExtra("idCard", idCard);
        i.putExtra("packageId", 7);
        i.putExtra("sex", "女");
        return Robolectric.buildActivity(ChooseToQuestion.class, i).setup().get();
    }

    @Test
    public void thisYearsAnswerIsReusedOrTheQuestionnaireOpens() throws Exception {
        signIn();
        // nothing answered this year: "start" opens the questionnaire with the caller's extras
        ChooseToQuestion fresh = choose("510104199002020024");
        fresh.findViewById(R.id.btn_start).performClick();
        Intent q = shadowOf(fresh).getNextStartedActivity();
        assertEquals(QuestionNew.class.getName(), q.getComponent().getClassName());
        assertEquals("510104199002020024", q.getStringExtra("idCard"));

        // answered this year: "last" hands the answer id back and shows its advice
        Result saved = new Result();
        // Saves an answer for a second id number directly through HealthyService with the Result
        // as listener; its data is the answer id that btn_last must hand back.
        new HealthyService().saveAnwsers("[]", -1, "2026-12-17 10:00:00", "2026-12-17 09:50:00", "HXBJ", 1, 1,
                "赵六", "110105198505050038", "13700000009", saved);
        saved.await();
        ChooseToQuestion again = choose("110105198505050038");
        // The screen shows btn_last only after its lookup has answered, so its visibility is
        // awaited before the click.
        waitFor(() -> again.findViewById(R.id.btn_last).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btn_last).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(saved.data, shadowOf(again).getResultIntent().getStringExtra("answerId"));
        assertEquals(QuestionSuccess.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listedQuestionnaireIsAnsweredAndShownFilled() throws Exception {
        String mobile = signIn();
        HealthyQuestions list = Robolectric.buildActivity(HealthyQuestions.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 2); // types 1 and 3
        assertEquals("门诊就医体验调查", text(row(lv, 1), R.id.tv_name));
        // Tapping row 1 opens the detail screen; the started intent is kept and reused below to
        // build that screen twice.
        tap(lv, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthyQuestionDetail.class.getName(), open.getComponent().getClassName());

        HealthyQuestionDetail d = Robolectric.buildActivity(HealthyQuestionDetail.class, open).setup().get();
        // 11012 is the id of a generated answer view, present once the questions have loaded;
        // submitting before choosing it gives the required-question toast for question 1.
        waitFor(() -> d.findViewById(11012) != null);
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("第1题为必答题!", lastToast());
        d.findViewById(11012).performClick();
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(d::isFinishing);
        // The stored answer is keyed by the ids seen here: object 11 maps 1101 to the chosen
        // view's id 11012.
        JSONObject answers = server.state.users.get(mobile).getJSONArray("questionAnswers").getJSONObject(0);
        assertEquals("11012", answers.getJSONObject("11").getString("1101"));

        // Opening the same intent again must load the saved answer and show that choice checked.
        HealthyQuestionDetail again = Robolectric.buildActivity(HealthyQuestionDetail.class, open).setup().get();
        waitFor(() -> again.findViewById(11012) != null);
        assertTrue(((android.widget.RadioButton) again.findViewById(11012)).isChecked());

        // The second listed questionnaire opens QuestionNew instead of the detail screen, passing
        // its id as a string extra.
        tap(lv, 2);
        Intent third = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionNew.class.getName(), third.getComponent().getClassName());
        assertEquals("13", third.getStringExtra("id"));
    }
}
