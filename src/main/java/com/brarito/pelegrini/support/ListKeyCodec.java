/*
 * Turns a Base64 key back into text read as UTF-8; input that is not valid Base64 makes
 * android.util.Base64 throw IllegalArgumentException.
 */
package com.brarito.pelegrini.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The server sends list keys and image names as Base64 of the plain name.
 */
public class ListKeyCodec {
    public static String decode(String key) {
        return new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
