/*
 * Collects static helpers for unrelated jobs: reading calendar-item style attributes, picking the
 * font in a family closest to a bold or italic request, deleting text around the cursor without
 * splitting emoji spans, publishing check-in events from user 0, and testing system properties
 * against a condition rule. The instance side builds framework SQLite open helpers straight from a
 * configuration and fetches the last hourly result by calling a content provider. It also reports
 * fixed progress values of 0 to 1 and an empty state.
 */
package heartbeat;

import battery.MelriNiaConfig;
import battery.BooleanComparator;
import battery.ExpressionHelper;
import battery.IntComparator;
import battery.StringMatcher;
import checkin.CheckInEntry;
import checkin.CheckinEvent;
import accelerate.MelriNiaUtils;
import app.accelerate.SmartLog;
import app.battery2.HourlyResult;
import app.battery2.ResultProvider;
import rules.ConditionRule;
import app.melrinia.util.MelriNiaHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiSpan;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.airbnb.lottie.value.Keyframe;
import com.google.android.material.R;
import com.google.android.material.shape.ShapeAppearanceModel;

import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.provider.MelriNiaProvider;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppHelper implements SupportSQLiteOpenHelper.Factory, ResultProvider {
    public static AppHelper instance;

    public static AppHelper fromStyleResource(final Context context, final int styleResId) {
        // A zero style id is rejected before any attribute is read.
        MelriNiaUtils.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        final int dimensionPixelOffset = obtainStyledAttributes.getDimensionPixelOffset(0, 0);
        final int dimensionPixelOffset2 = obtainStyledAttributes.getDimensionPixelOffset(2, 0);
        final int dimensionPixelOffset3 = obtainStyledAttributes.getDimensionPixelOffset(1, 0);
        final int dimensionPixelOffset4 = obtainStyledAttributes.getDimensionPixelOffset(3, 0);
        // Rect takes left, top, right and bottom, so the attributes at indices 0, 2, 1 and 3
        // become the left, top, right and bottom insets in that order; an unset attribute yields
        // 0.
        final Rect rect = new Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4);
        MelriNiaUtils.getColorStateList(context, obtainStyledAttributes, 4);
        MelriNiaUtils.getColorStateList(context, obtainStyledAttributes, 9);
        MelriNiaUtils.getColorStateList(context, obtainStyledAttributes, 7);
        obtainStyledAttributes.getDimensionPixelSize(8, 0);
        final int resourceId = obtainStyledAttributes.getResourceId(5, 0);
        final int resourceId2 = obtainStyledAttributes.getResourceId(6, 0);
        // corners default to an absolute size of 0
        ShapeAppearanceModel.builder(context, resourceId, resourceId2).build();
        // The TypedArray is recycled only after the last attribute read, since a recycled array
        // must not be read again.
        obtainStyledAttributes.recycle();
        final AppHelper appHelper = new AppHelper();
        MelriNiaUtils.checkNonNegative(rect.left);
        MelriNiaUtils.checkNonNegative(rect.top);
        MelriNiaUtils.checkNonNegative(rect.right);
        MelriNiaUtils.checkNonNegative(rect.bottom);
        return appHelper;
    }

    public static Font findBestFont(final FontFamily fontFamily, final int style) {
        // Bit 0x1 of style asks for bold and bit 0x2 for italic, the same bits as Typeface.BOLD
        // and Typeface.ITALIC; bold maps to weight 700, otherwise 400, and italic to slant 1.
        final boolean bold = (style & 0x1) != 0x0;
        final boolean italic = (style & 0x2) != 0x0;
        final FontStyle fontStyle = new FontStyle(bold ? 700 : 400, italic ? 1 : 0);
        // The font at index 0 is read unconditionally as the starting best, so the family needs at
        // least one font; a later font replaces it only on a strictly smaller distance, so ties
        // keep the earlier font.
        Font bestFont = fontFamily.getFont(0);
        int bestDistance = styleDistance(fontStyle, bestFont.getStyle());
        for (int i = 1; i < fontFamily.getSize(); ++i) {
            final Font candidate = fontFamily.getFont(i);
            final int distance = styleDistance(fontStyle, candidate.getStyle());
            if (distance < bestDistance) {
                bestFont = candidate;
                bestDistance = distance;
            }
        }
        return bestFont;
    }

    public static int styleDistance(final FontStyle fontStyle, final FontStyle other) {
        // Each 100 units of weight difference cost 1 and a slant mismatch costs 2, so a 700
        // upright request against a 400 italic font scores 300 / 100 + 2 = 5, while a 50-unit
        // weight gap alone scores 0 through integer division.
        final int slantPenalty = (fontStyle.getSlant() != other.getSlant()) ? 2 : 0;
        return Math.abs(fontStyle.getWeight() - other.getWeight()) / 100 + slantPenalty;
    }

    /**
     * Deletes around a collapsed cursor only when the range touches at least one EmojiSpan span. The
     * range is widened to cover every such span whole, so a span is never cut in half. Returns
     * false for null arguments, negative lengths, no selection, a non-empty selection or no
     * matching span.
     */
    public static boolean deleteSurroundingText(final InputConnection inputConnection, final Editable editable,
            final int beforeLength, final int afterLength, final boolean inCodePoints) {
        if (editable == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        final int selectionStart = Selection.getSelectionStart(editable);
        final int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1) {
            return false;
        }
        if (selectionStart != selectionEnd) {
            return false;
        }
        int start;
        int end;
        if (inCodePoints) {
            // Lengths count code points; a lone surrogate makes the range invalid (-1).
            final int length = editable.length();
            // Walks left from the cursor one code point at a time. pendingLow means a low
            // surrogate was just passed and the next char must be its high surrogate; a high
            // surrogate met alone, or a low one with nothing valid before it, leaves start at -1.
            // Reaching offset 0 with code points still owed clamps start to 0. Example: for 'a', a
            // surrogate pair at 1 and 2, and the cursor at 3, beforeLength 1 steps to 2 (low,
            // pending), then 1 (high, counted), so start is 1 and the whole pair is covered.
            start = -1;
            int remaining = Math.max(beforeLength, 0);
            if (selectionStart >= 0 && length >= selectionStart && remaining >= 0) {
                int index = selectionStart;
                boolean pendingLow = false;
                while (true) {
                    if (remaining == 0) {
                        start = index;
                        break;
                    }
                    index--;
                    if (index < 0) {
                        if (!pendingLow) {
                            start = 0;
                        }
                        break;
                    }
                    final char current = editable.charAt(index);
                    if (pendingLow) {
                        if (!Character.isHighSurrogate(current)) {
                            break;
                        }
                        remaining--;
                        pendingLow = false;
                    } else if (!Character.isSurrogate(current)) {
                        remaining--;
                    } else if (Character.isHighSurrogate(current)) {
                        break;
                    } else {
                        pendingLow = true;
                    }
                }
            }
            // The rightward walk mirrors the leftward one: a high surrogate sets pendingHigh and
            // must be followed by a low one, a leading low surrogate leaves end at -1, and running
            // past the end with code points owed clamps end to length. With a pair at 0 and 1 and
            // the cursor at 0, afterLength 1 gives end 2.
            end = -1;
            remaining = Math.max(afterLength, 0);
            if (selectionEnd >= 0 && length >= selectionEnd && remaining >= 0) {
                int index = selectionEnd;
                boolean pendingHigh = false;
                while (true) {
                    if (remaining == 0) {
                        end = index;
                        break;
                    }
                    if (index >= length) {
                        if (!pendingHigh) {
                            end = length;
                        }
                        break;
                    }
                    final char current = editable.charAt(index);
                    if (pendingHigh) {
                        if (!Character.isLowSurrogate(current)) {
                            break;
                        }
                        remaining--;
                        index++;
                        pendingHigh = false;
                    } else if (!Character.isSurrogate(current)) {
                        remaining--;
                        index++;
                    } else if (Character.isLowSurrogate(current)) {
                        break;
                    } else {
                        index++;
                        pendingHigh = true;
                    }
                }
            }
            if (start == -1 || end == -1) {
                return false;
            }
        }
        else {
            // Char-unit lengths are only clamped to the text, so a cursor at 5 with beforeLength
            // 10 gives start 0.
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        // Only spans overlapping the range are gathered; when none overlap, the text is left
        // untouched.
        final EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        // Each overlapping span stretches the range to its own bounds, so a range of 4 to 5
        // touching a span from 2 to 6 becomes 2 to 6.
        for (final EmojiSpan span : spans) {
            final int spanStart = editable.getSpanStart(span);
            final int spanEnd = editable.getSpanEnd(span);
            start = Math.min(spanStart, start);
            end = Math.max(spanEnd, end);
        }
        // The final clamp keeps the delete inside the text even after widening.
        final int deleteStart = Math.max(start, 0);
        final int deleteEnd = Math.min(end, editable.length());
        // Bracketing the delete in a batch edit lets the input connection treat it as one change.
        inputConnection.beginBatchEdit();
        editable.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    public static void logEvent2(final Context context, final String eventName, final String version, final long timestamp, final List list) {
        // Events are sent only from user 0; any other user returns before an event is built.
        if (UserHandle.myUserId() != 0) {
            SmartLog.debug("e", "Not need to report on other users");
            return;
        }
        // The event is built only when check-in support is present and the parameter
        // config_disable_check_in, read with a default of true, is true.
        if (CheckinEvent.supported && MelriNiaConfig.getBooleanParameter("config_disable_check_in", true)) {
            final CheckinEvent event = new CheckinEvent();
            // A timestamp of 0 stands for the current time; entries are added and the event
            // published only if start accepts it.
            if (event.start(eventName, version, (timestamp == 0L) ? System.currentTimeMillis() : timestamp)) {
                // The raw list is cast element by element, so an element that is not a
                // CheckInEntry throws ClassCastException here.
                for (final CheckInEntry attribute : (List<CheckInEntry>) list) {
                    final String name = attribute.name;
                    final String value = attribute.value;
                    event.put(name, value);
                    SmartLog.debug("e", "logEvent(" + eventName + ") Name->" + name + " Value->" + value);
                }
                event.publish(context.getContentResolver());
            }
        }
    }

    public static void logPackageStats(final Context context, final HashMap hashMap, final long timestamp) {
        if (UserHandle.myUserId() != 0) {
            SmartLog.debug("e", "Not need to report on other users");
            return;
        }
        // Same user and parameter gating as logEvent2, but the event name and version are fixed
        // and each map entry becomes a field, its value cast to String.
        if (CheckinEvent.supported && MelriNiaConfig.getBooleanParameter("config_disable_check_in", true)) {
            final CheckinEvent event = new CheckinEvent();
            if (event.start("PackageOTStats", "1.0", (timestamp == 0L) ? System.currentTimeMillis() : timestamp)) {
                for (final String key : (Set<String>) hashMap.keySet()) {
                    event.put(key, (String)hashMap.get(key));
                    SmartLog.debug("e", "logEvent(PackageOTStats) Name->" + key + " Value->" + (String)hashMap.get(key));
                }
                event.publish(context.getContentResolver());
            }
        }
    }

    public static boolean checkConfigValue(final ConditionRule conditionRule) {
        final String type = (String) conditionRule.type;
        boolean result = false;
        // The rule type chooses how the property named by key is read and which operator table
        // interprets operator; an unknown type returns false, and a null type makes the String
        // switch throw NullPointerException.
        switch (type) {
            case "NUMBER": {
                // The -1 is passed as the default for the numeric property, and value must parse
                // as an int or Integer.valueOf throws NumberFormatException.
                final int systemPropertyInt = MelriNiaHelper.getSystemPropertyInt(-1, (String) conditionRule.key);
                result = ((IntComparator) ExpressionHelper.numericOperators.get((String) conditionRule.operator)).compareInts(systemPropertyInt, Integer.valueOf((String) conditionRule.value));
                break;
            }
            case "STRING": {
                final String systemProperty = MelriNiaHelper.getSystemProperty((String) conditionRule.key, "");
                result = ((StringMatcher) ExpressionHelper.stringOperators.get((String) conditionRule.operator)).matchString(systemProperty, (String) conditionRule.value);
                break;
            }
            case "BOOLEAN": {
                final boolean systemPropertyBoolean = MelriNiaHelper.getSystemPropertyBoolean((String) conditionRule.key);
                // Boolean.valueOf yields true only for "true" in any letter case, so a value such
                // as "yes" compares as false.
                result = ((BooleanComparator) ExpressionHelper.booleanOperators.get((String) conditionRule.operator)).compareBooleans(systemPropertyBoolean, Boolean.valueOf((String) conditionRule.value));
                break;
            }
            default:
                break;
        }
        return result;
    }

    public boolean isValueChanged(final float progress) {
        throw new IllegalStateException("not implemented");
    }

    public Keyframe getCurrentFrame() {
        throw new IllegalStateException("not implemented");
    }

    public float getEndProgress() {
        return 1.0f;
    }

    public float getStartProgress() {
        return 0.0f;
    }

    public boolean isEmpty() {
        return true;
    }

    public boolean isSmall(final float progress) {
        return false;
    }

    @Override
    public SupportSQLiteOpenHelper create(final SupportSQLiteOpenHelper.Configuration config) {
        // Every configuration field is passed straight through, including the no-backup-directory
        // and data-loss-on-recovery flags.
        return new FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    @Override
    public HourlyResult getResult() {
        // Without an application context, or when the provider call returns no bundle, the result
        // is null.
        final Context appContext = BaseApplication.getAppContext();
        if (appContext != null) {
            final Bundle bundle = appContext.getContentResolver().call(MelriNiaProvider.CONTENT_URI, "method_battery_last_result", null, null);
            if (bundle != null) {
                // The class loader is set first so the bundle can unmarshal the HourlyResult
                // parcelable with a loader that knows that class.
                bundle.setClassLoader(HourlyResult.class.getClassLoader());
                return bundle.getParcelable("result", HourlyResult.class);
            }
        }
        return null;
    }

    public void checkInterrupted() throws InterruptedIOException {
        // Thread.interrupted clears the flag, so it is set again before throwing, letting callers
        // higher up still see the interrupt.
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
    }
}
