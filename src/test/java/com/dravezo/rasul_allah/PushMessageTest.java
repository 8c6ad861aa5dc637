/*
 * Checks that MyFirebaseService sets the hello flag in the sample_user preferences when handed a
 * notification message, and logs rasul_allah_app followed by the body. It also checks that a
 * data-only message logs null.
 */
package com.dravezo.rasul_allah;

import static org.junit.Assert.*;

import android.os.Bundle;
import com.dravezo.rasul_allah.MyInterface.MyFirebaseService;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** MyFirebaseService handed a RemoteMessage. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    String lastLog() {
        var logs = ShadowLog.getLogsForTag("sample_user");
        // Takes the newest entry under the sample_user tag and throws if nothing has been logged.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void recordsHelloAndLogsBody() {
        MyFirebaseService s = Robolectric.setupService(MyFirebaseService.class);
        Bundle b = new Bundle();
        // gcm.n.e set to 1 marks the bundle as a notification, so getNotification() is non-null
        // and carries the body Hi.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", "Hi");
        s.onMessageReceived(new RemoteMessage(b));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("sample_user", 0).getBoolean("hello", false));
        assertEquals("rasul_allah_appHi", lastLog());
        s.onMessageReceived(new RemoteMessage.Builder("to").addData("k", "v").build());
        assertEquals("null", lastLog());
    }
}
