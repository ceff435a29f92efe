/*
 * Lists smart background records and lets the user export a backup zip. The view model's three
 * live values and the result of creating the document are each handled by a SmartRecordCallback
 * built with this activity and a mode number. The export button sets the state to OUTPUT_LOG and
 * then runs the backup on the IO dispatcher in the view model's scope, so the work survives a
 * configuration change of the activity.
 */
package com.motorola.melrinia.smartbackground.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.battery.usage.CreateDataBackupLambda
import app.battery.usage.SmartRecordViewModel
import app.battery.usage.ZipState
import app.melrinia.settings.SmartRecordCallback
import com.motorola.melrinia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.SmartBackgroundRecord

/**
 * Debug screen: the smart background records, and an export of the app's log, databases and
 * shared_prefs as one zip into a document the user picks.
 */
class SmartRecordActivity : AppCompatActivity() {
    /**
     * The adapter reads this very list, so after it changes, adapter.refresh must be called for
     * the rows to be redrawn.
     */
    val items = ArrayList<SmartBackgroundRecord>()
    val adapter = RecordAdapter(items)
    /**
     * updateStatus creates this dialog lazily and then reuses it, so one dialog shows every
     * progress message.
     */
    var progressDialog: Dialog? = null
    lateinit var viewModel: SmartRecordViewModel
    lateinit var exportLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_record)
        val recyclerView = findViewById<RecyclerView>(R.id.record_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // ViewModelProvider returns the same view model after a configuration change, so an export
        // running in its scope keeps going.
        viewModel = ViewModelProvider(this)[SmartRecordViewModel::class.java]
        @Suppress("UNCHECKED_CAST")
        exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip"), SmartRecordCallback(this, 2) as ActivityResultCallback<Uri?>)
        viewModel.allApps.observe(this, SmartRecordCallback(this, SmartRecordCallback.PRINT_LOG))
        viewModel.state.observe(this, SmartRecordCallback(this, SmartRecordCallback.ZIP_ALL_LOG))
        viewModel.backupResult.observe(this, SmartRecordCallback(this, 2))
        findViewById<Button>(R.id.export_button).setOnClickListener {
            // Setting the value on the main thread notifies its observer at once, before the
            // backup coroutine is launched.
            viewModel.state.value = ZipState.OUTPUT_LOG
            // The application context is passed instead of the activity, so the background work
            // holds no reference to a screen that may be destroyed.
            viewModel.viewModelScope.launch(Dispatchers.IO, block = CreateDataBackupLambda(viewModel, applicationContext))
        }
    }

    fun updateStatus(title: String, msg: String) {
        // When the field is null, the safe cast falls through to creating a new dialog. A non-null
        // dialog of another Dialog type would throw ClassCastException.
        val dialog = progressDialog as ProgressDialog? ?: ProgressDialog(this).also {
            // Non-cancelable, so back presses and outside touches cannot dismiss the dialog while
            // an export runs.
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setTitle(title)
        dialog.setMessage(msg)
        // show is called only while the dialog is hidden, so repeated updates just change the text
        // of the dialog already on screen.
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Holds the activity's own items list, not a copy, so changes to that list appear after
     * refresh.
     */
    class RecordAdapter(private val items: List<SmartBackgroundRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.smart_record_item, parent, false)) {}

        /**
         * The cast requires smart_record_item to have a TextView as its root, and each row shows
         * the record's toString text.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position].toString()
        }

        override fun getItemCount(): Int = items.size

        /**
         * Redraws every row, since nothing tracks which items changed.
         */
        fun refresh() = notifyDataSetChanged()
    }
}
