/*
 * Shows a list of essential apps in a RecyclerView. onCreate gives the adapter this activity's
 * items list, and makes the activity its item listener and context. It then gets an
 * EssentialAppsViewModel, observes its app-list LiveData with a ViewUpdateCallback tied to this
 * activity, and asks the view model to load data.
 */
package com.motorola.melrinia.smartbackground.activity;

import app.melrinia.core.ViewUpdateCallback;

import app.battery.usage.EssentialAppsViewModel;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import app.click.AppsAdapter;

import com.motorola.melrinia.R;

import java.util.ArrayList;

import ui.ItemListener;

public class EssentialAppsActivity extends BaseActivity implements ItemListener {

    public RecyclerView recyclerView;
    public AppsAdapter adapter;
    public ProgressBar progressBar;
    public final ArrayList items = new ArrayList<>();
    public int selectedIndex = 0;
    public EssentialAppsViewModel viewModel;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.essential_apps_screen);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.essential_recycler_view);
        fitStatusBarView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppsAdapter();
        // The adapter holds the same list object as items, not a copy, so items is what it
        // displays.
        adapter.data = this.items;
        adapter.listener = this;
        adapter.context = this;
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(EssentialAppsViewModel.class);

        // getValue() is called on the outer LiveData, and its result is what gets observed;
        // observation starts before loadData(0) is requested.
        viewModel.getAppListLiveData().getValue().observe(this, new ViewUpdateCallback(6, this));
        viewModel.loadData(0);

    }
}
