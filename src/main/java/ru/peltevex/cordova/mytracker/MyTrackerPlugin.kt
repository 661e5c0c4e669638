/*
 * Passes Cordova actions on to the static MyTracker SDK API. execute dispatches on the action
 * name, reads positional arguments from the JSONArray and answers the callback. Setters for user
 * parameters and all tracking calls flush right away, while tracker-config setters do not. The
 * "initialize" action sets debug mode, initialises the tracker with the API key and the
 * Application, and records a launch for the current activity. JSON errors become error callbacks
 * with a false result.
 */
package ru.peltevex.cordova.mytracker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.my.tracker.MyTracker
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyTrackerPlugin : CordovaPlugin()
{
    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView)
    {
        super.initialize(cordova, webView)
        Log.d(LOG_TAG, "MyTracker initialize")
    }

    /**
     * Recomputed from cordova on each access, so it must not be read before initialize has set
     * cordova.
     */
    private val activity: Activity
        get() = cordova.activity

    private val applicationContext: Context
        get() = activity.applicationContext

    private val application: Application
        get() = activity.application

    /**
     * Each value is read with getString, which turns non-string values into text, for example
     * {"n": 5} becomes n -> "5". A later duplicate key cannot occur because JSONObject keys are
     * unique.
     */
    fun JSONObject.toStringMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val keysItr = this.keys()

        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = getString(key)
            map[key] = value
        }

        return map
    }

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean
    {
        // The when yields the Boolean returned by callbackSuccess (true) or callbackError (false),
        // which becomes the value of execute.
        return try {
            Log.d(LOG_TAG, "Executing action $action: $args")
            when (action)
            {
                "setForcingPeriod" -> {
                    // Config changes are not followed by flush, unlike the parameter setters
                    // below.
                    MyTracker.getTrackerConfig().setForcingPeriod(args.getInt(0))
                    callbackSuccess(callbackContext)
                }
                "setAge" -> {
                    MyTracker.getTrackerParams().setAge(args.getInt(0))
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "setGender" -> {
                    MyTracker.getTrackerParams().setGender(args.getInt(0))
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "setCustomUserId" -> {
                    MyTracker.getTrackerParams().setCustomUserId(args.getString(0))
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "setLaunchTimeout" -> {
                    MyTracker.getTrackerConfig().setLaunchTimeout(args.getInt(0))
                    callbackSuccess(callbackContext)
                }
                "setBufferingPeriod" -> {
                    MyTracker.getTrackerConfig().setBufferingPeriod(args.getInt(0))
                    callbackSuccess(callbackContext)
                }
                "setLocationTrackingMode" -> {
                    MyTracker.getTrackerConfig().setLocationTrackingMode(args.getInt(0))
                    callbackSuccess(callbackContext)
                }
                "setDebugMode" -> {
                    MyTracker.setDebugMode(args.getBoolean(0))
                    callbackSuccess(callbackContext)
                }
                "flush" -> {
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "trackEvent" -> {
                    val name: String = args.getString(0)
                    // optJSONObject gives null when index 1 is missing or is not an object, so the
                    // event is sent with null params.
                    val params: Map<String, String>? = args.optJSONObject(1)?.toStringMap()
                    Log.d(LOG_TAG, "trackEvent: $name, ${args.optJSONObject(1)}, $params")
                    MyTracker.trackEvent(name, params)
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "trackLoginEvent" -> {
                    val name: String = args.getString(0)
                    // optString returns an empty string, not null, when the argument is missing,
                    // so the SDK receives "" in that case.
                    val userIdHash: String? = args.optString(1)
                    val params: Map<String, String>? = args.optJSONObject(2)?.toStringMap()
                    Log.d(LOG_TAG, "trackLoginEvent: $name, $userIdHash, ${args.optJSONObject(2)}, $params")
                    MyTracker.trackLoginEvent(name, userIdHash, params)
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "trackRegistrationEvent" -> {
                    val name: String = args.getString(0)
                    val userIdHash: String? = args.optString(1)
                    val params: Map<String, String>? = args.optJSONObject(2)?.toStringMap()
                    Log.d(LOG_TAG, "trackRegistrationEvent: $name, $userIdHash, ${args.optJSONObject(2)}, $params")
                    MyTracker.trackRegistrationEvent(name, userIdHash, params)
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "trackInviteEvent" -> {
                    val params: Map<String, String>? = args.optJSONObject(0)?.toStringMap()
                    MyTracker.trackInviteEvent(params)
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "trackLevelEvent" -> {
                    // optInt yields 0 when the level is missing or not numeric, whereas getInt
                    // would have thrown.
                    val level: Int = args.optInt(0)
                    val params: Map<String, String>? = args.optJSONObject(1)?.toStringMap()
                    MyTracker.trackLevelEvent(level, params)
                    MyTracker.flush()
                    callbackSuccess(callbackContext)
                }
                "initialize" -> {
                    val apiKey: String = args.getString(0)
                    // Debug mode defaults to false here, which overrides the default of true
                    // declared on init.
                    val isDebugModeEnable: Boolean = args.optBoolean(1, false)
                    init(apiKey, isDebugModeEnable)
                    callbackSuccess(callbackContext)
                }
                else -> callbackError(callbackContext, "Action not found: $action")
            }
        } catch (e: JSONException) {
            callbackError(callbackContext, e.message)
        }
    }

    private fun callbackSuccess(callbackContext: CallbackContext): Boolean {
        callbackContext.success()
        return true
    }

    /**
     * A null message, which e.message can produce, is passed through to callbackContext.error
     * unchanged.
     */
    private fun callbackError(callbackContext: CallbackContext, error: String?): Boolean {
        Log.e(LOG_TAG, "Action error: $error")
        callbackContext.error(error)
        return false
    }

    /**
     * Debug mode is set before initTracker so that it applies to initialisation. The launch is
     * tracked only after the tracker has been initialised.
     */
    private fun init(
        apiKey: String,
        isDebugModeEnable: Boolean = true,
    ) {
        Log.d(LOG_TAG, "MyTracker init: key $apiKey, debugMode $isDebugModeEnable")
        MyTracker.setDebugMode(isDebugModeEnable)
        MyTracker.initTracker(apiKey, application)
        MyTracker.trackLaunchManually(activity)
    }

    companion object {
        private const val LOG_TAG = "MyTrackerPlugin"
    }
}
