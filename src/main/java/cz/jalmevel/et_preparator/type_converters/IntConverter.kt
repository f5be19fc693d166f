/*
 * Converts XML text to and from Int for TikXml; null or empty text reads as null, and a bad number
 * throws in strict mode, or else is logged and reads as null.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import timber.log.Timber

class IntConverter(val strict: Boolean = false) : TypeConverter<Int> {

    override fun write(value: Int?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Int? {
        return if (value?.isNotEmpty() == true) {
            try {
                // toInt takes only an optional sign and decimal digits within Int range, so "1.0",
                // " 5" and "3000000000" all fall into the NumberFormatException branch.
                value.toInt()
            } catch (e: NumberFormatException) {
                if (strict) {
                    val rawValue = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: ${rawValue} (nejedná se o Int)")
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
