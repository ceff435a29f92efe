/*
 * Lists the apps in the view model's allowed list and plays a recoloured Lottie animation. The
 * adapter is checkable and reports item events to a BackgroundAllowCallback. A second
 * BackgroundAllowCallback observes allowedList and receives each update. The list is reloaded on
 * every resume. The menu item opens BackgroundAppActivity with type_key 1, so apps can be added to
 * this list.
 */
package com.motorola.melrinia.smartbackground.activity

import animation.LottieColorHelper
import app.batteryusage.ui.AppListAdapter
import app.battery.usage.BackgroundAllowViewModel
import app.base.BaseActivity
import app.melrinia.settings.BackgroundAllowCallback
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

class BackgroundAllowActivity : BaseActivity() {

    val adapter = AppListAdapter()
    val viewModel by viewModels<BackgroundAllowViewModel>()

    private lateinit var mRecycleView: RecyclerView
    lateinit var placeholderLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_allow)

        mRecycleView = findViewById(R.id.recycler_view)
        fitStatusBarView(mRecycleView)
        placeholderLayout = findViewById(R.id.ll_placeholder)

        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.adapter = adapter
        adapter.callback = BackgroundAllowCallback(this)
        adapter.checkable = true

        val lottieView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        LottieColorHelper(lottieView).apply {
            // The "**" wildcards match any depth, so every fill1 content in the animation is
            // tinted; the stroke1 filter below works the same way.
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

        viewModel.allowedList.value.observe(
            this,
            BackgroundAllowCallback(this)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.background_allow_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.background_allow_app_menu) {
            // Type 1 makes the picker show the allowed label and save the chosen apps with type 1.
            val intent = Intent(this, BackgroundAppActivity::class.java)
            intent.putExtra(
                "type_key",
                1
            )
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here also picks up settings saved by BackgroundAppActivity once it finishes
        // and this screen resumes.
        viewModel.loadAllowList()
    }
}
