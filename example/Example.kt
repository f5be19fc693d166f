// The app's part, played on this machine: serves a folder on loopback as a stand-in for the data
// API, reads one document from it through the library's Retrofit and prints what came back.
package cz.jalmevel.et_preparator.example

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.LiveData
import com.sun.net.httpserver.HttpServer
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_preparator.BasePreparatorClientConfig
import cz.jalmevel.et_preparator.StringPath
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import timber.log.Timber

/**
 * Each PropertyElement is filled from the child element of the same name; text holds a URL, and
 * reading it downloads that URL through the config's client.
 */
@Xml(name = "document")
class Document {
    @PropertyElement var count: Int = 0
    @PropertyElement var id: Long? = null
    @PropertyElement var price: Float = 0f
    @PropertyElement var open: Boolean? = null
    @PropertyElement var updated: Date? = null
    @PropertyElement var title: String? = null
    @PropertyElement var text: StringPath? = null
}

interface DataService {
    @GET("{name}")
    fun document(@Path("name") name: String): LiveData<Document>
}

fun main(args: Array<String>) {
    val folder = File(args.getOrElse(0) { "stubs/data" })
    val port = 8765
    // Prints only the message. Timber makes a lone throwable's stack trace the message, so
    // Timber.e(e) still shows it.
    Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = System.err.println(message)
    })

    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    // Every request path is resolved under the folder. Anything that is not a regular file,
    // directories included, gets 404.
    server.createContext("/") { exchange ->
        val file = File(folder, exchange.requestURI.path)
        val body = if (file.isFile) file.readBytes() else ByteArray(0)
        // A length of 0 makes HttpServer use chunked encoding, so the empty 404 body ends when the
        // stream closes.
        exchange.sendResponseHeaders(if (file.isFile) 200 else 404, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()

    // No Android looper outside an app: this thread plays the main thread and runs what is posted.
    val mainThread = Thread.currentThread()
    // Holds what LiveData posts to the main thread. The callback's postValue lands here from an
    // OkHttp thread.
    val posted = LinkedBlockingQueue<Runnable>()
    // This must be set before observeForever, which checks isMainThread through this delegate
    // instead of Android's main looper.
    ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        override fun executeOnDiskIO(runnable: Runnable) = Thread(runnable).start()
        override fun postToMainThread(runnable: Runnable) = posted.put(runnable)
        override fun isMainThread() = Thread.currentThread() == mainThread
    })

    val config = object : BasePreparatorClientConfig() {
        override fun interceptRetrofit(builder: Retrofit.Builder) {
            builder.baseUrl("http://localhost:$port/")
        }
    }
    // The request goes out only once observeForever activates the LiveData. The observer then gets
    // the parsed document, or null on a failure or HTTP error.
    config.retrofit.create(DataService::class.java).document(args.getOrElse(1) { "document.xml" })
        .observeForever { document ->
            if (document == null) println("Dokument nebyl načten.")
            else Document::class.java.declaredFields.forEach { field ->
                field.isAccessible = true
                println("${field.name}: ${field.get(document)}")
            }
        }
    // Blocks until the one posted value arrives and runs it here, which calls the observer. If
    // nothing is ever posted, it waits forever.
    posted.take().run()
    server.stop(0)
    // OkHttp's dispatcher threads are not daemons. Shutting them down lets the JVM exit at once.
    config.httpClient.dispatcher().executorService().shutdown()
}
