/*
 * Predicate over a list: mode 0 keeps ApplicationInfo whose package name is in the list, and any
 * other mode keeps InstalledApp objects that are not in the list, compared with equals.
 */
package app.melrinia.smartbackground

import android.content.pm.ApplicationInfo
import z2.InstalledApp

class PackageFilter(
    private val list: List<Any?>,
    private val mode: Int
) : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean {
        return when (mode) {
            0 -> list.contains((value as ApplicationInfo).packageName)
            else -> list.contains(value as InstalledApp).not()
        }
    }
}
