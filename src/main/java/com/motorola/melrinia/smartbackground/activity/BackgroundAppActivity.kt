/*
 * Lets the user pick apps and give them a single background type taken from the "type_key" extra.
 * A value of 1 shows the allowed label, 2 the disallowed label, and any other value the optimized
 * label. The same type sets the adapter mode and is the filter that loadFilteredApps receives on
 * each resume. Two BackgroundAppCallback observers, with codes 0 and 1, follow the loading state
 * and the app list. When the done item is tapped, each bean in selectedBeans is saved with the
 * current type and the activity finishes.
 */
package com.motorola.melrinia.smartbackground.activity

import animation.LottieColorHelper
import app.batteryusage.ui.AppSelectAdapter
import app.battery.usage.BackgroundAppViewModel
import app.base.BaseActivity
import z2.BackgroundSettingBean
import app.melrinia.settings.BackgroundAppCallback
import com.airbnb.lottie.LottieProperty
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.motorola.melrinia.R
import java.util.HashMap

class BackgroundAppActivity : BaseActivity() {

    private val viewModel by viewModels<BackgroundAppViewModel>()
    /**
     * Mode 0 holds only until onCreate replaces it with the type from the extra.
     */
    val adapter = AppSelectAdapter().apply { mode = 0 }
    private lateinit var mRecyclerView: RecyclerView
    lateinit var placeholderLayout: ConstraintLayout
    lateinit var loadingBar: ProgressBar
    /**
     * Keyed by String, so a key holds at most one bean and a later put replaces the earlier one.
     */
    val selectedBeans = HashMap<String, BackgroundSettingBean>()
    private lateinit var mTvLabel: TextView
    /**
     * Stays 0 until onCreate reads the extra; 0 falls into the optimized branch.
     */
    var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_app_list)

        mTvLabel = findViewById(R.id.tv_label)

        mRecyclerView = findViewById(R.id.recycler_view)
        fitStatusBarView(mRecyclerView)
        placeholderLayout = findViewById(R.id.ll_placeholder)

        val appClick = BackgroundAppCallback(this, 2)
        adapter.callback = appClick

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter

        loadingBar = findViewById(R.id.pb_loading)

        val lottieView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        LottieColorHelper(lottieView).apply {
            addColorFilter(
                arrayOf("**", "fill1", "**"),
                LottieProperty.COLOR_FILTER,
                getColor(R.color.empty_page_fill_start_color)
            )
            addColorFilter(
                arrayOf("**", "stroke1", "**"),
                LottieProperty.COLOR_FILTER,
                getColor(R.color.empty_page_stroke_end_color)
            )
            start()
        }

        val toolbar = findViewById<Toolbar>(R.id.background_perf_apps_toolbar)
        toolbar.setNavigationIcon(R.drawable.icon_ex_close_24)

        // A missing extra gives 0, which selects the optimized label and filter.
        val type = intent.getIntExtra("type_key", 0)
        this.type = type
        adapter.mode = type
        when (type) {
            1 -> {
                mTvLabel.setText(R.string.background_select_app_label_allowed)
            }
            2 -> {
                mTvLabel.setText(R.string.background_select_app_label_disallowed)
            }
            else -> {
                mTvLabel.setText(R.string.background_select_app_label_optimized)
            }
        }

        viewModel.loadingState.value.observe(
            this,
            BackgroundAppCallback(
                this,
                0
            )
        )
        viewModel.allowedList.value.observe(
            this,
            BackgroundAppCallback(
                this,
                1
            )
        )
        title = String.format(getString(R.string.background_app_selected), "")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.background_app_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.background_done_menu) {
            // Each bean's own type is overwritten first; opened from the disallow screen, every
            // selected bean is saved with type 2.
            for (bean in selectedBeans.values) {
                bean.type = type
                viewModel.updateSetting(bean)
            }
            // Closing returns to the calling list screen, whose onResume reloads its list.
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is refetched with the same type after returning to
        // this screen.
        viewModel.loadFilteredApps(type)
    }
}
