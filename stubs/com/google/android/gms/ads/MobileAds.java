// Stand-in for the ad SDK's entry point: initialisation needs no network and is reported at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    Log.i("Ads", "initialised (stand-in)");
    // Calls back before initialize returns; the real SDK answers asynchronously.
    listener.onInitializationComplete(new InitializationStatus());
  }
}
