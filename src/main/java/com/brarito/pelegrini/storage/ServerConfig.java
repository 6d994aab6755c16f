/*
 * Lazily creates one shared object holding the end_point resource, read once when first asked for.
 */
package com.brarito.pelegrini.storage;

import android.content.Context;

import com.brarito.pelegrini.R;

/**
 * The backend address in use; one instance for the app.
 */
public class ServerConfig {
    private static ServerConfig instance;
    private final String current;

    private ServerConfig(Context context) {
        this.current = context.getString(R.string.end_point);
    }

    /**
     * synchronized so two first calls cannot build two instances; the application context keeps
     * the activity out of the static field.
     */
    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getCurrent() {
        return current;
    }
}
