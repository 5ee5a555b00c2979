/*
 * A plain mutable holder that the reading screen fills and VerseAdapter reads when it binds a row;
 * it computes nothing itself.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models

import android.graphics.Typeface
import android.text.Spanned
import android.view.View

/** One row of the reading list: a verse with its markers and notes, or a title, ad or copyright row. */
class ModelVerses {
    var versiculo: String = ""
    var texto: String = ""
    var textoHTML: Spanned? = null
    var tyfontes: Typeface? = null
    var modo: Int? = null
    /**
     * A View visibility constant, applied unchanged to the row's audio bar.
     */
    var audiobar: Int = View.INVISIBLE
    /**
     * Text size in sp, the unit that TextView.textSize takes.
     */
    var fonte: Float = 18f
    var cap: Int? = null
    var livro: String = ""
    var linguaBan: String = ""
    /**
     * 0 equals View.VISIBLE. VerseAdapter hides the row only when this is View.GONE.
     */
    var visibilidade: Int = 0
    var cores: String? = null
    var anotacoes: String? = null
    var reels: Boolean = false
    var notc: Int? = null
    var rver: String? = null
    var noti: String? = null
    var notiHTML: Spanned? = null
    var titulo: String = ""
    var copyright: Boolean = false
    var read: Boolean = false
    var nvt: Boolean = false
    var publicidade: Boolean = false
    var audiocopy: Boolean = false
    var estudos: Boolean = false
    var corAccent: Int = 0
    /**
     * 0 is Color.TRANSPARENT, so an unmarked row paints no background colour.
     */
    var getBookmarkBack: Int = 0
    /**
     * 0 means no colour, and VerseAdapter then leaves the text colour as it is.
     */
    var getTextColor: Int = 0
    var readkey: String = ""
    var readtotalkey: String = ""
    var readchapter: Boolean = false
}
