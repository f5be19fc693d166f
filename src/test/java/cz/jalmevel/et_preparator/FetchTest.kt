/*
 * Runs the full Retrofit path under Robolectric. A LiveData from the config's Retrofit is observed
 * and the main looper is pumped until one value arrives. The test then checks the parsed model
 * with its downloaded text, and null after an HTTP 500.
 */
package cz.jalmevel.et_preparator

import android.os.Looper
import androidx.lifecycle.LiveData
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET

interface ModelService {
    @GET("model.xml")
    fun model(): LiveData<Model>
}

@RunWith(RobolectricTestRunner::class)
class FetchTest {

    private fun <T> observe(liveData: LiveData<T>): T? {
        val delivered = mutableListOf<T?>()
        liveData.observeForever { delivered += it }
        val deadline = System.currentTimeMillis() + 10_000
        // Idling the main looper runs the posted value. The loop gives up after ten seconds, and
        // then the size check fails.
        while (delivered.isEmpty() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, delivered.size)
        return delivered[0]
    }

    @Test
    fun observedLiveDataDeliversTheParsedModelOrNullOnHttpError() {
        val server = MockWebServer()
        val service = TestConfig(server).retrofit.create(ModelService::class.java)
        server.enqueue(MockResponse().setBody("<model><price>2.5</price><text>${server.url("/text.txt")}</text></model>"))
        // Answers the StringPath download made while the first model is parsed.
        server.enqueue(MockResponse().setBody("obsah"))
        server.enqueue(MockResponse().setResponseCode(500))

        val model = observe(service.model())!!
        assertEquals(2.5f, model.price)
        assertEquals("obsah", model.text?.text)
        assertNull(observe(service.model()))
        server.shutdown()
    }
}
