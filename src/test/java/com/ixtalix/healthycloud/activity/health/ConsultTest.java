/*
 * Exercises choosing a doctor for an online consultation: the doctor list with its hospital, team
 * and level filters, the change-doctor mode that reassigns an existing consultation on the server,
 * the team list in that mode, and the doctor detail screen that leads to AskBegin. Each list is
 * polled with waitFor until the server's rows arrive, and its counts include a header and a footer
 * row. Consultations needed beforehand are created directly through HealthyService.
 */
package com.ixtalix.healthycloud.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.model.MConsultResult;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ConsultTest extends ServerTest {

    /**
     * Builds and fully starts the doctor list from the given intent.
     */
    private ConsultChooseDoctorList open(Intent i) {
        return Robolectric.buildActivity(ConsultChooseDoctorList.class, i).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void doctorsFilterByHospitalAndOpenTheirDetail() {
        ConsultChooseDoctorList a = open(intent(ConsultChooseDoctorList.class));
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 5); // header, five doctors, footer

        a.findViewById(R.id.tv_hospital).performClick();
        // The hospital popup shows three columns; they are clicked left to right.
        waitFor(() -> popupColumn(0) != null);
        shadowOf(popupColumn(0)).performItemClick(0);   // 成都
        shadowOf(popupColumn(1)).performItemClick(1);   // 锦江区
        shadowOf(popupColumn(2)).performItemClick(0);   // 锦江健康体检中心
        // One doctor is left at that hospital.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
        assertEquals("锦江健康体检中心", text(a, R.id.tv_hospital));
        assertEquals("陈静", text(row(lv, 1), R.id.tv_name));

        tap(lv, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ConsultDoctorDetail.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the doctor id as the string extra "idStr".
        assertEquals("105", detail.getStringExtra("idStr"));
    }

    @Test
    public void teamDoctorsOpenTheTeamList() {
        ConsultChooseDoctorList a = open(intent(ConsultChooseDoctorList.class));
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 7);
        // btn_right switches the list to teams; a count of 3 is a single team.
        a.findViewById(R.id.btn_right).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("心血管专家团队", text(row(lv, 1), R.id.tv_name));
        tap(lv, 1);
        // Tapping a team opens the team's doctor list rather than a doctor's detail.
        assertEquals(ConsultTeamDoctorList.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelFilterSendsTheChosenName() {
        ConsultChooseDoctorList a = open(intent(ConsultChooseDoctorList.class));
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 7);
        a.findViewById(R.id.tv_level).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_view);
        tap(levels, 3); // 全部, 主任医师, 副主任医师, 主治医师
        // Two doctors have the chosen level.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
        assertEquals("主治医师", text(a, R.id.tv_level));
    }

    /** A free consultation with a doctor, made through the services. */
    private String consultWith(String doctorId) {
        // Creates a consultation through the service and returns its id as a string, for use as an
        // intent extra.
        Result r = new Result();
        new HealthyService().addConsult(doctorId, "医生", 1, "", "头痛三天", null, null, null, "", null, 2, r);
        r.await();
        return String.valueOf(((MConsultResult) r.data).consultId);
    }

    @Test
    public void changeModeChangesTheConsultationsDoctor() throws Exception {
        String mobile = signIn();
        String consultId = consultWith("102");
        // Here the mode goes in as intent flags; the team list below gets it as the
        // "chooseDoctorType" extra.
        Intent i = intent(ConsultChooseDoctorList.class).addFlags(ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR);
        i.putExtra("doctorId", "102");
        i.putExtra("consultId", consultId);
        ConsultChooseDoctorList a = open(i);
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 4); // the current doctor is left out
        tap(lv, 1);
        // Picking a doctor finishes the list with result code 3 after the server reassigns the
        // consultation to the tapped first doctor.
        waitFor(a::isFinishing);
        assertEquals(3, shadowOf(a).getResultCode());
        JSONObject consult = server.state.list(server.state.users.get(mobile), "consults").optJSONObject(0);
        assertEquals("101", consult.optString("doctorId"));
    }

    @Test
    public void teamListInChangeModeChangesTheDoctor() throws Exception {
        String mobile = signIn();
        String consultId = consultWith("102");
        Intent i = intent(ConsultTeamDoctorList.class);
        // hospitalId is passed as an int extra here.
        i.putExtra("hospitalId", 1361);
        i.putExtra("chooseDoctorType", ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR);
        i.putExtra("consultId", consultId);
        ConsultTeamDoctorList a = Robolectric.buildActivity(ConsultTeamDoctorList.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 3);
        // Row 3 is the third team doctor, and the consultation must move to that doctor.
        tap(lv, 3);
        waitFor(a::isFinishing);
        assertEquals(3, shadowOf(a).getResultCode());
        JSONObject consult = server.state.list(server.state.users.get(mobile), "consults").optJSONObject(0);
        assertEquals("103", consult.optString("doctorId"));
    }

    @Test
    public void doctorDetailStartsAConsultation() {
        signIn();
        Intent i = intent(ConsultDoctorDetail.class);
        i.putExtra("idStr", "101");
        i.putExtra("type", 2);
        ConsultDoctorDetail a = Robolectric.buildActivity(ConsultDoctorDetail.class, i).setup().get();
        // The name arrives from the server, so it is polled; the fee is checked only after that.
        waitFor(() -> "王建国".equals(text(a, R.id.tv_name)));
        assertEquals("咨询费 ￥50", text(a, R.id.tv_consultfee));
        a.findViewById(R.id.btn_consult).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(AskBegin.class.getName(), ask.getComponent().getClassName());
        // The doctor id passes on as the "doctorId" extra that AskBegin reads for a new question.
        assertEquals("101", ask.getStringExtra("doctorId"));
        // Consts.userId must still be set after a consultation is started from the detail screen.
        assertTrue(Consts.userId != null);
    }
}
