// A small replacement for the permissions helper library, written on the platform's own permission
// API: it checks, asks for and sorts runtime permissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
  /** Told which permissions of a request were denied and which were granted. */
  public interface PermissionCallbacks {
    void onPermissionsDenied(int requestCode, List<String> perms);

    void onPermissionsGranted(int requestCode, List<String> perms);
  }

  /** True when every one of perms is granted. */
  public static boolean hasPermissions(Context context, String... perms) {
    for (String perm : perms) {
      if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /** Asks for perms, showing the rationale first where the system says it should be shown. */
  public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
    boolean explain = false;
    for (String perm : perms) {
      explain |= activity.shouldShowRequestPermissionRationale(perm);
    }
    if (!explain) {
      activity.requestPermissions(perms, requestCode);
      return;
    }
    // Cancelling this rationale asks for nothing and notifies no callback, whereas the library
    // reports the request as denied.
    new AlertDialog.Builder(activity)
        .setMessage(rationale)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            activity.requestPermissions(perms, requestCode);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /** True when some of perms are denied for good: the system no longer offers to explain them. */
  public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
    for (String perm : perms) {
      if (!activity.shouldShowRequestPermissionRationale(perm)) {
        return true;
      }
    }
    return false;
  }

  /** Hands the system's answer on: the granted permissions, then the denied ones. */
  public static void onRequestPermissionsResult(int requestCode, String[] perms, int[] results,
          PermissionCallbacks callbacks) {
    List<String> granted = new ArrayList<>();
    List<String> denied = new ArrayList<>();
    for (int i = 0; i < perms.length; i++) {
      (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
    }
    // Methods annotated @AfterPermissionGranted are never run here; the library invokes them once
    // all requested permissions are granted.
    if (!granted.isEmpty()) {
      callbacks.onPermissionsGranted(requestCode, granted);
    }
    if (!denied.isEmpty()) {
      callbacks.onPermissionsDenied(requestCode, denied);
    }
  }
}
