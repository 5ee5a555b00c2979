/*
 * Holds a mutable integer total that add shifts by a signed amount.
 */
package app.counter

data class DeltaCounter(var count: Int = 0) {
        fun add(i: Int) {
            count += i
        }
    }
