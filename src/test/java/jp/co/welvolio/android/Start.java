/*
 * Launches the app once and reports what it shows. The free system property first switches to a
 * free user. If a dialog is showing, its texts and visible buttons are printed too, and the
 * dialog, not the window, is drawn into the PNG.
 */
package jp.co.welvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the app in Robolectric as Android does (XyApplication,
 * then MainActivity through create, start and resume) with the dictionary server replacement
 * running, prints what the screen shows and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("free")) {
            free();
        }
        start();
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== screen\n" + texts(screen));
        if (dialog != null && dialog.isShowing()) {
            View content = dialog.getWindow().getDecorView();
            System.out.println("== dialog\n" + texts(content));
            if (dialog instanceof AlertDialog) {
                // The AlertDialog button constants are -3 (neutral), -2 (negative) and -1
                // (positive), so which covers all three.
                for (int which = -3; which < 0; which++) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.isShown()) {
                        System.out.println("[" + button.getText() + "]");
                    }
                }
            }
            screen = content;
        }
        // A view that is not laid out has width or height 0, which createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }
}
