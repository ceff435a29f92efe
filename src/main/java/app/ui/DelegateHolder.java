/*
 * Acts as a general-purpose delegate whose kind and untyped target decide which methods suit an
 * instance. Each method casts target to the type it needs, so calling one on an instance built for
 * another role throws ClassCastException. The roles shown are applying a loaded font, starting
 * RecyclerView add or move animations, grouping smart background records by day, and rendering a
 * String target for kind 10.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.accelerate.SmartLog;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.util.BatteryUtils;
import app.melrinia.smartbackground.SortComparator;

import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.resources.CancelableFontCallback;
import com.motorola.melrinia.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the restriction history list; target holds the context (the other methods cast it to
 * their own type).
 */
public class DelegateHolder implements CancelableFontCallback.ApplyFont {
    /**
     * Read only by toString, where 10 marks a String target.
     */
    public final int kind;
    /**
     * Set lazily by getInstance and never cleared in this class.
     */
    public static DelegateHolder instance;
    public Object target;

    @Override
    public void apply(Typeface typeface) {
        CollapsingTextHelper textHelper = (CollapsingTextHelper) this.target;
        // The text is refreshed only when the collapsed typeface changes.
        textHelper.setCollapsedTypeface(typeface);
    }

    public AccessibilityNodeInfoCompat getFooterAt(int id) {
        return null;
    }

    public AccessibilityNodeInfoCompat getHeaderAt(int id) {
        return null;
    }

    public void animateAppearance(RecyclerView.ViewHolder itemHolder, RecyclerView.ItemAnimator.ItemHolderInfo itemHolderInfo, RecyclerView.ItemAnimator.ItemHolderInfo itemHolderInfo2) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        recyclerView.getClass();
        // Marks the holder non-recyclable so the RecyclerView does not reuse it while the
        // animation runs.
        itemHolder.setIsRecyclable(false);
        // The item animator must be a DefaultItemAnimator, or this cast throws.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        boolean invalidate;
        // Without pre-layout info, or when the top-left corner did not move, the item is animated
        // as an add. Otherwise it is moved, for example from (0, 100) to (0, 200) when it shifted
        // down by 100 px.
        if (itemHolderInfo == null || (itemHolderInfo.left == itemHolderInfo2.left && itemHolderInfo.top == itemHolderInfo2.top)) {
            invalidate = itemAnimator.animateAdd(itemHolder);
        } else {
            invalidate = itemAnimator.animateMove(itemHolder, itemHolderInfo.left, itemHolderInfo.top, itemHolderInfo2.left, itemHolderInfo2.top);
        }
        // The pending animations run only when something was queued or animateMove returned true.
        if (invalidate) ViewCompat.postOnAnimation(recyclerView, itemAnimator::runPendingAnimations);
    }

    /**
     * Reads every smartbackground_record row, sorts the records, then emits a flat list. Each day
     * change adds a header bean with beanType -2, and each kept record adds a detail bean with
     * beanType -1. When summaryOnly is false, the raw record also follows its detail bean.
     */
    public ArrayList loadRestrictedApps(boolean summaryOnly) {
        ArrayList beans = new ArrayList<>();
        Context context = (Context) this.target;
        BatteryDataHelper singleContext = BatteryDataHelper.getInstance(context);
        singleContext.getClass();
        ArrayList records = new ArrayList();
        // The database helper is looked up with BatteryDataHelper's own target rather than the
        // caller's context.
        MelriNiaDbHelper helper = MelriNiaDbHelper.getInstance((Context) singleContext.target);
        SQLiteDatabase database = helper.getDatabase(false);
        String[] selectionArgs = null;
        Cursor cursor = null;
        try {
            String sql = "select * from smartbackground_record";
            if (!TextUtils.isEmpty(null)) {
                sql = "select * from smartbackground_record where pkgName = ? and uid = ?";
                selectionArgs = new String[]{null, "0"};
            }
            cursor = database.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws for a missing column; the catch below then keeps
                // the rows already read.
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkgName"));
                int uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                int flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
                long time = cursor.getLong(cursor.getColumnIndexOrThrow("record_time"));
                String values = cursor.getString(cursor.getColumnIndexOrThrow("record_values"));
                int actions = cursor.getInt(cursor.getColumnIndexOrThrow("actions"));
                records.add(new z2.SmartBackgroundRecord(packageName, uid, type, flag, time, values, actions));
            }
        } catch (Exception e) {
            // Any query or read error is only logged. The cursor is closed in finally, and
            // processing continues with the partial list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Headers come from comparing each kept record with the previous kept one, so this
        // ordering decides how records group by day.
        records.sort(new SortComparator(2));
        PackageManager pm = context.getPackageManager();
        z2.SmartBackgroundRecord previousRecord = null;
        for (int i = 0; i < records.size(); ++i) {
            z2.SmartBackgroundRecord record = (z2.SmartBackgroundRecord) records.get(i);

            // In summary mode a type 1 record is shown only when actions is exactly 256 or 512;
            // records of other types are never skipped here.
            if(summaryOnly){
                if(record.type==1){
                    if( record.actions != 256  &&  record.actions != 512 ){

                        SmartLog.i("a", "Restriction data not show bean, skip... type = " + record);
                        continue;
                    }
                }
                }
            try {

                // A package that is no longer installed throws NameNotFoundException, and that
                // record is logged and dropped.
                ApplicationInfo sourceDir = pm.getApplicationInfo(record.packageName,PackageManager.GET_META_DATA);
                // System apps are skipped and never become previousRecord, so they neither start
                // nor split a day group.
                if ((sourceDir.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.setTimeInMillis(record.recordTime);
                    Calendar lastCal = Calendar.getInstance();
                    // Before the first kept record the comparison uses time 0, so that record
                    // opens a header unless it falls on the same local day as time 0.
                    lastCal.setTimeInMillis(previousRecord == null ?  0L: previousRecord.recordTime);
                    // Start a new date header whenever the day changes.
                    if (lastCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR) ||
                            lastCal.get(Calendar.MONTH) != currentCal.get(Calendar.MONTH) ||
                            lastCal.get(Calendar.DAY_OF_MONTH) != currentCal.get(Calendar.DAY_OF_MONTH)) {
                        int listSize = beans.size();
                        // Closes the previous day's group by flagging its final bean, which is a
                        // raw record in full mode and a detail bean in summary mode.
                        if (listSize > 0) {
                            ((z2.SmartBackgroundRecord) beans.get(listSize - 1)).isLast = true;
                        }
                        long recordTime = record.recordTime;
                        z2.SmartBackgroundRecord mainBean = new z2.SmartBackgroundRecord();
                        mainBean.recordTime= recordTime;
                        mainBean.beanType = -2;
                        beans.add(mainBean);
                    }
                    String packageName = record.packageName;
                    z2.SmartBackgroundRecord detailBean = new z2.SmartBackgroundRecord();
                    detailBean.beanType = -1;
                    detailBean.uid = record.uid;
                    detailBean.type = record.type;
                    detailBean.actions = record.actions;
                    detailBean.values = record.values;
                    detailBean.recordTime = record.recordTime;
                    detailBean.packageName = packageName;
                    detailBean.label = sourceDir.loadLabel(pm).toString();
                    detailBean.icon = BatteryUtils.createIconBitmap(context, record.packageName, sourceDir.loadIcon(pm), sourceDir.targetSdkVersion,
                            BatteryUtils.getUserHandle(BatteryUtils.getUserId(record.uid)));
                    beans.add(detailBean);
                    if (!summaryOnly) {
                        // The record object itself is added, so the list and records share that
                        // instance.
                        beans.add(record);
                    }
                    previousRecord = record;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                SmartLog.e("a", "Get app info failed..." + e.getMessage());
            }
        }
        return beans;
    }

    public boolean performAction(int id, int action, Bundle bundle) {
        return false;
    }

    @Override
    public String toString() {
        // Kind 10 expects target to be a String; any other type throws ClassCastException.
        switch (kind) {
            case 10:
                return "<" + ((String) target) + ">";

            default:
                return super.toString();
        }
    }

    public static synchronized DelegateHolder getInstance() {
        synchronized (DelegateHolder.class) {
            if (instance == null) {
                // The boolean constructor leaves target null, so this shared instance only suits
                // calls that never read target.
                instance = new DelegateHolder(0, false);
            }
            return instance;
        }
    }

    public DelegateHolder(int id, Object obj) {
        this.kind = id;
        this.target = obj;
    }

    /**
     * The flag argument is ignored and target stays null.
     */
    public DelegateHolder(int id, boolean flag) {
        this.kind = id;
    }

    public DelegateHolder(int id) {
        this.kind = id;
        // holds the application context
        this.target = BaseApplication.getAppContext();
    }
}
