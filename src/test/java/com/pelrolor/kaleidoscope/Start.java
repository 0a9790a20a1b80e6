/*
 * Launches whichever activity the package's launch intent names, resolving the class at run time,
 * and takes it through setup. It draws that activity's decor view into an ARGB_8888 bitmap of the
 * same size and writes it as a PNG. Nothing is asserted, so the run fails only if launching,
 * drawing or writing throws.
 */
package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the app as the launcher does, in Robolectric, and
 * writes what its window shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity activity = Robolectric.buildActivity(
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    View window = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    // The path is relative to the working directory. FileOutputStream throws FileNotFoundException
    // if the target folder does not exist.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
