// Stand-in for the library maker's publishable-key server
package keyserver

import android.content.Context
import com.selnonex.olopay.api.IOloPayApiInitializer.GooglePay
import com.sun.net.httpserver.HttpServer
import java.net.*

fun startKeyServer(context: Context, key: String): HttpServer =
    HttpServer.create(InetSocketAddress("localhost", URL(context.getString(GooglePay.publishableKeyResource)).port), 0).apply {
        createContext("/") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.write("""{"key": "$key"}""".toByteArray())
            it.close()
        }
        start()
    }
