/*
 * Checks real-name authentication: a valid name and id number finish the screen and update the
 * stored user_info preferences, while an empty name is refused with a toast.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CompletePersonalInfoTest extends ServerTest {

    @Test
    public void authenticationMarksTheStoredUser() {
        signIn();
        // The freshly signed-in user starts unauthenticated, so the later 1 shows that the submit
        // changed it.
        assertEquals(0, Consts.authenticationFlag);
        CompletePersonalInfo a = Robolectric.buildActivity(CompletePersonalInfo.class).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText("李四");
        ((EditText) a.findViewById(R.id.et_id_card)).setText("510104199002020022");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(a::isFinishing);
        // Sex is never entered on this screen, yet female must be stored alongside the flag and
        // the real name.
        PreferenceUtils stored = PreferenceUtils.getInstance("user_info");
        assertEquals(1, stored.getPrefInt("authenticationFlag", 0));
        assertEquals("李四", stored.getPrefString("realName", null));
        assertEquals(Consts.TYPE_FEMALE, stored.getPrefInt("sex", 0));
    }

    @Test
    public void emptyNameIsRefused() {
        signIn();
        CompletePersonalInfo a = Robolectric.buildActivity(CompletePersonalInfo.class).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入真实姓名", lastToast());
    }
}
