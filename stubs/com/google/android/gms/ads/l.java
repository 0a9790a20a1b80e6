// Stand-in for the ad SDK's entry point: initialisation needs no network and is reported at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.x.b_2;
import com.google.android.gms.ads.x.c;

public class l {
  public static void a(Context context, c listener) {
    Log.i("Ads", "initialised (stand-in)");
    listener.a(new b_2());
  }
}
