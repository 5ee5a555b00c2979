/*
 * Holds only compile-time string keys, which are inlined wherever they are used, so the sender and
 * the receiver of an Intent agree on them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

/** The extras that the reading-plan screens hand each other. */
object ReflexaoTextoActivityAnimation {
    const val EXTRA_PLANO = "plano"
    /**
     * EXTRA_PLAN_CODE, EXTRA_NAME and EXTRA_BOOK are the same key as EXTRA_PLANO, so one Intent
     * carries only one value under all four names.
     */
    const val EXTRA_PLAN_CODE = EXTRA_PLANO
    const val EXTRA_NAME = EXTRA_PLANO
    const val EXTRA_BOOK = EXTRA_PLANO
    const val EXTRA_DAY = "dia"
    const val EXTRA_POSITION = "posicao"
    const val EXTRA_TOTAL = "total"
    const val EXTRA_FLAG = "flag"
    const val EXTRA_CUSTOM = "custom"
    const val EXTRA_PARCELS = "parcels"
    const val EXTRA_BOOK_NAME = "book_name"
    const val EXTRA_TEXT_SIZE = "text_size"
    const val EXTRA_TEXT_COLOR = "text_color"
}
