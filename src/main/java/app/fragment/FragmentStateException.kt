/*
 * Abstract unchecked exception that keeps its subject object in a public field.
 */
package app.fragment

import androidx.fragment.app.r_2

abstract class FragmentStateException(@JvmField val fragment: r_2, message: String?) :
    RuntimeException(message)
