/*
 * Hosts the KaleidoscopeView drawing surface and drives it from the options menu, five dialogs and
 * the color picker. onCreate sets a white brush on a black background and calls createDrawView,
 * which builds the view and applies the stored settings. It then calls createDialogs. Menu items
 * and dialog buttons steer the view by writing its paused, stopRequested and dirty fields. Color
 * choices go to ColorPicker through startActivityForResult, and pickerTarget tells
 * onActivityResult whether the result is for the brush or the background. A new background
 * rebuilds the whole view.
 */
package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity
{
  private KaleidoscopeView drawView;
  AlertDialog autoDrawDialog;
  AlertDialog newImageDialog;
  AlertDialog saveDialog;
  AlertDialog welcomeDialog;
  AlertDialog aboutDialog;
  /**
   * Kept here so createDrawView can hand the current colors to a freshly built view.
   */
  int backgroundBlue;
  int backgroundGreen;
  int backgroundRed;
  int brushBlue;
  int brushGreen;
  int brushRed;
  /**
   * Holds "BRUSH", "BACKGROUND" or empty; it is set just before a picker starts, and
   * onActivityResult branches on it and then resets it to empty.
   */
  String pickerTarget;
  
  /**
   * Each handler reads drawView when its button is clicked, not when the dialog is built, so the
   * dialogs keep working on a view that createDrawView later replaces.
   */
  public void createDialogs()
  {
    AlertDialog.Builder newImageBuilder = new AlertDialog.Builder(this);
    AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this);
    AlertDialog.Builder autoDrawBuilder = new AlertDialog.Builder(this);
    AlertDialog.Builder welcomeBuilder = new AlertDialog.Builder(this);
    AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
    aboutBuilder.setTitle("Kaleidoscope");
    aboutBuilder.setMessage("The application is made by Alex Example. You are great!");
    welcomeBuilder.setTitle("Hello my dear friend!");
    welcomeBuilder.setMessage("Create great masterpieces!");
    newImageBuilder.setTitle("New masterpiece!");
    newImageBuilder.setMessage("Create a new image?");
    saveBuilder.setTitle("Save!");
    saveBuilder.setMessage("Name the picture:");
    autoDrawBuilder.setTitle("Automatic drawing");
    autoDrawBuilder.setMessage("Run auto drawing. To stop, tap the screen. Start?");
    // Clears the pause that the About menu item set before showing this dialog.
    aboutBuilder.setPositiveButton("Ok!", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        drawView.paused = false;
      }
    });
    welcomeBuilder.setPositiveButton("Ok!", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {}
    });
    newImageBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      // Stops the current drawing and asks for a background color; the new image is made in
      // onActivityResult, which rebuilds the view with that color.
      public void onClick(DialogInterface dialog, int which)
      {
        drawView.stopRequested = true;
        drawView.paused = false;
        pickerTarget = "BACKGROUND";
        Intent intent = new Intent(MainActivity.this, ColorPicker.class);
        int[] color = new int[3];
        color[0] = backgroundRed;
        color[1] = backgroundGreen;
        color[2] = backgroundBlue;
        intent.putExtra("color", color);
        startActivityForResult(intent, 0);
      }
    });
    newImageBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        drawView.paused = false;
      }
    });
    // Asks any drawing in progress to stop before starting a new automatic run.
    autoDrawBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        drawView.stopRequested = true;
        // Spin until the drawing view sets its flag, then start automatic drawing
        while (!drawView.idle) {}
        drawView.startDrawing();
      }
    });
    autoDrawBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {}
    });
    // One EditText serves every showing of the save dialog and is cleared after each attempt.
    final EditText nameField = new EditText(this);
    saveBuilder.setView(nameField);
    saveBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // paused is released because the Save menu item set it, and stopRequested asks any running
        // drawing to stop.
        drawView.paused = false;
        drawView.stopRequested = true;
        // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the toast is shown.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Kaleidoscope");
        if (!file.exists()) {
          file.mkdirs();
        }
        file = new File(file, nameField.getText().toString() + ".png");
        // The drawing is drawn over a solid fill of the view's background color, so transparent
        // areas of the view's bitmap take that color in the saved file.
        Bitmap picture = Bitmap.createBitmap(drawView.bitmap.getWidth(), drawView.bitmap.getHeight(),
                drawView.bitmap.getConfig());
        Canvas pictureCanvas = new Canvas(picture);
        pictureCanvas.drawColor(Color.rgb(drawView.bgRed, drawView.bgGreen, drawView.bgBlue));
        pictureCanvas.drawBitmap(drawView.bitmap, 0.0F, 0.0F, drawView.bitmapPaint);
        try
        {
          FileOutputStream stream = new FileOutputStream(file);
          // compress returns false when it cannot encode; the stream is closed first, and false
          // becomes an IOException so it reaches the same toast as a write error.
          boolean written = picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.flush();
          stream.close();
          if (!written) {
            throw new IOException("PNG not written");
          }
          // Asks the media scanner to index the new file so gallery apps can list it.
          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        catch (Exception e)
        {
          Toast.makeText(MainActivity.this, "The picture was not saved!", Toast.LENGTH_LONG).show();
        }
        // Runs after success and failure alike, so the next save starts with an empty field.
        nameField.setText("");
      }
    });
    saveBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        drawView.paused = false;
      }
    });
    newImageDialog = newImageBuilder.create();
    saveDialog = saveBuilder.create();
    welcomeDialog = welcomeBuilder.create();
    autoDrawDialog = autoDrawBuilder.create();
    aboutDialog = aboutBuilder.create();
  }
  
  /**
   * Replaces the content view with a new KaleidoscopeView, dropping any earlier drawing. maxSide
   * is the larger display side; for example, 1080 by 2340 gives 2340.
   */
  public void createDrawView()
  {
    Display display = getWindowManager().getDefaultDisplay();
    int height = display.getHeight();
    int width = display.getWidth();
    int maxSide = Math.max(height, width);
    this.drawView = new KaleidoscopeView(this, this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.brushRed, this.brushGreen, this.brushBlue, height, width, maxSide);
    setContentView(this.drawView);
    // Must follow construction because applyPreferences calls configure on the new drawView.
    applyPreferences();
  }
  
  /**
   * Reads settings stored as strings and falls back to each default when a value is missing or not
   * a number. It clamps four of them, writes those back so the settings screen shows the values in
   * use, and passes everything to configure.
   */
  public void applyPreferences()
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    int rotations = 7;
    try
    {
      // A parse failure, for example "abc", leaves the default of 7.
      rotations = Integer.parseInt(preferences.getString("rotations", "7"));
    }
    catch (Exception e) {}
    int thickness = 5;
    try
    {
      thickness = Integer.parseInt(preferences.getString("thickness", "5"));
    }
    catch (Exception e) {}
    int size = 42;
    try
    {
      size = Integer.parseInt(preferences.getString("size", "42"));
    }
    catch (Exception e) {}
    int brush = 1;
    try
    {
      brush = Integer.parseInt(preferences.getString("brush", "1"));
    }
    catch (Exception e) {}
    int palette = 2;
    try
    {
      palette = Integer.parseInt(preferences.getString("palette", "2"));
    }
    catch (Exception e) {}
    int alpha = 100;
    try
    {
      alpha = Integer.parseInt(preferences.getString("alpha", "100"));
    }
    catch (Exception e) {}
    boolean symmetry = preferences.getBoolean("symmetry", true);
    boolean borders = preferences.getBoolean("borders", false);
    boolean rotating = preferences.getBoolean("rotating", false);
    boolean variable = preferences.getBoolean("variable", false);
    boolean fill = preferences.getBoolean("fill", true);
    boolean grid = preferences.getBoolean("grid", false);
    boolean fade = preferences.getBoolean("fade", true);
    // Examples: rotations 0 becomes 1 and 500 becomes 360, thickness 20 becomes 15, size 1000
    // becomes 721, alpha -5 becomes 0. brush and palette are not clamped.
    rotations = Math.min(Math.max(1, rotations), 360);
    thickness = Math.min(15, Math.max(1, thickness));
    size = Math.min(721, Math.max(1, size));
    alpha = Math.min(100, Math.max(0, alpha));
    // Only the four clamped values are written back; brush and palette are left as stored.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("rotations", Integer.toString(rotations));
    editor.putString("thickness", Integer.toString(thickness));
    editor.putString("size", Integer.toString(size));
    editor.putString("alpha", Integer.toString(alpha));
    editor.apply();
    // alpha is doubled, so the 0 to 100 setting reaches the view as 0 to 200; for example, 100
    // becomes 200.
    this.drawView.configure(rotations, thickness, size, brush, palette, alpha * 2, symmetry, borders, rotating, variable, fill, grid, fade);
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker changes nothing, and pickerTarget keeps its value.
    if (resultCode == RESULT_OK)
    {
      // Both pickers use request code 0, so pickerTarget alone tells the results apart; data must
      // carry the three-entry "retColors" array that ColorPicker returns.
      int[] returnedColors = data.getIntArrayExtra("retColors");
      if (this.pickerTarget.equals("BRUSH"))
      {
        this.drawView.brushRed = returnedColors[0];
        this.drawView.brushGreen = returnedColors[1];
        this.drawView.brushBlue = returnedColors[2];
        // Also stored here so a later rebuild by createDrawView keeps the chosen brush color.
        this.brushRed = returnedColors[0];
        this.brushGreen = returnedColors[1];
        this.brushBlue = returnedColors[2];
        // dirty makes the view take up the change, and paused is cleared in case it was still set.
        this.drawView.dirty = true;
        this.drawView.paused = false;
      }
      else if (this.pickerTarget.equals("BACKGROUND"))
      {
        this.backgroundRed = returnedColors[0];
        this.backgroundGreen = returnedColors[1];
        this.backgroundBlue = returnedColors[2];
        // A background pick starts a new image by rebuilding the view, which discards the old
        // drawing.
        createDrawView();
      }
      this.pickerTarget = "";
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    this.pickerTarget = "";
    this.brushBlue = 255;
    this.brushGreen = 255;
    this.brushRed = 255;
    this.backgroundBlue = 0;
    this.backgroundGreen = 0;
    this.backgroundRed = 0;
    // drawView must exist before createDialogs runs and before onResume, which comes after
    // onCreate and writes drawView.dirty.
    createDrawView();
    createDialogs();
    this.welcomeDialog.show();
  }

  protected void onResume()
  {
    super.onResume();
    // Settings may have changed on a screen that was on top, and auto-draw, stopping for them, can
    // use up the flag set when they opened. The view reapplies them on its next step.
    this.drawView.dirty = true;
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.craze, menu);
    return true;
  }
  
  /**
   * Items that show a dialog set paused first, and the dialog's buttons clear it. Items that open
   * another activity return straight away.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    AlertDialog dialog;
    switch (item.getItemId())
    {
    case R.id.aboutUs:
      this.drawView.paused = true;
      dialog = this.aboutDialog;
      break;
    // startActivityForResult returns without waiting for the picker, so paused is cleared at once.
    // onActivityResult clears it again after a brush pick.
    case R.id.color:
    {
      this.drawView.paused = true;
      this.pickerTarget = "BRUSH";
      Intent intent = new Intent(this, ColorPicker.class);
      int[] color = new int[3];
      color[0] = this.drawView.brushRed;
      color[1] = this.drawView.brushGreen;
      color[2] = this.drawView.brushBlue;
      intent.putExtra("color", color);
      startActivityForResult(intent, 0);
      this.drawView.paused = false;
      return false;
    }
    // The auto-draw dialog is shown without pausing; its Yes button stops the running drawing
    // itself.
    case R.id.craZe:
      dialog = this.autoDrawDialog;
      break;
    case R.id.newImg:
      this.drawView.paused = true;
      dialog = this.newImageDialog;
      break;
    case R.id.prefs:
      // Marks the settings as changed and stops drawing before the settings screen opens through
      // an action string; onResume sets dirty again on return.
      this.drawView.dirty = true;
      this.drawView.stopRequested = true;
      startActivity(new Intent("com.example.kaleidoscope.PREFS"));
      return false;
    case R.id.saveImg:
      this.drawView.paused = true;
      dialog = this.saveDialog;
      break;
    default:
      return false;
    }
    dialog.show();
    return false;
  }
}
