/*
 * Holds the static helpers of a background cleanup app, plus abstract drag and input callbacks for
 * subclasses to implement. The cleanup path runs from forceStopPackages to forceStopApp, which
 * checks the whitelist held by WhiteListParser, the temporary whitelist, launcher widgets,
 * accessibility services and call state before picking a kill call on the MotoBatteryCareManager
 * service. Usage rows are read straight from the database in the main process and through
 * MelriNiaProvider elsewhere. Check-in entries build up in one comma-separated string under the
 * "aor" key of CheckinPrefs, and scheduleMelriNiaUpload enqueues the periodic worker. The other
 * methods wrap Tasks, read system properties by reflection, and handle theme, drawable and color
 * work.
 */
package app.melrinia.util;

import accelerate.MelriNiaUtils;
import app.accelerate.SmartLog;
import app.accelerate.config.WhiteListParser;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;
import app.apps.ForegroundServiceManager;
import z2.BackgroundSettingBean;
import battery.MelriNiaConfig;
import cleanup.AppCleanupManager;
import app.common.ErrorLogger;
import power.whitelist.ForegroundServiceRecord;
import app.accelerate.process.ProcessKey;
import render.stroke.FcmAppScanner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.Logger;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.checkin.CheckInDataUploadWork;
import com.motorola.melrinia.provider.MelriNiaProvider;
import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the drag, input-filter and setting callbacks declared abstract below;
 * getDragRange and getDragDirection return 0 and onViewDragStarted does nothing unless overridden.
 * The static helpers need no instance.
 */
public abstract class MelriNiaHelper {
    public static boolean enabled;

    /**
     * Maps a single-bit type to the position of that bit: 1 gives 0, 2 gives 1, 4 gives 2, and so
     * on up to 256, which gives 8. For example, 32 is bit 5, so it returns 5.
     */
    public static int typeToIndex(int type) {
        if (type != 1) {
            if (type != 2) {
                if (type != 4) {
                    if (type != 8) {
                        if (type != 16) {
                            if (type == 32) {
                                return 5;
                            }
                            if (type == 64) {
                                return 6;
                            }
                            if (type == 128) {
                                return 7;
                            }
                            if (type == 256) {
                                return 8;
                            }
                            // Any other value throws, including 0, negatives and values with more
                            // than one bit set such as 3; the message is built by
                            // ErrorLogger.concat from the type.
                            throw new IllegalArgumentException(ErrorLogger.concat(type, "type needs to be >= FIRST and <= LAST, type="));
                        }
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * True only when the property is present, non-empty and equals "false" in any letter case. A
     * missing property makes getSystemProperty return the null default, and TextUtils.isEmpty then
     * gives false.
     */
    public static boolean isNonProductionBuild() {
        String hopVal = getSystemProperty("ro.product.is_production", null);
        return !TextUtils.isEmpty(hopVal) && hopVal.toLowerCase().equals("false");
    }

    /**
     * True if either of the two internal boolean resources is set; a resource that can't be found
     * counts as false in getSystemResourceBoolean.
     */
    public static boolean isSmartBackgroundOrSleepMode() {
        return getSystemResourceBoolean("feature_smart_background_enable") ||
            getSystemResourceBoolean("feature_sleep_mode_enable");
    }

    /**
     * Every bit of source must be present in the event's source, not just one. For example, an
     * event source of 0x5002 matches 0x1002, but 0x2002 does not, because its 0x1000 bit is clear.
     */
    public static boolean hasSource(MotionEvent motionEvent, int source) {
        return (motionEvent.getSource() & source) == source;
    }

    /**
     * First writes every entry to CleanList.txt in the app's files directory, then stops each
     * package through forceStopApp with type 3. The map's keys give the process name and uid, and
     * its values give the package name.
     */
    public static void  forceStopPackages(Context context, HashMap<ProcessKey, String> cleanList) {
        // Each entry adds "processName_uid , ", so two entries give text such as "a_10001 ,
        // b_10002 , ". The same text goes both to the file and to the warning log.
        StringBuilder sbuilder = new StringBuilder();
        for (Map.Entry<ProcessKey, String> entry : cleanList.entrySet()) {
            ProcessKey key = entry.getKey();
            sbuilder.append(key.processName).append("_").
                    append(key.uid).append(" , ");
        }
        try {
            File file = new File(context.getFilesDir().
                    getAbsolutePath() + "/CleanList.txt");
            // The old file is deleted before writing, so the file only ever holds the latest
            // call's list.
            if (file.exists()) {
                file.delete();
            }
            try (FileWriter fw = new FileWriter(file)) {
                fw.write(sbuilder.toString());
                fw.flush();
            }
        } catch (Exception fe) {
            // A write failure is logged without detail, and the stopping loop below still runs.
            SmartLog.error("DGMC::AccelerateRootWrapper", "");
        }

        SmartLog.warn("DGMC::AccelerateRootWrapper", "in forceStopPackages:" + sbuilder);
        // The whitelist is read once, and every entry in the loop shares it.
        ArrayList<String> whiteList = WhiteListParser.whiteListStore.getWhiteList();
        for (Map.Entry<ProcessKey, String> entry : cleanList.entrySet()) {
            try {
                ProcessKey key = entry.getKey();
                // Entries with a null key are skipped quietly. A failure in one entry is caught at
                // the bottom of the loop, so later entries are still processed.
                if (key != null) {
                    int uid = key.uid;
                    final String pkg = entry.getValue();
                    // The service lookup and the foreground-service list are fetched again for
                    // each entry, so the cost grows with the size of the map.
                    MotoBatteryCareManager mgr = (MotoBatteryCareManager)
                            context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
                    ArrayList<ForegroundServiceRecord> foregroundList =
                            ForegroundServiceManager.getForegroundServices(context);
                    // Only from service version 4, and with the service present, do whitelisted
                    // packages get special treatment. In every other case the package is stopped
                    // whatever its whitelist status.
                    if (MotoBatteryCareManager.getCurrentVersion() >= 4 && mgr != null) {
                        if (!whiteList.contains(pkg)) {
                            forceStopApp(context, pkg, uid, 3);
                        } else {
                            // A whitelisted package is left alone while it holds a foreground
                            // service. The match relies on ForegroundServiceRecord equality for a
                            // record built from the uid, 0 and the package.
                            if (!foregroundList.contains(new ForegroundServiceRecord(uid, 0L, pkg))) {
                                forceStopApp(context, pkg, uid, 3);
                                // After stopping a whitelisted package, its standby bucket is set
                                // to 45 for the user derived from the uid, and a record is stored
                                // through BatteryDataHelper with the values 1, 0, null and 512.
                                BatteryUtils.setAppStandbyBuckets(mgr, pkg, 45, BatteryUtils.getUserId(uid));
                                BatteryDataHelper.getInstance(context).insertRecord(pkg, uid, 1, 0,
                                        null, 512);
                            }
                        }
                    } else {
                        forceStopApp(context, pkg, uid, 3);
                    }
                }
            } catch (Exception e) {
                SmartLog.error("DGMC::AccelerateRootWrapper", "call forceStopPackage but something incredible exception happened");
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when no adjustment applies: when fontWeightAdjustment is Integer.MAX_VALUE, the
     * platform's undefined marker, or when it is 0, or when the typeface is null. Callers should
     * then keep their own typeface.
     */
    @Nullable
    public static Typeface createWeightedTypeface(
            @NonNull Configuration configuration, @Nullable Typeface typeface) {
        if (configuration.fontWeightAdjustment == Integer.MAX_VALUE
                || configuration.fontWeightAdjustment == 0
                || typeface == null) {
            return null;
        } else {
            // The adjustment is added to the current weight and the result is passed to
            // MelriNiaUtils.clamp with bounds 1 and 1000. For example, weight 400 with an
            // adjustment of 300 asks for 700.
            int newFontWeight = typeface.getWeight() + configuration.fontWeightAdjustment;
            newFontWeight = MelriNiaUtils.clamp(newFontWeight, 1, 1000);
            return Typeface.create(typeface, newFontWeight, typeface.isItalic());
        }
    }

    /**
     * Adds a do-nothing animator whose duration equals the longest start delay plus duration among
     * the given animators, then plays them all together. The caller's list is changed in place.
     */
    public static void playTogetherWithMaxDuration(
            @NonNull AnimatorSet animatorSet, @NonNull ArrayList<Animator> animators) {
        long maxDuration = 0;
        int size = animators.size();

        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            // For example, one animator with a 100 ms delay and 300 ms duration and another with
            // no delay and 250 ms give 400 and 250, so maxDuration ends at 400.
            long duration = animator.getStartDelay() + animator.getDuration();
            maxDuration = Math.max(maxDuration, duration);
        }

        // Animating from 0 to 0 changes nothing visible; it only stretches the set to maxDuration.
        // An empty list gives a 0 ms animator.
        ValueAnimator maxDurationAnimator = ValueAnimator.ofInt(0, 0);
        maxDurationAnimator.setDuration(maxDuration);
        // Inserting at index 0 means that on a later call with the same list, the earlier filler
        // is measured again along with the real animators.
        animators.add(0, maxDurationAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * The main process reads the database directly, and other processes pass the same SQL and
     * arguments to MelriNiaProvider. A null cursor or a failing row is logged, and the rows
     * read so far are returned. The list is never null.
     */
    public static ArrayList<BackgroundSettingBean> queryUsageByType(int type) {
        Context context = BaseApplication.getAppContext();
        ArrayList<BackgroundSettingBean> list = new ArrayList<>();
        Cursor cursor = null;
        // The same SQL and arguments serve both paths. When they go through the provider, they
        // arrive in its selection and selectionArgs parameters, so the provider must treat the
        // selection as a full statement.
        String sql = "select * from smartbackground_usage where type =? ";
        String[] selectionArgs = new String[]{String.valueOf(type)};
        if (BatteryUtils.isMainProcess()) {
            cursor = MelriNiaDbHelper.getInstance(context)
                    .getDatabase(true).rawQuery(sql, selectionArgs);
        } else {
            cursor = context.getContentResolver()
                    .query(MelriNiaProvider.CONTENT_URI, null, sql, selectionArgs, null);
        }
        try {
            // Each column is looked up by name on every row. A missing column throws
            // IllegalArgumentException, which ends the read and keeps the beans built before that
            // row.
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.
                        getColumnIndexOrThrow("pkgName"));
                int id = cursor.getInt(cursor.
                        getColumnIndexOrThrow("_id"));
                int uid = cursor.getInt(cursor.
                        getColumnIndexOrThrow("uid"));
                int columnType = cursor.getInt(cursor.
                        getColumnIndexOrThrow("type"));
                int count = cursor.getInt(cursor.
                        getColumnIndexOrThrow("count"));
                long usageTime = cursor.getLong(cursor.
                        getColumnIndexOrThrow("usage_time"));
                // user_action is stored as text; only the exact string "true" counts as true, and
                // null or any other text is false.
                boolean userAction = "true".equals(cursor.getString(
                        cursor.getColumnIndexOrThrow("user_action")));
                String signature = cursor.getString(cursor.
                        getColumnIndexOrThrow("signature"));
                int columnCustomizeMode = cursor.getInt(cursor.
                        getColumnIndexOrThrow("customize_mode"));
                long columnCustomizeTime = cursor.getLong(cursor.
                        getColumnIndexOrThrow("customize_time"));
                BackgroundSettingBean bean = new BackgroundSettingBean();
                bean.setId(id);
                bean.setPackageName(packageName);
                bean.setUid(uid);
                bean.setType(columnType);
                bean.setCount(count);
                // The usage_time column is stored as the bean's timestamp.
                bean.setTimestamp(usageTime);
                bean.setUserAction(userAction);
                bean.setSignature(signature);
                bean.setCustomizeMode(columnCustomizeMode);
                bean.setCustomizeTime(columnCustomizeTime);
                list.add(bean);
            }
        } catch (Exception e) {
            // This catch also covers a null cursor, since the first moveToNext then throws
            // NullPointerException and the method returns the empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Looks up the usage row for one package and uid pair, using the same direct-database or
     * provider choice as queryUsageByType. It returns null when there is no row, when the cursor
     * is null, or when a column is missing.
     */
    @Nullable
    public static BackgroundSettingBean queryBackgroundSetting(int uid, String pkgName) {
        SmartLog.i("BackgroundSettingData", "queryPackage");
        Context context = BaseApplication.getAppContext();
        String sql = "select * from smartbackground_usage where pkgName =? and uid =?";
        String[] selectionArgs = new String[]{pkgName, String.valueOf(uid)};
        Cursor cursor = null;
        if (BatteryUtils.isMainProcess()) {
            cursor = MelriNiaDbHelper.getInstance(context)
                    .getDatabase(true).rawQuery(sql, selectionArgs);
        } else {
            cursor = context.getContentResolver()
                    .query(MelriNiaProvider.CONTENT_URI, null, sql, selectionArgs, null);
        }
        try {
            // Only the first matching row is read; any further rows with the same package and uid
            // are ignored.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.
                        getColumnIndexOrThrow("_id"));
                int columnType = cursor.getInt(cursor.
                        getColumnIndexOrThrow("type"));
                int count = cursor.getInt(cursor.
                        getColumnIndexOrThrow("count"));
                long usageTime = cursor.getLong(cursor.
                        getColumnIndexOrThrow("usage_time"));
                boolean userAction = "true".equals(cursor.getString(
                        cursor.getColumnIndexOrThrow("user_action")));
                String signature = cursor.getString(cursor.
                        getColumnIndexOrThrow("signature"));
                int columnCustomizeMode = cursor.getInt(cursor.
                        getColumnIndexOrThrow("customize_mode"));
                long columnCustomizeTime = cursor.getLong(cursor.
                        getColumnIndexOrThrow("customize_time"));
                BackgroundSettingBean bean = new BackgroundSettingBean();
                bean.setId(id);
                // The package name and uid come from the arguments, not from the row, so the bean
                // mirrors the request even if the stored values differ in letter case or format.
                bean.setPackageName(pkgName);
                bean.setUid(uid);
                bean.setType(columnType);
                bean.setCount(count);
                bean.setTimestamp(usageTime);
                bean.setUserAction(userAction);
                bean.setSignature(signature);
                bean.setCustomizeMode(columnCustomizeMode);
                bean.setCustomizeTime(columnCustomizeTime);
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public int getDragRange(View child) {
        return 0;
    }

    public int getDragDirection() {
        return 0;
    }

    public abstract boolean isDraggable();

    public abstract void onError(Throwable throwable);

    public void onViewDragStarted(View releasedChild, int xvel) {

    }

    public abstract void onStateChanged(int state);

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract void onViewFling(View releasedChild, float xvel, float yvel);

    public abstract void onSettingChanged(boolean enabled);

    public abstract void setDragEnabled(boolean enabled);

    public abstract boolean canCaptureView(View child, int pointerId);

    public abstract int clampViewPositionHorizontal(View child, int left);

    public abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);

    public abstract int clampViewPositionVertical(View child, int top);

    public abstract InputFilter[] applyInputFilters(InputFilter[] inputFilters);

    /**
     * Appends "pkg|source|activity" to the comma-separated "aor" string in CheckinPrefs. For
     * example, an existing "a|1|2" plus pkg b, source 3 and activity 4 becomes "a|1|2,b|3|4".
     * Nothing here trims the string, so it only grows until something else clears the key.
     */
    public static void saveCheckinRecord(int sourceType, int activityType, String pkgName) {
        Context context = BaseApplication.getAppContext();
        StringBuilder sb = new StringBuilder();
        String tempVal = pkgName + "|" + sourceType + "|" + activityType;
        SharedPreferences nu_prefs = context.getApplicationContext().
                getSharedPreferences("CheckinPrefs", 0);
        // The read and the later write are separate steps, so two calls on different threads can
        // each read the same old value, and the later write keeps only its own entry.
        String existingNUs = nu_prefs.getString("aor", null);
        if (existingNUs != null) {
            sb.setLength(0);
            sb.append(existingNUs);
            sb.append(",").append(tempVal);
        }
        String aors;
        aors = existingNUs == null ? tempVal : sb.toString();
        SharedPreferences.Editor editor = context.getApplicationContext().
                getSharedPreferences("CheckinPrefs", 0).edit();
        editor.putString("aor", aors);
        // apply writes to memory at once and to disk in the background; the new value can be read
        // straight away from the same preferences.
        editor.apply();
    }

    /**
     * Does nothing on production builds. Otherwise it appends the same kind of entry as
     * saveCheckinRecord, with the activity fixed at 3 and the usage time as a fourth field, for
     * example "b|5|3|12000".
     */
    public static void saveCheckinRecordIfEnabled(int sourceType, long usageTime, String pkgName) {
        if (MelriNiaHelper.isNonProductionBuild()) {
            Context context = BaseApplication.getAppContext();
            StringBuilder sb = new StringBuilder();
            String tempVal = pkgName + "|" + sourceType + "|" + 3 + "|" + usageTime;
            SharedPreferences nu_prefs = context.getApplicationContext().
                    getSharedPreferences("CheckinPrefs", 0);
            String existingNUs = nu_prefs.getString("aor", null);
            if (existingNUs != null) {
                sb.setLength(0);
                sb.append(existingNUs);
                sb.append(",").append(tempVal);
            }
            String aors;
            aors = existingNUs == null ? tempVal : sb.toString();
            SharedPreferences.Editor editor = context.getApplicationContext().
                    getSharedPreferences("CheckinPrefs", 0).edit();
            editor.putString("aor", aors);
            editor.apply();
        }
    }

    /**
     * Returns the resolved value, or null when the current theme does not define the attribute.
     */
    @Nullable
    public static TypedValue resolveThemeAttribute(@NonNull Context context, @AttrRes int attributeResId) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so an attribute pointing at another resource yields the
        // final value rather than the reference.
        if (context.getTheme().resolveAttribute(attributeResId, typedValue, true)) {
            return typedValue;
        } else {
            return null;
        }
    }

    /**
     * Falls back to defaultValue when the attribute is missing or resolves to anything other than
     * type 18. Any non-zero data counts as true.
     */
    public static boolean getThemeBoolean(
            @NonNull Context context, @AttrRes int attributeResId, boolean defaultValue) {
        TypedValue typedValue = resolveThemeAttribute(context, attributeResId);
        boolean value = defaultValue;
        if (typedValue != null && typedValue.type == 18) {
            value = typedValue.data != 0;
        }

        return value;
    }

    /**
     * Like resolveThemeAttribute, but a missing attribute is an error. The message names both the
     * calling component through the tag and the attribute's resource name.
     */
    public static TypedValue resolveRequiredThemeAttribute(
            @NonNull Context context, @NonNull String tag, @AttrRes int attributeResId) {
        TypedValue value = resolveThemeAttribute(context, attributeResId);
        if (value != null) {
            return value;
        } else {
            String errorMsg = String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme. "
                            + "You can either set the attribute in your theme or update "
                            + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    tag, context.getResources().getResourceName(attributeResId));
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Sets up check-in for the application: schedules the daily upload of the collected data.
     */
    public static void initCheckInData(Application application) {
        scheduleMelriNiaUpload(application);
    }

    /**
     * Enqueues the periodic CheckInDataUploadWork under the unique name MelriNiaUpload.
     */
    public static void scheduleMelriNiaUpload(@NonNull Context context) {
        final TimeUnit timeUnit = TimeUnit.HOURS;
        // a 24 hour period is used as both the interval and the flex, each clamped to its minimum
        long flexMillis = timeUnit.toMillis(24L);
        long intervalMillis = 900000L;
        String tag = Logger.tagWithPrefix("WorkSpec");
        // With 24 hours, flexMillis is 86,400,000, so this branch is skipped.
        if (flexMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
            flexMillis = 900000L;
        }
        // Here flexMillis is still 86,400,000, so intervalMillis becomes 86,400,000. The starting
        // value of 900,000 only survives when the requested period is shorter than 15 minutes.
        if (flexMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        } else {
            intervalMillis = flexMillis;
        }
        if (flexMillis < 300000L) {
            Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
            flexMillis = 300000L;
        }
        // Both values end at 86,400,000, so the flex never exceeds the interval and the work may
        // run anywhere within each 24-hour period.
        if (flexMillis > intervalMillis) {
            Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
            flexMillis = intervalMillis;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckInDataUploadWork.class,
                intervalMillis, TimeUnit.MILLISECONDS, flexMillis, TimeUnit.MILLISECONDS).build();
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            // KEEP leaves an already enqueued work with this unique name in place and drops the
            // new request, so calling this on every app start does not reset the schedule.
            workManager.enqueueUniquePeriodicWork("MelriNiaUpload", ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (IllegalStateException e) {
            // not initialized yet: initialize with a default configuration and retry
            androidx.work.Configuration.Builder configurationBuilder = new androidx.work.Configuration.Builder();
            // If another component initializes WorkManager between the failed getInstance and this
            // line, initialize throws, and that exception is not caught here.
            WorkManager.initialize(context, configurationBuilder.build());
            WorkManager workManager = WorkManager.getInstance(context);
            workManager.enqueueUniquePeriodicWork("MelriNiaUpload", ExistingPeriodicWorkPolicy.KEEP, request);
        }
    }

    /**
     * Converts one sRGB channel in the range 0 to 1 to linear light with the standard sRGB curve.
     * For example, 0.5 becomes about 0.214, while values up to 0.04045 are simply divided by
     * 12.92.
     */
    public static float srgbToLinear(float srgb) {
        return srgb <= 0.04045f ? srgb / 12.92f : (float) Math.pow(((srgb + 0.055f) / 1.055f), 2.4f);
    }

    public static boolean isSmartBackgroundEnabled() {
        return getSystemResourceBoolean("feature_smart_background_enable");
    }

    /**
     * The inverse of srgbToLinear. For example, 0.214 returns to about 0.5, and values up to
     * 0.0031308 are simply multiplied by 12.92.
     */
    public static float linearToSrgb(float linear) {
        return linear <= 0.0031308f ? linear * 12.92f : (float) (1.055f * Math.pow(linear, 1.0f / 2.4f) - 0.055f);
    }

    /**
     * Reads one attribute from the platform Animation_Activity style through the context's theme
     * and returns its resource id, or -1 when it holds none.
     */
    public static int getThemeResourceId(@NonNull Context context, @AttrRes int attributeResId) {
        TypedArray themeTypedArray =
                context.obtainStyledAttributes(
                        android.R.style.Animation_Activity, new int[]{attributeResId});
        int resourceId = themeTypedArray.getResourceId(0, -1);
        // The TypedArray is recycled before returning, so it must not be used after this line.
        themeTypedArray.recycle();
        return resourceId;
    }

    /**
     * Blocks until the task finishes and returns its result through getTaskResult, so failure and
     * cancellation surface as exceptions. On the main looper it throws at once. The done flag is
     * read first; when it is set, no listener is added.
     */
    public static Object awaitTaskResult(Task task) throws InterruptedException, ExecutionException {
        // Waiting on the main looper's thread would block the very thread that may need to
        // complete the task.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        } else {
            boolean done;
            done = task.isComplete();

            if (done) {
                return getTaskResult(task);
            } else {
                // One BatteryDataHelper object is registered as the success, failure and cancel
                // listener, and its target field is awaited as a CountDownLatch.
                BatteryDataHelper latch = new BatteryDataHelper();
                // The inline executor runs the listener on whichever thread completes the task, so
                // no other thread or looper is needed to release the wait.
                Executor executor = Runnable::run;
                task.addOnSuccessListener(executor, latch);
                task.addOnFailureListener(executor, latch);
                task.addOnCanceledListener(executor, latch);
                ((CountDownLatch) latch.target).await();
                // The result is read again through getTaskResult, so a failure or cancellation
                // reported after the wait is thrown here just like an early one.
                return getTaskResult(task);
            }
        }
    }

    /**
     * Runs the callable on the given executor and returns a Task fed by its outcome: the returned
     * value on success, or the thrown Exception on failure.
     */
    public static Task executeTask(@NonNull Executor executor, @NonNull Callable callable) {
        MelriNiaUtils.checkNotNull(executor, "Executor must not be null");
        TaskCompletionSource task = new TaskCompletionSource();
        executor.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                // Only Exception is caught; an Error thrown by the callable leaves the task
                // incomplete.
                task.setException(e);
            }
        });
        return task.getTask();
    }

    /**
     * No tasks gives an already completed task holding an empty list. A null element throws
     * NullPointerException before any listener is attached. Otherwise the results come back in
     * task order once all tasks have succeeded.
     */
    public static Task whenAllTasks(@NonNull Task... tasks) {
        Task finalTask;
        if (tasks.length == 0) {
            finalTask = createCompletedTask(Collections.emptyList());
        } else {
            // Arrays.asList wraps the array without copying it, so the result list below follows
            // the caller's task order.
            Collection<Task> taskCollection = Arrays.asList(tasks);
            if (taskCollection != null && !taskCollection.isEmpty()) {
                Task allTask;
                if (taskCollection.isEmpty()) {
                    allTask = createCompletedTask(null);
                } else {
                    Iterator iterator = taskCollection.iterator();

                    // Every element is checked before whenAll is called, so one null rejects the
                    // whole call without attaching any listener.
                    while(iterator.hasNext()) {
                        if ((Task)iterator.next() == null) {
                            throw new NullPointerException("null tasks are not accepted");
                        }
                    }

                    allTask = Tasks.whenAll((Collection) taskCollection);
                }

                // The continuation runs whatever the combined outcome. It calls getResult on each
                // task in order, so a failed or canceled input makes it throw, and the returned
                // task then fails rather than yielding a partial list.
                Continuation continuation = task -> {
                    ArrayList results = new ArrayList();
                    for (Task each : taskCollection) {
                        results.add(each.getResult());
                    }
                    return results;
                };
                // The results list is built on the main thread, so whoever adds listeners to
                // finalTask sees it only after the main looper has run the continuation.
                finalTask = allTask.continueWith(TaskExecutors.MAIN_THREAD, continuation);
            } else {
                finalTask = createCompletedTask(Collections.emptyList());
            }
        }

        return finalTask;
    }

    /**
     * Converts a finished task into a return value or an exception: success returns the result,
     * cancellation throws CancellationException, and anything else wraps the task's exception in
     * ExecutionException.
     */
    public static Object getTaskResult(Task task) throws ExecutionException {
        // Called on a task that is not yet complete, it throws ExecutionException, because such a
        // task is neither successful nor canceled.
        if (task.isSuccessful()) {
            return task.getResult();
        } else if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        } else {
            throw new ExecutionException(task.getException());
        }
    }

    /**
     * Tag used with id 1000 to cancel the FDN notification; cancelling needs both the same tag and
     * the same id used when it was posted.
     */
    private static final String CHANNEL_FDN = "channel_fdn";

    public static void cancelForegroundNotification() {
        NotificationManager mManager =
                (NotificationManager) BaseApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with tag "channel_fore" and id 2000; other
        // notifications on the same channel stay.
        mManager.cancel("channel_fore", 2000);
    }

    public static void cancelFdnNotification() {
        NotificationManager mManager =
                (NotificationManager) BaseApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(CHANNEL_FDN, 1000);
    }

    /**
     * Calls the hidden SystemProperties.getBoolean through reflection, defaulting to false. The
     * lookup, access and call failures listed in the catch are logged and give false as well.
     */
    @SuppressLint("PrivateApi")
    public static boolean getSystemPropertyBoolean(String key){
        try {
            Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");

            Method getBoolean = SystemPropertiesProxy.getDeclaredMethod("getBoolean", new Class<?> [] { String.class, boolean.class });
            getBoolean.setAccessible(true);
            // The method is static, so the class object passed as the receiver is ignored by
            // invoke.
            return (boolean) getBoolean.invoke(SystemPropertiesProxy, key, false);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e("SystemPropertiesProxy", "Failed to invoke SystemProperties.getBoolean()", e);
        }

        return false;
    }

    /**
     * Returns an array that contains state_checked. If it is already present before the first
     * zero, the same array is returned; otherwise the first zero slot is filled in a copy, or a
     * copy one element longer gets it at the end.
     */
    public static int[] addCheckedState(int[] states) {
        for (int i = 0; i < states.length; i++) {
            // Scanning stops at the first zero. For example, [a, 0, 0] becomes [a, checked, 0],
            // and [a, b] becomes [a, b, checked].
            int state = states[i];
            if (state == android.R.attr.state_checked) {
                return states;
            }
            // reuse the first empty slot
            if (state == 0) {
                // Cloning keeps the caller's array unchanged, since it may be shared state.
                int[] newStates = states.clone();
                newStates[i] = android.R.attr.state_checked;
                return newStates;
            }
        }
        int[] newStates = Arrays.copyOf(states, states.length + 1);
        newStates[states.length] = android.R.attr.state_checked;
        return newStates;
    }

    /**
     * Looks up a column by name and then by the same name wrapped in backquotes. The error message
     * lists the cursor's columns so a wrong name can be spotted.
     */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex < 0) {
            columnIndex = cursor.getColumnIndex("`" + name + "`");
            if (columnIndex < 0) {
                columnIndex = -1;
            }
        }
        if (columnIndex >= 0) {
            return columnIndex;
        }
        String availableColumns;
        try {
            availableColumns = Arrays.toString(cursor.getColumnNames());
        } catch (Exception e) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e);
            // When the column names can't be read, the message ends with an empty list instead of
            // failing a second time.
            availableColumns = "";
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + availableColumns);
    }

    // Reads the MemTotal entry of /proc/meminfo and returns it in MB, or 0 if it cannot be read.
    public static long getTotalMemoryMb() {
        long total = 0L;
        try {
            // Only the first 1024 bytes of the file are read, so MemTotal is found only if it
            // appears within them.
            byte[] buffer = new byte[1024];
            FileInputStream stream = new FileInputStream("/proc/meminfo");
            int read = stream.read(buffer);
            stream.close();
            long memTotal = 0L;
            // Each pass starts at the beginning of a line, and scanning stops once a non-zero
            // total is found.
            for (int i = 0; i < read && memTotal == 0L; i++) {
                // The guard keeps buffer[i + matched] inside the array while comparing the 8
                // characters of "MemTotal".
                if (i + 8 < 1024) {
                    int matched = 0;
                    match: while (true) {
                        if (matched >= 8) {
                            // After a full match, i moves to the last matched letter; the scan
                            // then looks forward on the same line for the first digit.
                            i += 7;
                            for (int start = i; start < 1024; start++) {
                                byte current = buffer[start];
                                if (current == 10) {
                                    break;
                                }
                                // Bytes 48 to 57 are the ASCII digits. The run of digits is parsed
                                // as an int; if a newline comes first, the total stays 0.
                                if (current >= 48 && current <= 57) {
                                    int end;
                                    for (end = start + 1; end < 1024; end++) {
                                        byte next = buffer[end];
                                        if (next < 48 || next > 57) {
                                            break;
                                        }
                                    }
                                    // The four-argument String constructor builds the text from
                                    // the byte range with a high byte of 0, which suits the ASCII
                                    // digits read here.
                                    memTotal = Integer.parseInt(new String(buffer, 0, start, end - start));
                                    break match;
                                }
                            }
                            memTotal = 0L;
                            break;
                        }
                        if (buffer[i + matched] != "MemTotal".charAt(matched)) {
                            break;
                        }
                        matched++;
                    }
                }
                // skip to the end of the current line
                for (; i < 1024 && buffer[i] != 10; i++) {}
            }
            total = memTotal;
        } catch (IOException e) {}
        // /proc/meminfo reports kilobytes. For example, "MemTotal: 3891204 kB" gives 3891204 /
        // 1024 = 3800 MB, and a read failure leaves 0.
        return total / 1024L;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Calls the hidden SystemProperties.getInt through reflection. The same def is passed to it
     * and returned when any of the listed reflection failures occurs.
     */
    @SuppressLint("PrivateApi")
    public static int getSystemPropertyInt(int def, String key){
        try {
            Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");

            Method getInt = SystemPropertiesProxy.getDeclaredMethod("getInt", new Class<?> [] { String.class, int.class });
            getInt.setAccessible(true);
            return (int) getInt.invoke(SystemPropertiesProxy, key, def);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e("SystemPropertiesProxy", "Failed to invoke SystemProperties.getInt()", e);
        }

        return def;
    }

    /**
     * Reads a boolean from the platform's internal boolean resources by field name. A null or
     * empty name, or any failure such as a missing field, gives false.
     */
    public static boolean getSystemResourceBoolean(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return false;
        }

        boolean booleanVal = false;
        try {
            Class<?> c = Class.forName("com.android.internal.R$bool");
            // The field is static, so get(null) returns its int resource id, which is then
            // resolved against the system resources.
            int resourceId = (Integer) c.getField(resName).get(null);
            booleanVal = Resources.getSystem().getBoolean(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return booleanVal;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key, String def) {
        // result keeps def for the failure path, so callers always get the default back when the
        // reflective call fails.
        String result = def;
        try {
            Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");

            Method get = SystemPropertiesProxy.getDeclaredMethod("get", new Class<?>[]{String.class, String.class});
            get.setAccessible(true);
            return (String) get.invoke(SystemPropertiesProxy, key, def);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.e("SystemPropertiesProxy", "Failed to invoke SystemProperties.get()", e);
        }
        return result;
    }

    /**
     * Stacks overlay on top of originalDrawable, centered. When either is null, the other is
     * returned unchanged, so two nulls give null.
     */
    public static Drawable combineDrawables(
            @Nullable Drawable originalDrawable, @Nullable Drawable overlay) {
        if (originalDrawable == null) {
            return overlay;
        } else if (overlay == null) {
            return originalDrawable;
        } else {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{originalDrawable, overlay});
            int overlayIntrinsicWidth;
            int overlayIntrinsicHeight;
            // An intrinsic size of -1 means the drawable has none; in that case the overlay is
            // given the original's size.
            if (overlay.getIntrinsicWidth() != -1 && overlay.getIntrinsicHeight() != -1) {
                // An overlay that fits within the original keeps its own size. A larger one is
                // scaled to fit while keeping its aspect ratio.
                if (overlay.getIntrinsicWidth() <= originalDrawable.getIntrinsicWidth()
                        && overlay.getIntrinsicHeight() <= originalDrawable.getIntrinsicHeight()) {
                    overlayIntrinsicWidth = overlay.getIntrinsicWidth();
                    overlayIntrinsicHeight = overlay.getIntrinsicHeight();
                } else {
                    // For example, on a 48x48 original, a 96x48 overlay has ratio 2, which is at
                    // least 1, so it becomes 48 wide and 24 high. A 24x96 overlay has ratio 0.25,
                    // so it becomes 48 high and 12 wide.
                    float overlayRatio = (float) overlay.getIntrinsicWidth() / overlay.getIntrinsicHeight();
                    float originalDrawableRatio = (float) originalDrawable.getIntrinsicWidth()
                            / (float) originalDrawable.getIntrinsicHeight();
                    if (overlayRatio >= originalDrawableRatio) {
                        overlayIntrinsicWidth = originalDrawable.getIntrinsicWidth();
                        overlayIntrinsicHeight = (int) ((float) overlayIntrinsicWidth / overlayRatio);
                    } else {
                        overlayIntrinsicHeight = originalDrawable.getIntrinsicHeight();
                        overlayIntrinsicWidth = (int) ((float) overlayIntrinsicHeight * overlayRatio);
                    }
                }
            } else {
                overlayIntrinsicWidth = originalDrawable.getIntrinsicWidth();
                overlayIntrinsicHeight = originalDrawable.getIntrinsicHeight();
            }

            // Layer index 1 is the overlay, since it was the second element of the array.
            layerDrawable.setLayerSize(1, overlayIntrinsicWidth, overlayIntrinsicHeight);
            layerDrawable.setLayerGravity(1, Gravity.CENTER);
            return layerDrawable;
        }
    }

    /**
     * Applies tint and tint mode to a mutated drawable. A null drawable gives null, a null tint
     * returns the drawable untouched, and a null mode keeps the drawable's current mode.
     */
    @Nullable
    public static Drawable tintDrawable(
            @Nullable Drawable drawable,
            @Nullable ColorStateList tint,
            @Nullable PorterDuff.Mode tintMode) {
        if (drawable == null) {
            return null;
        } else if (tint == null) {
            return drawable;
        } else {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            DrawableCompat.setTintList(drawable, tint);
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
            return drawable;
        }
    }

    /**
     * Rejects names that are empty or only whitespace. A null name throws NullPointerException
     * from trim, not the IllegalArgumentException below.
     */
    public static RoomDatabase.Builder buildDatabase(
            Context context, Class klass, @NonNull String name) {
        if (name.trim().length() != 0) {
            return Room.databaseBuilder(context, klass, name);
        } else {
            throw new IllegalArgumentException("Cannot build a database with null or empty name."
                            + " If you are trying to create an in memory database,"
                            + " use Room.inMemoryDatabaseBuilder");
        }
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise equals decides. For
     * example, (null, null) is true, ("a", null) is false, and ("a", "a") is true.
     */
    public static boolean isStringEqual(
            @Nullable String one, @Nullable String two) {
        boolean isEqual;
        if (one == two) {
            isEqual = true;
        } else if (one != null && one.equals(two)) {
            isEqual = true;
        } else {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Blends two ARGB colors by ratio: alpha is mixed directly, while red, green and blue are
     * mixed in linear light and converted back. The ratio is not clamped, so values outside 0 to 1
     * extrapolate.
     */
    public static int blendColors(float ratio, int start, int end) {
        if (start == end) {
            // Equal colors return at once, skipping eight curve conversions.
            return start;
        } else {
            float startA = (float) (start >> 24 & 255) / 255.0F;
            float startR = srgbToLinear((float) (start >> 16 & 255) / 255.0F);
            float startG = srgbToLinear((float) (start >> 8 & 255) / 255.0F);
            float startB = srgbToLinear((float) (start & 255) / 255.0F);
            float endA = (float) (end >> 24 & 255) / 255.0F;
            float endR = srgbToLinear((float) (end >> 16 & 255) / 255.0F);
            float endG = srgbToLinear((float) (end >> 8 & 255) / 255.0F);
            float endB = srgbToLinear((float) (end & 255) / 255.0F);
            // A ratio of 0 gives the start values and 1 gives the end values.
            float a = startA + (endA - startA) * ratio;
            float r = startR + (endR - startR) * ratio;
            float g = startG + (endG - startG) * ratio;
            float b = startB + (endB - startB) * ratio;
            // Converting back after mixing in linear space makes midpoints lighter than plain
            // averaging would. For example, black and white at 0.5 give 0.5 linear, which is about
            // 0.735 in sRGB, or 188 per channel (0xFFBCBCBC) rather than 0x80.
            float rgbR = 255.0F * linearToSrgb(r);
            float rgbG = 255.0F * linearToSrgb(g);
            float rgbB = 255.0F * linearToSrgb(b);
            // Each channel is rounded and shifted into place; an alpha of 255 sets the sign bit,
            // which is normal for ARGB ints.
            return Math.round(a * 255.0F) << 24 | Math.round(rgbR) << 16 | Math.round(rgbG) << 8
                    | Math.round(rgbB);
        }
    }

    /**
     * Returns a task that has already failed with the given cause, so listeners added later run at
     * once.
     */
    public static Task createFailedTask(Exception cause) {
        TaskCompletionSource task = new TaskCompletionSource();
        task.setException(cause);
        return task.getTask();
    }

    /**
     * Returns a task that has already succeeded with the given result, which may be null.
     */
    public static Task createCompletedTask(Object result) {
        TaskCompletionSource task = new TaskCompletionSource();
        task.setResult(result);
        return task.getTask();
    }

    /**
     * Decides how to stop one package. Launcher widget providers, enabled accessibility services,
     * and the default dialer during a call get a non-forced kill for user 0. Otherwise config and
     * SKU, the disallow setting, the temporary whitelist and the main whitelist choose between a
     * force-stop and a kill by uid or package.
     */
    public static void forceStopApp(Context context, String pkg, int uid, int lastType) {
        ArrayList<String> appwidgetList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The favorites provider is asked only for rows with a non-empty appWidgetProvider. A
            // missing provider or a query failure is logged and leaves the widget list empty.
            Uri launcherFavContentUri =
                    Uri.parse("content://com.motorola.launcher3.settings/favorites?notify=false");
            cursor =
                    context
                            .getContentResolver()
                            .query(
                                    launcherFavContentUri,
                                    new String[]{"appWidgetProvider"},
                                    "appWidgetProvider is not null "
                                            + " and appWidgetProvider <> ''",
                                    null,
                                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String appwidgetProvider = cursor.getString(0); // first column
                    // The stored value is a flattened component name, so the part before "/" is
                    // the package.
                    String[] split = appwidgetProvider.split("/");
                    SmartLog.debug("DGMC::AccelerateRootWrapper", "appwidget get " + split[0]);
                    appwidgetList.add(split[0]);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SmartLog.error("DGMC::AccelerateRootWrapper", "error when call getHomeUserWidgets " + e);
        } finally {
            if (cursor != null) cursor.close();
        }

        // default dialer package, spared while a call is active
        String defaultDialerPackage = null;
        // A missing telecom service or a failure leaves the dialer package null, so no package
        // matches the dialer rule.
        try {
            TelecomManager manager =
                    (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (manager != null) {
                defaultDialerPackage = manager.getDefaultDialerPackage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // add enabled_accessibility packages to white list
        ArrayList<String> enabledServices = new ArrayList<String>();
        try {
            MotoBatteryCareManager melriNiaManager =
                    (MotoBatteryCareManager)
                            context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
            if (melriNiaManager != null) {
                final String enabledServicesSetting =
                        melriNiaManager.getSecureSettingString(
                                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (enabledServicesSetting != null) {
                    final TextUtils.SimpleStringSplitter colonSplitter =
                            new TextUtils.SimpleStringSplitter(':');
                    // The setting lists components separated by colons. Each entry that parses as
                    // a component name adds its package; entries that don't parse are skipped.
                    colonSplitter.setString(enabledServicesSetting);
                    while (colonSplitter.hasNext()) {
                        final String componentNameString = colonSplitter.next();
                        final ComponentName enabledService =
                                ComponentName.unflattenFromString(componentNameString);
                        if (enabledService != null) {
                            SmartLog.warn("DGMC::AccelerateRootWrapper", "getAccessibility, enabledServices : " + enabledService.getPackageName());
                            enabledServices.add(enabledService.getPackageName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            SmartLog.warn("DGMC::AccelerateRootWrapper", "Get accessibility error " + e.getMessage());
        }

        /**
         * if the device is in call state, don't kill the default dialer app
         * if current app is the default dialer app
         */
        boolean isInCallState = false;
        // Ringing and off-hook both count as in call. Any failure, such as missing phone
        // permission, counts as idle.
        try {
            //0 :IDLE, 1: RINGING, 2: OFFHOOK
            TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                isInCallState =
                        (telManager != null
                                && telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
            }
        } catch (Exception e) {
            isInCallState = false;
        }

        // The dialer is spared only while a call is active. Widget providers and accessibility
        // services take this branch at any time, before any whitelist or config check.
        if (appwidgetList.contains(pkg) || enabledServices.contains(pkg) || (pkg != null && pkg.equals(defaultDialerPackage) && isInCallState)) {
            MotoBatteryCareManager melriNiaManager =
                    (MotoBatteryCareManager)
                            context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
            if (melriNiaManager != null) {
                // This path always passes user 0, whatever the uid's user, with false as the last
                // argument.
                melriNiaManager.killProcess(pkg, 0, false);
            }
            SmartLog.debug("DGMC::AccelerateRootWrapper", "For special APP Type, call killBackgroundProcesses on " + pkg);
            return;
        }

        ArrayList<String> whiteList = WhiteListParser.whiteListStore.getWhiteList();
        // A package missing from the whitelist is marked killUid, which below sends it to the uid
        // or package kill rather than the force-stop.
        boolean killUid = !whiteList.contains(pkg);
        FcmAppScanner accTempWhiteList;
        accTempWhiteList =  AppCleanupManager.tempWhiteList;
        // An empty or null package stops here. A null one may still have reached the branch above
        // only through the widget or accessibility lists.
        if (TextUtils.isEmpty(pkg)) {
            SmartLog.error("ActivityManagerWrapper", "Kill with null package name return!");
            return;
        }
        MotoBatteryCareManager mgr =
                (MotoBatteryCareManager)
                        context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        if (mgr == null) {
            SmartLog.error(
                    "ActivityManagerWrapper", "MotoBattteryCareManager is null, need to check the fw!");
            return;
        }
        // The parameter name depends on the build type, and a boolean app resource supplies the
        // default when MelriNiaConfig has no value.
        boolean switchTag =
                MelriNiaConfig.getBooleanParameter(
                        MelriNiaHelper.isNonProductionBuild()? "config_kill_app_force_stop" : "prod_config_kill_app_force_stop",
                        context.getResources().getBoolean(2131034114));
        if (switchTag) {
            // With the switch on, a device whose SKU contains any supported model is force-stopped
            // at once, skipping the whitelist and setting checks below. Without a match, the
            // normal path continues.
            for (String model : BatteryUtils.supportedModels) {
                String sku = Build.SKU;
                if (!TextUtils.isEmpty(sku) && sku.contains(model)) {
                    SmartLog.debug(
                            "ActivityManagerWrapper",
                            "MelriNia enhance force-stop on "
                                    + pkg
                                    + "("
                                    + uid
                                    + ") for "
                                    + FcmAppScanner.typeName(lastType));
                    mgr.killProcess(pkg, BatteryUtils.getUserId(uid), true);
                    return;
                }
            }
        }
        PreferenceUtils.init(context);
        boolean isDisallowForceStopEnable = false;
        try {
            Context appContext = BaseApplication.getAppContext();
            // Any value other than 1 disables force-stop. A missing setting throws
            // SettingNotFoundException, which is logged and leaves force-stop allowed.
            isDisallowForceStopEnable = MotorolaSettings.Secure.
                    getInt(appContext.getContentResolver(), "melrinia_force_stop_switch") != 1;
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.error("PreferenceUtils", e.getMessage());
        }
        try {
            // Any one of the three conditions leads to the non-forced path; a force-stop happens
            // only for a whitelisted package that is not temporarily whitelisted while force-stop
            // is allowed.
            if (accTempWhiteList.packageNames.contains(pkg) || isDisallowForceStopEnable || killUid) {
                SmartLog.debug(
                        "ActivityManagerWrapper",
                        "MelriNia killBackgroundProcesses on "
                                + pkg +
                                "(" + uid + ") for " +
                                FcmAppScanner.typeName(lastType) +
                                " isDisallowForceStopEnable " + isDisallowForceStopEnable +
                                " killUid " + killUid +
                                " current version " + MotoBatteryCareManager.getCurrentVersion());

                // Services above version 1 kill by uid with the type name as the reason; version 1
                // and below kill by package for the uid's user.
                if (MotoBatteryCareManager.getCurrentVersion() > 1) {
                    mgr.killProcessByUid(uid, FcmAppScanner.typeName(lastType));
                } else {
                    mgr.killProcess(pkg, BatteryUtils.getUserId(uid), false);
                }
            } else {
                SmartLog.debug(
                        "ActivityManagerWrapper",
                        "MelriNia force-stop on " + pkg + "(" + uid + ") for " + FcmAppScanner.typeName(lastType));
                mgr.killProcess(pkg, BatteryUtils.getUserId(uid), true);
            }
        } catch (Exception e) {
            // A failure in any kill call is only logged, so callers such as forceStopPackages see
            // no exception.
            SmartLog.warn(
                    "ActivityManagerWrapper", "something went wrong when force-stop: " + e.getMessage());
        }
    }
}
