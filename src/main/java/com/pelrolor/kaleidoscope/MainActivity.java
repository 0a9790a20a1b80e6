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
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hosts the KaleidoscopeView plus the dialogs and colour pickers that act on it. Its colour fields
 * mirror the view's so that a rebuilt view keeps them.
 */
public class MainActivity extends Activity
{
  private KaleidoscopeView drawView;
  AlertDialog autoDrawDialog;
  AlertDialog newImageDialog;
  AlertDialog saveDialog;
  AlertDialog welcomeDialog;
  AlertDialog aboutDialog;
  int backgroundBlue;
  int backgroundGreen;
  int backgroundRed;
  int brushBlue;
  int brushGreen;
  int brushRed;
  String pickerTarget;
  
  public void createDialogs()
  {
    // Builder 1 is new image, 2 save, 3 auto-draw, 4 welcome and 5 about.
    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(this);
    AlertDialog.Builder localBuilder2 = new AlertDialog.Builder(this);
    AlertDialog.Builder localBuilder3 = new AlertDialog.Builder(this);
    AlertDialog.Builder localBuilder4 = new AlertDialog.Builder(this);
    AlertDialog.Builder localBuilder5 = new AlertDialog.Builder(this);
    localBuilder5.setTitle("Kaleidoscope");
    localBuilder5.setMessage("The application is made by Alex Example. You are great!");
    localBuilder4.setTitle("Hello my dear friend!");
    localBuilder4.setMessage("Create great masterpieces!");
    localBuilder1.setTitle("New masterpiece!");
    localBuilder1.setMessage("Create a new image?");
    localBuilder2.setTitle("Save!");
    localBuilder2.setMessage("Name the picture:");
    localBuilder3.setTitle("Automatic drawing");
    localBuilder3.setMessage("Run auto drawing. To stop, tap the screen. Start?");
    // Menu items pause the view before showing the about, new-image and save dialogs; their
    // buttons clear the pause.
    localBuilder5.setPositiveButton("Ok!", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.paused = false;
      }
    });
    localBuilder4.setPositiveButton("Ok!", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
    });
    // Yes does not clear anything here. It opens the background picker, and onActivityResult
    // rebuilds the view with the chosen colour.
    localBuilder1.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.stopRequested = true;
        drawView.paused = false;
        // Must match the string tested in onActivityResult.
        pickerTarget = "BACKGROUND";
        Intent localIntent = new Intent(MainActivity.this, ColorPicker.class);
        int[] arrayOfInt = new int[3];
        arrayOfInt[0] = backgroundRed;
        arrayOfInt[1] = backgroundGreen;
        arrayOfInt[2] = backgroundBlue;
        localIntent.putExtra("color", arrayOfInt);
        // Request code 0 is shared with the brush picker; pickerTarget is what distinguishes the
        // results.
        startActivityForResult(localIntent, 0);
      }
    });
    localBuilder1.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.paused = false;
      }
    });
    // The auto-draw dialog is shown without pausing the view, unlike the other dialogs.
    localBuilder3.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.stopRequested = true;
        // Spin until the drawing view sets its flag, then start automatic drawing
        while (!drawView.busy) {}
        drawView.startDrawing();
      }
    });
    localBuilder3.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
    });
    // One EditText serves every save and is cleared after each one.
    final EditText localEditText = new EditText(this);
    localBuilder2.setView(localEditText);
    localBuilder2.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.paused = false;
        drawView.stopRequested = true;
        // Saves as the typed name plus ".png" in a Kaleidoscope folder, so a file with the same
        // name is overwritten.
        File localFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Kaleidoscope");
        if (!localFile.exists()) {
          localFile.mkdirs();
        }
        localFile = new File(localFile, localEditText.getText().toString() + ".png");
        // The drawing is composed over a solid background fill, so the PNG shows the background
        // colour wherever the view's bitmap is transparent.
        Bitmap localBitmap = Bitmap.createBitmap(drawView.bitmap.getWidth(), drawView.bitmap.getHeight(),
                drawView.bitmap.getConfig());
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(Color.rgb(drawView.bgRed, drawView.bgGreen, drawView.bgBlue));
        localCanvas.drawBitmap(drawView.bitmap, 0.0F, 0.0F, drawView.bitmapPaint);
        try
        {
          FileOutputStream localStream = new FileOutputStream(localFile);
          // PNG is lossless, so the quality value 100 has no effect.
          boolean written = localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localStream);
          localStream.flush();
          localStream.close();
          if (!written) {
            throw new IOException("PNG not written");
          }
          // Asks the media scanner to index the file so that gallery apps list it.
          sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(localFile)));
        }
        catch (Exception localException)
        {
          Toast.makeText(MainActivity.this, "The picture was not saved!", Toast.LENGTH_LONG).show();
        }
        localEditText.setText("");
      }
    });
    localBuilder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        drawView.paused = false;
      }
    });
    newImageDialog = localBuilder1.create();
    saveDialog = localBuilder2.create();
    welcomeDialog = localBuilder4.create();
    autoDrawDialog = localBuilder3.create();
    aboutDialog = localBuilder5.create();
  }
  
  /**
   * Replaces any existing view, discarding its drawing. The size comes from the default display,
   * and maxSide is the longer side: 1080x1920 gives 1920.
   */
  public void createDrawView()
  {
    Display display = getWindowManager().getDefaultDisplay();
    int height = display.getHeight();
    int width = display.getWidth();
    int maxSide = Math.max(height, width);
    this.drawView = new KaleidoscopeView(this, this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.brushRed, this.brushGreen, this.brushBlue, height, width, maxSide);
    setContentView(this.drawView);
    // Must run after the view is created, because applyPreferences calls configure on it.
    applyPreferences();
  }
  
  /**
   * Numeric preferences are stored as strings, and an unparsable value keeps the default shown
   * beside it. Clamped values are written back so the settings screen shows what is actually used.
   */
  public void applyPreferences()
  {
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    int rotations = 7;
    try
    {
      rotations = Integer.parseInt(localSharedPreferences.getString("rotations", "7"));
    }
    catch (Exception localException1) {}
    int thickness = 5;
    try
    {
      thickness = Integer.parseInt(localSharedPreferences.getString("thickness", "5"));
    }
    catch (Exception localException2) {}
    int size = 42;
    try
    {
      size = Integer.parseInt(localSharedPreferences.getString("size", "42"));
    }
    catch (Exception localException3) {}
    int brush = 1;
    try
    {
      brush = Integer.parseInt(localSharedPreferences.getString("brush", "1"));
    }
    catch (Exception localException4) {}
    int palette = 2;
    try
    {
      palette = Integer.parseInt(localSharedPreferences.getString("palette", "2"));
    }
    catch (Exception localException5) {}
    int alpha = 100;
    try
    {
      alpha = Integer.parseInt(localSharedPreferences.getString("alpha", "100"));
    }
    catch (Exception localException6) {}
    boolean symmetry = localSharedPreferences.getBoolean("symmetry", true);
    boolean borders = localSharedPreferences.getBoolean("borders", false);
    boolean rotating = localSharedPreferences.getBoolean("rotating", false);
    boolean variable = localSharedPreferences.getBoolean("variable", false);
    boolean fill = localSharedPreferences.getBoolean("fill", true);
    boolean grid = localSharedPreferences.getBoolean("grid", false);
    boolean fade = localSharedPreferences.getBoolean("fade", true);
    // Ranges are rotations 1..360, thickness 1..15, size 1..721 and alpha 0..100. For example, a
    // size of 900 becomes 721 and is saved as "721". brush and palette pass through unclamped.
    rotations = Math.min(Math.max(1, rotations), 360);
    thickness = Math.min(15, Math.max(1, thickness));
    size = Math.min(721, Math.max(1, size));
    alpha = Math.min(100, Math.max(0, alpha));
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putString("rotations", Integer.toString(rotations));
    localEditor.putString("thickness", Integer.toString(thickness));
    localEditor.putString("size", Integer.toString(size));
    localEditor.putString("alpha", Integer.toString(alpha));
    localEditor.apply();
    // alpha is doubled, so 0..100 maps to 0..200 and the default 100 becomes 200.
    this.drawView.configure(rotations, thickness, size, brush, palette, alpha * 2, symmetry, borders, rotating, variable, fill, grid, fade);
  }
  
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // If the picker is not accepted, the colours and pickerTarget stay as they were.
    if (paramInt2 == -1)
    {
      int[] returnedColors = paramIntent.getIntArrayExtra("retColors");
      if (this.pickerTarget.equals("BRUSH"))
      {
        // Copied to both the view and these fields so that a later rebuilt view keeps the brush
        // colour.
        this.drawView.brushRed = returnedColors[0];
        this.drawView.brushGreen = returnedColors[1];
        this.drawView.brushBlue = returnedColors[2];
        this.brushRed = returnedColors[0];
        this.brushGreen = returnedColors[1];
        this.brushBlue = returnedColors[2];
        this.drawView.dirty = true;
        this.drawView.paused = false;
      }
      else if (this.pickerTarget.equals("BACKGROUND"))
      {
        this.backgroundRed = returnedColors[0];
        this.backgroundGreen = returnedColors[1];
        this.backgroundBlue = returnedColors[2];
        // Rebuilding discards the current drawing and applies the preferences again.
        createDrawView();
      }
      // Reset so that a stray later result matches neither branch.
      this.pickerTarget = "";
    }
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // 1024 is FLAG_FULLSCREEN and 128 is FLAG_KEEP_SCREEN_ON.
    getWindow().setFlags(1024, 1024);
    getWindow().addFlags(128);
    this.pickerTarget = "";
    // Starts with a white brush on a black background.
    this.brushBlue = 255;
    this.brushGreen = 255;
    this.brushRed = 255;
    this.backgroundBlue = 0;
    this.backgroundGreen = 0;
    this.backgroundRed = 0;
    createDrawView();
    // welcomeDialog is null until createDialogs has run.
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
  
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.craze, paramMenu);
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    AlertDialog localAlertDialog;
    switch (paramMenuItem.getItemId())
    {
    case R.id.aboutUs:
      this.drawView.paused = true;
      localAlertDialog = this.aboutDialog;
      break;
    case R.id.color:
    {
      this.drawView.paused = true;
      this.pickerTarget = "BRUSH";
      Intent localIntent = new Intent(this, ColorPicker.class);
      int[] arrayOfInt = new int[3];
      arrayOfInt[0] = this.drawView.brushRed;
      arrayOfInt[1] = this.drawView.brushGreen;
      arrayOfInt[2] = this.drawView.brushBlue;
      localIntent.putExtra("color", arrayOfInt);
      startActivityForResult(localIntent, 0);
      // Unpauses at once rather than waiting for the picker result.
      this.drawView.paused = false;
      return false;
    }
    case R.id.craZe:
      localAlertDialog = this.autoDrawDialog;
      break;
    case R.id.newImg:
      this.drawView.paused = true;
      localAlertDialog = this.newImageDialog;
      break;
    case R.id.prefs:
      // Within this class, preferences are applied only from createDrawView.
      this.drawView.dirty = true;
      this.drawView.stopRequested = true;
      startActivity(new Intent("com.example.kaleidoscope.PREFS"));
      return false;
    case R.id.saveImg:
      this.drawView.paused = true;
      localAlertDialog = this.saveDialog;
      break;
    default:
      return false;
    }
    // Returns false even after showing a dialog, so the item is not reported as consumed.
    localAlertDialog.show();
    return false;
  }
}
