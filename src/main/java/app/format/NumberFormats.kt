package app.format

import android.text.format.DateFormat
import java.util.Locale

object NumberFormats {
    /**
     * Locale-specific pattern for a full date and time.
     */
    val dateTimePattern: String = DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            "yyyy/MM/dd HH:mm:ss"
    )

    /**
     * Formats [value] with two decimal places in the default locale.
     */
    fun formatTwoDecimals(value: Double): String {
        // Builds the pattern "%.2f".
        val pattern = java.lang.StringBuilder()
                .append("%.")
                .append(2)
                .append('f')
                .toString()
        // Uses the default locale, so 1.5 gives "1.50" or "1,50" depending on its decimal
        // separator.
        return String.format(pattern, value)
    }
}
