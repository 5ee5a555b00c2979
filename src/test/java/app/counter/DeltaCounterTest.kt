/*
 * Checks that a counter sums signed deltas from its start: 5 + 3 − 10 gives −2.
 */
package app.counter

import org.junit.Assert.assertEquals
import org.junit.Test

class DeltaCounterTest {
    @Test
    fun addsPositiveAndNegativeDeltas() {
        val counter = DeltaCounter(5)
        counter.add(3)
        counter.add(-10)
        assertEquals(-2, counter.count)
    }
}
