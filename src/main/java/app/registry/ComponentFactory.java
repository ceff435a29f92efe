package app.registry;

import components.HistoryViewModel;
import components.InstanceFactory;
import components.LazyValue;

import executors.UsageObserver;

import insets.InsetsListener;
import insets.WindowInsetsCompat;

import graphics.Insets;

import heartbeat.HeartBeatCollector;
import heartbeat.HeartBeatEntry;
import heartbeat.HeartBeatSet;

import listeners.PositionClickListener;

import tasks.SwitchViewHolder;
import tasks.UsageMapper;

import app.accelerate.process.RunningAppManager;

import app.melrinia.util.MelriNiaHelper;

import versions.ContextValueExtractor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One class serves several callback roles; kind picks the branch, so each instance must be built
 * with the kind its caller expects.
 */
public final class ComponentFactory implements InstanceFactory, UsageMapper, InsetsListener, ContextValueExtractor, Observer {
  public final int kind;

  public ComponentFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public String describeDevice(Context context) {
    // Every branch returns an empty string, never null, when the value is unavailable.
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
      // Checks run in order, so a device declaring several types reports the first match,
      // television before watch.
      case 14:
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
      // Every kind other than 12, 13 and 14 reports the installer package; an unknown installer
      // gives an empty string.
      default:
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerPackageName != null) {
          return FirebaseCommonRegistrar.a(installerPackageName);
        }
        return "";
    }
  }

  @Override
  public SwitchViewHolder map(Object obj) {
    PositionClickListener listener = (PositionClickListener) obj;
    return MelriNiaHelper.createCompletedTask(null);
  }

  @Override
  public Object create(RunningAppManager runningAppManager) {
    // Kind 5 and any unlisted kind fall through to the heart-beat collector.
    switch (this.kind) {
      case 0:
        return AbtRegistrar.a(runningAppManager);
      case 1:
        return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
      case 2:
        return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
      case 3:
        return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
      case 4:
        LazyValue lazyExecutor = ExecutorsRegistrar.a;
        return UsageObserver.INSTANCE;
      case 6:
        return FirebaseInstallationsRegistrar.a(runningAppManager);
      default:
        Set set = runningAppManager.getSet(HistoryViewModel.of(HeartBeatEntry.class));
        // Lazily create the shared instance on first use.
        HeartBeatSet heartBeatSet = HeartBeatSet.instance;
        if (heartBeatSet == null) {
          synchronized (HeartBeatSet.class) {
            // Re-read inside the lock so a thread that waited reuses the instance another thread
            // just stored instead of replacing it.
            heartBeatSet = HeartBeatSet.instance;
            if (heartBeatSet == null) {
              heartBeatSet = new HeartBeatSet(0);
              HeartBeatSet.instance = heartBeatSet;
            }
          }
        }
        // Every collector built here shares the single HeartBeatSet.
        return new HeartBeatCollector(set, heartBeatSet);
    }
  }

  @Override
  public void onChanged(Object obj) {
    ArrayList list = (ArrayList) obj;
    int i = BackgroundSmartActivity.DEFAULT_TYPE;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
    Insets insets = windowInsetsCompat.impl.getInsets(7);
    // Top and bottom padding are forced to zero, so only the horizontal insets apply.
    view.setPadding(insets.left, 0, insets.right, 0);
    // The insets are returned unchanged, so later listeners still see them.
    return windowInsetsCompat;
  }
}
