/*
 * Checks ImageUtils against an image copied into the files dir. It covers name resolution, the
 * presence test, and loading into ImageViews. It also loads into a SubsamplingScaleImageView,
 * whose starting scale depends on the screen set by the Config qualifiers.
 */
package com.brarito.pelegrini.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h800dp")
public class ImageUtilsTest {
    @Test
    public void showsAProductImageLeftInTheFilesDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.copy(Paths.get("stubs/backend/data/contents/mesa.png"), new File(context.getFilesDir(), "mesa.png").toPath());
        // An encoded name with .png resolves to the copied file's name; without the extension it
        // resolves to an empty string.
        assertEquals("mesa.png", ImageUtils.resolveImageName("bWVzYQ==.png"));
        assertEquals("", ImageUtils.resolveImageName("bWVzYQ=="));
        assertTrue(ImageUtils.isFileAvailable(context, "mesa.png"));
        assertFalse(ImageUtils.isFileAvailable(context, "sofa.png"));

        // Glide loads off the main thread for a view of a known size.
        ImageView loaded = new ImageView(context);
        loaded.layout(0, 0, 48, 48);
        ImageView shown = new ImageView(context);
        ImageUtils.loadImage(context, "bWVzYQ==.png", loaded);
        ImageUtils.showLocalImage(context, "bWVzYQ==.png", shown);
        // Only loaded is awaited; shown is expected to hold its drawable by then as well.
        Server.await(() -> loaded.getDrawable() != null);
        // 48 is the image's own width.
        assertEquals(48, loaded.getDrawable().getIntrinsicWidth());
        assertEquals(48, shown.getDrawable().getIntrinsicWidth());

        // A 12 px view fits the 48 px image at 0.25; the display's 700 px give (700 - 120) / 1160.
        SubsamplingScaleImageView large = new SubsamplingScaleImageView(context);
        ImageUtils.loadLargeImage(context, "bWVzYQ==.png", large);
        int size = View.MeasureSpec.makeMeasureSpec(12, View.MeasureSpec.EXACTLY);
        // An exact 12 px measure spec fixes the view's size whatever the image.
        large.measure(size, size);
        large.layout(0, 0, 12, 12);
        Canvas canvas = new Canvas(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888));
        // The view finishes its setup while drawing, so each round draws onto a 12 px bitmap
        // before asking isReady.
        Server.await(() -> {
            large.draw(canvas);
            return large.isReady();
        });
        // getSWidth is the source image's width, not the view's.
        assertEquals(48, large.getSWidth());
        assertEquals(0.5f, large.getScale(), 0.001f);
    }
}
