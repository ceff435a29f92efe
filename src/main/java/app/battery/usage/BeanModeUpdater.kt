/*
 * Sets a bean's type to the given mode and persists it, skipping the write when the type already
 * matches.
 */
package app.battery.usage

import app.melrinia.smartbackground.SmartBackgroundUtils
import z2.BackgroundSettingBean

class BeanModeUpdater(
    private val bean: BackgroundSettingBean,
    private val mode: Int
) {

    fun update() {
        if (bean.type != mode) {
            bean.type = mode
            SmartBackgroundUtils.updateUsageByUser(bean)
        }
    }
}
