/*
 * Compares objects of one type chosen by mode. History rows sort by time ascending; records,
 * installed apps and usage rows sort by a field in descending order. Byte arrays sort by length,
 * then content, and setting beans sort by transliterated label. Each mode casts both arguments, so
 * a collection sorted with it must hold only that mode's type.
 */
package app.melrinia.smartbackground

import app.accelerate.util.HanziTransliterator
import com.motorola.mya.performance.database.BatteryHistoryTable
import com.motorola.mya.performance.database.BatteryUsageTable
import java.util.Comparator
import z2.BackgroundSettingBean
import z2.InstalledApp
import z2.SmartBackgroundRecord
import java.util.Locale

/**
 * Comparator used across the app. The mode selects which
 * sort key is applied when two objects are compared.
 */
class SortComparator(private val mode: Int) : Comparator<Any> {

    override fun compare(a: Any, b: Any): Int {
        return when (mode) {
        0, 1 -> {
            (a as BatteryHistoryTable).getRecordTime().compareTo((b as BatteryHistoryTable).getRecordTime())
        }
        // The arguments are swapped, so the newer recordTime sorts first; modes 4 and 5 do the
        // same for lastTime and consume.
        2 -> (b as SmartBackgroundRecord).recordTime.compareTo((a as SmartBackgroundRecord).recordTime)
        3 -> {
            val arr1 = a as ByteArray
            val arr2 = b as ByteArray
            when {
                // Shorter arrays sort first. Equal lengths compare the first differing byte as a
                // signed value, so 0x80 (-128) sorts before 0x7F (127).
                arr1.size == arr2.size -> {
                    for (i in arr1.indices) {
                        if (arr1[i] != arr2[i]) return arr1[i] - arr2[i]
                    }
                    0
                }
                else -> arr1.size - arr2.size
            }
        }
        4 -> (b as InstalledApp).lastTime.compareTo((a as InstalledApp).lastTime)
        5 -> (b as InstalledApp).consume.compareTo((a as InstalledApp).consume)
        6 -> {
            val entryA = a as BackgroundSettingBean
            val entryB = b as BackgroundSettingBean
            when {
                // Beans with a null or empty label sort before labelled ones, and two unlabelled
                // beans compare as equal.
                entryA.label.isNullOrEmpty() and entryB.label.isNullOrEmpty().not() -> -1
                entryA.label.isNullOrEmpty() && entryB.label.isNullOrEmpty() -> 0
                entryA.label.isNullOrEmpty().not() && entryB.label.isNullOrEmpty() -> 1
                else -> {
                    // Labels are compared by the first transliteration result, uppercased in the
                    // default locale.
                    val candidateA = HanziTransliterator.transliterator.get(entryA.label!!)[0]
                        .target.uppercase(Locale.getDefault())
                    val candidateB = HanziTransliterator.transliterator.get(entryB.label!!)[0]
                        .target.uppercase(Locale.getDefault())
                    var firstCharCode = candidateA[0].code
                    var secondCharCode = candidateB[0].code
                    var normalizedA = candidateA
                    var normalizedB = candidateB
                    // A first character that is not a letter or digit has 90 added to its code,
                    // and the new character is prepended. For "#ABC" the code 35 becomes 125,
                    // giving "}#ABC", which sorts after digits and uppercase letters (codes up to
                    // 90).
                    if (firstCharCode.toChar().isLetterOrDigit().not()) {
                        firstCharCode += 90
                        normalizedA = firstCharCode.also { firstCharCode = it }.toChar().toString() + candidateA
                    }
                    if (secondCharCode.toChar().isLetterOrDigit().not()) {
                        secondCharCode += 90
                        normalizedB = secondCharCode.also { secondCharCode = it }.toChar().toString() + candidateB
                    }
                    normalizedA.compareTo(normalizedB)
                }
            }
        }
        else -> {
            // Usage rows with higher consume power come first, and equal values compare as 0.
            if ((a as BatteryUsageTable).getConsumePower() == (b as BatteryUsageTable).getConsumePower()) {
                0
            } else if (a.getConsumePower() > b.getConsumePower()) {
                -1
            } else {
                1
            }
        }
        }
    }
}
