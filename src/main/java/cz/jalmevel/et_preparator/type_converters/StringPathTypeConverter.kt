/*
 * Turns an XML element holding a URL into a StringPath by downloading that URL's text with the
 * given OkHttp client. Writing a StringPath gives back only its URL.
 */
package cz.jalmevel.et_preparator.type_converters

import com.tickaroo.tikxml.TypeConverter
import cz.jalmevel.et_preparator.StringPath
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

class StringPathTypeConverter(private val httpClient: OkHttpClient) : TypeConverter<StringPath> {

    override fun write(value: StringPath?): String? {
        return value?.path
    }

    override fun read(value: String?): StringPath? {
        // The text is downloaded at once, on the thread that parses; a failed download reads as
        // null.
        return if (value?.isNotEmpty() == true) {
            try {
                httpClient.newCall(Request.Builder().url(value).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx response is thrown so that the catch below logs it and returns
                        // null, just like a network failure.
                        throw Exception("Nepodařilo se stáhnout ${value} (HTTP ${response.code()})")
                    }
                    StringPath(value, response.body()!!.string())
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        } else
            null
    }
}
