/*
 * Writes pictures into the app's files/camera folder and moves the main looper's clock. A test
 * calls put for each picture before building the screen it checks, then idle to let that screen's
 * timed steps run.
 */
package com.garraro.idcroppingdemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Gives the camera stand-in its pictures: each pixel's red and green are its x and y. */
public final class Camera {

    private Camera() {
    }

    /**
     * Pixel i sits at x = i % width and y = i / width, so with width 200 pixel 205 becomes rgb(5,
     * 1, 128) and a crop's first pixel shows where it was cut. The picture is saved as name.png
     * and that file is returned.
     */
    public static File put(String name, int width, int height, String text) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera");
        folder.mkdirs();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % width, i / width, 128);
        }
        File picture = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null text writes no name.txt beside the picture, which the tests use for a side with
        // no readable text.
        if (text != null) {
            Files.write(new File(folder, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return picture;
    }

    /**
     * Runs every main-looper task that falls due within millis, so timed steps happen without real
     * waiting.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
