/*
 * A Gson holder whose getter returns an empty list instead of null when the JSON lacks string_cod.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models

/** Remote settings of reading plans (read with Gson). */
class PlanoModel {
    /** The verses that have reels, as "book_chapter_verse". */
    class PlanoModelInfo {
        private val string_cod: List<String>? = null

        fun getString_cod(): List<String> = string_cod ?: emptyList()
    }
}
