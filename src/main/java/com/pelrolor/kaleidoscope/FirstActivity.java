/*
 * Start screen that loads a banner ad, asks for storage write permission and spins an image.
 * onCreate initializes MobileAds, loads an ad into adView, calls requestStoragePermission and
 * starts the rotate animation. Game, Privacy and Rate take a View, matching layout click handlers,
 * and open MainActivity, About or a store details page. The system's permission result is passed
 * through onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied.
 */
package com.pelrolor.kaleidoscope;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FirstActivity extends Activity
        implements EasyPermissions.PermissionCallbacks {
  private AdView adView;

  public void Game(View view) {
    startActivity(new Intent(this, MainActivity.class));
  }

  public void Privacy(View view) {
    startActivity(new Intent(this, About.class));
  }

  public void Rate(View view) {
    // ACTION_VIEW with a market: URI; startActivity throws ActivityNotFoundException when no
    // installed app handles that scheme.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.example.kaleidoscope"));
    startActivity(intent);
  }

  public void requestStoragePermission() {
    String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    // Asks only when the permission is not already held; 124 is the request code that comes back
    // in the callbacks below.
    if (!EasyPermissions.hasPermissions(this, perms)) {
      EasyPermissions.requestPermissions(this, "This application needs access to your storage in order to save the pictures you draw and share them with others.",
              124, perms);
    }
  }

  public void onPermissionsDenied(int requestCode, List<String> perms) {
    Log.d("MainActivity", "onPermissionsDenied:" + requestCode + ":" + perms.size());
    // The settings dialog appears only when the user has chosen not to be asked again; an ordinary
    // denial is just logged.
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      AppSettingsDialog.Builder settingsDialogBuilder = new AppSettingsDialog.Builder(this);
      settingsDialogBuilder.setTitle("Permissions Required");
      settingsDialogBuilder.setPositiveButton("Settings");
      settingsDialogBuilder.setNegativeButton("Cancel");
      // 125 is the request code the settings screen reports back with.
      settingsDialogBuilder.setRequestCode(125);
      settingsDialogBuilder.build().show();
    }
  }

  public void onPermissionsGranted(int requestCode, List<String> perms) {
    Log.d("MainActivity", "onPermissionsGranted:" + requestCode + ":" + perms.size());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // EasyPermissions calls onPermissionsGranted or onPermissionsDenied only from here, so without
    // this forward neither callback runs.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_first);

    // The completion listener does nothing, so the ad request below is sent without waiting for
    // initialization to finish.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });

    this.adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    this.adView.loadAd(adRequest);

    requestStoragePermission();

    ImageView imageView = findViewById(R.id.imageView);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
    imageView.startAnimation(animation);
  }
}
