/*
 * Stores mode and expiryTime in the bean's customizeMode and customizeTime, changing the caller's
 * object, then saves it through SmartBackgroundUtils.updateUsageByUser.
 */
package app.battery.usage

import app.melrinia.smartbackground.SmartBackgroundUtils
import z2.BackgroundSettingBean

internal class UpdateEntryCoroutine(
    private val item: BackgroundSettingBean,
    private val mode: Int,
    private val expiryTime: Long
) {

    suspend operator fun invoke() {
        with(item) {
            customizeMode = mode
            customizeTime = expiryTime
            SmartBackgroundUtils.updateUsageByUser(this)
        }
    }
}
