// A small replacement for the permissions helper's settings dialog: its positive button opens the
// app's page in the system settings, where a permission denied for good can still be granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
  private final Builder builder;

  private AppSettingsDialog(Builder builder) {
    this.builder = builder;
  }

  public void show() {
    final Activity activity = builder.activity;
    // Unset title and labels stay null and the request code stays 0, and no rationale message is
    // shown. The library fills in default texts and a code of its own.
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

  public static class Builder {
    private final Activity activity;
    private String title;
    private String positive;
    private String negative;
    private int requestCode;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    /**
     * The setters return nothing, so calls can't be chained; the library's builder setters return
     * the builder.
     */
    public void setTitle(String title) {
      this.title = title;
    }

    /** Positive button: opens the settings page. */
    public void setPositiveButton(String positive) {
      this.positive = positive;
    }

    /** Negative button: closes the dialog. */
    public void setNegativeButton(String negative) {
      this.negative = negative;
    }

    /** Request code of the settings page. */
    public void setRequestCode(int requestCode) {
      this.requestCode = requestCode;
    }

    public AppSettingsDialog build() {
      return new AppSettingsDialog(this);
    }
  }
}
