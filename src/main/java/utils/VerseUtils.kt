/*
 * Stateless helpers that screens call directly. A book code is a two-digit number followed by O or
 * N. bookIndex and bookCodeAt convert between a code and a zero-based index into the name arrays,
 * and langlivros chooses which array to use. The colour helpers turn a reading mode and a verse's
 * marker key into the colour ints that VerseAdapter applies. A null mode counts as light, and any
 * mode from 1 up counts as dark. textColor depends on bookmarkBackground, so a marked verse is
 * drawn in black on its marker.
 */
package utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import android.net.Uri
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDelegate
import app.bible.BibleTranslations
import com.pelnevio.bibleoffline_pt_ra.R

/**
 * The app's shared helpers for book codes, book names, themes and resource addresses.
 */
object VerseUtils {

    /** Book names in the language of the version: Portuguese, else English. */
    fun langlivros(version: String, context: Context): Array<String> =
        context.resources.getStringArray(
            if (BibleTranslations.getLanguageName(version) == "Portuguese") R.array.livros else R.array.books)

    /** A book code such as "01O" (Genesis) or "40N" (Matthew) gives its index in the book names. */
    fun bookIndex(bookCode: String?): Int = (bookCode?.take(2)?.toIntOrNull() ?: 1) - 1

    /** The number of a book code, from 1 (Genesis) to 66 (Revelation). */
    fun bookNumber(bookCode: String?): Int = bookIndex(bookCode) + 1

    /** The book code at an index of the book names: 0 gives "01O", 39 gives "40N". */
    fun bookCodeAt(index: Int): String = "%02d%s".format(index + 1, if (index < 39) "O" else "N")

    /**
     * Both checks compare the language name from BibleTranslations exactly, so a version of any
     * other language is neither.
     */
    fun isPortugueseVersion(version: String): Boolean = BibleTranslations.getLanguageName(version) == "Portuguese"

    fun isEnglishVersion(version: String): Boolean = BibleTranslations.getLanguageName(version) == "English"

    /** Verse reels are made for the Portuguese versions. */
    fun hasReels(version: String): Boolean = isPortugueseVersion(version)

    /** The short label of a version, as the toolbar shows it. */
    fun versionLabel(version: String): String = version.uppercase()

    /** The Apostolic notes of a book are read by subscribers only. */
    fun canReadNotes(bookCode: String, purchased: Boolean?): Boolean = purchased == true

    /** The background of a verse marked with a colour key ("amarelo" …) or a custom hex code. */
    fun bookmarkBackground(cores: String?, context: Context?): Int {
        // The named keys map to colour resources. Any other key is tried as a hex code after "#":
        // "FFEB3B" becomes opaque 0xFFFFEB3B, "80FFEB3B" keeps alpha 0x80, and an unparsable code
        // gives TRANSPARENT.
        val resource = when (cores) {
            "amarelo" -> R.color.yellow
            "vermelho" -> R.color.red
            "verde" -> R.color.green
            "azul" -> R.color.blue
            "laranja" -> R.color.orange
            "rosa" -> R.color.pink
            "roxo" -> R.color.purple
            "cinza" -> R.color.gray
            // Unmarked keys return TRANSPARENT (0) directly, and textColor reads that as no
            // marker.
            null, "", "transparent" -> return Color.TRANSPARENT
            else -> return try { Color.parseColor("#$cores") } catch (e: IllegalArgumentException) { Color.TRANSPARENT }
        }
        // Only the named keys reach this line, so a null context passes for unmarked or hex keys.
        return ContextCompat.getColor(context!!, resource)
    }

    /** The text colour of a verse: dark on a marker, else the mode's text colour. */
    fun textColor(cores: String?, context: Context?, mode: Int?): Int =
        if (bookmarkBackground(cores, context) != Color.TRANSPARENT) Color.BLACK else textColor(context, mode)

    /**
     * A null mode counts as 0 and gives black text. Any mode from 1 up gives white text; for
     * example, 2 gives white.
     */
    fun textColor(context: Context?, mode: Int?): Int = if ((mode ?: 0) >= 1) Color.WHITE else Color.BLACK

    /**
     * The context is never read here; only the mode decides, with the same rule that a null mode
     * counts as light.
     */
    fun backgroundColor(context: Context?, mode: Int?): Int = if ((mode ?: 0) >= 1) 0xFF121212.toInt() else Color.WHITE

    fun panelColor(context: Context?, mode: Int?): Int = if ((mode ?: 0) >= 1) 0xFF1E1E1E.toInt() else 0xFFF5F5F5.toInt()

    /**
     * Returns a resource id, not a colour, so callers must resolve it before use.
     */
    fun backgroundResource(context: Context?, mode: Int?): Int =
        if ((mode ?: 0) >= 1) android.R.color.background_dark else android.R.color.background_light

    /** The colour of the words of Jesus, for a <font color> tag. */
    fun wordsOfJesusColor(context: Context?, mode: Int?): String = if ((mode ?: 0) >= 1) "#EF9A9A" else "#C62828"

    /**
     * The translation name is wrapped in <i> so an HTML renderer such as HtmlCompat.fromHtml shows
     * it in italics.
     */
    fun copyrightText(version: String, context: Context?): String = "<i>${BibleTranslations.getTranslationName(version)}</i>"

    /**
     * Needs a non-null context to read the ouvir string.
     */
    fun audioCopyright(version: String, context: Context?): String =
        "<i>${context!!.getString(R.string.ouvir)}: ${BibleTranslations.getTranslationName(version)}</i>"

    /** The style of a reading mode: 1 and above are dark. actionBar chooses a theme with an action bar. */
    fun themeFor(mode: Int, actionBar: Boolean): Int = when {
        // Any mode below 1, negatives included, picks one of the light themes.
        mode < 1 -> if (actionBar) R.style.AppTheme else R.style.AppTheme_NoActionBar
        actionBar -> R.style.AppTheme_Dark
        else -> R.style.AppTheme_Dark_NoActionBar
    }

    /** Lets AppCompat inflate the vector drawables that a screen's views use. */
    fun setup() {
        // A process-wide switch; calling it again changes nothing.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /** True where a mode's bars are dark, so their icons are drawn light. */
    fun lightTema(mode: Int): Boolean = mode >= 1

    /** The colour that the context's theme gives the attribute. */
    fun getThemeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // Passing true follows references, so data holds the final colour. When the theme lacks
        // the attribute, data keeps its default of 0.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    /** Opens the address in an app the user chooses, under the title. */
    fun openUrl(context: Context, url: String, title: String) {
        // Wrapping the intent in a chooser shows the picker every time, instead of opening a
        // default app.
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title))
    }

    /**
     * Base address of the images and audio that the app fetches, set by the system property
     * "bible.resource.base" (this machine by default).
     */
    fun getResourceBase(): String = System.getProperty("bible.resource.base") ?: "http://localhost:8080"
}
