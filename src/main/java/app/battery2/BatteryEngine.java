/*
 * Keeps one hourly snapshot of apps flagged for battery drain, and also maps drawable resource ids
 * to tint color lists. The Application constructor, which getInstance uses, gives one shared
 * UsageMapper to three DrainDetector instances built with modes 2, 1 and 0. getResult calls
 * refreshCache once the cached hour no longer matches the current hour, then hands out a clone
 * taken under the cache lock. The no-argument constructor instead fills the same Object fields
 * with int arrays of drawable ids that getTintList searches, so each instance is built for one of
 * these two roles.
 */
package app.battery2;

import accelerate.MelriNiaUtils;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import app.holder.AppHolder;
import app.melrinia.time.TimeUtils;

public final class BatteryEngine implements ResultProvider {
    /**
     * Holds the shared engine; getInstance creates one only while this is null.
     */
    public static BatteryEngine instance;
    /**
     * These six fields hold either a DrainDetector, UsageMapper, HourlyResult or TaggedLogger
     * (Application constructor) or an int array of drawable ids (no-argument constructor); each
     * method casts them to the type its role needs.
     */
    public final Object alwaysChecker;
    public final Cloneable cache;
    public final Object logger;
    public final Object rapidChecker;
    public final Object repository;
    public final Object uselessChecker;

    // appcompat's ThemeUtils keeps its state sets package-private
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    private static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * An empty state spec matches every state, and ColorStateList returns the first entry whose
     * spec matches, so the lists built here put it last as the fallback color.
     */
    private static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * All three detectors share one UsageMapper, which is also kept in repository so refreshCache
     * can call clearIgnored on it. Mode 2 reaches the default branch of DrainDetector.detect, 1
     * the rapid branch and 0 the always branch, and each detector gets its own tagged logger.
     */
    public BatteryEngine(Application context) {
        this.logger = SmartLog.newLogger("BatteryEngine");
        this.cache = new HourlyResult(System.currentTimeMillis());
        UsageMapper usageHelper = new UsageMapper(context);
        this.repository = usageHelper;

        DrainDetector detector = new DrainDetector(context, usageHelper, 2);
        detector.logger = SmartLog.newLogger("UselessDrain");
        this.uselessChecker = detector;

        detector = new DrainDetector(context, usageHelper, 1);
        detector.logger = SmartLog.newLogger("RapidDrain");
        this.rapidChecker = detector;

        detector = new DrainDetector(context, usageHelper, 0);
        detector.logger = SmartLog.newLogger("AlwaysDrain");
        this.alwaysChecker = detector;
    }
    
    // drawable id groups looked up by getTintList
    public BatteryEngine() {
        super();
        // An instance built this way serves only the id lookups of getTintList; getResult and
        // refreshCache cast these same fields to HourlyResult, DrainDetector and TaggedLogger.
        this.logger = new int[] {2131230841, 2131230839, 2131230765};
        this.cache = new int[] {
            2131230789, 2131230824, 2131230796, 2131230791, 2131230792, 
            2131230795, 2131230794};
        this.uselessChecker = new int[] {
            2131230838, 2131230840, 2131230782, 2131230834, 2131230835, 
            2131230836, 2131230837};
        this.rapidChecker = new int[] {2131230814, 2131230780, 2131230813};
        this.alwaysChecker = new int[] {2131230832, 2131230842};
        this.repository = new int[] {2131230768, 2131230774, 2131230769, 2131230775};
    }

    /**
     * Synchronized so that concurrent first calls create a single engine, built with the
     * Application constructor so that it carries detectors rather than id arrays.
     */
    public static synchronized BatteryEngine getInstance() {
        if (instance == null) {
            instance = new BatteryEngine((Application) AppHolder.getInstance().application);
        }
        return instance;
    }
    
    /**
     * Linear scan that stops at the first match; an empty array yields false, and a null array
     * throws NullPointerException from the for-each loop.
     */
    public static boolean contains(int[] idArray, int iconId) {
        boolean result = false;
        for (int id : idArray) {
            if (id == iconId) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * colorId is used as a color value, not a resource id. Disabled states get the theme's
     * disabled color, pressed and focused states get the theme color composited over colorId, and
     * every other state gets colorId itself. With colorId 0, as getTintList passes for one id,
     * pressed and focused show the theme color unchanged.
     */
    public static ColorStateList createColorStateList(Context context, int colorId) {
        int color = ThemeUtils.getThemeAttrColor(context, 2130968808);
        return new ColorStateList(new int[][]{DISABLED_STATE_SET, PRESSED_STATE_SET, FOCUSED_STATE_SET, EMPTY_STATE_SET}, new int[]{ThemeUtils.getDisabledThemeAttrColor(context, 2130968805), ColorUtils.compositeColors(color, colorId), ColorUtils.compositeColors(color, colorId), colorId});
    }
    
    /**
     * Builds a three-layer LayerDrawable from two drawables, each turned into a size×size bitmap,
     * where size is the pixel size of the sizeRes dimension. A drawable that is already a
     * BitmapDrawable of exactly that size is reused; any other drawable is drawn onto a fresh
     * ARGB_8888 canvas. The first drawable supplies layers 0 and 2.
     */
    public static LayerDrawable createProgressDrawable(ResourceManagerInternal drawableResolver, Context context, int sizeRes) {
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        Drawable pressNoIconSmallView = drawableResolver.getDrawable(context, 2131230828);
        Drawable pressIconSmallView = drawableResolver.getDrawable(context, 2131230829);
        Bitmap bitmap;
        BitmapDrawable background;
        if(pressNoIconSmallView instanceof BitmapDrawable && pressNoIconSmallView.getIntrinsicWidth() == size && pressNoIconSmallView.getIntrinsicHeight() == size) {
            background = (BitmapDrawable)pressNoIconSmallView;
            // A new wrapper around the same bitmap gives layer 2 a drawable of its own, so the
            // tile mode set below does not touch layer 0.
            pressNoIconSmallView = new BitmapDrawable(background.getBitmap());
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            pressNoIconSmallView.setBounds(0, 0, size, size);
            pressNoIconSmallView.draw(canvas);
            background = new BitmapDrawable(bitmap);
            pressNoIconSmallView = new BitmapDrawable(bitmap);
        }

        ((BitmapDrawable)pressNoIconSmallView).setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryBitmap;
        if(pressIconSmallView instanceof BitmapDrawable && pressIconSmallView.getIntrinsicWidth() == size && pressIconSmallView.getIntrinsicHeight() == size) {
            secondaryBitmap = (BitmapDrawable)pressIconSmallView;
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas secondaryCanvas = new Canvas(bitmap);
            pressIconSmallView.setBounds(0, 0, size, size);
            pressIconSmallView.draw(secondaryCanvas);
            secondaryBitmap = new BitmapDrawable(bitmap);
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {background, secondaryBitmap, pressNoIconSmallView});
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908303);
        layerDrawable.setId(2, 16908301);
        return layerDrawable;
    }
    
    /**
     * mutate() keeps the color filter from spreading to other drawables that share the same
     * constant state. A null mode is replaced by SRC_IN, appcompat's default tint mode.
     */
    public static void setTint(Drawable drawable, int color, PorterDuff.Mode tintMode) {
        Drawable mutatedDrawable = drawable.mutate();
        if (tintMode == null) {
            tintMode = PorterDuff.Mode.SRC_IN;
        }

        PorterDuffColorFilter colorFilter;
        // The filter lookup runs while holding the AppCompatDrawableManager class lock, so it is
        // serialised with other code that locks that class.
        synchronized(AppCompatDrawableManager.class) {
            colorFilter = ResourceManagerInternal.getPorterDuffColorFilter(color, tintMode);
        }

        mutatedDrawable.setColorFilter(colorFilter);
    }
    
    @Override
    public HourlyResult getResult() {
        // The snapshot is rebuilt whenever its hourTime is not the start of the current hour, so
        // one result is reused for the rest of that hour at most.
        if (((HourlyResult) this.cache).hourTime != TimeUtils.hourStart(System.currentTimeMillis())) {
            this.refreshCache();
        }
        ((TaggedLogger) this.logger).info("getLastResult abnormalApps = " + ((HourlyResult) this.cache).abnormalApps.size());
        // The clone is taken under the same lock that refreshCache holds for the whole rebuild, so
        // a caller does not receive a half-rebuilt snapshot.
        synchronized((HourlyResult)this.cache) {
            return ((HourlyResult) this.cache).clone();
        }
    }
    
    /**
     * Checks resId against single ids first and then against the id arrays, returning the first
     * match; an id that matches nothing yields null. Of the six id arrays, only cache,
     * alwaysChecker and repository are read here, so these casts rely on the no-argument
     * constructor having filled them.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if(resId == 2131230785) {
            return ContextCompat.getColorStateList(context, 2131099669);
        } else if(resId == 2131230831) {
            return ContextCompat.getColorStateList(context, 2131099672);
        } else if(resId == 2131230830) {
            int[][] colorStateList = new int[3][];
            int[] intColor = new int[3];
            ColorStateList appIconStateList = ThemeUtils.getThemeAttrColorStateList(context, 2130968858);
            // A stateful theme list supplies its own disabled and default colors; otherwise the
            // disabled color is derived from the plain theme attribute. In both cases the checked
            // state takes a second theme color, and the order disabled, checked, empty makes the
            // empty spec the fallback.
            if(appIconStateList != null && appIconStateList.isStateful()) {
                colorStateList[0] = DISABLED_STATE_SET;
                intColor[0] = appIconStateList.getColorForState(colorStateList[0], 0);
                colorStateList[1] = CHECKED_STATE_SET;
                intColor[1] = ThemeUtils.getThemeAttrColor(context, 2130968807);
                colorStateList[2] = EMPTY_STATE_SET;
                intColor[2] = appIconStateList.getDefaultColor();
            } else {
                colorStateList[0] = DISABLED_STATE_SET;
                intColor[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130968858);
                colorStateList[1] = CHECKED_STATE_SET;
                intColor[1] = ThemeUtils.getThemeAttrColor(context, 2130968807);
                colorStateList[2] = EMPTY_STATE_SET;
                intColor[2] = ThemeUtils.getThemeAttrColor(context, 2130968858);
            }

            return new ColorStateList(colorStateList, intColor);
        } else if(resId == 2131230773) {
            return createColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130968805));
        } else if(resId == 2131230767) {
            return createColorStateList(context, 0);
        } else if(resId == 2131230772) {
            return createColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130968803));
        } else {
            // Ids 2131230826 and 2131230827 share one color list and 2131230823 has its own. The
            // array checks then run in the order cache, alwaysChecker, repository, so an id listed
            // in more than one array gets the list of the first.
            return resId != 2131230826 && resId != 2131230827?(resId == 2131230823?ContextCompat.getColorStateList(context, 2131099670):(contains((int[]) this.cache, resId)?ThemeUtils.getThemeAttrColorStateList(context, 2130968809):(contains((int[]) this.alwaysChecker, resId)?ContextCompat.getColorStateList(context, 2131099668):(contains((int[]) this.repository, resId)?ContextCompat.getColorStateList(context, 2131099667):null)))):ContextCompat.getColorStateList(context, 2131099671);
        }
    }

    /**
     * Runs the useless, rapid and always detectors in that order while holding the cache lock,
     * then resets the snapshot and appends their results in the same order. getResult clones under
     * this lock, so readers wait for the whole rebuild.
     */
    public void refreshCache() {
        synchronized (cache) {
            UsageMapper usageHelper;
            HourlyResult result = ((DrainDetector) uselessChecker).detect();
            HourlyResult result2 = ((DrainDetector) rapidChecker).detect();
            HourlyResult result3 = ((DrainDetector) alwaysChecker).detect();
            // The shared UsageMapper is cleared only after all three detect calls have used it.
            if ((usageHelper = (UsageMapper) repository) != null) {
                usageHelper.clearIgnored();
            }
            ((HourlyResult) cache).hourTime = -1L;
            ((HourlyResult) cache).abnormalApps.clear();
            ((HourlyResult) cache).mWarningState = false;
            ((HourlyResult) cache).hourTime = TimeUtils.hourStart(System.currentTimeMillis());
            ((HourlyResult) cache).append(result);
            ((HourlyResult) cache).append(result2);
            ((HourlyResult) cache).append(result3);
            ((TaggedLogger) logger).info("search mCache.hourTime = " + MelriNiaUtils.formatDate(((HourlyResult) cache).hourTime));
        }
        long l = ((HourlyResult) cache).hourTime;
    }
}
