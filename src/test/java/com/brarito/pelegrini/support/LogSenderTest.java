/*
 * Sends two entries through LogSender to the Backend server and reads the outcome from the LOG
 * SERVER tag. A full entry must be accepted, and one with an empty message refused.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {
    @Test
    public void theServerLogsAnEntryAndRefusesOneWithoutAMessage() throws Exception {
        Server.start();
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setUserSession(context, new UserSession("ANA SOUZA", "ana@pelegrini.test", "norte"));

        // The & and accented letters check that the message is encoded so the server reads it as
        // one field.
        LogSender.sendLog(context, "ERROR-EXCEPTION", "falha na importação & nova tentativa");
        Server.await(() -> ShadowLog.getLogsForTag("LOG SERVER").size() == 1);
        // Counted after the first send, when that queue's threads are already running.
        int threads = Thread.activeCount();
        LogSender.sendLog(context, "ERROR-EXCEPTION", "");
        Server.await(() -> ShadowLog.getLogsForTag("LOG SERVER").size() == 2);
        // A request queue starts five threads; the second entry goes through the first one's.
        assertTrue(Thread.activeCount() < threads + 5);

        assertEquals("SUCCESS", ShadowLog.getLogsForTag("LOG SERVER").get(0).msg);
        assertEquals("ERROR INSUFFICIENT DATA", ShadowLog.getLogsForTag("LOG SERVER").get(1).msg);
    }
}
