/*
 * Starts the app under Robolectric and checks that it reaches RESUMED. It also checks that both
 * plugins logged their startup lines: the certificate read and the tracker's initialize.
 */
package ru.peltevex.taksolet

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest
{
    @Test
    fun startsWithBothPluginsLoaded()
    {
        val activity = App.start()

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        // Joins each tag and message, so an expected line names its source.
        val logs = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }
        assertTrue(logs.toString(), logs.contains("RussianCertificates: readPemCert: russian_trusted_sub_ca"))
        assertTrue(logs.toString(), logs.contains("MyTrackerPlugin: MyTracker initialize"))
    }
}
