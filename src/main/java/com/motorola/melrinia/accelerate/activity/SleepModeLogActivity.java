/*
 * Shows the configured sleep mode begin and end times and a RecyclerView of the PowerSettings
 * change log. onCreate builds the list and its adapter once. onNewIntent reuses the adapter stored
 * in the field and swaps in a fresh change log.
 */
package com.motorola.melrinia.accelerate.activity;

import app.accelerate.sleep.PowerSettings;
import app.accelerate.sleep.SleepModeTime;
import app.usage.list.WakeupAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SleepModeLogActivity extends AppCompatActivity {
    /**
     * Set only by refreshLog(false); the refresh path does nothing to the list while this is null.
     */
    public WakeupAdapter adapter = null;

    /**
     * With z false it attaches a layout manager and a new adapter; with z true it only replaces
     * the adapter's items and calls notifyDataSetChanged, while the time labels update in both
     * cases.
     */
    public final void refreshLog(boolean z) {
        Object[] formatArgs;
        SleepModeTime beginTime = SleepModeTime.getBegin(this);
        SleepModeTime endTime = SleepModeTime.getEnd(this);
        // Hour then minute fill the two placeholders of each label's format string, for begin and
        // end alike.
        formatArgs = new Object[]{beginTime.hour, beginTime.minute};
        ((TextView) findViewById(2131296744)).setText(String.format(getString(2131886395), formatArgs));
        ((TextView) findViewById(2131296445)).setText(String.format(getString(2131886393), Integer.valueOf(endTime.hour), Integer.valueOf(endTime.minute)));
        RecyclerView recyclerView = (RecyclerView) findViewById(2131296542);
        if (!z) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ArrayList records = PowerSettings.defaults.getChangeLog();
            WakeupAdapter wakeupAdapter = new WakeupAdapter(0);
            wakeupAdapter.items = records;
            this.adapter = wakeupAdapter;
            recyclerView.setAdapter(wakeupAdapter);
        } else {
            WakeupAdapter wakeupAdapter = this.adapter;
            if (wakeupAdapter != null) {
                wakeupAdapter.items = PowerSettings.defaults.getChangeLog();
                wakeupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492907);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0.0f);
        }
        // First build: creates the adapter that later refreshes depend on.
        refreshLog(false);
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance that receives a new intent refreshes in place instead of rebuilding
        // the list.
        refreshLog(true);
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow enabled in onCreate simply closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
