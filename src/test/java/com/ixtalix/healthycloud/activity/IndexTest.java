/*
 * Drives ActIndex under Robolectric against the server set up by ServerTest, checking that each
 * tab shows server data, that taps open the right screens with the right extras and that sign-in
 * gates some entries. start builds a fully set-up activity, opened pops the next started
 * activity's class name, tab clicks a bottom-bar tab and idles the looper, and touch sends a down
 * and up at one point. signInAs, waitFor, text, row, tap, lastToast and server come from
 * ServerTest.
 */
package com.ixtalix.healthycloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.archive.ReportAnalysis;
import com.ixtalix.healthycloud.activity.discover.ExaminationPackage;
import com.ixtalix.healthycloud.activity.discover.GuideHospitalList;
import com.ixtalix.healthycloud.activity.discover.HealthyAnswer;
import com.ixtalix.healthycloud.activity.discover.Knowledge;
import com.ixtalix.healthycloud.activity.discover.News;
import com.ixtalix.healthycloud.activity.discover.NewsList;
import com.ixtalix.healthycloud.activity.discover.NoticeList;
import com.ixtalix.healthycloud.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthycloud.activity.health.ConsultDoctorDetail;
import com.ixtalix.healthycloud.activity.health.HealthyQuestions;
import com.ixtalix.healthycloud.activity.health.HospitalList;
import com.ixtalix.healthycloud.activity.health.physicaldata.PhysicalMainActivity;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.Message;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Several tests change sign-in or server seed state and set it at their start, so each test begins
 * by signing in or clearing the user.
 */
public class IndexTest extends ServerTest {

    private static ActIndex start() {
        return Robolectric.buildActivity(ActIndex.class).setup().get();
    }

    private static String opened(Activity a) {
        // getNextStartedActivity removes the intent, so calls read starts in order; if nothing was
        // started, getComponent is called on null and throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a tab of the bottom bar. */
    private static void tab(ActIndex a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the posted work so the tab switch finishes before the next findViewById.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share time and position, so the view sees a tap with no movement.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeTabShowsWhatTheServerSendsAndOpensItsEntries() {
        signInAs("13800000000", "123456");
        ActIndex a = start();
        GridView depts = a.findViewById(R.id.gv_second_depart);
        GridView doctors = a.findViewById(R.id.gv_second_doctor);
        // Waits until both grids hold four cells built from the server's reply.
        waitFor(() -> depts.getAdapter().getCount() == 4 && doctors.getAdapter().getCount() == 4);
        waitFor(() -> "根据2026-11-05的体检报告评估".equals(text(a, R.id.tv_msg)));
        // The fourth cell, position 3, is the "更多..." entry.
        assertEquals("更多...", text(depts.getAdapter().getView(3, null, depts), R.id.tv_name));

        a.findViewById(R.id.btn_consult).performClick();
        assertEquals(ConsultChooseDoctorList.class.getName(), opened(a));
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals(HospitalList.class.getName(), opened(a));
        // Cell 1 must carry deptId 2 and its department name into the started screen.
        depts.performItemClick(depts.getAdapter().getView(1, null, depts), 1, 1);
        Intent dept = shadowOf(a).getNextStartedActivity();
        assertEquals(2, dept.getIntExtra("deptId", -1));
        assertEquals("外科", dept.getStringExtra("name"));
        // A doctor cell opens ConsultDoctorDetail with the doctor's id as text in "idStr".
        doctors.performItemClick(doctors.getAdapter().getView(0, null, doctors), 0, 0);
        Intent doctor = shadowOf(a).getNextStartedActivity();
        assertEquals(ConsultDoctorDetail.class.getName(), doctor.getComponent().getClassName());
        assertEquals("101", doctor.getStringExtra("idStr"));

        View score = a.findViewById(R.id.score_view);   // the first title stands above the radar's top
        float ts = 13 * score.getResources().getDisplayMetrics().scaledDensity;
        // In the test's own reckoning, a 600×800 view with ts 39 gives a radius of 300 − 78 = 222
        // and a touch at y 400 − 222 − 39 = 139.
        float top = score.getHeight() / 2f - (Math.min(score.getWidth(), score.getHeight()) / 2f - 2 * ts) - ts;
        touch(score, score.getWidth() / 2f, top);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportAnalysis.class.getName(), report.getComponent().getClassName());
        // The touched title must open ReportAnalysis with that item's id and title.
        assertEquals("201", report.getStringExtra("id"));
        assertEquals("白细胞计数", report.getStringExtra("title"));
    }

    @Test
    public void theStartKeepsTheStoredSignIn() {
        signInAs("13800000000", "123456");
        Consts.userId = null;   // a new process: only the stored user is left
        Consts.token = null;
        ActIndex a = start();
        // Starting with only the stored user must still start PushService.
        assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        waitFor(() -> "根据2026-11-05的体检报告评估".equals(text(a, R.id.tv_msg)));
        a.findViewById(R.id.tv_top_right).performClick();
        assertEquals(Message.class.getName(), opened(a));
    }

    @Test
    public void medicationEntryFollowsTheModuleSwitchAndTheSignIn() throws Exception {
        UserService.clearUserInfo();
        ActIndex a = start();
        PreferenceUtils modules = PreferenceUtils.getInstance("dynamic_module");
        // The false default makes this pass only once the module is stored as on.
        waitFor(() -> modules.getPrefBoolean("用药记录", false));
        a.findViewById(R.id.ll_medication).performClick();
        // Signed out, the medication entry leads to Login even when the module is on.
        assertEquals(Login.class.getName(), opened(a));

        JSONObject medication = server.state.seed.getJSONArray("modules").getJSONObject(0);
        // Setting status 0 in the seed turns the module off for the next start; finally puts back
        // 1 so later tests see the seed as before.
        medication.put("status", 0);
        try {
            ActIndex b = start();
            // The true default means this passes only once the module is stored as off, not merely
            // absent.
            waitFor(() -> !modules.getPrefBoolean("用药记录", true));
            b.findViewById(R.id.ll_medication).performClick();
            assertEquals("该功能暂未开放", lastToast());
        } finally {
            medication.put("status", 1);
        }
    }

    @Test
    public void discoverTabShowsTheNewsAndOpensItsEntries() throws Exception {
        ActIndex a = start();
        tab(a, R.id.tab_discover);
        ListView news = a.findViewById(R.id.lv_third_news);
        ListView types = a.findViewById(R.id.lv_news_type);
        waitFor(() -> news.getAdapter() != null && types.getAdapter() != null);
        // The news list must hold five rows.
        assertEquals(5, news.getAdapter().getCount());
        assertEquals(server.state.seed.getJSONArray("newsTypes").length(), types.getAdapter().getCount());
        View banner = a.findViewById(R.id.banner);
        // The indicator container holds one child per recommended news item.
        assertEquals(server.state.seed.getJSONArray("recommendNews").length(),
                ((android.view.ViewGroup) a.findViewById(R.id.tap)).getChildCount());

        tap(news, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        // The detail page URL must end with the newsId shown in the row's id view.
        assertTrue(page.getStringExtra("url").endsWith("html_getNewsDetailHtml.action?newsId="
                + text(row(news, 0), R.id.tv_id)));
        tap(types, 1);
        Intent type = shadowOf(a).getNextStartedActivity();
        assertEquals(News.class.getName(), type.getComponent().getClassName());
        // The type id passed on must match the id shown in that row.
        assertEquals(text(row(types, 1), R.id.tv_id), type.getStringExtra("typeId"));
        touch(banner, banner.getWidth() / 2f, banner.getHeight() / 2f);
        Intent hot = shadowOf(a).getNextStartedActivity();
        assertEquals("热门资讯", hot.getStringExtra("title"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());   // one tap opens it once
        a.findViewById(R.id.ll_target).performClick();
        Intent target = shadowOf(a).getNextStartedActivity();
        assertEquals(Knowledge.class.getName(), target.getComponent().getClassName());
        // The target entry opens Knowledge with type "2" as text.
        assertEquals("2", target.getStringExtra("type"));
    }

    @Test
    public void personalTabFollowsTheSignInAndLogsOut() {
        UserService.clearUserInfo();
        ActIndex a = start();
        tab(a, R.id.tab_personal);
        assertEquals("未登录，点击登录", text(a, R.id.tv_name));
        // Signed out, the logout row is hidden and the name shows the sign-in prompt.
        assertEquals(View.GONE, a.findViewById(R.id.ll_logout).getVisibility());
        a.findViewById(R.id.ll_reservation).performClick();
        assertEquals(Login.class.getName(), opened(a));

        signInAs("13800000000", "123456");
        // Switching tabs away and back makes the personal tab show the new sign-in.
        tab(a, R.id.tab_healthy);
        tab(a, R.id.tab_personal);
        assertEquals("张三", text(a, R.id.tv_name));
        waitFor(() -> a.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);   // never a member
        a.findViewById(R.id.ll_vip).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VipPayMember.class.getName(), opened(a));

        a.findViewById(R.id.ll_share).performClick();
        // Picks the first entry of the share dialog's list.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertTrue(OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1).get("url").contains("app-download.action"));

        // The gesture lock is switched on first so the logout below can be seen to switch it off.
        PreferenceUtils.getInstance("gesture").setPrefBoolean("isOpen", true);
        a.findViewById(R.id.ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(null, Consts.userId);
        assertEquals("未登录，点击登录", text(a, R.id.tv_name));
        // Read with a true default, isOpen is false only if logout stored false, so merely
        // removing the key would fail this check.
        assertTrue(!UserService.replace() && !PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", true));
    }

    @Test
    public void theTabsOpenTheirOtherScreens() {
        UserService.clearUserInfo();
        ActIndex a = start();
        a.findViewById(R.id.ll_body_healthy).performClick();
        assertEquals(Login.class.getName(), opened(a));
        signInAs("13800000000", "123456");
        a.findViewById(R.id.ll_body_healthy).performClick();
        assertEquals(PhysicalMainActivity.class.getName(), opened(a));

        tab(a, R.id.tab_discover);
        // Parallel arrays: entries[i] must open screens[i], so both keep the same length and
        // order.
        int[] entries = { R.id.ll_news_list, R.id.ll_notice, R.id.ll_healthy_answer, R.id.ll_package, R.id.ll_guide };
        Class<?>[] screens = { NewsList.class, NoticeList.class, HealthyAnswer.class, ExaminationPackage.class,
                GuideHospitalList.class };
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), opened(a));
        }

        tab(a, R.id.tab_personal);
        a.findViewById(R.id.ll_questions).performClick();
        Intent questions = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthyQuestions.class.getName(), questions.getComponent().getClassName());
        // The questions entry passes type 0, and the satisfaction entry below passes type 2.
        assertEquals(0, questions.getIntExtra("type", -1));
        a.findViewById(R.id.ll_satisfaction).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
    }
}
