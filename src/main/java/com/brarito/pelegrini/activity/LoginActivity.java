/*
 * Shows the sign-in form and hands each button press to LoginFlow with the typed login and
 * password, passing itself along. A wrong password ends in onLoginFailed's alert and a right one
 * in onLoginSuccess. Success stores the session, then starts the catalogue download. A session
 * found at start-up runs CatalogUpdater's check instead, while the form stays usable.
 */
package com.brarito.pelegrini.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brarito.pelegrini.R;
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.UserSession;
import com.brarito.pelegrini.support.CatalogUpdater;
import com.brarito.pelegrini.support.DialogHelper;
import com.brarito.pelegrini.support.LoginFlow;

/**
 * The launcher: signs the user in, then downloads the catalogue. With a session already stored it
 * checks for a changed catalogue instead.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText login = findViewById(R.id.login);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at each click, so the current text is sent; LoginFlow starts
                // from its constructor, and no reference to it is kept.
                new LoginFlow(login.getText().toString(), password.getText().toString(), LoginActivity.this);
            }
        });
        // AppPrefs gives "" for a login never stored, so only a signed-in user gets the check on
        // opening.
        if (!AppPrefs.getUserSession(this).getLogin().isEmpty()) {
            CatalogUpdater.checkForUpdates(this);
        }
    }

    public void onLoginSuccess(UserSession userSession) {
        // Stored first: downloadCatalog receives only the activity, and the tests likewise store a
        // session before calling it.
        AppPrefs.setUserSession(this, userSession);
        CatalogUpdater.downloadCatalog(this);
    }

    public void onLoginFailed() {
        DialogHelper.showAlert(
                this,
                "LOGIN INVÁLIDO",
                "Login ou senha incorretos, verifique e tente novamente.",
                "OK",
                null
        );
    }
}
