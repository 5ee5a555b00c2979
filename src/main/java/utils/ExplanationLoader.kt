/*
 * Reads the whole asset on every call and keeps only the matching lines, so nothing is cached
 * between calls.
 */
package utils

import android.content.Context
import java.io.IOException

/**
 * Section titles of the versions that have no "titulos" table, read from the asset
 * "titulos<set>.txt": one "book@chapter@verse@title[@extra]" a line.
 */
object ExplanationLoader {
    /** The lines of the title set that start with the key "book@chapter@"; none when the set is missing. */
    fun load(context: Context, key: String, set: String): List<String> = try {
        // Because the key ends with "@", chapter 2's key does not match lines of chapter 20.
        context.assets.open("titulos$set.txt").bufferedReader().readLines().filter { it.startsWith(key) }
    } catch (e: IOException) {
        // A missing asset gives an empty list, the same result as a set with no matching lines.
        emptyList()
    }
}
