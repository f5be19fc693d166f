/*
 * Converts XML text to and from Date in the fixed pattern dd.MM.yyyy HH:mm:ss for TikXml. Blank
 * text reads as null; unparsable text throws in strict mode, or else is logged and read as the
 * current time.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

class DateTypeConverter(val strict: Boolean = false) : TypeConverter<Date> {

    private val df: SimpleDateFormat by lazy {
        SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    }

    override fun read(value: String?): Date? {

        return if (value?.isBlank() == true) {
            null
        } else {
            try {
                // The lock is needed because SimpleDateFormat keeps parse state, is not
                // thread-safe, and one df serves every call on this converter.
                synchronized(df) { df.parse(value) }
            } catch (e: Exception) {
                if (strict) {
                    throw Exception("${e.message} Podporovaný formát je dd.MM.yyyy HH:mm:ss")
                } else{
                    Timber.e(e)
                    Date()
                }
            }
        }
    }

    override fun write(value: Date?): String? {
        return synchronized(df) { df.format(value) }
    }
}
