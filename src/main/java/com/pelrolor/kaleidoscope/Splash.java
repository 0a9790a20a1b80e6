/*
 * Splash screen locked to portrait that launches MainActivity from a new thread at once, with no
 * delay. It finishes itself when paused, so it leaves the back stack once the next activity covers
 * it.
 */
package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

public class Splash extends Activity
{
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    new Thread()
    {
      public void run()
      {
        Splash.this.startActivity(new Intent(Splash.this, MainActivity.class));
      }
    }.start();
  }
  
  protected void onPause()
  {
    super.onPause();
    finish();
  }
}
