/*
 * Predicate that is true when an InstalledApp's package name is in
 * SmartBackgroundUtils.excludedPackages; PLAIN_FILTER and INDEXED_FILTER are shared instances of
 * it.
 */
package app.melrinia.smartbackground

import z2.InstalledApp

class StringArrayFilter(private val mode: Int) : (Any) -> Boolean {

    companion object {
        val PLAIN_FILTER = StringArrayFilter(0)
        val INDEXED_FILTER = StringArrayFilter(1)
    }

    override fun invoke(value: Any): Boolean {
        return SmartBackgroundUtils.excludedPackages.contains((value as InstalledApp).packageName)
    }
}
