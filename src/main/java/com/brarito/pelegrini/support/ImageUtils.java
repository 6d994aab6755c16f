/*
 * Maps image names to files in the app's files directory and shows them in views. It uses Glide
 * for ImageView, SubsamplingScaleImageView with a scale based on screen width for large images,
 * and a Drawable read straight from a file stream in showLocalImage. Every loader first requires a
 * dot in the name and does nothing without one.
 */
package com.brarito.pelegrini.support;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;

public class ImageUtils {

    /**
     * Splits on a literal dot and, with at least two parts, returns the decoded first part plus
     * "." plus the second part. For "x.jpg" that is decode("x") + ".jpg"; any parts after the
     * second are dropped. A name with no dot returns "".
     */
    public static String resolveImageName(String raw) {
        String resources[] = raw.split("\\.");
        String resolveName = "";
        if (resources.length > 1) {
            resolveName = ListKeyCodec.decode(resources[0]) + "." + resources[1];
        }

        return resolveName;
    }

    public static void loadImage(Context context, String raw, ImageView target)
    {
        String resources[] = raw.split("\\.");
        if (resources.length > 1) {
            String resolveName = resolveImageName(raw);
            Glide.with(context)
                    .load(
                        context.getFilesDir().getPath() + "/" + resolveName
                    ).into(target);
        }
    }

    public static void loadLargeImage(Context context, String raw, SubsamplingScaleImageView target) {
        String resources[] = raw.split("\\.");
        if (resources.length > 1) {
            String resolveName = resolveImageName(raw);
            File file = new File(context.getFilesDir().getPath() + "/" + resolveName);
            target.setImage(ImageSource.uri(Uri.fromFile(file)));

            //Calculate scale
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The cast makes this float division. A 1280-pixel-wide display gives (1280 - 120)
                // / 1160 = 1.0, and an 800-pixel one gives 680 / 1160 ≈ 0.59.
                float width = ((float)size.x - 120)/ 1160;
                // Centering on (0, 0) places the image's top-left corner in view at that scale.
                target.setScaleAndCenter(width, new PointF(0, 0));
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }
    }

    /**
     * Unlike the loaders, this uses raw as the file name without passing it through
     * resolveImageName.
     */
    public static boolean isFileAvailable(Context context, String raw) {
        File file = new File(context.getFilesDir().getPath() + "/" + raw);
        return (file.exists() && !file.isDirectory());
    }

    public static void showLocalImage(Context context, String raw, ImageView view) {
        String resources[] = raw.split("\\.");
        if (resources.length > 1) {
            try {
                String resolveName = resolveImageName(raw);
                File file = new File(context.getFilesDir().getPath() + "/" + resolveName);
                try (FileInputStream input = new FileInputStream(file)) {
                    // try-with-resources closes the stream. A missing file throws
                    // FileNotFoundException, which is caught and logged below.
                    view.setImageDrawable(Drawable.createFromStream(input, null));
                }
            } catch (Exception e) {
                Log.e("IMAGE NOT FOUND", e.getMessage());
            }
        }
    }
}
