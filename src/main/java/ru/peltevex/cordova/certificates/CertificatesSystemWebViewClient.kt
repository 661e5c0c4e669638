/*
 * Decides how SSL errors in the Cordova system WebView are handled, optionally re-checking
 * rejected certificates against the plugin's own trust managers. While disabled, every error goes
 * to SystemWebViewClient. While enabled, only errors whose primary error is SSL_UNTRUSTED are
 * checked. The leaf certificate is pulled out of SslCertificate by reflection and offered to the
 * X509 trust managers of tmf. The load proceeds only when one of them accepts it and no host
 * mismatch is flagged; otherwise it is cancelled.
 */
package ru.peltevex.cordova.certificates

import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.apache.cordova.engine.SystemWebViewClient
import org.apache.cordova.engine.SystemWebViewEngine

class CertificatesSystemWebViewClient(parentEngine: SystemWebViewEngine, private val tmf: TrustManagerFactory?) : SystemWebViewClient(parentEngine)
{
    /**
     * False at construction, so a new client behaves like the base class until
     * setEnableCertificates(true) is called.
     */
    private var isCertificatesEnabled = false

    fun setEnableCertificates(enableCertificates: Boolean)
    {
        isCertificatesEnabled = enableCertificates
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError)
    {
        if (!isCertificatesEnabled)
        {
            Log.d(LOG_TAG, "certificates not enabled, error ${error.primaryError}")
            return super.onReceivedSslError(view, handler, error)
        }

        Log.d(LOG_TAG, "onReceivedSslError: certificates enabled")

        // Get certificate
        val certificate = error.certificate
        val userCommonName = certificate.issuedTo.dName
        val certIssuer = certificate.issuedBy.dName
        Log.d(LOG_TAG, "$userCommonName, valid till ${certificate.validNotAfterDate}, issued by $certIssuer")

        // Verify incoming certificate
        var serverTrusted = false
        // Any other primary error, such as an expired certificate, leaves serverTrusted false, so
        // the request is cancelled rather than passed to the base class.
        when (error.primaryError)
        {
            SslError.SSL_UNTRUSTED ->
            {
                Log.d(LOG_TAG, "SSL_UNTRUSTED: checking certificate")
                try
                {
                    // Get X509Certificate from SslCertificate instance
                    val x509CertificateField = certificate.javaClass.getDeclaredField("mX509Certificate")
                    x509CertificateField.isAccessible = true
                    val x509Certificate = x509CertificateField.get(certificate) as X509Certificate

                    // Run certificates verification process
                    for (trustManager in this.tmf!!.trustManagers)
                    {
                        if (trustManager is X509TrustManager)
                        {
                            Log.d(LOG_TAG, "trustManager is X509TrustManager")
                            try
                            {
                                // The chain holds only the leaf, so the certificate that issued it
                                // must itself be one of the stored trust anchors. Any rejection
                                // throws, and the next trust manager is tried.
                                trustManager.checkServerTrusted(arrayOf(x509Certificate), "generic");
                                serverTrusted = true
                                break
                            }
                            catch (e: Exception)
                            {
                                Log.e(LOG_TAG, "verify trustManager failed", e);
                            }
                        }
                    }
                }
                catch (e: NullPointerException)
                {
                    Log.e(LOG_TAG, "TrustManagerFactory not initialized");
                }
                catch (e: Exception)
                {
                    Log.e(LOG_TAG, "certificate verification failed", e);
                }
            }
            else -> Log.e(LOG_TAG, "other error: ${error.primaryError} on ${error.url}")
        }

        // hasError tests every flagged error, not just the primary one, so a chain trusted for
        // another host is still refused.
        if (serverTrusted && error.hasError(SslError.SSL_IDMISMATCH))
        {
            Log.e(LOG_TAG, "certificate does not match host ${error.url}")
            serverTrusted = false
        }

        Log.d(LOG_TAG, "server trusted: $serverTrusted")
        if (serverTrusted)
        {
            handler.proceed()
        } else
        {
            handler.cancel()
        }
    }

    companion object
    {
        const val LOG_TAG = "RussianCertificates"
    }
}
