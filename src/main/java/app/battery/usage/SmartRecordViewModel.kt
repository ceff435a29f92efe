package app.battery.usage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.ui.DelegateHolder
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Smart background records (the restriction summary in [data], the full list for the debug screen
 * in [allApps], each loaded on first use) and the state of the debug data export.
 */
class SmartRecordViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val loader = DelegateHolder(0, application)

    @Suppress("UNCHECKED_CAST")
    val data: MutableLiveData<Any?> by lazy { LoaderLambda(1, this).invoke() as MutableLiveData<Any?> }
    val smartApps: MutableLiveData<Any?>
        get() = data

    @Suppress("UNCHECKED_CAST")
    val allApps: MutableLiveData<Any?> by lazy { LoaderLambda(0, this).invoke() as MutableLiveData<Any?> }

    val state = MutableLiveData(ZipState.IDLE)
    val backupResult = MutableLiveData<Boolean>()

    fun zipState(): MutableLiveData<ZipState> = state

    companion object {
        /** Writes [file] (a directory: everything under it) as entries named [prefix] + path. */
        @JvmStatic
        fun writeEntry(out: ZipOutputStream, file: File, prefix: String) {
            if (file.isDirectory) {
                file.listFiles()?.forEach { writeEntry(out, it, if (it.isDirectory) prefix + it.name + File.separator else prefix) }
            } else {
                out.putNextEntry(ZipEntry(prefix + file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}
