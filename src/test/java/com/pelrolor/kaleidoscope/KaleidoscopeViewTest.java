/*
 * Exercises the drawing view's brushes, palettes, fill, symmetry, grid snapping, fade and pulse,
 * using the view that MainActivity sets as its content. touch turns a bitmap point into a view
 * point, stroke sends a down, two moves and an up, and changed counts pixels that differ from a
 * colour; MainActivityTest reuses all three. configure sets the view's fields directly, then
 * rebuilds its bitmap before each case draws.
 */
package com.pelrolor.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaleidoscopeViewTest {
  private MainActivity activity;
  private KaleidoscopeView view;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    view = (KaleidoscopeView) shadowOf(activity).getContentView();
  }

  /** Touches the view at a point of its bitmap. */
  static void touch(KaleidoscopeView view, int action, float x, float y) {
    // Event time and meta state are 0. Adding viewOffsetX and viewOffsetY makes touch(view,
    // action, 120, 100) land on bitmap pixel (120, 100).
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + view.viewOffsetX, y + view.viewOffsetY, 0));
  }

  static void stroke(KaleidoscopeView view, float x1, float y1, float x2, float y2) {
    touch(view, MotionEvent.ACTION_DOWN, x1, y1);
    // The midpoint move gives the view two move steps: stroke(view, 100, 100, 140, 100) moves to
    // (120, 100), then to (140, 100), before lifting.
    touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
    touch(view, MotionEvent.ACTION_MOVE, x2, y2);
    touch(view, MotionEvent.ACTION_UP, x2, y2);
  }

  /** Pixels of the bitmap that are not the given colour. */
  static int changed(Bitmap bitmap, int color) {
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int count = 0;
    for (int pixel : pixels) {
      count += pixel == color ? 0 : 1;
    }
    return count;
  }

  /** Solid white brush, one segment, no other mode unless given. */
  private void configure(int shape, int size, boolean mirrored, boolean filled, boolean grid) {
    // Only size, shape, mirroring, fill and grid vary and the other arguments stay fixed.
    // initBitmap afterwards gives each case a fresh bitmap, which the black-pixel checks below
    // depend on.
    view.configure(1, 5, size, shape, 1, 255, mirrored, false, false, false, filled, grid, false);
    view.initBitmap();
  }

  @Test
  public void everyBrushAndPaletteDrawsStrokesWithAllModesOn() {
    for (int brush = 1; brush <= 9; brush++) {
      // Palettes cycle 1 to 8 alongside brushes 1 to 9, so brush 9 pairs with palette 1, and every
      // mode flag is on.
      PreferenceManager.getDefaultSharedPreferences(activity).edit()
          .putString("brush", "" + brush).putString("palette", "" + ((brush - 1) % 8 + 1))
          .putBoolean("symmetry", true).putBoolean("borders", true).putBoolean("rotating", true)
          .putBoolean("variable", true).putBoolean("fill", true).putBoolean("grid", true)
          .putBoolean("fade", true).commit();
      view.dirty = true;
      view.initBitmap();
      stroke(view, 150, 150, 190, 175);
      // The shape check shows that the committed brush preference reached the view by the end of
      // the stroke.
      assertEquals(brush, view.shape);
      // More than 50 non-black pixels counts as the brush having drawn.
      assertTrue("brush " + brush, changed(view.bitmap, Color.BLACK) > 50);
    }
  }

  @Test
  public void palettesAreOpaqueSmoothRampsThatTheColourStepsThrough() {
    // Indexed by mode. Slots 0 and 1 go unchecked, since the loop starts at 2 and mode 1 is
    // checked after it.
    int[] lengths = {0, 0, 1530, 510, 510, 256, 510, 1020, 510};
    for (int mode = 2; mode <= 8; mode++) {
      view.configure(7, 5, 42, 1, mode, 200, true, false, false, false, true, false, true);
      int[] palette = view.palette;
      assertEquals(lengths[mode], palette.length);
      for (int i = 0; i < palette.length; i++) {
        assertEquals("mode " + mode + " entry " + i, 0xFF, Color.alpha(palette[i]));
        if (i > 0) {
          int a = palette[i - 1], b = palette[i];
          assertTrue("mode " + mode + " entry " + i, Math.abs(Color.red(a) - Color.red(b)) <= 1
              && Math.abs(Color.green(a) - Color.green(b)) <= 1 && Math.abs(Color.blue(a) - Color.blue(b)) <= 1);
        }
      }
      view.cycleColor();
      view.cycleColor();
      // Two cycleColor calls land on palette entry 10. The stroke keeps that entry's RGB and takes
      // alpha 200 from the configure call.
      assertEquals((palette[10] & 0xFFFFFF) | (200 << 24), view.strokePaint.getColor());
    }
    view.configure(7, 5, 42, 1, 1, 200, true, false, false, false, true, false, true);
    // Mode 1 has no ramp: the stroke is plain white at the configured alpha 200.
    assertEquals(Color.argb(200, 255, 255, 255), view.strokePaint.getColor());
  }

  @Test
  public void trianglesAndSquaresFillOnlyWhenFillIsOn() {
    for (int shape = 6; shape <= 7; shape++) {
      for (boolean filled : new boolean[] {true, false}) {
        configure(shape, 60, false, filled, false);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200, 200);
        // With size 60 drawn around (200, 200), a filled shape paints the centre white. An outline
        // leaves the centre black but still changes other pixels.
        assertEquals("shape " + shape, filled ? Color.WHITE : Color.BLACK, view.bitmap.getPixel(200, 200));
        assertTrue(changed(view.bitmap, Color.BLACK) > 0);
      }
    }
  }

  @Test
  public void symmetryDrawsTheReflectionAcrossTheCentre() {
    for (boolean mirrored : new boolean[] {true, false}) {
      configure(1, 42, mirrored, false, false);
      stroke(view, 100, 100, 140, 100);
      // The reflection is across the vertical line through originX: the stroke's middle x of 120
      // maps to 2 × originX − 120, e.g. 360 when originX is 240.
      int reflected = (int) (2 * view.originX) - 120;
      assertEquals(Color.WHITE, view.bitmap.getPixel(120, 100));
      assertEquals(mirrored ? Color.WHITE : Color.BLACK, view.bitmap.getPixel(reflected, 100));
    }
  }

  @Test
  public void gridSnapsToTheNearestCellAndFlipsTriangles() {
    configure(7, 40, false, true, true);
    float o = view.originX;
    // Grid cells are 40 wide from the origin and each point snaps to the nearest multiple: offsets
    // (45, 13) snap to (40, 0), and (65, 30) to (80, 40).
    touch(view, MotionEvent.ACTION_DOWN, o + 45, o + 13);
    touch(view, MotionEvent.ACTION_MOVE, o + 45, o + 13);
    assertEquals(o + 40, view.lastX, 0.01);
    assertEquals(o, view.lastY, 0.01);
    touch(view, MotionEvent.ACTION_MOVE, o + 65, o + 30);
    assertEquals(o + 80, view.lastX, 0.01);
    assertEquals(o + 40, view.lastY, 0.01);

    configure(6, 40, false, true, true);
    // In the triangle grid, with no down first, a move to (10, −15) from the origin flips
    // direction to −1. It snaps to an x offset of 20 × √(4/3), about 23.09, with y on the origin.
    touch(view, MotionEvent.ACTION_MOVE, o + 10, o - 15);
    assertEquals(-1, view.direction);
    assertEquals(o + 20 * Math.sqrt(4.0 / 3), view.lastX, 0.01);
    assertEquals(o, view.lastY, 0.01);
  }

  @Test
  public void fadeLaysTheBackgroundOnItsThirtyFirstStep() {
    view.configure(7, 5, 42, 1, 1, 200, true, false, false, false, true, false, true);
    view.canvas.drawColor(Color.WHITE);
    for (int step = 1; step <= 30; step++) {
      // Thirty steps leave the white pixel untouched; the 31st lays the background over it.
      view.fadeTrail();
    }
    assertEquals(Color.WHITE, view.bitmap.getPixel(5, 5));
    view.fadeTrail();
    assertNotEquals(Color.WHITE, view.bitmap.getPixel(5, 5));
  }

  @Test
  public void pulseKeepsTheSizeBetweenHalfAndOneAndAHalf() {
    view.configure(7, 5, 40, 1, 1, 200, true, false, false, true, true, false, false);
    int min = 40, max = 40;
    for (int step = 0; step < 200; step++) {
      // With pulse on and size 40, the size reaches exactly 20 and 60 across 200 updates: half and
      // one and a half times the base.
      view.update();
      min = Math.min(min, view.size);
      max = Math.max(max, view.size);
    }
    assertEquals(20, min);
    assertEquals(60, max);
  }
}
