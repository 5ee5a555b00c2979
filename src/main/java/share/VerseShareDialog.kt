/*
 * Holds one entry, which only update can replace; it is null until update is first called.
 */
package share

import entries.IndexEntry

/** Keeps the latest reading offered for sharing and indexing. */
class VerseShareDialog {
    var entry: IndexEntry? = null
        private set

    fun update(entry: IndexEntry) {
        this.entry = entry
    }
}
