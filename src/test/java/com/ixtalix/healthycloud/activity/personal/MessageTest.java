/*
 * Checks the message flow: after sign-in, running the push service's start command fills the local
 * message store. Opening the Message screen then lists that one message and marks it read, so the
 * store afterwards reports no news.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.sqlite.MessageHelper;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends ServerTest {

    @Test
    public void pushedMessagesAreListedAndThenRead() {
        signIn();
        // the push service fetches the welcome message into the local store
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        MessageHelper helper = new MessageHelper(RuntimeEnvironment.getApplication());
        // The push service's fetch finishes asynchronously, so the store is polled rather than
        // checked at once; waitFor fails the test after ten seconds.
        waitFor(helper::isHasNews);

        Message a = Robolectric.buildActivity(Message.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("欢迎使用健康云", helper.getAll().get(0).content);
        assertFalse(helper.isHasNews());
        assertTrue(helper.getAll().get(0).isRead);
    }
}
