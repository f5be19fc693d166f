/*
 * Converts XML text to and from Float for TikXml; null or empty text reads as null. Text that is
 * not a number, such as "1,5", throws with a Czech message in strict mode, or else is logged
 * through Timber and reads as null.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import timber.log.Timber

class FloatConverter(val strict: Boolean = false) : TypeConverter<Float> {

    override fun write(value: Float?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Float? {
        return if (value?.isNotEmpty() == true) {
            try {
                value.toFloat()
            } catch (e: NumberFormatException) {
                if (strict) {
                    // Keeps the text after the last "input string: " in the message, so 'For input
                    // string: "1,5"' gives "1,5" with its quotes; a message without that marker
                    // stays whole.
                    val rawValue = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: ${rawValue} (nejedná se o Float)")
                } else {
                    Timber.e(e)
                    null
                }
            } catch (e: Exception) {
                if (strict) {
                    throw e
                } else {
                    Timber.e(e)
                    null
                }
            }
        } else
            null
    }
}
