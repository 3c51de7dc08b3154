/*
 * Drives the consultation screen AskBegin under Robolectric against the test server set up by
 * ServerTest, and checks both what the screens show and what the server's per-user JSON state
 * records. AskBegin is built in one of two ways: as a new question to a doctor (ask) or on an
 * existing consultation by id (conversation). Each step that needs a server reply is polled with
 * waitFor rather than asserted right after the click. The tests cover a free consultation followed
 * through its list and chat, a later consultation that asks for payment, reading a doctor's
 * answer, and refusing an empty description.
 */
package com.ixtalix.healthycloud.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MConsultResult;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AskTest extends ServerTest {

    /**
     * Builds and fully starts AskBegin (setup runs create, start and resume) for a new question to
     * the given doctor; "typeDoctor" is always "2" here.
     */
    private AskBegin ask(String doctorId, String doctorName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskBegin.class);
        i.putExtra("doctorId", doctorId);
        i.putExtra("doctorName", doctorName);
        i.putExtra("typeDoctor", "2");
        return Robolectric.buildActivity(AskBegin.class, i).setup().get();
    }

    /**
     * Only consultId is set, so AskBegin opens an existing consultation with no doctor extras.
     */
    private AskBegin conversation(String consultId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskBegin.class);
        i.putExtra("consultId", consultId);
        return Robolectric.buildActivity(AskBegin.class, i).setup().get();
    }

    /**
     * Scans every broadcast the application has recorded so far, so a matching broadcast sent
     * earlier in the same test also counts.
     */
    private boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void freeConsultationIsListedAndContinued() throws Exception {
        // The returned mobile number is the key of this user in server.state.users, read at the
        // end of the test.
        String mobile = signIn();
        AskBegin a = ask("106", "刘洋");
        ((EditText) a.findViewById(R.id.et_content)).setText("胃痛一周，饭后加重");
        a.findViewById(R.id.btn_submit).performClick();
        // The activity finishes only after the asynchronous submission returns, so the test polls
        // for it.
        waitFor(a::isFinishing);
        assertTrue(broadcast("closeActivity"));

        AskList list = Robolectric.buildActivity(AskList.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        // The ListView's adapter count includes its header and footer views, so 3 means one
        // consultation, and that consultation is at row 1.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("进行中", text(row(lv, 1), R.id.tv_status));
        tap(lv, 1);
        // The intent recorded by the tap is reused unchanged to build the chat, so it carries
        // whatever extras the list set.
        Intent open = shadowOf(list).getNextStartedActivity();

        AskBegin chat = Robolectric.buildActivity(AskBegin.class, open).setup().get();
        ListView records = chat.findViewById(R.id.list_view);
        // The chat starts with one record, the submitted description. Sending adds a second
        // record, which sits at index 1.
        waitFor(() -> records.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.et_message)).setText("需要做胃镜吗？");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("需要做胃镜吗？", text(row(records, 1), R.id.tv_content));

        // a picture from the gallery goes up as the next message
        chat.findViewById(R.id.btn_picture).performClick();
        // The picker is never run; the test answers its request directly with receiveResult and a
        // file Uri.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // Writes the decoded bytes to a real temp .png file, so the returned Uri points to
        // something readable.
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(png.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQAY3Y2wAAAAAElFTkSuQmCC"));
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png)));
        waitFor(() -> records.getAdapter().getCount() == 3);
        // The consultation is the first entry of the user's "consults" list. Record index 2 is the
        // third message, the picture, and it must hold exactly one attachment.
        JSONObject consult = server.state.list(server.state.users.get(mobile), "consults").getJSONObject(0);
        assertEquals(1, consult.getJSONArray("records").getJSONObject(2).getJSONArray("consultAtts").length());
    }

    @Test
    public void consultationBeyondTheFreeOneIsNotOpenedWithoutPayment() throws Exception {
        String mobile = signIn();
        Result r = new Result();
        // A consultation created directly through HealthyService reports isPaid 1. It uses up the
        // free consultation, so the one submitted on screen below must ask for payment.
        new HealthyService().addConsult("102", "李红", 1, "", "第一次咨询", null, null, null, "", null, 2, r);
        r.await();
        assertEquals(1, ((MConsultResult) r.data).isPaid);

        AskBegin a = ask("101", "王建国");
        ((EditText) a.findViewById(R.id.et_content)).setText("第二次咨询");
        a.findViewById(R.id.btn_submit).performClick();
        // Requiring btn_pay_alone makes sure the latest dialog is the payment dialog and not
        // another dialog shown earlier.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_alone) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("本次咨询需支付50元，开通会员可免费咨询", text(pay.findViewById(android.R.id.content), R.id.tv_content));
        pay.findViewById(R.id.btn_pay_alone).performClick();
        // Paying fails in this environment. The second consultation keeps status 0, and the user's
        // orders list holds exactly one entry.
        waitFor(() -> "支付失败".equals(lastToast()));
        JSONObject second = server.state.list(server.state.users.get(mobile), "consults").getJSONObject(1);
        assertEquals(0, second.getInt("status"));
        assertEquals(1, server.state.list(server.state.users.get(mobile), "orders").length());
    }

    @Test
    public void conversationShowsTheDoctorsAnswerAndMarksItRead() throws Exception {
        // A fixed seeded account whose consultation 900 has the doctor's answer as its second
        // record.
        signInAs("13800000000", "123456");
        AskBegin chat = conversation("900");
        ListView records = chat.findViewById(R.id.list_view);
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("王建国", text(row(records, 1), R.id.tv_who));
        assertEquals("王建国", text(chat, R.id.tv_doctor));
        JSONObject answer = server.state.users.get("13800000000").getJSONArray("consults").getJSONObject(0)
                .getJSONArray("records").getJSONObject(1);
        // Opening the conversation must set isRead on the answer record held in server state; the
        // test polls because the update is asynchronous.
        waitFor(() -> answer.optBoolean("isRead"));
        waitFor(() -> chat.findViewById(R.id.ll_send).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void emptyDescriptionIsRefused() {
        signIn();
        AskBegin a = ask("102", "李红");
        // The toast is checked right after the click with no waitFor, so the refusal must happen
        // during the click itself.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请描述您的病情", lastToast());
    }
}
