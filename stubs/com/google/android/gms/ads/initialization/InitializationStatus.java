// Stand-in for the ad SDK's initialisation status; it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
