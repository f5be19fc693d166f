/*
 * Converts XML text to and from Boolean for TikXml: null or empty text reads as null, and write
 * gives "true", "false" or null. With strict set, a parse failure throws; otherwise it is logged
 * through Timber and reads as null.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import timber.log.Timber

class BooleanConverter(val strict: Boolean = false) : TypeConverter<Boolean> {

    override fun write(value: Boolean?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Boolean? {
        return if (value?.isNotEmpty() == true) {
            try {
                // toBoolean gives true only for "true" in any letter case, so "yes", "1" or "TRUE
                // " all read as false.
                value.toBoolean()
            } catch (e: NumberFormatException) {
                if (strict) {
                    val rawValue = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: ${rawValue} (nejedná se o Boolean)")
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
