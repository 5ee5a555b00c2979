package utils

import android.content.Context
import android.content.Intent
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

    /** The style of a reading mode: 1 and above are dark. actionBar chooses a theme with an action bar. */
    fun themeFor(mode: Int, actionBar: Boolean): Int = when {
        mode < 1 -> if (actionBar) R.style.AppTheme else R.style.AppTheme_NoActionBar
        actionBar -> R.style.AppTheme_Dark
        else -> R.style.AppTheme_Dark_NoActionBar
    }

    /** Lets AppCompat inflate the vector drawables that a screen's views use. */
    fun setup() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /** True where a mode's bars are dark, so their icons are drawn light. */
    fun lightTema(mode: Int): Boolean = mode >= 1

    /** The colour that the context's theme gives the attribute. */
    fun getThemeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    /** Opens the address in an app the user chooses, under the title. */
    fun openUrl(context: Context, url: String, title: String) {
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title))
    }

    /**
     * Base address of the images and audio that the app fetches, set by the system property
     * "bible.resource.base" (this machine by default).
     */
    fun getResourceBase(): String = System.getProperty("bible.resource.base") ?: "http://localhost:8080"
}
