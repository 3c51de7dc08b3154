/*
 * Walks the physical-examination booking flow across its screens under Robolectric against the
 * test server: hospitals, packages, package detail, booking form, date calendar, confirmation,
 * order and reservation list. Each screen is built from the intent the previous screen recorded
 * through shadowOf(...).getNextStartedActivity(), and activity results are handed back with
 * receiveResult. The other tests cover personal booking with its questionnaire, how items excluded
 * by age, pregnancy or removal change the deducted price, and how a questionnaire's add-on item
 * raises the price and is sent with the booking. bookableDays reads each day's remaining capacity
 * straight from AppointmentService, so the tests can check that a booking takes a place and a
 * cancellation returns it.
 */
package com.ixtalix.healthycloud.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.healthycloud.activity.personal.ReservationList;
import com.ixtalix.healthycloud.datePick.CalendarView;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class BookingTest extends ServerTest {

    /**
     * Builds and sets up any activity from an intent; every step of the flow goes through it.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the first bookable day of the shown month, as a finger would. */
    static void tapFirstBookableDay(CalendarView cv, String day) {
        // Lays out the whole view tree at 480×800 so the calendar has a real width; without a
        // layout getWidth is 0 and every computed touch lands at the origin.
        View root = cv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Calendar c = Calendar.getInstance();
        c.setTime(com.ixtalix.healthycloud.commontools.utils.DateUtil.strToDate(day, "yyyy-MM-dd"));
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // pos is the day's cell index in a grid whose weeks start on Sunday: DAY_OF_WEEK of the
        // 1st minus one gives the blank cells before it. Example: the 1st on a Wednesday (4) and
        // the 10th picked gives pos = 3 + 9 = 12, row 1, column 5.
        int pos = c.get(Calendar.DAY_OF_WEEK) - 1 + dayOfMonth - 1;
        float cell = cv.getWidth() / 7f;
        // Cells are square, one seventh of the width, and the first row of days starts 1.5 cells
        // down. With width 480 and pos 12: cell ≈ 68.57, x = 68.57 × 5.5 ≈ 377.1, y = 68.57 × 1.5
        // + 68.57 × 1.5 ≈ 205.7.
        float x = cell * (pos % 7 + 0.5f), y = cell * 1.5f + cell * (pos / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time form a tap.
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bookingFromHospitalToUnpaidOrderThenCancel() throws Exception {
        String mobile = signIn();
        HospitalList hospitals = Robolectric.buildActivity(HospitalList.class).setup().get();
        ListView hl = hospitals.findViewById(R.id.listView);
        // The count includes a header and a footer, so this is three hospitals. The search starts
        // at row 1 to skip the header.
        waitFor(() -> hl.getAdapter().getCount() == 2 + 3);
        int row = 1;
        while (!"示例医疗中心".equals(text(row(hl, row), R.id.tv_name))) {
            row++;
        }
        tap(hl, row);
        Intent toPackages = shadowOf(hospitals).getNextStartedActivity();
        // Hospital 1361 is also the hospital that bookableDays queries.
        assertEquals("1361", toPackages.getStringExtra("hospitalId"));

        MedicalAppointment packages = start(MedicalAppointment.class, toPackages);
        ListView pl = packages.findViewById(R.id.list_view);
        // Two packages. Row 1 is the first package, whose name the detail intent must carry.
        waitFor(() -> pl.getAdapter().getCount() == 2 + 2);
        tap(pl, 1);
        Intent toDetail = shadowOf(packages).getNextStartedActivity();
        assertEquals("入职体检套餐", toDetail.getStringExtra("name"));

        MedicalAppointmentDetail detail = start(MedicalAppointmentDetail.class, toDetail);
        ExpandableListView el = detail.findViewById(R.id.expandable_listView);
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 3);
        detail.findViewById(R.id.btn_right).performClick();           // 女: the gynaecology group too
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 4);
        // The price is read only after the fourth group has loaded, so it reflects the switch of
        // sex.
        assertEquals("560.00", text(detail, R.id.tv_price));
        detail.findViewById(R.id.btn_submit).performClick();
        // Submitting first shows a confirmation dialog; only its OK button starts the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent toForm = shadowOf(detail).getNextStartedActivity();
        assertEquals(HuaxiMedicalAppointmentInfo.class.getName(), toForm.getComponent().getClassName());

        HuaxiMedicalAppointmentInfo form = start(HuaxiMedicalAppointmentInfo.class, toForm);
        ((EditText) form.findViewById(R.id.tv_name)).setText("李四");
        EditText idCard = form.findViewById(R.id.tv_id_card);
        idCard.setText("510104198001010022");
        // setText moves no focus, so the focus listener is called by hand to run the ID-card check
        // that the next line verifies.
        idCard.getOnFocusChangeListener().onFocusChange(idCard, false);
        assertEquals(View.GONE, form.findViewById(R.id.tv_tip).getVisibility());   // 骨密度 from 40 on: nothing excluded
        ((EditText) form.findViewById(R.id.tv_mobile)).setText("13900000000");
        ((EditText) form.findViewById(R.id.tv_patient_card)).setText("P20261");
        form.findViewById(R.id.btn_submit).performClick();
        // With every other field filled, the missing date is what refuses the submission.
        assertEquals("体检日期不能为空", lastToast());

        form.findViewById(R.id.ll_date).performClick();
        Intent toCalendar = shadowOf(form).getNextStartedActivity();
        CalcendarCheckedActivity calendar = start(CalcendarCheckedActivity.class, toCalendar);
        // The first bookable day and its capacity are captured before booking, for the comparisons
        // after booking and after cancelling.
        JSONArray before = bookableDays();
        String day = before.getJSONObject(0).getString("scheduleDay");
        int restBefore = before.getJSONObject(0).getInt("rest");
        CalendarView cv = calendar.findViewById(R.id.calendarView);
        // the days arrive from the server; a tap before that selects nothing
        waitFor(() -> {
            // The tap is repeated on each poll, so taps made before the days arrive do no harm.
            tapFirstBookableDay(cv, day);
            return calendar.isFinishing();
        });
        // The calendar replies with result code 1 and the day in "date"; that same intent is
        // handed to the form under the original request.
        assertEquals(1, shadowOf(calendar).getResultCode());
        assertEquals(day, shadowOf(calendar).getResultIntent().getStringExtra("date"));
        shadowOf(form).receiveResult(toCalendar, 1, shadowOf(calendar).getResultIntent());

        form.findViewById(R.id.btn_submit).performClick();
        Intent toConfirm = shadowOf(form).getNextStartedActivity();
        MedicalAppointConfirm confirm = start(MedicalAppointConfirm.class, toConfirm);
        assertEquals("李四", text(confirm, R.id.tv_name));
        confirm.findViewById(R.id.btn_submit).performClick();
        // Confirming is asynchronous, so the test waits until the order screen is started.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent toOrder = shadowOf(confirm).getNextStartedActivity();
        // The booking takes one place from that day.
        assertEquals(restBefore - 1, bookableDays().getJSONObject(0).getInt("rest"));

        AppointOrder order = start(AppointOrder.class, toOrder);
        assertEquals(toOrder.getStringExtra("orderNumber"), text(order, R.id.tv_order_number));
        order.findViewById(R.id.btn_submit).performClick();
        // Paying fails here, so the order stays unpaid and can still be cancelled from the
        // reservation list.
        waitFor(() -> "支付失败".equals(lastToast()));

        ReservationList list = Robolectric.buildActivity(ReservationList.class).setup().get();
        ListView rl = list.findViewById(R.id.list_view);
        // Header, one reservation and footer.
        waitFor(() -> rl.getAdapter().getCount() == 3);
        assertEquals("入职体检套餐", text(row(rl, 1), R.id.tv_name));
        row(rl, 1).findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rl.getAdapter().getCount() == 2);
        // Cancelling restores the day's capacity and leaves the user with no appointments on the
        // server.
        assertEquals(restBefore, bookableDays().getJSONObject(0).getInt("rest"));
        assertEquals(0, server.state.list(server.state.users.get(mobile), "appointments").length());
    }

    /**
     * Queries capacity for hospital 1361 and package 21, waits for the callback, and copies each
     * MAppointNum into a JSON object holding scheduleDay and rest, in the order the service
     * returns them.
     */
    private JSONArray bookableDays() throws Exception {
        Result r = new Result();
        new com.ixtalix.healthycloud.service.AppointmentService().getAppointmentNumber("1361", "21", null, null, null,
                null, false, null, -1, null, null, null, r);
        r.await();
        java.util.List<?> list = (java.util.List<?>) ((java.util.Map<?, ?>) r.data).get("list");
        JSONArray out = new JSONArray();
        for (Object o : list) {
            com.ixtalix.healthycloud.model.MAppointNum n = (com.ixtalix.healthycloud.model.MAppointNum) o;
            out.put(new org.json.JSONObject().put("scheduleDay", n.scheduleDay).put("rest", n.rest));
        }
        return out;
    }

    @Test
    public void personalBookingAsksTheQuestionnaireThenOffersDateAndItemRemoval() {
        signIn();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MedicalAppointmentDetail.class);
        i.putExtra("detailId", "21");
        i.putExtra("name", "入职体检套餐");
        i.putExtra("hospitalId", "1361");
        i.putExtra("hospitalCode", "HXBJ");
        i.putExtra("hospitalAddr", "成都市武侯区国学巷37号");
        MedicalAppointmentDetail detail = start(MedicalAppointmentDetail.class, i);
        ExpandableListView el = detail.findViewById(R.id.expandable_listView);
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 3);
        // btn_personal chooses personal booking; the dialog's OK then opens
        // MedicalPersonalAppointmentInfo rather than the main booking form.
        detail.findViewById(R.id.btn_personal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent toForm = shadowOf(detail).getNextStartedActivity();
        assertEquals(MedicalPersonalAppointmentInfo.class.getName(), toForm.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<MedicalPersonalAppointmentInfo> c =
                Robolectric.buildActivity(MedicalPersonalAppointmentInfo.class, toForm).setup();
        MedicalPersonalAppointmentInfo form = c.get();
        // Before a questionnaire answer exists, the submit button acts as a next step.
        assertEquals("下一步", text(form, R.id.btn_submit));
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("体检者姓名不能为空", lastToast());   // the examples in the fields are no answers
        ((EditText) form.findViewById(R.id.tv_name)).setText("李四");
        ((EditText) form.findViewById(R.id.tv_id_card)).setText("510104199002020024");
        ((EditText) form.findViewById(R.id.tv_mobile)).setText("13900000000");
        ((EditText) form.findViewById(R.id.tv_patient_card)).setText("P20261");
        // With the fields filled, submitting opens the questionnaire instead of booking.
        form.findViewById(R.id.btn_submit).performClick();
        Intent toQuestions = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseToQuestion.class.getName(), toQuestions.getComponent().getClassName());
        // The result is delivered between pause and resume, as when returning from another
        // activity; the form is checked only after resume.
        c.pause();
        shadowOf(form).receiveResult(toQuestions, Activity.RESULT_OK, new Intent().putExtra("answerId", "42"));
        c.resume();
        // Once an answer id has arrived, the button submits the booking and the date row appears.
        assertEquals("提交预约信息", text(form, R.id.btn_submit));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_date).getVisibility());

        removeItem(form, "肝功能");
        // No result is handed over here; the deduction is checked only after a pause and resume of
        // the form.
        c.pause().resume();
        // Removing 肝功能 deducts 60.0.
        assertEquals("扣除60.0元", text(form, R.id.tv_sp_delete_price));
    }

    /** Unchecks an item on the form's removal screen and confirms. */
    private static void removeItem(Activity form, String name) {
        // Opens the removal screen from the form's recorded intent. Each row whose checkbox label
        // equals the name is clicked, and the top-right button confirms.
        form.findViewById(R.id.ll_delete).performClick();
        MedicalDeleteItem remove = start(MedicalDeleteItem.class, shadowOf(form).getNextStartedActivity());
        ListView items = remove.findViewById(R.id.list_view);
        for (int p = 0; p < items.getAdapter().getCount(); p++) {
            View box = row(items, p).findViewById(R.id.checkbox);
            if (name.equals(((android.widget.CheckBox) box).getText().toString())) {
                box.performClick();
            }
        }
        remove.findViewById(R.id.tv_top_right).performClick();
    }

    @Test
    public void anItemExcludedForTwoReasonsIsDeductedOnce() {
        signIn();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MedicalAppointmentDetail.class);
        // Package 23 at hospital 1362, so the capacity read by bookableDays is not involved.
        i.putExtra("detailId", "23").putExtra("name", "深度体检套餐").putExtra("hospitalId", "1362").putExtra("hospitalCode", "HXBJ");
        MedicalAppointmentDetail detail = start(MedicalAppointmentDetail.class, i);
        ExpandableListView el = detail.findViewById(R.id.expandable_listView);
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 3);
        detail.findViewById(R.id.btn_right).performClick();           // 女
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 4);
        detail.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        org.robolectric.android.controller.ActivityController<HuaxiMedicalAppointmentInfo> c =
                Robolectric.buildActivity(HuaxiMedicalAppointmentInfo.class, shadowOf(detail).getNextStartedActivity()).setup();
        HuaxiMedicalAppointmentInfo form = c.get();
        EditText idCard = form.findViewById(R.id.tv_id_card);
        idCard.setText("510104199601010026");                          // 30: 骨密度, from 40 on, is excluded
        idCard.getOnFocusChangeListener().onFocusChange(idCard, false);
        // With this ID card the age check excludes only 骨密度, deducting 90.0.
        assertEquals("扣除90.0元", text(form, R.id.tv_delete_price));
        ((android.widget.RadioButton) form.findViewById(R.id.rb_huaiyun)).setChecked(true);      // and 胸部X光
        // 170.0 − 90.0 = 80.0 is added for the item excluded by pregnancy.
        assertEquals("扣除170.0元", text(form, R.id.tv_delete_price));
        ((android.widget.RadioButton) form.findViewById(R.id.rb_huaiyun_no)).setChecked(true);
        assertEquals("扣除90.0元", text(form, R.id.tv_delete_price));   // the age still excludes 骨密度

        removeItem(form, "腹部彩超");
        // The pause and resume lets the form show the manual removal of 腹部彩超 before the next
        // choice is made.
        c.pause().resume();
        ((android.widget.RadioButton) form.findViewById(R.id.rb_equipmented)).setChecked(true);  // it and 乳腺彩超
        // 310.0 − 90.0 = 220.0 for 腹部彩超 and 乳腺彩超 together. 腹部彩超, removed by hand and excluded
        // again by this choice, is counted once.
        assertEquals("扣除310.0元", text(form, R.id.tv_delete_price));
    }

    /** The main booking form of the male 入职体检套餐, as its detail screen opens it. */
    private static HuaxiMedicalAppointmentInfo form() {
        // Starts the form directly with the extras the detail screen would send for the male
        // package at 410.0.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HuaxiMedicalAppointmentInfo.class);
        i.putExtra("price", 410.0).putExtra("packageId", 21).putExtra("sex", "男").putExtra("packageName", "入职体检套餐")
                .putExtra("addrId", "1361").putExtra("hospitalId", "1361").putExtra("hospitalCode", "HXBJ");
        return start(HuaxiMedicalAppointmentInfo.class, i);
    }

    /** Saves the baseline questionnaire answered as a smoker; returns the answer's id. */
    private static String answerAsSmoker(String idCard) {
        // Saves one answer through HealthyService; await returns the Result, whose data is the new
        // answer's id.
        Result saved = new Result();
        new com.ixtalix.healthycloud.service.HealthyService().saveAnwsers("[{\"arrId\":101,\"itemId\":\"1011\",\"val\":\"是\"}]",
                -1, "2026-12-17 10:00:00", "2026-12-17 09:50:00", "HXBJ", 1, 1, "李四", idCard, "13900000000", saved);
        return (String) saved.await().data;
    }

    @Test
    public void theQuestionnairesAddOnItemRaisesThePriceAndIsBooked() throws Exception {
        String mobile = signIn();
        org.robolectric.android.controller.ActivityController<HuaxiMedicalAppointmentInfo> c =
                Robolectric.buildActivity(HuaxiMedicalAppointmentInfo.class, form().getIntent()).setup();
        HuaxiMedicalAppointmentInfo form = c.get();
        form.findViewById(R.id.ll_questions).performClick();
        Intent toQuestions = shadowOf(form).getNextStartedActivity();
        c.pause();
        shadowOf(form).receiveResult(toQuestions, Activity.RESULT_OK,
                new Intent().putExtra("answerId", answerAsSmoker("510104199002020024")));
        c.resume();
        // With an answer set, the same row opens QuestionSuccess instead of the questionnaire.
        form.findViewById(R.id.ll_questions).performClick();
        com.ixtalix.healthycloud.activity.discover.QuestionSuccess advice = start(
                com.ixtalix.healthycloud.activity.discover.QuestionSuccess.class, shadowOf(form).getNextStartedActivity());
        // The suggested add-on's checkbox appears only after the server replies.
        waitFor(() -> advice.findViewById(R.id.checkbox) != null);
        android.widget.CheckBox ct = advice.findViewById(R.id.checkbox);
        assertEquals("低剂量胸部CT", ct.getText().toString());
        ct.performClick();
        c.pause().resume();
        assertEquals("增加380.0元", text(form, R.id.tv_add_price));
        // 410.0 + 380.0 = 790.0.
        assertEquals("790.0元", text(form, R.id.tv_real_price));

        ((EditText) form.findViewById(R.id.tv_name)).setText("李四");
        ((EditText) form.findViewById(R.id.tv_id_card)).setText("510104199002020024");
        ((EditText) form.findViewById(R.id.tv_mobile)).setText("13900000000");
        form.findViewById(R.id.ll_date).performClick();
        // The calendar is skipped: result code 1 and the first bookable day are handed straight to
        // the form.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1,
                new Intent().putExtra("date", bookableDays().getJSONObject(0).getString("scheduleDay")));
        form.findViewById(R.id.btn_submit).performClick();
        Intent toConfirm = shadowOf(form).getNextStartedActivity();
        // The form passes the add-on's id "41" to the confirmation screen in its bundle.
        assertEquals("41", toConfirm.getBundleExtra("bundle").getString("addedId"));
        MedicalAppointConfirm confirm = start(MedicalAppointConfirm.class, toConfirm);
        confirm.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("A41", server.state.list(server.state.users.get(mobile), "appointments").getJSONObject(0)
                .getString("addedId"));   // the confirmation sends the items' base ids as addedId
    }

    @Test
    public void thisYearsQuestionnaireIsOfferedAgainFromTheBookingForm() {
        signInAs("13800000001", "123456");
        answerAsSmoker(null);   // the signed-in user's own ID card
        HuaxiMedicalAppointmentInfo form = form();
        form.findViewById(R.id.ll_questions).performClick();
        ChooseToQuestion choose = start(ChooseToQuestion.class, shadowOf(form).getNextStartedActivity());
        // Because the signed-in account already has an answer saved, ChooseToQuestion offers to
        // reuse it once the server replies.
        waitFor(() -> choose.findViewById(R.id.btn_last).getVisibility() == View.VISIBLE);
        assertTrue(text(choose, R.id.tv_tips).startsWith("您于2026-12-17 10:00:00已经做过问卷调查"));
    }
}
