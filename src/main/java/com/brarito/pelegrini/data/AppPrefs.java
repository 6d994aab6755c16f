/*
 * Keeps two things in one private preferences file: the signed-in user's three fields, and the
 * catalogue state that CatalogUpdater and ProductImportTask share. That state is the name of the
 * list file last fetched and whether its import finished. These are separate keys, so a list name
 * can be current while its import is still incomplete.
 */
package com.brarito.pelegrini.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and the state of the catalogue download, kept in SharedPreferences.
 */
public class AppPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** Empty strings when no session is stored. */
    public static UserSession getUserSession(Context context) {
        SharedPreferences prefs = prefs(context);
        // The login is kept under the key user_email; each field falls back to "" on its own.
        return new UserSession(prefs.getString("user_name", ""), prefs.getString("user_email", ""), prefs.getString("user_list", ""));
    }

    public static void setUserSession(Context context, UserSession userSession) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new session.
        prefs(context).edit()
                .putString("user_name", userSession.getName())
                .putString("user_email", userSession.getLogin())
                .putString("user_list", userSession.getListGroup())
                .apply();
    }

    /** The list file last downloaded, "" when none. */
    public static String getCurrentList(Context context) {
        return prefs(context).getString("current_list", "");
    }

    public static void setCurrentList(Context context, String list) {
        prefs(context).edit().putString("current_list", list).apply();
    }

    public static boolean isDownloadComplete(Context context) {
        // False until set; ProductImportTask sets it only after a full import.
        return prefs(context).getBoolean("download_complete", false);
    }

    public static void setDownloadComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean("download_complete", complete).apply();
    }
}
