/*
 * Drives the medication screens under Robolectric against the test server that ServerTest
 * provides, and checks both what the screens show and what ends up in the server's per-user state.
 * Plans are mostly seeded by calling SetupService directly through plan, whose Result listener is
 * awaited so each request has finished before the next step. The screens are then built and polled
 * with waitFor, because their own requests answer asynchronously. Dates are all relative to the
 * current day through daysAgo, so the history test's expected row counts depend on the day of the
 * month the suite runs.
 */
package com.ixtalix.healthycloud.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.service.SetupService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class MedicationTest extends ServerTest {

    /**
     * Formats the day n days before now as yyyy-MM-dd; for example daysAgo(0) is today's date,
     * which the list and reminder tests use as a plan's start date.
     */
    private static String daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        return DateUtil.dateToStr(c.getTime(), "yyyy-MM-dd");
    }

    /** A plan through the service, as the add screen sends it: breakfast before the meal, every day. */
    private void plan(String medicine, String start) {
        Result r = new Result();
        SetupService s = new SetupService();
        s.setResultListener(r);
        // The arguments follow the add screen's order, and only the medicine name and start date
        // vary between callers; the list test expects the 08:00:00 given here to show as
        // 饭前(08:00).
        s.updateMedication("0", "", "", "08:00:00", "", "", "", medicine, "", start, "1", "2片", "0", "片", "",
                "片", "", "片", "");
        // Blocks until the listener has been answered, so the plan exists on the server before any
        // screen is built.
        r.await();
    }

    @Test
    public void addingAPlanChecksItsFieldsAndSavesIt() throws Exception {
        String mobile = signIn();
        // Submitting the empty form shows one validation toast at a time, so each field is filled
        // only after its message is checked: unit first, then name, then the breakfast dose.
        MedicationNewAdd a = Robolectric.buildActivity(MedicationNewAdd.class).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写计量单位", lastToast());
        ((EditText) a.findViewById(R.id.et_unit)).setText("片");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写药名", lastToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("阿司匹林");
        ((TextView) a.findViewById(R.id.tv_start_date)).setText(daysAgo(0) + "  星期一");
        // After the switch and the breakfast toggle are clicked, the next submit asks for a
        // breakfast dose instead of finishing.
        a.findViewById(R.id.switch_longdate).performClick();
        a.findViewById(R.id.tbtn_breakfast).performClick();
        ((TextView) a.findViewById(R.id.tv_breakfast)).setText("07:30");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写早上用药剂量", lastToast());
        ((EditText) a.findViewById(R.id.et_weight_breakfast)).setText("1");
        a.findViewById(R.id.btn_submit).performClick();
        // The screen finishing marks a successful save; the server then holds the time padded to
        // 07:30:00 and the dose joined with its unit, so 1 and 片 become 1片.
        waitFor(a::isFinishing);
        JSONObject plan = server.state.users.get(mobile).getJSONArray("medicinePlans").getJSONObject(0);
        assertEquals("阿司匹林", plan.getString("medicine"));
        assertEquals("07:30:00", plan.getString("breakfast"));
        assertEquals("1片", plan.getString("breakfastDose"));
        assertEquals("0", plan.getString("beforeAfterBreakfast"));
    }

    @Test
    public void todaysDoseMarkedTakenStaysTakenOnRedraw() throws Exception {
        String mobile = signIn();
        plan("降压药", daysAgo(0));
        plan("维生素", daysAgo(0));
        MedicationNewList a = Robolectric.buildActivity(MedicationNewList.class).setup().get();
        ExpandableListView el = a.findViewById(R.id.expandable_listView);
        // Two plans that start on the same day at the same breakfast time appear as one group with
        // a child per medicine, which is why children 0 and 1 are read below.
        waitFor(() -> el.getExpandableListAdapter() != null && el.getExpandableListAdapter().getGroupCount() == 1);
        View child = el.getExpandableListAdapter().getChildView(0, 0, true, null, el);
        assertEquals("饭前(08:00)", ((TextView) child.findViewById(R.id.tv_morning_before)).getText().toString());
        Button eat = child.findViewById(R.id.btn_morning_before_eat);
        Button other = el.getExpandableListAdapter().getChildView(0, 1, true, null, el).findViewById(R.id.btn_morning_before_eat);
        assertEquals("吃药", eat.getText().toString());
        eat.performClick();
        other.performClick();   // before the first answer: each button gets its own
        // Both buttons must change to 已吃 and the server must record two taken entries, so a click
        // made while another is still pending is neither lost nor merged.
        waitFor(() -> "已吃".equals(eat.getText().toString()) && "已吃".equals(other.getText().toString()));
        assertEquals(2, server.state.users.get(mobile).getJSONArray("medicineTaken").length());
        // drawn again, with a recycled row
        View again = el.getExpandableListAdapter().getChildView(0, 0, true, child, el);
        assertEquals("已吃", ((Button) again.findViewById(R.id.btn_morning_before_eat)).getText().toString());
    }

    @Test
    public void historyShowsTakenDosesAndNothingOnDaysWithout() {
        signIn();
        // Starting the plan forty days back makes it cover every day of the current month.
        plan("降压药", daysAgo(40));
        Result r = new Result();
        SetupService s = new SetupService();
        s.setResultListener(r);
        // Today's medication is fetched before the dose is marked taken, and the second request
        // gets a fresh Result so its await waits for the second answer.
        s.getTodayMedication();
        r.await();
        r = new Result();
        s.setResultListener(r);
        // The id comes from idOfToday: the first plan's id with _0 appended.
        s.haseatMedication(idOfToday(), "降压药", "0");
        r.await();
        MedicationNewHistory a = Robolectric.buildActivity(MedicationNewHistory.class).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // The history lists the days of this month up to today, five per page: on the 17th the
        // first page has 2 + 5 = 7 items and after one more page 2 + 10 = 12, while on the 3rd
        // both counts are 2 + 3 = 5.
        int days = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);   // this month's, newest first
        // On the first day of the month there is no earlier row in the list, so the recycled-row
        // check is skipped.
        boolean sameMonth = days > 1;
        waitFor(() -> lv.getAdapter().getCount() == 2 + Math.min(days, 5));
        View today = row(lv, 1);
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_morning).getVisibility());
        assertEquals("\t\t饭前：降压药", ((TextView) today.findViewById(R.id.tv_morning_content)).getText().toString());
        if (sameMonth) {
            // yesterday nothing was taken: a recycled row shows none of today's medicines
            View none = lv.getAdapter().getView(2, today, lv);
            assertEquals(View.GONE, none.findViewById(R.id.tv_morning).getVisibility());
        }
        // The last item is the one that loads the next page when clicked.
        row(lv, lv.getAdapter().getCount() - 1).performClick();   // a full page of five loads on
        waitFor(() -> lv.getAdapter().getCount() == 2 + Math.min(days, 10));
    }

    /**
     * Picks the user whose token matches Consts.token, so it reads the signed-in user's plans, and
     * rethrows any JSON failure as unchecked so the caller need not declare it.
     */
    private String idOfToday() {
        try {
            JSONArray plans = server.state.list(server.state.users.values().stream()
                    .filter(u -> u.optString("token").equals(com.ixtalix.healthycloud.common.Consts.token))
                    .findFirst().get(), "medicinePlans");
            return plans.getJSONObject(0).getString("id") + "_0";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void reminderIsDeletedOnLongPress() throws Exception {
        String mobile = signIn();
        plan("维生素", daysAgo(0));
        MedicationNewSetting a = Robolectric.buildActivity(MedicationNewSetting.class).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // One plan gives three items with its row at index 1; deleting it must leave two.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        assertEquals("维生素", text(row(lv, 1), R.id.tv_medication_name));
        // The long-press listener is called directly and the confirm dialog's OK button clicked;
        // the server's list must empty before the screen's count drops to two.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.state.users.get(mobile).optJSONArray("medicinePlans").length() == 0);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Only that a toast was shown is checked, not its text.
        assertTrue(lastToast() != null);
    }
}
