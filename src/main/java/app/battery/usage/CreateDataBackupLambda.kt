/*
 * Zips the log, databases and shared_prefs folders from the app's data directory into
 * battery_care_data.zip, and SmartRecordViewModel.writeEntry writes each entry. The outcome goes
 * to the view model's backupResult, and the state is then reset to ZipState.IDLE.
 */
package app.battery.usage

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope

class CreateDataBackupLambda(private val mViewModel: SmartRecordViewModel?, private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // fail before touching any files when there is no view model
        mViewModel!!
        val srcDir = context.dataDir.absolutePath
        val sources = ArrayList<File>()
        sources.add(Paths.get(srcDir, "log").toFile())
        sources.add(Paths.get(srcDir, "databases").toFile())
        sources.add(Paths.get(srcDir, "shared_prefs").toFile())
        val outputFile = Paths.get(srcDir, "battery_care_data.zip").toFile()
        // Any archive left from an earlier run is removed before the new stream is opened.
        if (outputFile.exists()) outputFile.delete()
        ZipOutputStream(
            BufferedOutputStream(
                FileOutputStream(outputFile.absolutePath)
            )
        ).use { zipOutputStream ->
            try {
                for (src in sources) {
                    // Missing sources are skipped, so a device without a log folder still gets an
                    // archive of the other two.
                    if (!src.exists()) continue
                    if (src.isDirectory) {
                        // Directory entries get the folder name and a separator as prefix, for
                        // example "databases/".
                        SmartRecordViewModel.writeEntry(zipOutputStream, src, src.name + File.separator)
                    } else {
                        SmartRecordViewModel.writeEntry(zipOutputStream, src, "")
                    }
                }
                // True is posted only if every existing source was written without an exception.
                mViewModel.backupResult.postValue(true)
            } catch (e: Exception) {
                mViewModel.backupResult.postValue(false)
            }
            zipOutputStream.flush()
        }
        mViewModel.state.postValue(ZipState.IDLE)
    }
}
