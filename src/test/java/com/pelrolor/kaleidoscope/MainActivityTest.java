/*
 * Runs MainActivity's menu, dialogs, colour picking, preferences, auto-draw and saving under
 * Robolectric, against the KaleidoscopeView it sets as content. select fills a RoboMenu from the
 * activity's own menu code and selects an item. click presses a dialog button and idles the main
 * looper, and pick answers the ColorPicker the activity started and feeds its result back as the
 * system would. view() is re-read on each use because starting a new image replaces the content
 * view.
 */
package com.pelrolor.kaleidoscope;

import static com.pelrolor.kaleidoscope.KaleidoscopeViewTest.changed;
import static com.pelrolor.kaleidoscope.KaleidoscopeViewTest.stroke;
import static com.pelrolor.kaleidoscope.KaleidoscopeViewTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
  }

  private KaleidoscopeView view() {
    return (KaleidoscopeView) shadowOf(activity).getContentView();
  }

  /** Selects an item of the activity's own menu and returns the dialog it shows, if any. */
  private AlertDialog select(int id) {
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(menu.findItem(id));
    // If the item shows no dialog, this returns whatever dialog was shown last, or null if none
    // was shown.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Dialog button listeners are delivered through a main-looper message, so the looper must be
    // idled before their effect can be checked.
    ShadowLooper.idleMainLooper();
  }

  /** Answers the colour picker that the activity started, as a user would, and hands its result back. */
  private void pick(int red, int green, int blue) {
    // Reading the next started activity consumes it, so each pick has to follow exactly one colour
    // request.
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(ColorPicker.class.getName(), started.getComponent().getClassName());
    ColorPicker picker = Robolectric.buildActivity(ColorPicker.class, started).setup().get();
    ((SeekBar) picker.findViewById(R.id.sbRed)).setProgress(red);
    ((SeekBar) picker.findViewById(R.id.sbGreen)).setProgress(green);
    ((SeekBar) picker.findViewById(R.id.sbBlue)).setProgress(blue);
    picker.findViewById(R.id.bColor).performClick();
    // receiveResult hands the result to onActivityResult with the request code the activity
    // started the picker with.
    shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  @Test
  public void drawingScreenIsAFullScreenViewWithWelcomeAndPreferencesWrittenBack() {
    KaleidoscopeView view = view();
    int w = activity.getWindowManager().getDefaultDisplay().getWidth();
    int h = activity.getWindowManager().getDefaultDisplay().getHeight();
    // The bitmap's width is the longer display side, e.g. 480 on a 320 by 480 display.
    assertEquals(Math.max(w, h), view.bitmap.getWidth());
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertTrue(activity.welcomeDialog.isShowing());
    assertEquals("Hello my dear friend!", shadowOf(activity.welcomeDialog).getTitle());
    // Defaults are written back as strings, and the view already holds them: 7 segments and
    // palette mode 2.
    assertEquals("7", prefs.getString("rotations", null));
    assertEquals("100", prefs.getString("alpha", null));
    assertEquals(7, view.segments);
    assertEquals(2, view.paletteMode);
  }

  @Test
  public void preferencesAreClampedAndWrittenBackAndUnparsableOnesKeepTheirDefault() {
    // Each value is out of range or unparsable: 999 rotations, thickness 0, size "big" and alpha
    // −5.
    prefs.edit().putString("rotations", "999").putString("thickness", "0").putString("size", "big")
        .putString("alpha", "-5").commit();
    // Clamped values come back as "360", "1" and "0", while the unparsable size keeps its default
    // "42". The view gets the same numbers.
    activity.applyPreferences();
    assertEquals("360", prefs.getString("rotations", null));
    assertEquals("1", prefs.getString("thickness", null));
    assertEquals("42", prefs.getString("size", null));
    assertEquals("0", prefs.getString("alpha", null));
    KaleidoscopeView view = view();
    assertEquals(360, view.segments);
    assertEquals(1f, view.strokePaint.getStrokeWidth(), 0);
    assertEquals(42, view.baseSize);
    assertEquals(0, view.alpha);
  }

  @Test
  public void aboutDialogPausesUntilOk() {
    AlertDialog about = select(R.id.aboutUs);
    assertEquals("Kaleidoscope", shadowOf(about).getTitle());
    // The about dialog pauses the view, and only its OK button resumes it.
    assertTrue(view().paused);
    click(about, DialogInterface.BUTTON_POSITIVE);
    assertFalse(view().paused);
  }

  @Test
  public void pickedColourBecomesTheBrushColour() {
    select(R.id.color);
    pick(10, 200, 30);
    KaleidoscopeView view = view();
    assertArrayEquals(new int[] {10, 200, 30}, new int[] {view.brushRed, view.brushGreen, view.brushBlue});
    // The palette preference is committed after the pick, and a committed preference reaches the
    // view on its next stroke.
    prefs.edit().putString("palette", "1").commit();
    stroke(view, 100, 100, 140, 120);
    // Setting the alpha byte to 255 compares only RGB, because the stroke colour carries the alpha
    // preference.
    assertEquals(Color.rgb(10, 200, 30), view.strokePaint.getColor() | 0xFF000000);
  }

  @Test
  public void pickerResultsThatAreNotOkOrNotAskedForChangeNothing() {
    select(R.id.color);
    shadowOf(activity).getNextStartedActivityForResult();
    // A cancelled result with null data leaves the brush at its starting red of 255.
    activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
    assertEquals(255, view().brushRed);
    select(R.id.color);
    pick(1, 2, 3);
    KaleidoscopeView view = view();
    // This OK result arrives with no picker request outstanding. It replaces neither the brush
    // colour, nor the background, nor the view.
    activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("retColors", new int[] {9, 9, 9}));
    assertSame(view, view());
    assertEquals(1, view.brushRed);
    assertEquals(0, activity.backgroundRed);
  }

  @Test
  public void newImageRebuildsTheViewInThePickedBackgroundAndNoOnlyUnpauses() {
    AlertDialog dialog = select(R.id.newImg);
    assertTrue(view().paused);
    // No only unpauses the view and starts no picker.
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(view().paused);
    assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

    KaleidoscopeView old = view();
    stroke(old, 100, 100, 140, 120);
    // Yes opens the picker for the background colour, and the new view is built from the picked
    // colour.
    click(select(R.id.newImg), DialogInterface.BUTTON_POSITIVE);
    pick(40, 80, 120);
    assertNotSame(old, view());
    // Every pixel equals the picked background, so the old stroke is gone with the old view.
    assertEquals(0, changed(view().bitmap, Color.rgb(40, 80, 120)));
  }

  @Test
  public void autoDrawDrawsByItselfUntilAFingerLifts() throws Exception {
    KaleidoscopeView view = view();
    // Auto-draw runs on drawThread. The loop polls every 20 ms, for up to 10 s, until the view has
    // left idle and painted something.
    click(select(R.id.craZe), DialogInterface.BUTTON_POSITIVE);
    assertTrue(view.running);
    long end = System.currentTimeMillis() + 10000;
    while ((view.idle || changed(view.bitmap, Color.BLACK) == 0) && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertTrue(changed(view.bitmap, Color.BLACK) > 0);
    // Lifting a finger stops auto-draw: the thread ends within 10 s and running turns false.
    touch(view, MotionEvent.ACTION_UP, 100, 100);
    view.drawThread.join(10000);
    assertFalse(view.drawThread.isAlive());
    assertFalse(view.running);
  }

  @Test
  public void settingsOpenThroughTheImplicitActionAndTheViewReappliesThem() throws Exception {
    select(R.id.prefs);
    Intent started = shadowOf(activity).getNextStartedActivity();
    // Settings open through this implicit action, which the package manager resolves to
    // Preferences.
    assertEquals("com.example.kaleidoscope.PREFS", started.getAction());
    assertEquals(Preferences.class.getName(),
        activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    Preferences settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
    EditTextPreference size = (EditTextPreference) settings.findPreference("size");
    assertEquals(InputType.TYPE_CLASS_NUMBER, size.getEditText().getInputType());
    // setText writes the preference. The view keeps 42 until its next stroke, then holds 30.
    size.setText("30");
    KaleidoscopeView view = view();
    assertEquals(42, view.baseSize);
    stroke(view, 100, 100, 140, 120);
    assertEquals(30, view.baseSize);

    // Auto-draw, stopping for the settings, takes the old ones with it; the new ones still come
    // back with the drawing.
    click(select(R.id.craZe), DialogInterface.BUTTON_POSITIVE);
    long end = System.currentTimeMillis() + 10000;
    while (view.idle && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    select(R.id.prefs);
    view.drawThread.join(10000);
    size.setText("20");
    // The pause and resume stand for returning from the settings screen; the following stroke
    // reads the size 20.
    controller.pause().resume();
    stroke(view, 100, 100, 140, 120);
    assertEquals(20, view.baseSize);
  }

  @Test
  public void saveWritesTheDrawingOverItsBackgroundAndCancelOnlyUnpauses() throws Exception {
    // Cancelling the save dialog only unpauses the view.
    click(select(R.id.saveImg), DialogInterface.BUTTON_NEGATIVE);
    assertFalse(view().paused);

    // A file where the folder goes leaves nowhere to write: the user is told, and nothing is scanned.
    File folder = new File(Environment.getExternalStorageDirectory(), "Kaleidoscope");
    folder.getParentFile().mkdirs();
    assertTrue(folder.createNewFile());
    AlertDialog failing = select(R.id.saveImg);
    ((EditText) shadowOf(failing).getView()).setText("picture");
    click(failing, DialogInterface.BUTTON_POSITIVE);
    assertEquals("The picture was not saved!", ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    // The blocking file is removed so the next save can create the folder.
    assertTrue(folder.delete());

    // After a stroke, saving under the name "picture" writes Kaleidoscope/picture.png in external
    // storage.
    stroke(view(), 100, 100, 140, 120);
    AlertDialog dialog = select(R.id.saveImg);
    assertTrue(view().paused);
    ((EditText) shadowOf(dialog).getView()).setText("picture");
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    File file = new File(Environment.getExternalStorageDirectory(), "Kaleidoscope/picture.png");
    byte[] bytes = Files.readAllBytes(file.toPath());
    Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    // Pixel (0, 0) shows the black background, and the stroke's pixels differ from it.
    assertEquals(Color.BLACK, png.getPixel(0, 0));
    assertTrue(changed(png, Color.BLACK) > 0);
    // The first broadcast asks the media scanner to scan the saved file's Uri.
    Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
    assertEquals(Uri.fromFile(file), scan.getData());
  }
}
