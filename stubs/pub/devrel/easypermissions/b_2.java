// A small replacement for the permissions helper's settings dialog: its positive button opens the
// app's page in the system settings, where a permission denied for good can still be granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class b_2 {
  private final b_3 builder;

  private b_2(b_3 builder) {
    this.builder = builder;
  }

  /** Shows the dialog. */
  public void b() {
    final Activity activity = builder.activity;
    new AlertDialog.Builder(activity)
        .setTitle(builder.title)
        .setPositiveButton(builder.positive, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, builder.requestCode);
          }
        })
        .setNegativeButton(builder.negative, null)
        .show();
  }

  public static class b_3 {
    private final Activity activity;
    private String title;
    private String positive;
    private String negative;
    private int requestCode;

    public b_3(Activity activity) {
      this.activity = activity;
    }

    /** Title. */
    public void c(String title) {
      this.title = title;
    }

    /** Positive button: opens the settings page. */
    public void b(String positive) {
      this.positive = positive;
    }

    /** Negative button: closes the dialog. */
    public void a(String negative) {
      this.negative = negative;
    }

    /** Request code of the settings page. */
    public void a(int requestCode) {
      this.requestCode = requestCode;
    }

    public b_2 a() {
      return new b_2(this);
    }
  }
}
