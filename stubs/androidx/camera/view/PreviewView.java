/*
 * Stand-in for CameraX's PreviewView and the camera behind it (a device, not rebuilt here). What
 * the camera sees is the folder camera/ in the app's files dir: in name order, the first picture is
 * the front of the document (or the passport) and the second the back. The text that recognition
 * reads from a picture is the file of the same name ending in .txt; a picture without one has no
 * readable text. The view shows the picture being scanned, stretched to its own size, so that a
 * rectangle on screen maps to the picture by scaling alone.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PreviewView extends ImageView {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    /** The picture at the given place in name order (0 front, 1 back), or null when there is none. */
    public static File picture(Context context, int index) {
        File[] pictures = new File(context.getFilesDir(), "camera")
                .listFiles(file -> file.getName().matches("(?i).+\\.(png|jpe?g|webp|bmp)"));
        if (pictures == null || pictures.length <= index) {
            return null;
        }
        Arrays.sort(pictures);
        return pictures[index];
    }

    /** The text read from a picture, or null when it has none. */
    public static String text(File picture) {
        File text = new File(picture.getPath().replaceFirst("\\.[^.]+$", ".txt"));
        try {
            return new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Cuts a rectangle given in the view's coordinates out of the picture; the whole picture without one. */
    public static Bitmap crop(Bitmap picture, RectF rect, View view) {
        if (rect == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return picture;
        }
        float scaleX = picture.getWidth() / (float) view.getWidth();
        float scaleY = picture.getHeight() / (float) view.getHeight();
        Rect area = new Rect(Math.round(rect.left * scaleX), Math.round(rect.top * scaleY),
                Math.round(rect.right * scaleX), Math.round(rect.bottom * scaleY));
        if (!area.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            return picture;
        }
        return Bitmap.createBitmap(picture, area.left, area.top, area.width(), area.height());
    }
}
