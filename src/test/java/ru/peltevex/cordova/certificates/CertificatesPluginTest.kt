/*
 * Robolectric tests for the Certificates plugin. They check that its "enableCertificates" action
 * installs a CertificatesSystemWebViewClient on the WebView, and that this client proceeds or
 * cancels on SSL errors. enable() runs the action through App.exec. decide() builds an SslError
 * around a PEM test resource and hands it to whatever client the WebView holds. It then reports
 * which handler method that client called.
 */
package ru.peltevex.cordova.certificates

import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.webkit.SslErrorHandler
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.peltevex.taksolet.App
import ru.peltevex.taksolet.MainActivity

@RunWith(RobolectricTestRunner::class)
class CertificatesPluginTest
{
    private val activity: MainActivity = App.start()

    private fun enable(args: String): String
    {
        val answer = App.exec(activity, "Certificates", "enableCertificates", args)
        // Runs the tasks queued on the main looper, so any work the action posted there is
        // finished before the test looks at the WebView.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    private fun decide(certificateFile: String, vararg errors: Int): String
    {
        val certificate = javaClass.getResourceAsStream("/$certificateFile").use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        // SslError takes its first error in the constructor, and addError adds the rest, so one
        // error can carry several at once. At least one error must be given.
        val error = SslError(errors[0], SslCertificate(certificate), "https://localhost/")
        errors.drop(1).forEach { error.addError(it) }
        // Stays "none" if the client neither proceeds nor cancels.
        var decision = "none"
        val handler = object : SslErrorHandler()
        {
            override fun proceed() { decision = "proceed" }
            override fun cancel() { decision = "cancel" }
        }
        val webView = App.webView(activity)
        // Calls the client's hook directly instead of loading a page over TLS.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error)
        return decision
    }

    @Test
    fun enableCertificatesSetsTheWebViewClient()
    {
        assertEquals("S01 cb sOK", enable("[true]"))
        assertTrue(shadowOf(App.webView(activity)).webViewClient is CertificatesSystemWebViewClient)

        // An empty argument array gets the same answer as an unknown action.
        assertEquals("F07 cb sInvalid action", enable("[]"))
        assertEquals("F07 cb sInvalid action", App.exec(activity, "Certificates", "other", "[true]"))
    }

    @Test
    fun sslErrorsAreDecidedByTheBundledCertificates()
    {
        enable("[true]")
        assertEquals("proceed", decide("server_trusted.pem", SslError.SSL_UNTRUSTED))
        assertEquals("cancel", decide("server_unknown.pem", SslError.SSL_UNTRUSTED))
        // A trusted certificate is still cancelled when a host mismatch comes with it.
        assertEquals("cancel", decide("server_trusted.pem", SslError.SSL_UNTRUSTED, SslError.SSL_IDMISMATCH))
        assertEquals("cancel", decide("server_trusted.pem", SslError.SSL_EXPIRED))

        // Once disabled, even the trusted certificate is cancelled.
        enable("[false]")
        assertEquals("cancel", decide("server_trusted.pem", SslError.SSL_UNTRUSTED))
    }
}
