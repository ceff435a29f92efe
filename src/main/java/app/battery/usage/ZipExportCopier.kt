/*
 * Copies battery_care_data.zip from the app's data directory to the content URI in mUri in
 * 1024-byte chunks, then resets the view model's state to ZipState.IDLE. Each stage catches and
 * prints its own exceptions, so a missing archive or a URI that cannot be written ends quietly.
 * The state is still reset afterwards.
 */
package app.battery.usage

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope

class ZipExportCopier(private val context: Context, private val mViewModel: SmartRecordViewModel?, private val mUri: Uri?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val input = Paths.get(context.dataDir.absolutePath, "battery_care_data.zip").toFile()
        try {
            FileInputStream(input).use { inputStream ->
                try {
                    // The URI is opened in "w" mode, and a null descriptor from the resolver skips
                    // the copy without an error.
                    context.getContentResolver().openFileDescriptor(mUri!!, "w").use { pfd ->
                        if (pfd != null) {
                            try {
                                FileOutputStream(pfd.fileDescriptor).use { fos ->
                                    val buffer = ByteArray(1024)
                                    var len: Int
                                    // The loop ends when read returns -1 at the end of the file.
                                    while (inputStream.read(buffer).also { len = it } > 0) {
                                        fos.write(buffer, 0, len)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mViewModel!!.state.postValue(ZipState.IDLE)
    }
}
