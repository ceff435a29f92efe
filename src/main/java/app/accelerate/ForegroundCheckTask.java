/*
 * Checks the device's running foreground services and times out those left running too long while
 * the device is idle. The taskId field picks this job or one of two others that share static
 * state: the LooperHolder lock, handler and pending queue, and the white list store. The check
 * leaves early when there are no services, when the device is plugged in or when it is in demo
 * mode. It then sorts records by the white and black package lists. Records on neither list are
 * tested, with the screen off, against four category checkers and then a usage-based fallback. Any
 * fallback or checker timeout can schedule a TaskRunner reminder.
 */
package app.accelerate;

import app.accelerate.config.WhiteListParser;
import app.accelerate.config.WhiteListStore;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;
import app.apps.ForegroundServiceManager;
import app.battery2.UsageMapper;
import app.executor.TaskExecutor;
import app.task.TaskRunner;
import accelerate.MelriNiaUtils;
import battery.MelriNiaConfig;
import power.whitelist.CallWhitelistImpl;
import power.whitelist.FitnessWhitelistImpl;
import power.whitelist.ForegroundServiceRecord;
import power.whitelist.MediaPlayerWhitelistImpl;
import power.whitelist.NavigationWhitelistImpl;
import power.whitelist.Whitelist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Runs one of several jobs chosen by taskId: 0 runs the shared looper thread, 3 reloads the white
 * lists, and any other value runs the foreground service check.
 */
public final class ForegroundCheckTask implements Runnable {
    /**
     * Fixed at construction and read once per run to choose the job.
     */
    public final int taskId;

    public ForegroundCheckTask(int i) {
        this.taskId = i;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Starts the shared looper thread once and flushes work queued before it existed
                boolean alreadyRunning;
                // This is the lock shared with LooperHolder.loop and TaggedLogger.log. Creating
                // the handler and draining pending under it means no task queued by a logger can
                // slip in between the null check and the drain.
                Object object = LooperHolder.lock;
                synchronized (object) {
                    // A handler already exists, so another thread owns the loop; this thread
                    // returns without looping.
                    if (LooperHolder.handler != null) {
                        alreadyRunning = true;
                    } else {
                        // Looper.prepare must run before the Handler is built, because the Handler
                        // binds to this thread's looper.
                        Looper.prepare();
                        LooperHolder.looper = Looper.myLooper();
                        LooperHolder.handler = new Handler(LooperHolder.looper);
                        // Pending entries are dispatched in the order they were added. Entries
                        // that are null, or that are neither a Message nor a Runnable, are
                        // skipped.
                        LinkedList linkedList = LooperHolder.pending;
                        if (!linkedList.isEmpty()) {
                            ListIterator listIterator = linkedList.listIterator();
                            while (listIterator.hasNext()) {
                                Object next = listIterator.next();
                                if (next != null) {
                                    if (next instanceof Message) {
                                        LooperHolder.handler.sendMessage((Message) next);
                                    } else if (next instanceof Runnable) {
                                        LooperHolder.handler.post((Runnable) next);
                                    }
                                }
                            }
                            // The queue is cleared after dispatch so that no entry is sent twice.
                            LooperHolder.pending.clear();
                        }
                        alreadyRunning = false;
                    }
                }
                if (!alreadyRunning) {
                    // Looper.loop blocks for the life of the thread. It is called outside the lock
                    // so that other threads can still post.
                    Looper.loop();
                    return;
                }
                return;
            case 3:
                WhiteListParser.whiteListStore.initWhiteLists();
                return;
            default:
                ForegroundServiceManager manager = ForegroundServiceManager.instance;
                // An empty list ends the check, before any preference or settings read.
                ArrayList foregroundServices = ForegroundServiceManager.getForegroundServices((Context) manager.context);
                if (foregroundServices.isEmpty()) {
                    return;
                }
                // The default of 0 means no screen-off time is stored. The black list rule below
                // needs a positive value, which it compares with elapsedRealtime.
                long screenOffTime = MelriNiaUtils.getAccelerateSharedPreferences((Context) manager.context).getLong("battery_consumption_screen_off_time", 0);
                boolean chargingOrDemo;
                // Charging and demo mode both skip the whole check. A missing demo_mode_enabled
                // setting is logged and counts as not demo.
                if (BatteryUtils.isPluggedIn((Context) manager.context)) {
                    chargingOrDemo = true;
                } else {
                    try {
                        Context appContext = BaseApplication.getAppContext();
                        Objects.requireNonNull(appContext);
                        chargingOrDemo = MotorolaSettings.Secure.getInt(appContext.getContentResolver(), "demo_mode_enabled") == 1;
                    } catch (MotorolaSettings.SettingNotFoundException e) {
                        SmartLog.error("DGMC::AccelerateUtils", e.getMessage());
                        chargingOrDemo = false;
                    }
                }
                if (chargingOrDemo) {
                    SmartLog.logDebug("ForegroundServiceManager", "Charging or Demo Mode, so return");
                    return;
                }
                // The white list is tested first, so a package on both lists is treated as
                // white-listed and is never timed out here.
                WhiteListStore whiteListStore = WhiteListParser.whiteListStore;
                ArrayList blackListPackages = whiteListStore.getBlackListPackages();
                ArrayList whiteListPackages = whiteListStore.getWhiteListPackages();
                ArrayList remaining = new ArrayList();
                ListIterator listIterator2 = foregroundServices.listIterator();
                // The first branch consumes one record per pass. Once the iterator is exhausted,
                // the second branch handles the leftovers and every path returns, so the loop ends
                // after the last record.
                while (true) {
                    if (listIterator2.hasNext()) {
                        ForegroundServiceRecord foregroundServiceRecord = (ForegroundServiceRecord) listIterator2.next();
                        if (whiteListPackages.contains(foregroundServiceRecord.pkgName)) {
                            SmartLog.debug("ForegroundServiceManager", "Allow foreground service package name : " + foregroundServiceRecord.pkgName);
                            BatteryDataHelper.getInstance((Context) manager.context).insertRecord(foregroundServiceRecord.pkgName, foregroundServiceRecord.uid, 1, 0, null, 256);
                        } else if (blackListPackages.contains(foregroundServiceRecord.pkgName)) {
                            // A black-listed service times out only if the screen went off more
                            // than 900000 ms (15 min) ago and is still off. Example: screen off at
                            // elapsed 1,000,000; at 1,800,000 the gap is 800,000, so nothing
                            // happens; at 2,000,000 the gap is 1,000,000, so it times out. These
                            // timeouts are not added to timedOut, so on their own they never
                            // trigger the reminder.
                            if (screenOffTime > 0 && SystemClock.elapsedRealtime() - screenOffTime > 900000 && !((PowerManager) manager.powerManager).isInteractive()) {
                                manager.handleTimeout(foregroundServiceRecord);
                            }
                        } else {
                            // Records on neither list wait here for the category and usage checks.
                            remaining.add(foregroundServiceRecord);
                        }
                    } else if (!remaining.isEmpty()) {
                        // With the screen on, every remaining record is skipped and no reminder is
                        // sent.
                        if (((PowerManager) manager.powerManager).isInteractive()) {
                            SmartLog.debug("ForegroundServiceManager", "customizeList ignore for screen on");
                            return;
                        }
                        ArrayList timedOut = new ArrayList();
                        // All four checkers are tried on each record, even after one matches.
                        // foreType therefore ends as the type of the last checker that timed the
                        // record out.
                        ArrayList whitelists = new ArrayList();
                        whitelists.add(new CallWhitelistImpl((Context) manager.context));
                        whitelists.add(new NavigationWhitelistImpl((Context) manager.context));
                        whitelists.add(new MediaPlayerWhitelistImpl((Context) manager.context));
                        whitelists.add(new FitnessWhitelistImpl((Context) manager.context));
                        ListIterator listIterator3 = remaining.listIterator();
                        while (listIterator3.hasNext()) {
                            ForegroundServiceRecord foregroundServiceRecord2 = (ForegroundServiceRecord) listIterator3.next();
                            Iterator it = whitelists.iterator();
                            // This stays true only if no checker reported the package as
                            // whitelisted. Only then is the usage fallback applied.
                            boolean unhandled = true;
                            while (it.hasNext()) {
                                Whitelist whitelist = (Whitelist) it.next();
                                boolean whitelisted = whitelist.isWhitelisted((Context) manager.context, foregroundServiceRecord2.pkgName, foregroundServiceRecord2.uid);
                                if (whitelisted) {
                                    SmartLog.debug("ForegroundServiceManager", "Handle foreground type " + whitelist.getType());
                                    unhandled = false;
                                }
                                // The time-window check is asked only of a checker that already
                                // matched the package.
                                if (whitelisted && whitelist.isWhitelistedWithin(foregroundServiceRecord2.uid, foregroundServiceRecord2.activeSince, (Context) manager.context, foregroundServiceRecord2.pkgName)) {
                                    SmartLog.debug("ForegroundServiceManager", "Timeout package name : " + foregroundServiceRecord2.pkgName + " type " + whitelist.getType());
                                    foregroundServiceRecord2.foreType = whitelist.getType();
                                    manager.handleTimeout(foregroundServiceRecord2);
                                    timedOut.add(foregroundServiceRecord2);
                                }
                            }
                            if (unhandled) {
                                Context context = (Context) manager.context;
                                UsageMapper usageHelper = new UsageMapper(context);
                                int uid = foregroundServiceRecord2.uid;
                                String pkgName = foregroundServiceRecord2.pkgName;
                                long activeSince = foregroundServiceRecord2.activeSince;
                                // The fallback window comes from config_fore_internal_other. A
                                // negative value disables the fallback, and 0 (the default)
                                // becomes 3600000 ms (1 h). Example: with a 1 h window, a service
                                // active since elapsed 1,000,000 and checked at 5,000,000 has run
                                // 4,000,000 ms. If its package is absent from the usage map for
                                // the last hour, it times out with foreType 0.
                                long longParameter = MelriNiaConfig.getLongParameter(0L, "config_fore_internal_other");
                                if (longParameter >= 0) {
                                    if (longParameter <= 0) {
                                        longParameter = 3600000;
                                    }
                                    long elapsedRealtime = SystemClock.elapsedRealtime() - activeSince;
                                    // The usage window runs on wall-clock time, while the run
                                    // length uses elapsedRealtime against activeSince.
                                    HashMap collectMaxTimes = usageHelper.collectMaxTimes(System.currentTimeMillis() - longParameter, System.currentTimeMillis());
                                    usageHelper.clearIgnored();
                                    if (elapsedRealtime > longParameter && !collectMaxTimes.containsKey(pkgName)) {
                                        SmartLog.debug("ForegroundServiceManager", "OtherImpl Timeout package name : " + foregroundServiceRecord2.pkgName);
                                        foregroundServiceRecord2.foreType = 0;
                                        manager.handleTimeout(foregroundServiceRecord2);
                                        timedOut.add(foregroundServiceRecord2);
                                    }
                                }
                            }
                        }
                        // The preferences are initialized before prefs is read.
                        PreferenceUtils.init((Context) manager.context);
                        boolean noReminder = PreferenceUtils.prefs.getBoolean("melrinia_foreground_no_reminder", false);
                        SmartLog.debug("ForegroundServiceManager", "customizeList notification size " + timedOut.size() + " noMore " + noReminder);
                        // The reminder is queued only when something timed out in this pass and
                        // the user has not set melrinia_foreground_no_reminder.
                        if (!timedOut.isEmpty() && !noReminder) {
                            TaskExecutor.instance.execute(new TaskRunner());
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
        }
    }
}
