/*
 * Tests the XML side of BasePreparatorClientConfig through a subclass aimed at a MockWebServer. It
 * covers lenient reading of bad values, the strict converters' Czech messages and Long history,
 * StringPath downloads through the config's own client, and writing a model out. The throwable of
 * every Timber log is collected in logged, so tests can count failures.
 */
package cz.jalmevel.et_preparator

import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_preparator.type_converters.DateTypeConverter
import cz.jalmevel.et_preparator.type_converters.FloatConverter
import cz.jalmevel.et_preparator.type_converters.IntConverter
import cz.jalmevel.et_preparator.type_converters.LongConverter
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import retrofit2.Retrofit
import timber.log.Timber

@Xml(name = "model")
class Model {
    @PropertyElement var count: Int? = null
    @PropertyElement var id: Long? = null
    @PropertyElement var ratio: Float? = null
    @PropertyElement var price: Float = 0f
    @PropertyElement var open: Boolean? = null
    @PropertyElement var date: Date? = null
    @PropertyElement var title: String? = null
    @PropertyElement var text: StringPath? = null
}

/**
 * Open so that a test can swap in its own httpClient while keeping the mock server as the base
 * URL.
 */
open class TestConfig(val server: MockWebServer) : BasePreparatorClientConfig() {
    override fun interceptRetrofit(builder: Retrofit.Builder) {
        builder.baseUrl(server.url("/"))
    }
}

class ConfigTest {
    private val server = MockWebServer()
    private val logged = mutableListOf<Throwable?>()
    private val config = TestConfig(server)

    /**
     * Timber's trees are global, so earlier ones are removed and only this instance's collector
     * counts.
     */
    init {
        Timber.uprootAll()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += t
            }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun read(xml: String) = config.tikXml.read(Buffer().writeUtf8(xml), Model::class.java)

    @Test
    fun lenientValuesReadAsNullAndAreLoggedAndUnknownXmlIsSkipped() {
        val model = read(
            "<model><count>x</count><id>1,5</id><ratio>1,5</ratio><price>2.5</price><open>ano</open>" +
                "<date>zítra</date><title>a &amp; b &lt; c</title><unknown><a>1</a></unknown></model>"
        )
        assertNull(model.count)
        assertNull(model.id)
        assertNull(model.ratio)
        // 2.5 with a dot is the one well-formed number here. "1,5" with a comma fails for both
        // Long and Float.
        assertEquals(2.5f, model.price)
        assertEquals(false, model.open)
        // An unreadable date reads not as null but as a fresh Date, checked to within a minute of
        // now.
        assertTrue(Math.abs(model.date!!.time - System.currentTimeMillis()) < 60_000)
        assertEquals("a & b < c", model.title)
        // Four failures are logged in all. The unknown element and its children are skipped
        // without failing the read.
        assertEquals(4, logged.size)
    }

    @Test
    fun strictConvertersThrowCzechMessagesAndLongKeepsWhatItConverted() {
        // The history is read through a static getter, so it is shared by all LongConverter
        // instances.
        assertEquals("Žádné předcházející zkonvertované Long.", LongConverter.getLastConverted())
        fun message(read: () -> Any?) = runCatching(read).exceptionOrNull()?.message
        assertEquals("Neplatný datový typ pro hodnotu: \"x\" (nejedná se o Int)", message { IntConverter(true).read("x") })
        assertEquals("Neplatný datový typ pro hodnotu: \"x\" (nejedná se o Long)", message { LongConverter(true).read("x") })
        assertEquals("Neplatný datový typ pro hodnotu: \"1,5\" (nejedná se o Float)", message { FloatConverter(true).read("1,5") })
        assertTrue(message { DateTypeConverter(true).read("zítra") }!!.endsWith("Podporovaný formát je dd.MM.yyyy HH:mm:ss"))

        (1..12).forEach { LongConverter(true).read("$it") }
        // After converting 1 to 12, the history lists the newest first and keeps eleven values, 12
        // down to 2, so 1 has dropped out.
        assertEquals("Poslední zkonvertované Long:\n" + (12 downTo 2).joinToString("\n"), LongConverter.getLastConverted())
    }

    @Test
    fun stringPathIsDownloadedThroughTheConfigsClientOrReadsNull() {
        // This client adds an X-App header, so the header seen by the server shows which client
        // fetched the text.
        val config = object : TestConfig(server) {
            override val httpClient: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor { it.proceed(it.request().newBuilder().header("X-App", "test").build()) }
                .build()
        }
        server.enqueue(MockResponse().setBody("obsah"))
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/text.txt")
        val model = config.tikXml.read(Buffer().writeUtf8("<model><text>$url</text></model>"), Model::class.java)

        assertEquals(StringPath(url.toString(), "obsah"), model.text)
        assertEquals("test", server.takeRequest().getHeader("X-App"))
        assertSame(config.httpClient, config.retrofit.callFactory())
        // The default config now gets the queued 404, so the text reads null and that is the
        // single logged failure.
        assertNull(read("<model><text>$url</text></model>").text)
        assertEquals(1, logged.size)
    }

    @Test
    fun writtenModelCarriesDateEscapedTextAndPath() {
        val model = Model().apply {
            date = Date(1_700_000_000_000)
            title = "a < b & c"
            text = StringPath("http://localhost/text.txt", "obsah")
        }
        val xml = Buffer().also { config.tikXml.write(it, model) }.readUtf8()

        assertTrue(xml, xml.contains("<title>a &lt; b &amp; c</title>"))
        assertTrue(xml, xml.contains("<text>http://localhost/text.txt</text>"))
        val date = Regex("<date>(.*)</date>").find(xml)!!.groupValues[1]
        // 1_700_000_000_000 ms is a whole second, so the dd.MM.yyyy HH:mm:ss text read back equals
        // the original Date.
        assertEquals(model.date, DateTypeConverter(true).read(date))

        // 9999 dates spread over 10 to 28 January go through one converter from parallel threads
        // and must all come back unchanged.
        val dates = List(9999) { "${10 + it % 19}.01.2020 10:00:00" }
        val shared = DateTypeConverter(true)
        assertEquals(dates, dates.parallelStream().map { shared.write(shared.read(it)) }.toList())
    }
}
