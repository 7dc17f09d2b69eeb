package pro.dorlevia.ftl.euvic.core.mailSender

import java.security.Provider
import java.security.SecureRandom
import java.security.Security

import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLContextSpi
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLServerSocketFactory
import javax.net.ssl.SSLSessionContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Security provider the mail sender registers, so the SMTP connection always finds a TLS context.
 * Added after the platform providers, it serves TLS through the first other provider that has it.
 */
@Suppress("DEPRECATION")
class JSSEProvider : Provider("HarmonyJSSE", 1.0, "Harmony JSSE Provider") {

    init {
        put("SSLContext.TLS", TlsContextSpi::class.java.name)
        put("Alg.Alias.SSLContext.TLSv1", "TLS")
    }

    class TlsContextSpi : SSLContextSpi() {
        private val delegate: SSLContext = SSLContext.getInstance(
                "TLS",
                Security.getProviders("SSLContext.TLS").first { it !is JSSEProvider }
        )

        override fun engineInit(km: Array<KeyManager>?, tm: Array<TrustManager>?, sr: SecureRandom?) {
            delegate.init(km, tm, sr)
        }

        override fun engineGetSocketFactory(): SSLSocketFactory = delegate.socketFactory

        override fun engineGetServerSocketFactory(): SSLServerSocketFactory = delegate.serverSocketFactory

        override fun engineCreateSSLEngine(): SSLEngine = delegate.createSSLEngine()

        override fun engineCreateSSLEngine(host: String?, port: Int): SSLEngine = delegate.createSSLEngine(host, port)

        override fun engineGetServerSessionContext(): SSLSessionContext = delegate.serverSessionContext

        override fun engineGetClientSessionContext(): SSLSessionContext = delegate.clientSessionContext
    }
}
