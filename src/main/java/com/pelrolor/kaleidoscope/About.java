/*
 * Activity that only shows the activity_about layout when it is created.
 */
package com.pelrolor.kaleidoscope;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
  }
}
