/*
 * Starts the Backend HTTP server once per JVM and lets tests wait for the app's asynchronous work
 * by pumping Robolectric's main looper.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend stand-in (stubs/backend, a test source) and runs the main looper
 * while the app's requests and tasks finish.
 */
final class Server {
    static void start() throws Exception {
        try {
            // Backend sits in the default package, which named packages cannot import, so its main
            // is found by name through reflection; it must be on the test classpath.
            Class.forName("Backend").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            // Already listening: started for an earlier test or by hand, as the README shows.
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds: idle runs callbacks queued on the main
        // thread, and the sleep gives background threads time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no alert yet this gives "", so callers can use equals without a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }
}
