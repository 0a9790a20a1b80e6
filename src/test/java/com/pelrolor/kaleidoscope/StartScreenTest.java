/*
 * Checks the start screen FirstActivity, the About and Splash activities, and the
 * storage-permission flow, using the ad and permission classes from the stubs folder. start builds
 * FirstActivity through setup. click finds the first view in the window whose text contains a
 * word, clicks it and returns the next started intent. Ad calls are observed through the "Ads" log
 * tag and permission callbacks through the "MainActivity" tag.
 */
package com.pelrolor.kaleidoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
  /**
   * Kept as a one-element array so it can be compared whole with the permissions a request
   * records.
   */
  private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private FirstActivity start() {
    return Robolectric.buildActivity(FirstActivity.class).setup().get();
  }

  /** Clicks the start screen's button that shows this word and returns what it started. */
  private Intent click(FirstActivity activity, String word) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void startScreenShowsAdsTurnsItsImageAndAsksForStorageWithTheRationale() {
    // The rationale flag is set before start, so the activity's storage request goes through
    // EasyPermissions' rationale dialog.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(STORAGE[0], true);
    FirstActivity activity = start();
    assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    // Two log lines under "Ads" match one MobileAds.initialize and one AdView.loadAd, each of
    // which logs once.
    assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    Animation turn = activity.findViewById(R.id.imageView).getAnimation();
    assertTrue(turn instanceof RotateAnimation);
    // The image's rotation repeats without end.
    assertEquals(Animation.INFINITE, turn.getRepeatCount());

    AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(rationale).getMessage().toString().startsWith("This application needs access to your storage"));
    // Only OK on the rationale sends the request, with code 124; until then ShadowActivity records
    // none.
    rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(124, request.requestCode);
    assertArrayEquals(STORAGE, request.requestedPermissions);
  }

  @Test
  public void buttonsStartPlayPrivacyAndRate() {
    FirstActivity activity = start();
    assertEquals(MainActivity.class.getName(), click(activity, "Play").getComponent().getClassName());

    Intent privacy = click(activity, "Privacy");
    assertEquals(About.class.getName(), privacy.getComponent().getClassName());
    About about = Robolectric.buildActivity(About.class, privacy).setup().get();
    // About shows its content inside a FrameLayout.
    assertTrue(shadowOf(about).getContentView() instanceof FrameLayout);

    Intent rate = click(activity, "Rate");
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(Uri.parse("market://details?id=com.example.kaleidoscope"), rate.getData());
  }

  @Test
  public void permissionAnswersReachTheirCallbacksAndOnlyADenialForGoodOpensSettings() {
    FirstActivity activity = start();
    // Clearing the starts made during setup leaves only those this test causes.
    shadowOf(activity).clearNextStartedActivities();
    activity.onRequestPermissionsResult(124, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
    // The log line carries the request code and the number of granted permissions, here 124 and 1.
    assertEquals("onPermissionsGranted:124:1", ShadowLog.getLogsForTag("MainActivity").get(0).msg);

    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
    activity.onRequestPermissionsResult(124, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
    // The rationale flag is false when start runs, so no dialog appeared then. Null here means
    // that this denial, with the rationale still offered, showed none either.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
    activity.onRequestPermissionsResult(124, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
    // Log entries run in order: 0 is the grant, 1 the first denial and 2 this one.
    assertEquals("onPermissionsDenied:124:1", ShadowLog.getLogsForTag("MainActivity").get(2).msg);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // With no rationale offered, the denial counts as permanent and the settings dialog appears.
    // Its OK opens the app's details page with request code 125.
    assertEquals("Permissions Required", shadowOf(dialog).getTitle());
    assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(125, settings.requestCode);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
    // The package part comes from getPackageName, so it is this app's own package.
    assertEquals("package:com.pelrolor.kaleidoscope", settings.intent.getData().toString());
  }

  @Test
  public void splashIsPortraitStartsTheDrawingScreenAndFinishesOnPause() throws Exception {
    ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
    Splash splash = controller.get();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
    // Splash starts MainActivity after setup has returned, so the test polls every 10 ms for up to
    // 5 s.
    long end = System.currentTimeMillis() + 5000;
    while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    // Pausing the splash finishes it.
    controller.pause();
    assertTrue(splash.isFinishing());
  }
}
