/*
 * Builds the home activity through its full lifecycle, waits until its window shows any text, then
 * logs that text and draws the whole window into an ARGB bitmap written out as PNG. The native
 * graphics mode lets the draw produce real pixels, and the fixed qualifiers give the capture a 360
 * by 640 dp screen.
 */
package com.nortator.record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nortator.record.activity.home.HomeNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start, as the README runs it: the stub server, then the launcher screen; prints
 * what the screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + SERVER.getApiBase());
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        // An empty list means no text is on screen yet; waiting keeps the capture from running
        // before the screen has content.
        waitFor("the home screen", () -> !texts(activity.getWindow().getDecorView()).isEmpty());
        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
