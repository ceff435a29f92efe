/*
 * Shows a searchable list of apps for a smart-background setting. onCreate wires a RecyclerView, a
 * tinted Lottie loader and observers on SearchViewModel's filteredList, loadingState and
 * sourceList. onResume reloads the app list on the IO dispatcher. The options menu builds the
 * SearchView, and its query, open and close events go to listener objects. The home button and
 * back press read the lateinit mSearchView, which is only assigned in onCreateOptionsMenu.
 */
package com.motorola.melrinia.smartbackground.activity

import android.app.SearchManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.motorola.melrinia.R
import app.accelerate.SmartLog
import com.airbnb.lottie.LottieProperty
import animation.LottieColorHelper
import app.apps.MultiListenerAdapter
import app.base.BaseActivity
import app.batteryusage.ActionClickListener
import androidx.activity.viewModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.registry.ComponentFactory
import app.melrinia.settings.SmartBackgroundCallback
import app.batteryusage.ui.BatteryUsageAdapter
import app.battery.usage.LoadAppsCoroutine
import app.battery.usage.SearchViewModel

class BackgroundSmartActivity : BaseActivity() {
    /**
     * Created with the activity, so onCreate can attach it to the RecyclerView and set its
     * listener before any data arrives.
     */
    val adapter: BatteryUsageAdapter = BatteryUsageAdapter(2)
    lateinit var mRecyclerView: RecyclerView
    lateinit var placeholderLayout: RelativeLayout
    lateinit var progressBar: ProgressBar
    lateinit var mSearchView: SearchView
    lateinit var addMenuItem: MenuItem

    /**
     * Obtained through viewModels(), so the same SearchViewModel outlives configuration changes,
     * and its viewModelScope outlives the coroutine launched on each resume.
     */
    val viewModel: SearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smart_background_activity)
        mRecyclerView = findViewById(R.id.recycler_view)
        fitStatusBarView(mRecyclerView)
        placeholderLayout = findViewById(R.id.ll_placeholder)
        progressBar = findViewById(R.id.pb_loading)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_view)
        // The "**" wildcards match at any depth, so every layer path containing fill1 or stroke1
        // takes the app's progress colors before the animation starts.
        LottieColorHelper(lottieView).apply {
            arrayOf("**", "fill1", "**").also { addColorFilter(it, LottieProperty.COLOR_FILTER, getColor(R.color.background_bar_progress_color)) }
            arrayOf("**", "stroke1", "**").also { addColorFilter(it, LottieProperty.COLOR_FILTER, getColor(R.color.background_bar_progress_stroke_color)) }
            start()
        }
        // Each observer is tied to this activity's lifecycle, so LiveData delivers updates only
        // while the screen is at least started and drops the observers once it is destroyed.
        viewModel.filteredList.observe(this, SmartBackgroundCallback(this, 0))
        viewModel.loadingState.observe(this, SmartBackgroundCallback(this, 1))
        viewModel.sourceList.observe(this, ComponentFactory(11))
        adapter.setListener(SmartBackgroundCallback(this, 2))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.smart_background_menu, menu)
        val findItem = menu.findItem(R.id.action_search)
        addMenuItem = menu.findItem(R.id.id_add)
        // The cast only holds if the menu item declares the AppCompat SearchView as its action
        // view.
        findItem.actionView.also { mSearchView = it as SearchView }
        // also returns the SearchView itself, so the search button lookup that follows runs on the
        // same view whose listeners were just set.
        mSearchView.also {
            it.queryHint = getString(R.string.battery_usage_search_hint)
            it.setOnQueryTextListener(MultiListenerAdapter(this))
            it.setOnSearchClickListener(ActionClickListener(6, this))
            it.setOnCloseListener(SmartBackgroundCallback(this, 3))
        }.findViewById<ImageView>(androidx.appcompat.R.id.search_button).setImageResource(R.drawable.ic_search_opt)
        with(mSearchView.findViewById<ImageView>(androidx.appcompat.R.id.search_go_btn)) {
            setPadding(resources.getDimensionPixelOffset(R.dimen.dimen_12dp), 0, resources.getDimensionPixelOffset(R.dimen.dimen_4dp), 0)
        }
        // Lets the expanded field span the whole screen width instead of SearchView's default
        // maximum width.
        mSearchView.setMaxWidth(resources.displayMetrics.widthPixels)
        // "search" is the value of Context.SEARCH_SERVICE, and the searchable info comes from this
        // activity's own component.
        mSearchView.setSearchableInfo((getSystemService("search") as SearchManager).getSearchableInfo(componentName))
        with(mSearchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as AutoCompleteTextView) {
            val searchPlate = mSearchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
            // A color of 0 is fully transparent, so the submit area shows the toolbar behind it.
            mSearchView.findViewById<View>(androidx.appcompat.R.id.submit_area).setBackgroundColor(0)
            // The steps in this try run in order, so if the reflective field lookup throws, the
            // margin and padding changes are skipped too and only the message is logged.
            try {
                // Swap the cursor drawable through TextView's private field
                TextView::class.java.getDeclaredField("mCursorDrawableRes").apply {
                    isAccessible = true
                    set(this@with, R.drawable.vector_cursor_color)
                }
                (searchPlate.layoutParams as LinearLayout.LayoutParams).apply {
                    // With the plate's side margins and the text padding at zero, the query text
                    // starts right at the edge of the plate.
                    leftMargin = 0
                    rightMargin = 0
                }.also { searchPlate.layoutParams = it }
                setPadding(0, 0, 0, 0)
            } catch (e: Exception) {
                SmartLog.e2("BackgroundSmartActivity", e.message)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The lambda captures only the view model. Reloading on every resume refreshes the list
        // when the user returns from another screen.
        val model = viewModel
        // Reload the app list on the IO dispatcher
        model.viewModelScope.launch(Dispatchers.IO) { LoadAppsCoroutine(model)() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The add item opens BackgroundAppActivity with type_key 0 and still falls through to the
        // superclass. The home button either collapses an open search or finishes the screen, and
        // in both cases reports the event as handled.
        if (id != R.id.id_add) {
            if (id == android.R.id.home) {
                if (!mSearchView.isIconified) {
                    mSearchView.onActionViewCollapsed()
                    mSearchView.setIconified(true)
                    getAppBarLayout()?.setExpanded(true)
                    // The filter is called with a null query once the search is closed, so the
                    // list is no longer narrowed by the old text.
                    viewModel.filter(null, true)
                } else {
                    finish()
                }
                return true
            }
        } else {
            val intent = Intent(this, BackgroundAppActivity::class.java).apply {
                putExtra("type_key", 0)
            }.also { this.startActivity(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Works like the home-button branch: back first closes an open search and clears its
        // filter, and finishes only when the search is already iconified. super.onBackPressed is
        // never called.
        if (!mSearchView.isIconified) {
            mSearchView.onActionViewCollapsed()
            mSearchView.setIconified(true)
            getAppBarLayout()?.setExpanded(true)
            viewModel.filter(null, true)
        } else {
            finish()
        }
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
