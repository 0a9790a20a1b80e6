/*
 * Settings screen built from the prefs XML. Its four numeric text fields, rotations, thickness,
 * size and alpha, get a number-only keyboard. Values are kept in the default SharedPreferences,
 * which MainActivity.applyPreferences reads.
 */
package com.pelrolor.kaleidoscope;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.text.InputType;

public class Preferences extends PreferenceActivity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs);
    // findPreference returns null for a key missing from the XML, and the call on the next line
    // would then throw, so all four keys must stay in prefs.
    EditTextPreference preference = (EditTextPreference)findPreference("rotations");
    // MainActivity still parses and clamps these four values.
    preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    preference = (EditTextPreference)findPreference("thickness");
    preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    preference = (EditTextPreference)findPreference("size");
    preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    preference = (EditTextPreference)findPreference("alpha");
    preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
  }
}
