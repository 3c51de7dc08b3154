/*
 * Drives the discover screens through Robolectric against the fake server: news and its pages,
 * notices, the knowledge library, questions and answers, nearby hospitals, a hospital's detail and
 * its follow-on screens, and exam packages. Checks look at list contents and at the intents and
 * URLs that taps start. A device position is supplied through the baidu.location system property
 * and cleared after every test, so a test without a position never inherits one. Pager pages exist
 * only after a layout pass, which the layout helper forces.
 */
package com.ixtalix.healthycloud.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.activity.common.ActWebViewLoadData;
import com.ixtalix.healthycloud.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthycloud.activity.health.MedicalAppointment;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DiscoverTest extends ServerTest {

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** Lays a screen out at a phone's size, so pagers build their pages. */
    private static void layout(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @After
    public void noPosition() {
        // Clearing the property keeps test order from mattering, since
        // withoutAPositionTheListSaysSo relies on no position being set.
        System.clearProperty("baidu.location");
    }

    @Test
    public void newsOpensOnTheAskedTypeAndItsArticles() {
        News a = Robolectric.buildActivity(News.class, intent(News.class).putExtra("typeId", "2")).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0)).getChildCount());
        // typeId 2 selects the second of the three tabs, index 1.
        assertEquals(1, pager.getCurrentItem());
        layout(a);
        // The list is looked up afresh on every poll, because the fragment and its view appear
        // only after layout.
        waitFor(() -> {
            ListView lv = currentList(a);
            return lv != null && lv.getAdapter().getCount() == 2 + 2;
        });
        ListView lv = currentList(a);
        assertEquals("示例医疗中心开通线上预约", text(row(lv, 1), R.id.tv_title));
        tap(lv, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), open.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8084/healthy/news/html_getNewsDetailHtml.action?newsId=12",
                open.getStringExtra("url"));
    }

    /** The news list of the page the pager shows. */
    private static ListView currentList(News a) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.news_list_view);
    }

    @Test
    public void latestNewsPagesAndNoticesOpenTheirPages() {
        NewsList a = Robolectric.buildActivity(NewsList.class).setup().get();
        ListView lv = a.findViewById(R.id.news_list_view);
        // First page of ten items, plus a header and a footer row.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 10);
        // The footer, the last adapter row, is clicked once inside unreachable, so this first
        // request for the next page fails.
        unreachable(() -> lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick());
        // the footer loads the failed page again; it is tapped until the page has come, as a late
        // failure can still hold the list busy at the first tap
        waitFor(() -> {
            lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
            // Ten items plus the five of the next page, with header and footer.
            return lv.getAdapter().getCount() == 2 + 15;
        });
        tap(lv, 1);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url")
                .startsWith("http://203.0.113.10:8084/healthy/news/html_getNewsContentByIdHtml.action?newsId="));

        NoticeList n = Robolectric.buildActivity(NoticeList.class).setup().get();
        ListView nl = n.findViewById(R.id.list_view);
        // Notices are present right after setup, with no waiting.
        assertEquals(3, nl.getAdapter().getCount());
        tap(nl, 1);
        assertEquals("http://203.0.113.10:8084/healthy/templates/jsp/notice_caichao.jsp",
                shadowOf(n).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void knowledgeShowsCategoriesEntriesAndSearch() {
        Knowledge a = Robolectric.buildActivity(Knowledge.class,
                intent(Knowledge.class).putExtra("type", "1").putExtra("name", "疾病库")).setup().get();
        ListView left = a.findViewById(R.id.lv_left), right = a.findViewById(R.id.lv_right);
        // Two categories on the left; the right list starts with the first category's entries.
        waitFor(() -> left.getAdapter().getCount() == 2);
        assertEquals("高血压", text(row(right, 0), R.id.item_name));
        // Tapping the second category replaces the right list with its single entry.
        tap(left, 1);
        assertEquals(1, right.getAdapter().getCount());
        assertEquals("慢性胃炎", text(row(right, 0), R.id.item_name));
        tap(right, 0);
        assertEquals("http://203.0.113.10:8084/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=103",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        ((EditText) a.findViewById(R.id.et_search)).setText("血");
        a.findViewById(R.id.btn_search).performClick();
        waitFor(() -> right.getAdapter().getCount() == 2);   // 高血压, 血红蛋白
    }

    @Test
    public void questionsAndAnswersPage() {
        HealthyAnswer a = Robolectric.buildActivity(HealthyAnswer.class).setup().get();
        ListView lv = a.findViewById(R.id.healthy_answer_list_view);
        // Two questions plus header and footer; row 1 is the first question.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
        tap(lv, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("id"));
        HealthyAnswerDetail d = Robolectric.buildActivity(HealthyAnswerDetail.class, open).setup().get();
        ListView dl = d.findViewById(R.id.listView);
        // The detail's first page holds ten answers. The footer click fetches two more, for
        // twelve.
        waitFor(() -> dl.getAdapter().getCount() == 2 + 10);
        assertEquals("体检前需要空腹吗？", text(row(dl, 1), R.id.tv_question));
        dl.getAdapter().getView(dl.getAdapter().getCount() - 1, null, dl).performClick();
        waitFor(() -> dl.getAdapter().getCount() == 2 + 12);
    }

    @Test
    public void nearbyHospitalsAreSortedByDistanceFromTheReportedPosition() {
        System.setProperty("baidu.location", "39.93,116.45");   // in Beijing
        HospitalNearbyList a = Robolectric.buildActivity(HospitalNearbyList.class).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // Three hospitals; the nearest to the given position must be the first row.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 3);
        assertEquals("朝阳健康医院", text(row(lv, 1), R.id.tv_name));
        tap(lv, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HospitalDetail.class.getName(), open.getComponent().getClassName());
        // The detail screen is opened by the hospital's id as a string extra.
        assertEquals("1363", open.getStringExtra("idStr"));
    }

    @Test
    public void withoutAPositionTheListSaysSo() {
        HospitalNearbyList a = Robolectric.buildActivity(HospitalNearbyList.class).setup().get();
        // With no position set, the list only reports this toast, which may come late, hence the
        // wait.
        waitFor(() -> "无法获取您的位置，请开启定位后重试".equals(lastToast()));
    }

    @Test
    public void hospitalDetailOpensItsEntries() {
        Intent i = intent(HospitalDetail.class).putExtra("idStr", "1361").putExtra("hospitalCode", "HXBJ")
                .putExtra("distance", "1.2km");
        HospitalDetail a = Robolectric.buildActivity(HospitalDetail.class, i).setup().get();
        waitFor(() -> "示例医疗中心".equals(text(a, R.id.tv_hospital_name)));
        assertEquals("1.2km", text(a, R.id.tv_distance));

        a.findViewById(R.id.ll_appoint).performClick();
        Intent appoint = shadowOf(a).getNextStartedActivity();
        assertEquals(MedicalAppointment.class.getName(), appoint.getComponent().getClassName());
        // The appointment gets the hospital id as a string, while the consultation below gets it
        // as an int. The default of -1 makes a missing or mistyped extra fail.
        assertEquals("1361", appoint.getStringExtra("hospitalId"));
        a.findViewById(R.id.ll_hospital_consult).performClick();
        Intent consult = shadowOf(a).getNextStartedActivity();
        assertEquals(ConsultChooseDoctorList.class.getName(), consult.getComponent().getClassName());
        assertEquals(1361, consult.getIntExtra("hospitalId", -1));
        a.findViewById(R.id.btn_navigation).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals(ActNavigation.class.getName(), nav.getComponent().getClassName());
        // The navigation target comes from the hospital data the detail loaded.
        assertEquals(30.6423, nav.getDoubleExtra("desLatitude", 0), 1e-6);

        a.findViewById(R.id.tv_process).performClick();
        Intent process = shadowOf(a).getNextStartedActivity();
        ProcessList p = Robolectric.buildActivity(ProcessList.class, process).setup().get();
        ListView pl = p.findViewById(R.id.list_view);
        // The adapter stays null until the steps arrive. The four steps have no header or footer.
        waitFor(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 4);
        tap(pl, 0);
        Intent step = shadowOf(p).getNextStartedActivity();
        assertEquals(ActWebViewLoadData.class.getName(), step.getComponent().getClassName());
        // A step's HTML is passed as the data extra, not as a URL.
        assertTrue(step.getStringExtra("data").contains("示例医疗中心"));

        GuideHospitalList g = Robolectric.buildActivity(GuideHospitalList.class).setup().get();
        tap(g.findViewById(R.id.list_view), 0);
        assertEquals(ActNavigation.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void medicalPackagesByKind() {
        ExaminationPackage a = Robolectric.buildActivity(ExaminationPackage.class).setup().get();
        ListView lv = a.findViewById(R.id.package_list_view);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
        // Switching to the team kind reloads the list with its single package.
        a.findViewById(R.id.btn_team).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
        assertEquals("企业员工套餐", text(row(lv, 1), R.id.tv_comboName));
        tap(lv, 1);
        assertEquals("http://203.0.113.10:8084/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action?medicalPackageId=43",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }
}
