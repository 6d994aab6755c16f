/*
 * Walks the login screen through a refused and an accepted sign-in against the Backend server,
 * typing into the real fields and clicking the real button. A refusal must show the invalid-login
 * alert and store no session. Acceptance must store the server's name, login and list group, and
 * finish the catalogue download behind a progress dialog.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.brarito.pelegrini.R;
import com.brarito.pelegrini.activity.LoginActivity;
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void refusesAWrongPasswordThenSignsInAndDownloadsTheCatalogue() throws Exception {
        Server.start();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        signIn(activity, "ana@pelegrini.test", "errada");
        Server.await(() -> Server.alertTitle().equals("LOGIN INVÁLIDO"));
        // An empty login means AppPrefs holds no session.
        assertEquals("", AppPrefs.getUserSession(activity).getLogin());

        signIn(activity, "ana@pelegrini.test", "ana123");
        Server.await(() -> AppPrefs.isDownloadComplete(activity));
        UserSession session = AppPrefs.getUserSession(activity);
        assertEquals(Arrays.asList("ANA SOUZA", "ana@pelegrini.test", "norte"),
                Arrays.asList(session.getName(), session.getLogin(), session.getListGroup()));
        // The latest dialog is the download's progress dialog.
        assertEquals("Baixando produtos aguarde...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    private static void signIn(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }
}
