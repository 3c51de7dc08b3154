/*
 * Books appointments directly through AppointmentService, then opens the reservation list and
 * follows the links of the detail screen it leads to. book first asks for available days and takes
 * the first schedule day, then adds an appointment on that day and returns the id the server
 * assigns. The first test walks one package's detail: address to navigation, items, notice page,
 * questionnaire, doctor advice and sharing. The second test checks that another hospital's booking
 * opens the plain detail screen with its own notice link.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ReservationTest extends ServerTest {

    /** Books a package through the service, as the confirm screen does; returns the appointment id. */
    private int book(String packageId, String hospitalId) {
        Result days = new Result();
        // Only the hospital and package ids are given here; the answer's list holds MAppointNum
        // entries, and the first one's scheduleDay is the day booked below.
        new AppointmentService().getAppointmentNumber(hospitalId, packageId, null, null, null, null, false, null, -1,
                null, null, null, days);
        days.await();
        String day = ((com.ixtalix.healthycloud.model.MAppointNum) ((List<?>) ((Map<?, ?>) days.data).get("list"))
                .get(0)).scheduleDay;
        Result r = new Result();
        // Positional arguments include the day just found and the package and hospital ids; the
        // server answers with a map whose appointmentId is the new booking's id.
        new AppointmentService().addAppointment("", "", day, "510104199002020024", "13900000000", packageId, "李四",
                "560.0", false, false, "", "", "", true, "P2026", false, -1, false, false, "HXBJ", hospitalId, r);
        r.await();
        return (Integer) ((Map<?, ?>) r.data).get("appointmentId");
    }

    /**
     * A one-slot array hands the activity back to the caller along with the list. The method waits
     * for three adapter rows so that no tap lands on a list that is still loading.
     */
    private ListView openList(ReservationList[] holder) {
        holder[0] = Robolectric.buildActivity(ReservationList.class).setup().get();
        ListView lv = holder[0].findViewById(R.id.list_view);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        return lv;
    }

    @Test
    public void huaxiReservationShowsItsLinks() {
        signIn();
        int id = book("21", "1361");
        ReservationList[] list = new ReservationList[1];
        ListView lv = openList(list);
        // Adapter positions include headers, as tap notes, so the booking just made is expected at
        // position 1.
        tap(lv, 1);
        Intent open = shadowOf(list[0]).getNextStartedActivity();
        assertEquals(HuaxiReservationDetail.class.getName(), open.getComponent().getClassName());

        // The intent the list fired is reused to build the detail screen, so the screen gets the
        // same extras the tap produced.
        HuaxiReservationDetail d = Robolectric.buildActivity(HuaxiReservationDetail.class, open).setup().get();
        waitFor(() -> "入职体检套餐".equals(text(d, R.id.tv_name)));
        assertEquals("李四", text(d, R.id.tv_person_name));
        assertEquals("P2026", text(d, R.id.tv_patient_card));

        d.findViewById(R.id.ll_addr).performClick();
        Intent nav = shadowOf(d).getNextStartedActivity();
        assertEquals(ActNavigation.class.getName(), nav.getComponent().getClassName());
        // The coordinates are doubles, so they are compared with a 1e-6 tolerance.
        assertEquals(30.6423, nav.getDoubleExtra("desLatitude", 0), 1e-6);
        assertEquals(104.0413, nav.getDoubleExtra("desLongitude", 0), 1e-6);
        ActNavigation map = Robolectric.buildActivity(ActNavigation.class, nav).setup().get();
        map.findViewById(R.id.btn_navigation).performClick();
        // The navigation button starts its activity later, so peek is used to wait, leaving the
        // intent queued for the get on the next line.
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        assertTrue(shadowOf(map).getNextStartedActivity().getData().toString().startsWith("geo:30.6423,104.0413"));

        d.findViewById(R.id.ll_detail).performClick();
        Intent items = shadowOf(d).getNextStartedActivity();
        ReservationAppointDetail itemsScreen = Robolectric.buildActivity(ReservationAppointDetail.class, items).setup().get();
        ExpandableListView el = itemsScreen.findViewById(R.id.expandable_listView);
        assertEquals(3, el.getExpandableListAdapter().getGroupCount());   // the male package's, whatever the ID card

        d.findViewById(R.id.ll_notice).performClick();
        String notice = shadowOf(d).getNextStartedActivity().getStringExtra("url");
        // The notice URL is fetched over real HTTP from the server, and any IOException is turned
        // into a test failure.
        try (java.io.InputStream in = new java.net.URL(notice).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("示例医疗中心体检注意事项"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        d.findViewById(R.id.btn_next).performClick();
        Intent q = shadowOf(d).getNextStartedActivity();
        assertEquals(QuestionNew.class.getName(), q.getComponent().getClassName());
        assertEquals(id, q.getIntExtra("appointmentId", -1));

        d.findViewById(R.id.ll_doctor_recommend).performClick();
        Intent advice = shadowOf(d).getNextStartedActivity();
        assertEquals(QuestionSuccess.class.getName(), advice.getComponent().getClassName());
        QuestionSuccess s = Robolectric.buildActivity(QuestionSuccess.class, advice).setup().get();
        waitFor(() -> "尚未填写健康问卷".equals(lastToast()));

        d.findViewById(R.id.tv_top_right).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded in order to wait for the
        // share menu proper.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // SHARED grows by one entry per share, so its size before the click is the index of the
        // new entry.
        int before = OnekeyShare.SHARED.size();
        shadowOf(share.getListView()).performItemClick(0);
        assertEquals(before + 1, OnekeyShare.SHARED.size());
        // The shared link must end with the appointment id that book returned.
        assertEquals("http://203.0.113.10:8084/healthy/appointment/html_share.action?id=" + id,
                OnekeyShare.SHARED.get(before).get("url"));
    }

    @Test
    public void ordinaryReservationOpensItsOwnDetail() {
        signIn();
        // Hospital 1362 with package 23 makes the list open ReservationDetail rather than the
        // other detail screen.
        book("23", "1362");
        ReservationList[] list = new ReservationList[1];
        tap(openList(list), 1);
        Intent open = shadowOf(list[0]).getNextStartedActivity();
        assertEquals(ReservationDetail.class.getName(), open.getComponent().getClassName());
        ReservationDetail d = Robolectric.buildActivity(ReservationDetail.class, open).setup().get();
        waitFor(() -> "深度体检套餐".equals(text(d, R.id.tv_name)));
        d.findViewById(R.id.rl_notice).performClick();
        Intent notice = shadowOf(d).getNextStartedActivity();
        assertEquals("http://203.0.113.10:8084/healthy/hospital/html_notice.action?hospitalId=1362",
                notice.getStringExtra("url"));
    }
}
