/*
 * Stand-in (not the real service): a small local replacement for the app's servers and its Auth0
 * tenant, for StartApp and tests only (compiled with the tests; the app doesn't ship it).
 *
 * It is an HTTPS tunnelling proxy: the device's settings (https.proxyHost/Port and a trust store
 * holding this run's CA) send every https request of the app here, with the app's URLs unchanged.
 * A CONNECT for a host the app names is upgraded to TLS with a certificate for that host; any other
 * host (the SDKs' own) is refused at once. Requests are then routed by host and path to the
 * handlers of each area (AuthRoutes, BrowseRoutes, PersonalRoutes, AccountRoutes, CreatorRoutes),
 * which answer from the in-memory [Store] loaded from data.json and keep what the app sends.
 */
package server

import java.io.File
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StandIn {

    /** Every host the app's code names (the certificate's subject alternative names), and localhost. */
    val hosts = listOf(
        "localhost", "api-gateway.example", "prod-api-gateway.example", "qa-api-gateway.example",
        "api-gateway.creatorhub.example", "prod-api-gateway.creatorhub.example", "tyk-gateway.creatorhub.example",
        "prod-tyk-gateway-v3.creatorhub.example", "prod-tyk.creatorhub.example", "ln-rules.creatorhub.example",
        "auth.creatorhub.example", "api-gateway.shop.example", "prod-api-gateway.shop.example",
        "api-gateway.service.example", "prod-api-gateway.service.example", "tyk-gateway.service.example",
        "prod-brand-discovery.service.example", "prod-brand-discovery.partner-host.example",
        "auth.shopapp.example", "auth.shopper.example", "auth.storefront.example", "auth.service.example",
        "auth.login.example", "api-gateway.flags.example", "on.shoplinks.example", "static.shopapp.example",
        "static.example", "static-content.example", "static.storefront.example", "static.shopfeed.example",
        "static.promo-assets.example", "static.links.example", "static.cdn.example", "static.app.example",
        "images.liketoknow.it", "images.example", "images.cdn.example", "images.shop.example",
        "images.catalog.example", "product-images.example", "media.example", "avatar-cdn.example",
        "www.shopltk.com", "creator.shopltk.com", "www.storefront.example", "www.shop.example",
        "www.shopapp.example", "creator.storefront.example", "creator.collab-platform.example",
        "support.zendesk.example", "help.support.example", "catalog-portal.example", "company.example",
        "legal.example", "www.shop-collections.example", "www.market.example", "www.catalog.example",
    )

    /**
     * A route: [method] and [host] (null: any host the app names) and a path pattern with {name} parts
     * (one path segment each) or one {name...} part (the rest of the path).
     */
    class Route(val method: String, val host: String?, pattern: String, val handle: (Call) -> MockResponse) {
        private val part = Regex("\\{(\\w+)(\\.\\.\\.)?}")
        private val names = part.findAll(pattern).map { it.groupValues[1] }.toList()
        private val regex = pattern.trimEnd('/').let { p ->
            val groups = part.findAll(p).map { if (it.groupValues[2].isEmpty()) "([^/]+)" else "(.+)" }.toList() + ""
            Regex("^" + p.split(part).zip(groups).joinToString("") { (text, group) -> Regex.escape(text) + group } + "/?$")
        }

        fun match(method: String, host: String, path: String): Map<String, String>? {
            if (method != this.method || (this.host != null && this.host != host)) return null
            val m = regex.find(path) ?: return null
            return names.zip(m.groupValues.drop(1)).toMap()
        }
    }

    private val routes = CopyOnWriteArrayList<Route>()

    /** Every request the stand-in answered, in order (host, method, path with query). */
    val log = CopyOnWriteArrayList<String>()

    lateinit var store: Store
        private set

    private var server: MockWebServer? = null
    val port: Int get() = server!!.port

    /** The CA of this run, which the device trusts (one per JVM: the default SSL context is built once). */
    val ca: HeldCertificate by lazy { HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in CA").build() }

    fun route(method: String, host: String?, pattern: String, handle: (Call) -> MockResponse) {
        routes += Route(method, host, pattern, handle)
    }

    /**
     * Starts the stand-in (once per JVM) with the data of [dataFile] and points the device's
     * settings at it: the https proxy, and a trust store that holds the CA.
     */
    @Synchronized
    fun start(dataFile: File = File("stubs/server/data.json")): StandIn {
        if (server != null) return this
        store = Store.load(dataFile)
        AuthRoutes.register(this)
        BrowseRoutes.register(this)
        PersonalRoutes.register(this)
        AccountRoutes.register(this)
        CreatorRoutes.register(this)

        val cert = HeldCertificate.Builder().commonName("localhost")
            .apply { hosts.forEach { addSubjectAlternativeName(it) } }
            .signedBy(ca).build()
        val tls = HandshakeCertificates.Builder().heldCertificate(cert, ca.certificate).build()
        // The JDK's TLS (the server's side) sets up its named groups once, from the first EC
        // provider; do it now, before Robolectric puts Conscrypt first.
        System.err.println("stand-in: first security provider " + java.security.Security.getProviders().first().name)
        tls.sslSocketFactory().createSocket().close()
        server = MockWebServer().apply {
            useHttps(tls.sslSocketFactory(), true)
            protocols = listOf(Protocol.HTTP_1_1)
            dispatcher = StandInDispatcher()
            start()
        }

        val trust = File.createTempFile("stand-in-ca", ".p12").apply { deleteOnExit() }
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stand-in-ca", ca.certificate)
        }
        trust.outputStream().use { keyStore.store(it, TRUST_PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", trust.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port.toString())
        System.setProperty("http.nonProxyHosts", "")
        return this
    }

    private const val TRUST_PASSWORD = "stand-in"

    private class StandInDispatcher : Dispatcher() {
        private val upgrade get() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

        override fun peek(): MockResponse = upgrade

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") {
                val host = request.requestLine.split(' ').getOrNull(1)?.substringBefore(':').orEmpty()
                return if (host in hosts) upgrade
                else MockResponse().setResponseCode(403).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END)
            }
            val host = (request.getHeader("Host") ?: request.getHeader(":authority") ?: "").substringBefore(':')
            val path = request.requestUrl?.encodedPath ?: request.path.orEmpty().substringBefore('?')
            val decoded = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")
            log += "$host ${request.method} ${request.path}"
            for (route in routes) {
                val params = route.match(request.method.orEmpty(), host, decoded) ?: continue
                return try {
                    route.handle(Call(request, host, decoded, params))
                } catch (e: Exception) {
                    System.err.println("stand-in: ${request.method} $host${request.path} failed: $e")
                    e.printStackTrace()
                    Call.error(500, e.toString())
                }
            }
            System.err.println("stand-in: no route for ${request.method} $host${request.path}")
            return Call.error(404, "no route for ${request.method} ${request.path}")
        }
    }
}
