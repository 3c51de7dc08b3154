/*
 * Follows feedback from writing it, through the paged list of sent feedback, to its detail screen,
 * and checks that a page lost to a failed request can be loaded again. Suggestion takes its type
 * from a popup and sends with the top-right button. SuggestList shows ten rows per page between a
 * header and a footer that loads the next page.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FeedbackTest extends ServerTest {

    @Test
    public void submitThenListThenDetail() {
        signIn();
        Suggestion s = Robolectric.buildActivity(Suggestion.class).setup().get();
        // The type row opens a popup; item 1 of its first column is the type whose label must then
        // appear.
        s.findViewById(R.id.rl_type).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(popupColumn(0)).performItemClick(1);
        assertEquals("使用问题", ((TextView) s.findViewById(R.id.tv_suggestion_type)).getText().toString());
        ((EditText) s.findViewById(R.id.et_suggestion)).setText("预约页面打不开");
        s.findViewById(R.id.tv_top_right).performClick();
        waitFor(s::isFinishing);

        SuggestList list = Robolectric.buildActivity(SuggestList.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 3); // header, one row, footer
        assertEquals("预约页面打不开", text(row(lv, 1), R.id.item_name));
        assertEquals("未回复", text(row(lv, 1), R.id.item_status));
        // New feedback is listed as unanswered, and opening it passes isDeal as false.
        tap(lv, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(false, detail.getBooleanExtra("isDeal", true));

        SuggestDetail d = Robolectric.buildActivity(SuggestDetail.class, detail).setup().get();
        TextView question = d.findViewById(R.id.tv_question);
        // The detail loads its text asynchronously, so the question is awaited; with no reply yet,
        // the content shows the unanswered label.
        waitFor(() -> "预约页面打不开".equals(question.getText().toString()));
        assertEquals("使用问题", ((TextView) d.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("未回复", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        signIn();
        com.ixtalix.healthycloud.service.UserService us = new com.ixtalix.healthycloud.service.UserService();
        // Twelve suggestions are more than the ten rows of one page, so a second page is needed.
        for (int i = 0; i < 12; i++) {
            Result r = new Result();
            us.setResultListener(r);
            us.submitSuggestion("意见" + i, "1");
            r.await();
        }
        SuggestList list = Robolectric.buildActivity(SuggestList.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 10);
        // The first footer tap is made inside unreachable, so that page request fails and the
        // count stays at ten rows.
        unreachable(() -> row(lv, lv.getAdapter().getCount() - 1).performClick());
        // the footer loads the failed page again; it is tapped until the page has come, as a late
        // failure can still hold the list busy at the first tap
        waitFor(() -> {
            row(lv, lv.getAdapter().getCount() - 1).performClick();
            return lv.getAdapter().getCount() == 2 + 12;
        });
    }

    @Test
    public void emptyTypeIsRefused() {
        // No sign-in: the missing type is refused by the screen itself.
        Suggestion s = Robolectric.buildActivity(Suggestion.class).setup().get();
        s.findViewById(R.id.tv_top_right).performClick();
        assertEquals("请选择反馈类型", lastToast());
    }
}
