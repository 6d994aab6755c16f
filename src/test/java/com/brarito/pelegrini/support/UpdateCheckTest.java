/*
 * Runs CatalogUpdater.checkForUpdates three times against the Backend server with different stored
 * state, counting finished checks by the CHECK-UPDATE-RESULT tag. Only the last run must offer the
 * download: auto-update is back on and the list name is stale. Accepting the offer must fetch the
 * group's current list.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.brarito.pelegrini.activity.LoginActivity;
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void offersTheDownloadOnlyForAChangedOrIncompleteCatalogueWhileAutoUpdateIsOn() throws Exception {
        Server.start();
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setUserSession(context, new UserSession("ANA SOUZA", "ana@pelegrini.test", "norte"));
        AppPrefs.setCurrentList(context, "catalogo-norte.json");
        AppPrefs.setDownloadComplete(context, true);
        // Opening with a stored session runs the check: same list, complete download.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Same list name and a complete download: the check ends with no alert.
        awaitChecks(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppPrefs.setDownloadComplete(activity, false);
        // Auto-update off hides the offer even though the download is now incomplete.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_update", false).commit();
        CatalogUpdater.checkForUpdates(activity);
        awaitChecks(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Removing the key restores the default, which is on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("auto_update").commit();
        // A list name other than the one the server names for the group counts as a change.
        AppPrefs.setCurrentList(activity, "catalogo-antigo.json");
        CatalogUpdater.checkForUpdates(activity);
        Server.await(() -> Server.alertTitle().equals("ATUALIZAÇÃO NO CATÁLOGO"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.await(() -> AppPrefs.isDownloadComplete(activity));
        // Accepting replaced the stale name with the group's current list.
        assertEquals("catalogo-norte.json", AppPrefs.getCurrentList(activity));
    }

    private static void awaitChecks(int count) throws InterruptedException {
        Server.await(() -> ShadowLog.getLogsForTag("CHECK-UPDATE-RESULT").size() == count);
    }
}
