/*
 * Stand-in for com.b.a.c_2, an outside image loader under a shrunk name that no registry serves.
 * It holds only the calls that ImageUtils makes: b(context).a(path).a(view) decodes the file at
 * path (BitmapFactory) into the view. Compiled with the app (see pom.xml).
 */
package com.b.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class c_2 {
    private String path;

    public static c_2 b(Context context) {
        return new c_2();
    }

    public c_2 a(String path) {
        this.path = path;
        return this;
    }

    public void a(ImageView target) {
        target.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
