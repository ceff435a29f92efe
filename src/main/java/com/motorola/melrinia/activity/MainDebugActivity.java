/*
 * Debug screen that lists two launch entries, one for the smart record screen and one for the
 * sleep mode log. It shows them in a vertical RecyclerView through AppsAdapter, in the order they
 * are added.
 */
package com.motorola.melrinia.activity;

import app.click.AppsAdapter;
import app.base.LaunchTarget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.accelerate.activity.SleepModeLogActivity;
import com.motorola.melrinia.smartbackground.activity.SmartRecordActivity;

import java.util.ArrayList;

public class MainDebugActivity extends AppCompatActivity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492904);
        // Each LaunchTarget pairs an activity class with a label string; the list order is the
        // order the adapter receives them.
        ArrayList arrayList = new ArrayList();
        LaunchTarget launchTarget = new LaunchTarget();
        launchTarget.targetClass = SmartRecordActivity.class;
        launchTarget.label = getString(2131886413);
        arrayList.add(launchTarget);
        LaunchTarget launchTarget2 = new LaunchTarget();
        launchTarget2.targetClass = SleepModeLogActivity.class;
        launchTarget2.label = getString(2131886394);
        arrayList.add(launchTarget2);
        RecyclerView recyclerView = (RecyclerView) findViewById(2131296547);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppsAdapter(this, arrayList, 0));
    }
}
