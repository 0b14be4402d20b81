/*
 * Opens the main activity at an 800x450 landscape size, waits for both threads, then dumps what is
 * on screen. The visible view tree is printed with its texts and drawn into one bitmap, with the
 * main window first and any showing dialog on top, and the bitmap is saved as a PNG.
 */
package com.misarel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches MainActivity in Robolectric,
 * prints what the first screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = GameHost.start();
        GameHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing; if the latest dialog was dismissed, only
        // the main window is used.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        show("screen", activity.getWindow().getDecorView(), top);
    }

    /** Prints the windows' view trees with their texts and writes them, stacked, as target/NAME.png. */
    static void show(String name, View root, View top) throws Exception {
        // Both sizes are at least 1 because createBitmap rejects a zero width or height, which a
        // window that has not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The root is drawn first, so the dialog's window lands over it at the same origin.
        for (View window : new View[] {root, top}) {
            if (window == null) continue;
            print(window, "");
            window.draw(canvas);
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
