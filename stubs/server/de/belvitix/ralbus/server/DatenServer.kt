package de.belvitix.ralbus.server

/*
 * Stand-in for the two servers the app names: the data server (UpdateActivity's CSV files,
 * https://data.example/data/rbapp/...) and the picture server (StellplatzDetailFragment's and
 * BildDialog's https://www.camping-guide.example/images/sobipro/...). It serves the files under
 * stubs/server/files over plain HTTP on 127.0.0.1 (JDK HttpServer) and, inside this JVM, sends the
 * app's https requests for those two hosts there; other https addresses keep the JDK's handler.
 * Use: DatenServer.start() once before the app loads data (tests, the start class); calling it
 * again, also from another Robolectric class loader, changes nothing.
 */

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object DatenServer {

    val HOSTS = setOf("data.example", "www.camping-guide.example")

    // A system property, as Robolectric loads this class once per sandbox class loader
    private const val PORT = "datenserver.port"

    /** Starts the server and the https redirect once per JVM; returns the server's port. */
    @JvmStatic
    fun start(): Int = synchronized(System.getProperties()) {
        System.getProperty(PORT)?.let { return it.toInt() }
        val root = File(System.getProperty("basedir", "."), "stubs/server/files").canonicalFile
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val file = File(root, ex.requestURI.path).canonicalFile
            val daten = if (file.isFile && file.path.startsWith(root.path)) file.readBytes() else null
            ex.sendResponseHeaders(if (daten == null) 404 else 200, daten?.size?.toLong() ?: -1)
            daten?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        val port = server.address.port

        // The JDK's own https handler, taken before the factory is set: a URL made with this one
        // as its context keeps its handler
        val jdkHttps = URL("https://localhost/")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    if (u.host in HOSTS) URL("http", "127.0.0.1", port, u.file).openConnection()
                    else URL(jdkHttps, u.toExternalForm()).openConnection()
            }
        }
        System.setProperty(PORT, port.toString())
        port
    }
}
