package app.ui

import app.format.TextFormat
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.MainActivity
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Three display modes fixed at construction: dates and percents are produced by formatValue(), decimals by
 * toText(). Any other mode/method pair falls through to the base implementation.
 */
class ChartValueFormatter : TextFormat {

    private val kind: Int  // 0 = date, 1 = percent, 2 = decimal
    private lateinit var formatter: Any  // Stores the appropriate formatter object

    /**
     * Default constructor: Formats timestamps as month and two-digit year
     */
    constructor() : super() {
        kind = 0
        formatter = SimpleDateFormat("MMM yy", Locale.getDefault())
    }

    /**
     * Constructor with decimal places: Formats numbers with specified precision
     * @param decimalPlaces Number of digits after decimal point
     */
    constructor(decimalPlaces: Int) : super() {
        kind = 2
        // formatter is lateinit. This call is what assigns it for the decimal mode, so it must
        // stay in this constructor.
        setDecimalPlaces(decimalPlaces)
    }

    /**
     * Constructor with activity: Formats percentages, using a localized label for values up to 1
     * @param activity Needed to access localized string resources
     */
    constructor(activity: MainActivity) : super() {
        kind = 1
        formatter = activity
    }

    /**
     * Converts a numeric value to text representation
     */
   override fun formatValue(f: Float): String {
        return when (kind) {
            0 -> {  // Date formatting
                // The value is read as epoch milliseconds. At today's magnitudes a Float is only
                // exact to about 131072 ms, which month/year output does not show.
                val date = java.util.Date(f.toLong())
                (formatter as SimpleDateFormat).format(date)
            }

            1 -> {  // Percent formatting
                // Zero and negative values also get the label. NaN fails this test and reaches the
                // else branch, where NaN.toInt() gives "0%".
                if (f <= 1) {
                    // Show the localized label for low values
                    (formatter as MainActivity).getString(R.string.label_no_data)
                } else {
                    // Show normal percentage (e.g., "75%")
                    "${f.toInt()}%"
                }
            }

            else -> super.formatValue(f)
        }
    }

    /**
     * Formats a value with the decimal pattern when built with decimal places
     */
    override fun toText(f: Float): String {
        when (kind) {
            2 -> {  // Decimal formatting
                return (formatter as DecimalFormat).format(f.toDouble())
            }
            else -> {
                return super.toText(f)
            }
        }
    }

    /**
     * Configures how many decimal places to show
     * @param decimalPlaces Number of digits after decimal point (0 = no decimals)
     */
    fun setDecimalPlaces(decimalPlaces: Int) {
        // Example: 2 places builds ".00", so the pattern becomes "###,###,###,##0.00" and 1234.5
        // prints "1,234.50". Zero or negative places add no fraction part.
        val pattern = StringBuffer().apply {
            for (i in 0 until decimalPlaces) {
                if (i == 0) {
                    append(".")  // Add decimal point
                }
                append("0")  // Add each decimal digit
            }
        }.toString()
        val decimalFormat = "###,###,###,##0"
        formatter = DecimalFormat(decimalFormat + pattern)
    }
}
