/*
 * Drives the log screen of SmartRecordActivity, with one class serving several observers, chosen
 * by kind, and also the export launcher's result. A true zip result opens the export launcher with
 * a suggested file name. The URI it returns starts ZipExportCopier on the IO dispatcher, and
 * ZipState values seen by a ZIP_ALL_LOG observer report progress through updateStatus. PRINT_LOG
 * observers refresh the record list instead.
 */
package app.melrinia.settings

import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.battery.usage.ZipExportCopier
import app.battery.usage.ZipState
import com.motorola.melrinia.smartbackground.activity.SmartRecordActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.SmartBackgroundRecord

class SmartRecordCallback(
    private val activity: SmartRecordActivity,
    private val kind: Int,
) :
    Observer<Any?>,
    ActivityResultCallback<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(object1: Any?) {
        when (kind) {
            PRINT_LOG -> {
                (object1 as java.util.ArrayList<SmartBackgroundRecord>).let { list ->
                    with(activity) {
                        // Fills the activity's existing list in place, so the adapter needs the
                        // refresh that follows to show the new records.
                        items.run {
                            clear()
                            addAll(list)
                        }
                        adapter.refresh()
                    }
                }
            }

            ZIP_ALL_LOG -> {
                (object1 as ZipState).run {
                    with(activity) {
                        when (this@run) {
                            // IDLE closes a progress dialog that is still showing. States not
                            // listed below change nothing.
                            ZipState.IDLE -> {
                                progressDialog?.let { dialog ->
                                    if (dialog.isShowing) dialog.dismiss()
                                }
                            }
                            ZipState.OUTPUT_LOG -> {
                                updateStatus("zipping files", "zip databases log and shared_prefs")
                            }
                            ZipState.COPY_ZIP -> {
                                updateStatus("copy files","Copy battery_care_data.zip to external storage")
                            }
                            else -> {}
                        }
                    }
                }
            }

            else -> {
                // Any kind other than PRINT_LOG or ZIP_ALL_LOG treats the value as the zip
                // outcome: true opens the export launcher, false shows a toast, and null makes the
                // cast throw.
                object1 as Boolean
                if (object1) {
                    with(activity) {
                        exportLauncher.launch("battery_care_data.zip")
                    }
                } else {
                    activity.run {
                        Toast.makeText(activity,"zip failed",Toast.LENGTH_LONG).show()
                    }

                }
            }
        }
    }

    override fun onActivityResult(outputUri: Any?) {
        (outputUri as Uri?)?.apply {
            activity.run {
                viewModel.run {
                    // Sets OUTPUT_LOG so the ZIP_ALL_LOG observer shows "zipping files".
                    // ZipExportCopier then runs with this view model and the chosen URI in
                    // viewModelScope, which cancels the job when the view model is cleared.
                    zipState().postValue(ZipState.OUTPUT_LOG)
                    viewModelScope.launch(
                        Dispatchers.IO,
                        block = ZipExportCopier(activity, this@run, this@apply),
                    )
                }
            }
        }
    }

    companion object {
        const val PRINT_LOG = 0x00
        const val ZIP_ALL_LOG = 0x01
    }
}
