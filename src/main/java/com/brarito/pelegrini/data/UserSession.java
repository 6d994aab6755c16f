/*
 * Immutable holder for the name, login and list group the server returns, plus two helpers for the
 * device details sent with the login.
 */
package com.brarito.pelegrini.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The signed-in user: the email is the login the user signs in with, list is the list group whose
 * catalogue the user downloads.
 */
public class UserSession {
    private final String name;
    /**
     * Backs getLogin; AppPrefs stores it under user_email.
     */
    private final String email;
    private final String list;

    public UserSession(String name, String email, String list) {
        this.name = name;
        this.email = email;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return email;
    }

    public String getListGroup() {
        return list;
    }

    public static String getDeviceId(Context context) {
        // The device's ANDROID_ID setting; null where that setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
