package com.jaldeza.prestashopgenericapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the launcher under Robolectric against the shop stand-in,
 * follows it to the home screen, prints the screen's visible texts and writes
 * target/screens/MainActivity.png. Not a test (surefire's default patterns skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View decor = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " against " + ShopTestSupport.shop.getBaseUrl());
        for (String text : ShopTestSupport.visibleTexts(decor)) {
            System.out.println(text);
        }
        // Picasso hands its decoded images to the main thread in batches 200 ms (SystemClock) apart and fades them in
        // over 200 ms; Robolectric's clock stands still unless the looper is idled forward, so run it on a few seconds.
        for (int k = 0; k < 40; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, main.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getPath());
    }
}
