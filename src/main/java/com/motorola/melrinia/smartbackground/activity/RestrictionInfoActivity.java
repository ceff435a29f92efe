/*
 * Lists background-restriction records in a RecyclerView and opens the per-app settings screen for
 * a tapped record. onCreate binds the adapter to the shared items list, observes
 * SmartRecordViewModel data through a ViewUpdateCallback, and tints and starts a Lottie animation.
 * openAppSettings turns a list position into a BackgroundSettingBean. The bean is read from the
 * smartbackground_usage table when a matching row exists, and it is passed to
 * MelriNiaAppSettingActivity as the extra "bean".
 */
package com.motorola.melrinia.smartbackground.activity;

import app.accelerate.SmartLog;

import app.accelerate.store.MelriNiaDbHelper;

import app.melrinia.core.ViewUpdateCallback;

import app.battery.usage.SmartRecordViewModel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.R;

import java.util.ArrayList;

import ui.AppItemListener;
import app.batteryusage.ui.BatteryUsageAdapter;

import animation.LottieColorHelper;

import com.airbnb.lottie.LottieProperty;

import z2.BackgroundSettingBean;
import z2.SmartBackgroundRecord;

/**
 * Shows restricted background records. Tapping one opens MelriNiaAppSettingActivity for that
 * app.
 */
public class RestrictionInfoActivity extends BaseActivity implements AppItemListener {
    /**
     * Shared by reference with the adapter; openAppSettings casts each entry to
     * SmartBackgroundRecord.
     */
    public final ArrayList items = new ArrayList<>();
    public static final int defaultValue = 0;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public BatteryUsageAdapter adapter;
    public ViewGroup container;
    public TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restriction_info_layout);
        progressBar = findViewById(R.id.progress_bar);
        container = findViewById(R.id.restricted_count_container);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        fitStatusBarView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BatteryUsageAdapter(3);
        adapter.context = this;
        adapter.items = items;
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        new ViewModelProvider(this).get(SmartRecordViewModel.class).getData().observe(this, new ViewUpdateCallback(7, this));


        LottieColorHelper helper7 = new LottieColorHelper(((LottieAnimationView) findViewById(R.id.lottie_battery_care_state)));
        // In Lottie key paths the "**" segments match any depth, so every element named fill1, and
        // below with stroke1, gets its colour filter.
        String[] keyPath = {"**", "fill1", "**"};
        ColorFilter filter = LottieProperty.COLOR_FILTER;
        helper7.addColorFilter(keyPath, filter, getColor(R.color.lottie_fill1_color));
        String[] keyPath2 = {"**", "stroke1", "**"};
        helper7.addColorFilter(keyPath2, filter, getColor(R.color.lottie_stroke1_color));
        helper7.start();
    }


    /**
     * Position i must lie in 0 to items.size()-1, and the app context must be non-null. With three
     * items, i = 3 or i = -1 logs an error and returns without opening anything.
     */
    public final void openAppSettings(int i) {
        SmartLog.debug("RestrictionInfoActivity", "onItemClicked position = " + i);
        BackgroundSettingBean mSettingBean = null;
        Context context = BaseApplication.getAppContext();
        if (i < 0 || i >= this.items.size() || context == null) {
            SmartLog.error("RestrictionInfoActivity", "position < 0 || position >= mData.size() || context == null");
            return;
        }
        SmartBackgroundRecord record = (SmartBackgroundRecord) this.items.get(i);
        String pkgName = record.packageName;
        int uid = record.uid;
        SQLiteDatabase database = MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true);
        // Both bind arguments are strings, with uid converted through String.valueOf, and only the
        // first matching row is read.
        Cursor query = database.rawQuery("select * from smartbackground_usage where pkgName =? AND uid =?", new String[]{pkgName, String.valueOf(uid)});
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    int id = query.getInt(query.getColumnIndexOrThrow("_id"));
                    int type = query.getInt(query.getColumnIndexOrThrow("type"));
                    int count = query.getInt(query.getColumnIndexOrThrow("count"));
                    long usageTime = query.getLong(query.getColumnIndexOrThrow("usage_time"));
                    // user_action is stored as text. Only the exact string "true" gives true; null
                    // or any other value gives false.
                    boolean userAction = "true".equals(query.getString(query.getColumnIndexOrThrow("user_action")));
                    String signature = query.getString(query.getColumnIndexOrThrow("signature"));
                    BackgroundSettingBean mBean = new BackgroundSettingBean();
                    mBean.setId(id);
                    mBean.setPackageName(pkgName);
                    mBean.setUid(uid);
                    mBean.setType(type);
                    mBean.setCount(count);
                    mBean.setTimestamp(usageTime);
                    mBean.setUserAction(userAction);
                    mBean.setSignature(signature);
                    mSettingBean = mBean;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        // With no matching row or a failed read, a bean carrying only the package name and uid is
        // sent, so the settings screen still opens for any valid position.
        if (mSettingBean == null) {
            SmartLog.debug("RestrictionInfoActivity", "bean == null,PkgName = " + record.packageName + " uid = " + record.uid);
            mSettingBean = new BackgroundSettingBean(record.packageName, record.uid);
        }

        Intent intent = new Intent(this, MelriNiaAppSettingActivity.class);
        intent.putExtra("bean", mSettingBean);
        startActivity(intent);
    }

}
