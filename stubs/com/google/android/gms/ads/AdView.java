// Stand-in for the ad SDK's banner view: a plain empty View that takes a request and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Takes a banner request; the stand-in only logs it. */
  public void loadAd(AdRequest request) {
    Log.i("Ads", "banner request (stand-in: no ad is loaded)");
  }
}
