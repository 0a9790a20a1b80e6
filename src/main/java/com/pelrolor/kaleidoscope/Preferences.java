package com.pelrolor.kaleidoscope;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity
{
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    addPreferencesFromResource(R.xml.prefs);
    EditTextPreference localPreference = (EditTextPreference)findPreference("rotations");
    // Input type 2 is InputType.TYPE_CLASS_NUMBER. MainActivity still parses and clamps these four
    // values.
    localPreference.getEditText().setInputType(2);
    localPreference = (EditTextPreference)findPreference("thickness");
    localPreference.getEditText().setInputType(2);
    localPreference = (EditTextPreference)findPreference("size");
    localPreference.getEditText().setInputType(2);
    localPreference = (EditTextPreference)findPreference("alpha");
    localPreference.getEditText().setInputType(2);
  }
}
