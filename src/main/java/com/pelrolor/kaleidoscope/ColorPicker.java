/*
 * Lets the user pick an RGB color with three seek bars and hands it back to the activity that
 * started it. onCreate reads a red, green, blue int array from the starting intent under "color".
 * initViews binds the views and sets the bars from that array. Every bar change then runs
 * updateColor, which copies the three progress values into red, green and blue and refreshes the
 * labels and preview. The button's onClick writes those fields back into the same array and
 * returns it under "retColors" with RESULT_OK.
 */
package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker extends Activity
  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
  Button colorButton;
  int[] colors;
  SeekBar blueSeekBar;
  SeekBar greenSeekBar;
  SeekBar redSeekBar;
  LinearLayout colorPreview;
  TextView blueLabel;
  TextView greenLabel;
  TextView redLabel;
  int blue;
  int green;
  int red;
  
  /**
   * Reads all three bars rather than the one that moved, so the fields, labels and preview always
   * match the current bar positions.
   */
  public void updateColor()
  {
    red = this.redSeekBar.getProgress();
    green = this.greenSeekBar.getProgress();
    blue = this.blueSeekBar.getProgress();
    this.redLabel.setText("Red Value: " + red);
    this.greenLabel.setText("Green Value: " + green);
    this.blueLabel.setText("Blue Value: " + blue);
    this.colorPreview.setBackgroundColor(Color.rgb(this.red, this.green, this.blue));
  }
  
  public void initViews()
  {
    this.colorButton = findViewById(R.id.bColor);
    this.colorButton.setOnClickListener(this);
    this.redLabel = findViewById(R.id.tvRed);
    this.greenLabel = findViewById(R.id.tvGreen);
    this.blueLabel = findViewById(R.id.tvBlue);
    this.redSeekBar = findViewById(R.id.sbRed);
    this.greenSeekBar = findViewById(R.id.sbGreen);
    this.blueSeekBar = findViewById(R.id.sbBlue);
    this.redSeekBar.setOnSeekBarChangeListener(this);
    this.greenSeekBar.setOnSeekBarChangeListener(this);
    this.blueSeekBar.setOnSeekBarChangeListener(this);
    this.colorPreview = findViewById(R.id.llColor);
    // colorPreview must already be found here: the listeners are attached, so each setProgress can
    // run updateColor, which uses it.
    this.redSeekBar.setProgress(this.colors[0]);
    this.greenSeekBar.setProgress(this.colors[1]);
    this.blueSeekBar.setProgress(this.colors[2]);
    // Called directly so the labels and preview are filled even when a setProgress value equals
    // the bar's current progress and no change callback fires.
    updateColor();
  }
  
  /**
   * Writes into the array received as "color" and returns it.
   */
  public void onClick(View view)
  {
    Intent intent = new Intent();
    this.colors[0] = red;
    this.colors[1] = green;
    this.colors[2] = blue;
    intent.putExtra("retColors", this.colors);
    setResult(RESULT_OK, intent);
    finish();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.colorpicker);
    // The caller must put a three-element int array under "color"; initViews indexes it, and
    // onClick later writes the result into it.
    this.colors = getIntent().getExtras().getIntArray("color");
    initViews();
  }
  
  /**
   * Fires for user drags and for the setProgress calls in initViews alike; fromUser is not
   * checked.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    updateColor();
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
