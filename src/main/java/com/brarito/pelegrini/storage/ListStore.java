/*
 * Keeps one listName per server string in list_store preferences; a later call for a server
 * replaces its entry.
 */
package com.brarito.pelegrini.storage;

import android.content.Context;

/**
 * Records, for each server, the list file now held.
 */
public class ListStore {
    public static void update(Context context, String listName, String server) {
        context.getSharedPreferences("list_store", Context.MODE_PRIVATE).edit().putString(server, listName).apply();
    }
}
