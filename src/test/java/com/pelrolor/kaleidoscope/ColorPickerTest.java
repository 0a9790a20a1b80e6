/*
 * Starts the colour picker under Robolectric with a color int-array extra holding red, green and
 * blue. It then reads back the bars, labels and preview, moves one bar and checks the OK result.
 * preview casts the preview's background to ColorDrawable, so any other background makes the cast
 * throw.
 */
package com.pelrolor.kaleidoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
  private ColorPicker open(int... color) {
    // The varargs reach putExtra as an int[], so open(10, 20, 30) sends {10, 20, 30} in red,
    // green, blue order.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPicker.class).putExtra("color", color);
    return Robolectric.buildActivity(ColorPicker.class, intent).setup().get();
  }

  private String label(ColorPicker picker, int id) {
    return ((TextView) picker.findViewById(id)).getText().toString();
  }

  private int preview(ColorPicker picker) {
    return ((ColorDrawable) picker.findViewById(R.id.llColor).getBackground()).getColor();
  }

  @Test
  public void barsStartAtTheColourFollowTheUserAndReturnIt() {
    ColorPicker picker = open(10, 20, 30);
    SeekBar green = picker.findViewById(R.id.sbGreen);
    assertEquals(255, green.getMax());
    assertEquals(20, green.getProgress());
    assertEquals(30, ((SeekBar) picker.findViewById(R.id.sbBlue)).getProgress());
    assertEquals(Color.rgb(10, 20, 30), preview(picker));

    green.setProgress(200);
    assertEquals("Green Value: 200", label(picker, R.id.tvGreen));
    assertEquals("Red Value: 10", label(picker, R.id.tvRed));
    assertEquals(Color.rgb(10, 200, 30), preview(picker));
    picker.findViewById(R.id.bColor).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // The returned retColors array keeps red, green, blue order, so only its middle entry moves
    // from 20 to 200.
    assertArrayEquals(new int[] {10, 200, 30}, shadowOf(picker).getResultIntent().getIntArrayExtra("retColors"));
    assertTrue(picker.isFinishing());
  }

  @Test
  public void aColourEqualToTheBarsStartStillShowsItsLabelsAndPreview() {
    // Zero matches the bars' starting progress, and a SeekBar reports no change when set to the
    // value it already holds. So this checks that labels and preview are filled without that
    // callback.
    ColorPicker picker = open(0, 0, 0);
    assertEquals("Blue Value: 0", label(picker, R.id.tvBlue));
    assertEquals(Color.BLACK, preview(picker));
  }
}
