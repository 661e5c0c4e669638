package ru.peltevex.taksolet

import android.view.ViewGroup
import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.ServiceWorkerWebSettings
import org.apache.cordova.NativeToJsMessageQueue
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The app as a user starts it, and the page's side of Cordova's bridge. */
object App
{
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun webView(activity: MainActivity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as SystemWebView

    /**
     * Calls PluginManager.exec as the page's cordova.exec does, and returns what Cordova sends
     * back to the page for that call: status, callback id and message, such as "S01 cb sOK".
     */
    fun exec(activity: MainActivity, feature: String, action: String, args: String): String
    {
        val cordovaWebView = webView(activity).cordovaWebView
        val queueField = SystemWebViewEngine::class.java.getDeclaredField("nativeToJsMessageQueue")
        queueField.isAccessible = true
        val queue = queueField.get(cordovaWebView.engine) as NativeToJsMessageQueue
        queue.setBridgeMode(0) // the no-op mode: results stay queued until the page asks
        cordovaWebView.pluginManager.exec(feature, action, "cb", args)
        return queue.popAndEncode(false).substringAfter(' ')
    }
}

/**
 * Stands in for the device's WebView provider, which Robolectric lacks, where SystemWebViewClient
 * asks for the ServiceWorkerController.
 */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController
{
    companion object
    {
        @JvmStatic
        @Implementation
        fun getInstance(): ServiceWorkerController = object : ServiceWorkerController()
        {
            override fun getServiceWorkerWebSettings(): ServiceWorkerWebSettings =
                throw UnsupportedOperationException()
            override fun setServiceWorkerClient(client: ServiceWorkerClient?) {}
        }
    }
}
