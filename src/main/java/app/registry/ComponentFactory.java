/*
 * Returns small strings that describe the app or device, chosen by the int kind fixed at
 * construction. The same object also serves as a task continuation that yields a completed task
 * with a null result, a LiveData observer, and a window-insets listener that turns side system-bar
 * insets into padding.
 */
package app.registry;

import app.melrinia.util.MelriNiaHelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity;

import java.util.ArrayList;

public final class ComponentFactory implements SuccessContinuation, OnApplyWindowInsetsListener, Observer {
  public final int kind;

  public ComponentFactory(int kind) {
    this.kind = kind;
  }

  /**
   * Branches on kind: 12 gives the target SDK, 13 the minimum SDK, 14 the device form factor, and
   * any other value the installer package name. Each branch returns "" rather than null when
   * nothing applies. For example, kind 12 with targetSdkVersion 34 gives "34".
   */
  public String describeDevice(Context context) {
    switch (this.kind) {
      case 12:
        ApplicationInfo targetSdkInfo = context.getApplicationInfo();
        if (targetSdkInfo != null) {
          return String.valueOf(targetSdkInfo.targetSdkVersion);
        }
        return "";
      case 13:
        ApplicationInfo minSdkInfo = context.getApplicationInfo();
        if (minSdkInfo != null) {
          return String.valueOf(minSdkInfo.minSdkVersion);
        }
        return "";
      case 14:
        // The checks run in order, so a device that reports several of these features gets the
        // first match, with tv ahead of watch.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
          return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
          return "watch";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
          return "auto";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
          return "embedded";
        }
        return "";
      default:
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerPackageName != null) {
          // Spaces and slashes become underscores, so "a b/c" becomes "a_b_c".
          return installerPackageName.replace(' ', '_').replace('/', '_');
        }
        return "";
    }
  }

  @Override
  public Task then(Object obj) {
    return MelriNiaHelper.createCompletedTask(null);
  }

  @Override
  public void onChanged(Object obj) {
    ArrayList list = (ArrayList) obj;
    int i = BackgroundSmartActivity.DEFAULT_TYPE;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
    // Only the left and right insets are applied; top and bottom padding are set to zero, which
    // overwrites any vertical padding the view had.
    view.setPadding(insets.left, 0, insets.right, 0);
    // The insets are returned unchanged, not consumed.
    return windowInsetsCompat;
  }
}
