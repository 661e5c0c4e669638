/*
 * Builds a TrustManagerFactory from two PEM certificates kept as raw Android resources, then
 * installs a WebView client that receives it when JavaScript calls the enableCertificates action.
 * Each certificate goes from raw bytes to text, then to the base64 body with the header lines
 * removed, then to decoded DER bytes, and finally to an X.509 certificate. pluginInitialize must
 * run before execute, because the factory it stores in tmf is handed to each new client.
 */
package ru.peltevex.cordova.certificates

import android.util.Base64
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.TrustManagerFactory
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine
import org.json.JSONArray
import org.json.JSONException

class CertificatesPlugin : CordovaPlugin()
{
    /**
     * Null until pluginInitialize completes, and stays null if initTrustStore throws.
     */
    private var tmf: TrustManagerFactory? = null

    private fun initTrustStore(): TrustManagerFactory
    {
        Log.d(LOG_TAG, "initTrustStore")
        val cf = CertificateFactory.getInstance("X.509")
        // Every resource is opened before the key store exists, so an unreadable certificate
        // throws here.
        val caInputStreamList = certNames.map { readPemCert(it) }

        // Create key store
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream creates an empty store; setCertificateEntry rejects a store
        // that was never loaded.
        keyStore.load(null, null)

        // Add certificates to key store
        caInputStreamList.forEachIndexed { index, inputStream ->
            val caCert = inputStream.use { cf.generateCertificate(it) }
            // The alias is the resource name at the same index, so the stream list must keep the
            // certNames order.
            keyStore.setCertificateEntry(certNames[index], caCert)
        }

        // Create trust manager to check that certificate chain corresponds to the key store
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The factory's trust managers accept only chains ending at these entries, not the
        // platform's default CAs.
        factory.init(keyStore)

        return factory
    }

    private fun readPemCert(certName: String): InputStream
    {
        Log.d(LOG_TAG, "readPemCert: $certName")
        val certContent = getPemAsString(certName).trimIndent()
        return certContent.fromPem()
    }

    private fun getPemAsString(certName: String): String
    {
        val activity = cordova.activity
        return activity.resources.openRawResource(
            activity.resources.getIdentifier(
                certName,
                "raw",
                activity.packageName
            )
        ).use { it.readBytes() }
            .toString(StandardCharsets.ISO_8859_1)
    }

    private fun String.fromPem(): InputStream
    {
        return this.pemKeyContent().fromBase64String()
    }

    private fun String.pemKeyContent(): String
    {
        // The base64 body alone: the BEGIN and END lines and the line breaks are left out.
        return this.lines().filterNot { it.startsWith("-----") }.joinToString("") { it.trim() }
    }

    private fun String.fromBase64String(): InputStream
    {
        // Base64.decode throws IllegalArgumentException on malformed input.
        return ByteArrayInputStream(Base64.decode(this, Base64.NO_WRAP))
    }

    override fun pluginInitialize()
    {
        super.pluginInitialize()
        Log.d(LOG_TAG, "pluginInitialize")
        tmf = initTrustStore()
    }

    companion object
    {
        private val certNames = listOf(ROOT_CERTIFICATE, SUB_CERTIFICATE)
        private const val LOG_TAG = "RussianCertificates"
        private const val ROOT_CERTIFICATE = "russian_trusted_root_ca"
        private const val SUB_CERTIFICATE = "russian_trusted_sub_ca"
    }

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean
    {
        if (action == "enableCertificates")
        {
            try
            {
                // A missing or non-boolean argument throws here, is caught below, and the call
                // returns false.
                val enableCertificates = args.getBoolean(0)
                Log.d(LOG_TAG, "Setting enableCertificates to $enableCertificates")

                // The block runs later on the UI thread, so success is sent before the client is
                // installed, and any failure inside only reaches the log.
                cordova.activity.runOnUiThread {
                    try {
                        // Either cast throws when a different WebView engine is in use.
                        val webViewView = webView.view as SystemWebView
                        val systemWebViewEngine = webView.engine as SystemWebViewEngine
                        val client = CertificatesSystemWebViewClient(systemWebViewEngine, tmf)
                        client.setEnableCertificates(enableCertificates)

                        webView.clearCache()
                        webView.stopLoading()
                        webViewView.webViewClient = client
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, "Error setting webview in activity", e)
                    }
                }
                callbackContext.success()

                return true
            }
            catch (e: Exception) {
                Log.e(LOG_TAG, "Error passing to UI Thread", e)
                return false
            }
        }
        // Any other action name returns false, which Cordova reports as an invalid action.
        return false
    }
}
