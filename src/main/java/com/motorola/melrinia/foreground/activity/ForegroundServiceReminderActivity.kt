/*
 * Shows the foreground service records passed in through the launching Intent, together with a
 * checkbox that holds a stored boolean preference. onCreate first cancels the foreground
 * notification, then restores the checkbox and wires the list adapter to a ReminderPresenter. It
 * then hands the records from the "fore_extra" extra to the view model. A second ReminderPresenter
 * observes the view model's list, so the view model, not the extra, drives what is displayed.
 */
package com.motorola.melrinia.foreground.activity

import app.base.BaseActivity
import app.reminder2.ForegroundViewModel
import app.melrinia.util.MelriNiaHelper
import app.batteryusage.ActionClickListener
import app.accelerate.util.PreferenceUtils
import app.reminder.ReminderPresenter
import reminderlist.ItemHolder
import power.whitelist.ForegroundServiceRecord
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R

class ForegroundServiceReminderActivity : BaseActivity() {

    val adapter = ItemHolder(0)

    private lateinit var mRecycleView: RecyclerView
    lateinit var mCheckBox: CheckBox
    private lateinit var mNoReminderMoreLinearLayout: LinearLayout
    private lateinit var mLinearLayout: ConstraintLayout

    private val viewModel by viewModels<ForegroundViewModel>()
    private var serviceInfoList: ArrayList<ForegroundServiceRecord>? = null

    /**
     * A null list counts as size 1, so only a list known to be empty shows ll_placeholder and
     * hides the iv_no_again layout; a list of three records does the opposite.
     */
    fun updatePlaceholderVisibility() {
        val number = viewModel.serviceInfos.value.value?.size ?: 1
        if (number == 0) {
            mLinearLayout.visibility = View.VISIBLE
            mNoReminderMoreLinearLayout.visibility = View.GONE
        } else {
            mLinearLayout.visibility = View.GONE
            mNoReminderMoreLinearLayout.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fore_reminder)
        MelriNiaHelper.cancelForegroundNotification()

        mRecycleView = findViewById(R.id.recycler_view)
        mLinearLayout = findViewById(R.id.ll_placeholder)
        mNoReminderMoreLinearLayout = findViewById(R.id.iv_no_again)

        mCheckBox = findViewById(R.id.iv_no_notification)
        // PreferenceUtils is initialised with this activity before prefs is read on the next line.
        PreferenceUtils.init(this)
        mCheckBox.isChecked = PreferenceUtils.prefs.getBoolean(
            "melrinia_foreground_no_reminder", DEFAULT_VALUE
        )

        mCheckBox.setOnClickListener(
            ActionClickListener(
                2,
                this
            )
        )

        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.adapter = adapter
        adapter.presenter = ReminderPresenter(this)

        // With no extras, serviceInfoList stays null and the view model is not filled.
        val bundle = intent.extras
        if (bundle != null) {
            val valueParcelable =
                bundle.getParcelableArrayList(
                    "fore_extra",
                    ForegroundServiceRecord::class.java
                )
            serviceInfoList = valueParcelable
        }

        // Runs only when the extra produced a list; the records are copied into a mutable list for
        // the view model.
        serviceInfoList?.apply {
            viewModel.fillServiceInfo(serviceInfoList!!.toMutableList())
        }

        // The observer is registered with this activity as owner, so updates follow its lifecycle.
        viewModel.serviceInfos.value.observe(this, ReminderPresenter(this))
    }

    companion object {
        /**
         * Used when "melrinia_foreground_no_reminder" has never been stored, leaving the box
         * unchecked.
         */
        private const val DEFAULT_VALUE = false
    }
}
