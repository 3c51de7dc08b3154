/*
 * Drives the archive screens through Robolectric against the fake server that ServerTest provides:
 * report analysis with its VIP purchase, the trend list, report comparison, the exam conclusion
 * and the archive tab of ActIndex. Each check looks either at the intent a tap started or at the
 * HTML the server returns for the URL a web view was given, which is fetched separately. Taps on
 * page links are simulated by handing the link to the web view's client. Tests that change shared
 * state (the demo user's record, the static payment flag) restore it in a finally block.
 */
package com.ixtalix.healthycloud.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActIndex;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.health.AskBegin;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.PaidPayTask;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ArchiveTest extends ServerTest {
    /**
     * Account used for signed-in tests; it is also the key of the demo user's record in
     * server.state.users.
     */
    private static final String DEMO = "13800000000";

    /**
     * Explicit intent for class c on the Robolectric application, so extras can be added before
     * buildActivity.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The page at a URL, as the web view would get it. */
    private static String fetch(String url) throws Exception {
        // The page is read from the fake server over a real connection. It is decoded as UTF-8 so
        // that the Chinese text in the assertions can match, and try-with-resources closes the
        // stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String loaded(Activity a, int id) {
        // The URL the web view was last asked to load, as recorded by its shadow; no page content
        // is involved.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** Follows a link of the page as a tap on it would. */
    private static void follow(Activity a, int id, String link) {
        WebView wv = a.findViewById(id);
        // Pages hold relative links, so the link is made absolute on the fake server's host before
        // the client sees it. The client's return value is ignored; callers check the effect
        // instead, either a started activity or a new loaded URL.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://203.0.113.1:8084" + link);
    }

    /** The hospitals popup that a tap on the title shows; picks a row. */
    private static void chooseHospital(Activity a, int row) {
        // The popup is read through the application shadow's latest popup window, so the wait
        // ensures it exists before its list is looked up.
        a.findViewById(R.id.title_text).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView hospitals = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_view);
        tap(hospitals, row);
    }

    @Test
    public void analysisShowsTheVipLinkAndABoughtMembershipReloadsIt() throws Exception {
        // The demo account has no memberDeadline, so the analysis page still offers the VIP link.
        signInAs(DEMO, "123456");
        ReportAnalysis a = Robolectric.buildActivity(ReportAnalysis.class,
                intent(ReportAnalysis.class).putExtra("id", "201").putExtra("title", "白细胞计数")).setup().get();
        String url = loaded(a, R.id.webview);
        // The intent gives no hospitalCode, and the query is expected to carry the literal text
        // null for hCode.
        assertTrue(url, url.contains("/healthy/exam/html_getSingleAnalysisHtml.action?hCode=null&id=201&userId="));
        assertTrue(fetch(url).contains("/healthy/exam2/btn_vip"));

        follow(a, R.id.webview, "/healthy/exam2/btn_vip");
        // Robolectric only records the started activity, so the pay screen is built by hand on the
        // next line.
        assertEquals(VipPayMember.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        VipPayMember pay = Robolectric.buildActivity(VipPayMember.class).setup().get();
        // Waiting for the price text ensures the pay screen's data has arrived before payment is
        // submitted.
        waitFor(() -> "￥99元/年".equals(text(pay, R.id.tv_real)));
        ((android.widget.CheckBox) pay.findViewById(R.id.pay_aliy)).setChecked(true);
        ((WebView) a.findViewById(R.id.webview)).loadUrl("about:blank");
        // The demo user's JSON record is held by the fake server and is changed in place below.
        JSONObject demo = server.state.users.get(DEMO);
        // paid is static and would leak into later tests, so it is reset in finally together with
        // the record.
        PaidPayTask.paid = true;
        try {
            pay.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
            demo.put("memberDeadline", "2099-12-31");   // as the payment service would confirm
            // Confirming the dialog should reload the analysis page; idling the main looper runs
            // whatever the confirmation posted.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(url, loaded(a, R.id.webview));
            String page = fetch(url);
            assertFalse(page.contains("btn_vip"));
            // Once the user is a member, the page shows full rows (date, value and flag) instead
            // of the VIP link.
            assertTrue(page.contains("<td>2026-11-05</td><td>11.2</td><td>偏高</td>"));
        } finally {
            PaidPayTask.paid = false;
            demo.remove("memberDeadline");
        }
    }

    @Test
    public void trendListFollowsTheChosenHospital() {
        signInAs(DEMO, "123456");
        ReportAnalysisList a = Robolectric.buildActivity(ReportAnalysisList.class).setup().get();
        ExpandableListView lv = a.findViewById(R.id.listView);
        // The adapter fills asynchronously, so the group count is polled until all three groups
        // are present.
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3);   // 血常规, 肝功能, 血压

        // Picking the second hospital narrows the list to one group and renames the title.
        chooseHospital(a, 1);
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("锦江健康体检中心趋势分析", text(a, R.id.title_text));
        // With no layout pass the list has no child views, so the row is built straight from the
        // adapter.
        android.view.View child = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
        assertEquals("收缩压", text(child, R.id.item_type));
        // performItemClick needs a flat position: the packed position of group 0, child 0 is
        // converted by the list. The started intent must carry the item id and the chosen
        // hospital's id.
        lv.performItemClick(child, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("301", open.getStringExtra("id"));
        assertEquals("1362", open.getStringExtra("hospitalId"));
    }

    @Test
    public void twoReportsOfAHospitalAreCompared() throws Exception {
        signInAs(DEMO, "123456");
        ReportCompare a = Robolectric.buildActivity(ReportCompare.class).setup().get();
        ListView lv = a.findViewById(R.id.archive_list_view);
        // The count is two reports plus a header row and a footer row, so rows 1 and 2 are the
        // reports.
        waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
        assertEquals("示例医疗中心报告对比", text(a, R.id.title_text));
        // Compare stays unclickable until two reports are selected.
        assertFalse(a.findViewById(R.id.btn_compare).isClickable());
        row(lv, 1).performClick();
        row(lv, 2).performClick();
        assertTrue(a.findViewById(R.id.btn_compare).isClickable());
        a.findViewById(R.id.btn_compare).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // Report ids travel as int extras; the default 0 makes a missing extra fail.
        assertEquals(5001, open.getIntExtra("reportId1", 0));
        assertEquals(5002, open.getIntExtra("reportId2", 0));
        ReportCompareDetail detail = Robolectric.buildActivity(ReportCompareDetail.class, open).setup().get();
        String page = fetch(loaded(detail, R.id.webview));
        assertTrue(page.contains("2025-11-02 示例医疗中心 年度体检 与 2026-11-05"));
        // The comparison page also offers the VIP link to a non-member.
        assertTrue(page.contains("/healthy/exam2/btn_vip"));

        chooseHospital(a, 1);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
        // After switching hospital, the one remaining report belongs to the second hospital's
        // code.
        assertEquals("JJTJ", ((com.ixtalix.healthycloud.model.MArchive) lv.getAdapter().getItem(1)).hospitalCode);
    }

    @Test
    public void signedOutComparisonShowsTheDemonstration() throws Exception {
        // Signed out, rows are clicked right after setup without waiting, so the demonstration
        // list must be present at once.
        UserService.clearUserInfo();
        ReportCompare a = Robolectric.buildActivity(ReportCompare.class).setup().get();
        ListView lv = a.findViewById(R.id.archive_list_view);
        row(lv, 1).performClick();
        a.findViewById(R.id.btn_compare).performClick();
        // A single selection is refused with a toast, and nothing is started.
        assertEquals("请选择两份报告进行对比", lastToast());
        row(lv, 2).performClick();
        a.findViewById(R.id.btn_compare).performClick();
        ReportCompareDetail detail = Robolectric.buildActivity(ReportCompareDetail.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        String url = loaded(detail, R.id.webview);
        // The signed-out comparison loads the static demonstration page instead of a per-user
        // page.
        assertTrue(url, url.endsWith("html_getStaticDemoHtml.action?type=compare_result&ids=1_2"));
        assertTrue(fetch(url).contains("<tr><td>白细胞计数</td><td>10.6</td><td>11.2</td></tr>"));
    }

    @Test
    public void conclusionLinksOpenAConsultationAndTheDetails() throws Exception {
        signInAs(DEMO, "123456");
        // idRow is an int extra and hospitalCode a string. Together they choose the conclusion
        // page.
        Conclution a = Robolectric.buildActivity(Conclution.class,
                intent(Conclution.class).putExtra("idRow", 5002).putExtra("hospitalCode", "HXBJ")).setup().get();
        String url = loaded(a, R.id.wv_archive);
        String page = fetch(url);
        assertTrue(page.contains("转氨酶升高提示肝细胞损伤"));
        // Cuts the consultation link out of the page: from its start up to the closing quote of
        // the attribute.
        String consult = page.substring(page.indexOf("/healthy/consultation.action"));
        follow(a, R.id.wv_archive, consult.substring(0, consult.indexOf('"')));
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(AskBegin.class.getName(), ask.getComponent().getClassName());
        // The link's query parameters become string extras of the AskBegin intent.
        assertEquals("101", ask.getStringExtra("doctorId"));
        assertEquals("王建国", ask.getStringExtra("doctorName"));
        // an empty value, and an encoded '&' inside a value
        follow(a, R.id.wv_archive, "/healthy/consultation.action?doctorId=101&doctorName=%E7%8E%8B%26%E5%9B%BD&typeDoctor=");
        ask = shadowOf(a).getNextStartedActivity();
        // The value is decoded after the query is split, so the encoded '&' stays inside
        // doctorName instead of starting a new parameter.
        assertEquals("王&国", ask.getStringExtra("doctorName"));
        // An empty parameter yields an empty string, not a missing extra.
        assertEquals("", ask.getStringExtra("typeDoctor"));

        follow(a, R.id.wv_archive, "/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=203");
        // Knowledge links open in a separate ActWebview rather than in this view.
        assertEquals(ActWebview.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Runs the client's page-load callbacks for the current page before the next link is
        // followed.
        shadowOf((WebView) a.findViewById(R.id.wv_archive)).performSuccessfulPageLoadClientCallbacks();
        // The details link loads inside the same web view; idling lets the posted load happen.
        follow(a, R.id.wv_archive, "/healthy/exam/html_getExamDetailsHtml.action?idRow=5002");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String details = loaded(a, R.id.wv_archive);
        assertTrue(fetch(details).contains("<td>血红蛋白</td><td>125 g/L</td><td>正常</td>"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());   // the tip

        ((Conclution.JavaScriptObject) shadowOf((WebView) a.findViewById(R.id.wv_archive))
                .getJavascriptInterface("androidObject")).reload();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(url, loaded(a, R.id.wv_archive));
    }

    @Test
    public void archiveTabListsTheExamsAndOpensTheirConclusion() throws Exception {
        // Signed out, the tab shows the login prompt, yet the trend and compare entries still open
        // their screens.
        UserService.clearUserInfo();
        ActIndex index = Robolectric.buildActivity(ActIndex.class).setup().get();
        index.findViewById(R.id.tab_archive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, index.findViewById(R.id.tv_login).getVisibility());
        index.findViewById(R.id.ll_trend).performClick();
        assertEquals(ReportAnalysisList.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        index.findViewById(R.id.ll_compare).performClick();
        assertEquals(ReportCompare.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        signInAs(DEMO, "123456");
        // The tab is left and reopened so that it refreshes for the now signed-in user.
        index.findViewById(R.id.tab_healthy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        index.findViewById(R.id.tab_archive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView exams = index.findViewById(R.id.lv_first_archive);
        waitFor(() -> exams.getAdapter().getCount() == 3 + 2);   // the header and footer rows count
        assertEquals(android.view.View.GONE, index.findViewById(R.id.tv_login).getVisibility());
        // Row 2 is the second exam after the header row; its time text joins date, hospital and
        // exam kind.
        assertEquals("2026-11-05 示例医疗中心 年度体检", text(row(exams, 2), R.id.archive_item_time));
        tap(exams, 2);
        Intent open = shadowOf(index).getNextStartedActivity();
        // The exam's row id is passed as an int idRow, the same extra Conclution is started with
        // above.
        assertEquals(5002, open.getIntExtra("idRow", 0));
        Conclution c = Robolectric.buildActivity(Conclution.class, open).setup().get();
        String page = fetch(loaded(c, R.id.wv_archive));
        // (?s) lets .* cross line breaks. [^<]* allows extra text after 11.2 within the value
        // cell.
        assertTrue(page, page.matches("(?s).*<td>白细胞计数</td><td>11\\.2[^<]*</td><td>偏高</td>.*"));
    }
}
