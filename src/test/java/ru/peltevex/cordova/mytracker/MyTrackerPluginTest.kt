/*
 * Robolectric tests that drive the MyTracker plugin's actions through App.exec. They read what
 * reached the tracker from the lines the tracker stub logs under the tag "MyTracker". The launch
 * and tracked events show up in that log only once a flush writes them out. A flush line starts
 * with "flush: " and carries the current user params, the config and the debug mode.
 */
package ru.peltevex.cordova.mytracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.peltevex.taksolet.App

@RunWith(RobolectricTestRunner::class)
class MyTrackerPluginTest
{
    private val activity = App.start()

    private fun exec(action: String, args: String = "[]") = App.exec(activity, "MyTracker", action, args)

    /** What the tracker stand-in has handed on so far. */
    private fun trackerLog() = ShadowLog.getLogsForTag("MyTracker").map { it.msg }

    // Throws if nothing has been flushed yet, so tests that call it without exec("flush") rely on
    // the action flushing by itself.
    private fun lastFlush() = trackerLog().last { it.startsWith("flush: ") }

    // The whole log is the failure message, so a failing test shows what did arrive.
    private fun assertTracked(line: String) = assertTrue(trackerLog().toString(), trackerLog().contains(line))

    @Test
    fun initializeStartsTheTrackerAndTracksTheLaunch()
    {
        assertEquals("S01 cb sOK", exec("initialize", """["some-key", true]"""))
        assertTracked("tracker started with key some-key for ru.peltevex.taksolet, debug mode true")
        // With the second argument left out, debug mode comes through as false.
        exec("initialize", """["other-key"]""")
        assertTracked("tracker started with key other-key for ru.peltevex.taksolet, debug mode false")

        // The launch was only buffered, so it is in the log only after this flush.
        exec("flush")
        assertTracked("launch MainActivity, user id hash null, level 0, params null")
    }

    @Test
    fun trackerSettingsReachTheTracker()
    {
        exec("setForcingPeriod", "[10]")
        exec("setLaunchTimeout", "[20]")
        exec("setBufferingPeriod", "[30]")
        exec("setLocationTrackingMode", "[1]")
        assertEquals("S01 cb sOK", exec("setDebugMode", "[true]"))
        exec("flush")
        // All four config settings and the debug flag arrive in a single flush line.
        assertTrue(lastFlush().endsWith("forcing period 10, launch timeout 20, buffering period 30, " +
            "location tracking mode 1, debug mode true"))
    }

    @Test
    fun userParamsAreFlushedAtOnce()
    {
        // No explicit flush here: lastFlush() finds a line only because setting a user param
        // flushes at once.
        assertEquals("S01 cb sOK", exec("setAge", "[30]"))
        assertTrue(lastFlush().startsWith("flush: age 30,"))
        exec("setGender", "[1]")
        assertTrue(lastFlush().contains("gender 1,"))
        exec("setCustomUserId", """["u1"]""")
        assertTrue(lastFlush().contains("custom user id u1,"))
    }

    @Test
    fun eventsAreFlushedAtOnceWithTheirParamsAsText()
    {
        // Event params reach the tracker as a string map, so the number 5 becomes the text 5.
        assertEquals("S01 cb sOK", exec("trackEvent", """["purchase", {"n": 5, "currency": "RUB"}]"""))
        assertTracked("event purchase, user id hash null, level 0, params {n=5, currency=RUB}")
        exec("trackLoginEvent", """["login", "hash1"]""")
        assertTracked("login login, user id hash hash1, level 0, params null")
        // A nested object value is passed on as its JSON text.
        exec("trackRegistrationEvent", """["signup", "hash2", {"via": {"sms": true}}]""")
        assertTracked("registration signup, user id hash hash2, level 0, params {via={\"sms\":true}}")
        // Invite events have no name, so the tracker records null there.
        exec("trackInviteEvent", """[{"to": "friend"}]""")
        assertTracked("invite null, user id hash null, level 0, params {to=friend}")
        exec("trackLevelEvent", "[3]")
        assertTracked("level null, user id hash null, level 3, params null")
    }

    @Test
    fun badCallsAnswerErrors()
    {
        assertEquals("F09 cb sAction not found: fly", exec("fly"))
        // A value of the wrong type answers the JSON conversion error instead of being set.
        assertEquals("F09 cb sValue old at 0 of type java.lang.String cannot be converted to int",
            exec("setAge", """["old"]"""))
    }
}
