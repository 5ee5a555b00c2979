/*
 * A Gson container. video stays null when the JSON has no such key, and its elements may be null.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models

/** Remote settings of a book (read with Gson). */
class LivroModel {
    /** One entry a chapter: the chapter's video id; or, for background music, the versions that have it. */
    class LivroModelInfo {
        var video: List<String?>? = null
    }
}
