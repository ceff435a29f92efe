/*
 * Lists the apps in the view model's disallowed list. The adapter is not checkable, and one
 * BackgroundDisAllowCallback takes its item events while another observes disallowedList. The list
 * is reloaded on each resume. The screen reuses the allow menu resource, whose item opens
 * BackgroundAppActivity with type_key 2. With type 2, the picker shows the disallowed label and
 * saves the selected apps with type 2.
 */
package com.motorola.melrinia.smartbackground.activity

import animation.LottieColorHelper
import app.batteryusage.ui.AppListAdapter
import app.battery.usage.BackgroundDisAllowViewModel
import app.base.BaseActivity
import app.melrinia.settings.BackgroundDisAllowCallback
import com.airbnb.lottie.LottieProperty
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.motorola.melrinia.R

class BackgroundDisAllowActivity : BaseActivity() {

    val adapter = AppListAdapter()
    val viewModel by viewModels<BackgroundDisAllowViewModel>()

    private lateinit var mRecycleView: RecyclerView
    lateinit var placeholderLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_disallow)

        mRecycleView = findViewById(R.id.recycler_view)
        fitStatusBarView(mRecycleView)
        placeholderLayout = findViewById(R.id.ll_placeholder)

        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.adapter = adapter
        // Unlike the allow screen, rows here are shown without a checkable state.
        adapter.checkable = false
        adapter.callback = BackgroundDisAllowCallback(this)

        val lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        LottieColorHelper(lottieAnimationView).apply {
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

        viewModel.disallowedList.value.observe(
            this,
            BackgroundDisAllowCallback(this)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuses the allow screen's menu, so the item checked below is background_allow_app_menu.
        menuInflater.inflate(R.menu.background_allow_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.background_allow_app_menu) {
            // Type 2 makes the picker show the disallowed label and save the chosen apps with type
            // 2.
            val intent = Intent(this, BackgroundAppActivity::class.java)
            intent.putExtra(
                "type_key",
                2
            )
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so apps saved in the picker appear after it finishes.
        viewModel.loadDisallowList()
    }
}
