package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class Splash extends Activity
{
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.splash);
    // 1 is SCREEN_ORIENTATION_PORTRAIT.
    setRequestedOrientation(1);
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
    // Finishing on pause removes the splash from the back stack once MainActivity covers it.
    finish();
  }
}
