/*
 * Launches the app through AppDriver in a Robolectric run on a 360x640dp xhdpi screen and waits
 * until the text the screen shows stops changing. It then prints that text with the class name of
 * the opened activity. Finally it draws the window's decor view into a bitmap and saves it as a
 * PNG.
 */
package com.sydato.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program as a device does: the application and its launcher from the manifest, against
 * the stand-in server (started by the test application). Prints the text of the screen that shows
 * and writes a screenshot of it to target/start.png. Run with
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + AppDriver.server().url());
        Activity screen = AppDriver.start();
        View root = screen.getWindow().getDecorView();
        // until what the screen shows stops changing (its content comes from the server)
        String[] shown = {null};
        // Each round lets pending work run, then reads the texts. The first round compares against
        // null, so it is never equal, and at least two rounds always run.
        AppDriver.idleUntil(() -> {
            AppDriver.settle();
            String now = AppDriver.texts(root);
            // The condition holds only when two rounds in a row read exactly the same text.
            boolean same = now.equals(shown[0]);
            shown[0] = now;
            return same;
        });
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(AppDriver.texts(root));

        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode on the class is
        // what gives the drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The system property start.png overrides the output path. The default path is relative to
        // the working directory.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        // getAbsoluteFile gives a parent directory even for a bare file name, where getParentFile
        // alone would return null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
