/*
 * Builds a lazily created network stack in which an OkHttp client feeds a TikXml parser and a
 * Retrofit instance. The httpClient serves both the StringPath converter and Retrofit's requests,
 * and tikXml is plugged into Retrofit as its XML converter. retrofit is the entry point for
 * service interfaces whose calls are adapted to LiveData. Each property is built on first access,
 * so reading retrofit pulls in tikXml and httpClient in that order. Subclasses can override any
 * property or use the two intercept hooks to adjust the builders.
 */
package cz.jalmevel.et_preparator

import com.android.example.github.util.LiveDataCallAdapterFactory
import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import cz.jalmevel.et_preparator.type_converters.BooleanConverter
import cz.jalmevel.et_preparator.type_converters.DateTypeConverter
import cz.jalmevel.et_preparator.type_converters.FloatConverter
import cz.jalmevel.et_preparator.type_converters.IntConverter
import cz.jalmevel.et_preparator.type_converters.LongConverter
import cz.jalmevel.et_preparator.type_converters.StringPathTypeConverter
import java.util.Date
import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BasePreparatorClientConfig {


    /**
     * Overriding this property changes the client for both StringPath conversion and Retrofit
     * requests.
     */
    open val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }


    // Hook for subclasses to customize the TikXml builder before it is built
    open fun interceptTikXml(builder: TikXml.Builder) {

    }
    open val tikXml: TikXml by lazy {
        // In non-strict mode, unknown XML is ignored and the converters log bad values instead of
        // throwing.
        val strict = false
        TikXml.Builder()
            .exceptionOnUnreadXml(strict)
            .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
            .addTypeConverter(Float::class.javaObjectType, FloatConverter(strict))
            .addTypeConverter(Float::class.java, FloatConverter(strict))
            .addTypeConverter(Date::class.java, DateTypeConverter(strict))
            .addTypeConverter(Long::class.javaObjectType, LongConverter(strict))
            .addTypeConverter(Long::class.java, LongConverter(strict))
            .addTypeConverter(Int::class.javaObjectType, IntConverter(strict))
            .addTypeConverter(Int::class.java, IntConverter(strict))
            .addTypeConverter(Boolean::class.javaObjectType, BooleanConverter(strict))
            .addTypeConverter(Boolean::class.java, BooleanConverter(strict))
            .addTypeConverter(StringPath::class.java, StringPathTypeConverter(httpClient))
            .apply { interceptTikXml(this) }
            .build()
    }


    // Hook for subclasses to customize the Retrofit builder before it is built
    open fun interceptRetrofit(builder: Retrofit.Builder) {

    }
    open val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("http://api.example/data/")
            .addConverterFactory(TikXmlConverterFactory.create(tikXml))
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .client(httpClient)
            .apply { interceptRetrofit(this) }
            .build()
    }
}
