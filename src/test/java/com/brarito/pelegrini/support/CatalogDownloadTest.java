/*
 * Drives whole catalogue downloads against the Backend server that Server starts, and checks the
 * product table, the files dir and AppPrefs. Each test begins from fresh app data with the login
 * screen open. download stores a session, calls CatalogUpdater.downloadCatalog and waits for the
 * expected list to be current and complete.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brarito.pelegrini.activity.LoginActivity;
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.Product;
import com.brarito.pelegrini.data.UserSession;
import com.brarito.pelegrini.repository.ProductRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogDownloadTest {
    private Activity activity;

    @Before
    public void openApp() throws Exception {
        Server.start();
        // No session is stored yet, so onCreate shows the form without an update check.
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void importsTheGroupsListAndDropsTheProductsItLacks() throws Exception {
        download(new UserSession("ANA SOUZA", "ana@pelegrini.test", "norte"), "catalogo-norte.json");
        // getAll sorts by code, so the expected lists are in ascending order.
        assertEquals(Arrays.asList("1001", "1002"), codes());
        assertTrue(ImageUtils.isFileAvailable(activity, "cadeira.png"));
        // The download must have released its wake lock and dismissed its progress dialog.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());

        download(new UserSession("BRUNO LIMA", "bruno@pelegrini.test", "sul"), "catalogo-sul.json");
        // 1001 from the first list is gone and 1002 remains: products missing from the new list
        // are deleted, and the rest are replaced or added.
        assertEquals(Arrays.asList("1002", "1003", "1004"), codes());
        assertTrue(ImageUtils.isFileAvailable(activity, "estante.png"));
    }

    @Test
    public void aListFileTheServerLacksShowsTheAlertWhoseButtonDownloadsAgain() throws Exception {
        AppPrefs.setUserSession(activity, new UserSession("ANA SOUZA", "ana@pelegrini.test", "norte"));
        // Called directly with a list name the server has no file for, to reach the download's
        // error path.
        new ContentDownloadTask(activity, new ProgressDialog(activity)).execute("catalogo-antigo.json");
        Server.await(() -> Server.alertTitle().equals("ERRO DE INTERNET"));
        // The failed download must not be marked complete.
        assertFalse(AppPrefs.isDownloadComplete(activity));

        // The alert's button starts a fresh download, which this time fetches the group's current
        // list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.await(() -> AppPrefs.isDownloadComplete(activity));
        assertEquals("catalogo-norte.json", AppPrefs.getCurrentList(activity));
    }

    @Test
    public void aListFileLeftHalfDownloadedIsDownloadedAgain() throws Exception {
        // Relative to the working directory: the Backend data folder's copy of the list.
        byte[] list = Files.readAllBytes(Paths.get("stubs/backend/data/contents/catalogo-norte.json"));
        // Half the bytes, e.g. 150 of 301, leave the JSON cut off; the test expects the whole list
        // imported anyway.
        Files.write(new File(activity.getFilesDir(), "catalogo-norte.json").toPath(), Arrays.copyOf(list, list.length / 2));
        download(new UserSession("ANA SOUZA", "ana@pelegrini.test", "norte"), "catalogo-norte.json");
        assertEquals(Arrays.asList("1001", "1002"), codes());
    }

    private void download(UserSession session, String list) throws InterruptedException {
        AppPrefs.setUserSession(activity, session);
        CatalogUpdater.downloadCatalog(activity);
        // Waits for both the list name and the complete flag, since the flag alone can be left
        // over from an earlier download.
        Server.await(() -> AppPrefs.getCurrentList(activity).equals(list) && AppPrefs.isDownloadComplete(activity));
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        // A new helper on the same database file sees what the import wrote.
        for (Product product : new ProductRepository(activity).getAll()) {
            codes.add(product.getCode());
        }
        return codes;
    }
}
