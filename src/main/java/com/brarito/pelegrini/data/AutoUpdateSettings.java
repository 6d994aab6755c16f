/*
 * Reads auto_update from the default preferences with true as the default, so a missing key means
 * on; UpdateCheckTest removes the key to turn it on.
 */
package com.brarito.pelegrini.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the app offers a changed catalogue on its own; on until the user turns it off.
 */
public class AutoUpdateSettings {
    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_update", true);
    }
}
