/*
 * Converts XML text to and from Long for TikXml; null or empty text reads as null. A bad number
 * throws in strict mode, or else is logged and reads as null. In strict mode, parsed values also
 * go into a list in the companion that all instances share, and getLastConverted turns that list
 * into readable text.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import timber.log.Timber

class LongConverter(val strict: Boolean = false) : TypeConverter<Long> {

    override fun write(value: Long?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Long? {
        if (value?.isNotEmpty() == true) {
            // In strict mode the result is recorded after the try. A failure throws before it is
            // recorded, so only parsed values reach add. Non-strict reads record nothing.
            return try {
                value.toLong()
            } catch (e: NumberFormatException) {
                if (strict) {
                    val rawValue = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: ${rawValue} (nejedná se o Long)")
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
            }.also { if (strict) add(it) }
        } else
            return null
    }

    companion object {

        // Most recently converted values, newest first
        private val lastConvertedLongs = mutableListOf<Long>()

        @Synchronized private fun add(value: Long?) {
            if (value != null) {
                // Trimming runs before the insert, so the list holds up to 11 values: at size 11,
                // removeAt(10) leaves 10, and the insert brings it back to 11.
                if (lastConvertedLongs.size > 10) {
                    lastConvertedLongs.removeAt(10)
                }
                lastConvertedLongs.add(0, value)
            }
        }

        /**
         * Lists the values newest first, one per line, under a Czech heading, or returns a fixed
         * message when nothing has been recorded.
         */
        @Synchronized fun getLastConverted(): String =
            if (lastConvertedLongs.isNotEmpty())
                "Poslední zkonvertované Long:\n" + lastConvertedLongs.joinToString("\n")
            else
                "Žádné předcházející zkonvertované Long."
    }
}
