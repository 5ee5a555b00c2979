/*
 * Checks the translation lookup: a known code gives its name and language, while an unknown or
 * differently cased code falls back to the English default.
 */
package app.bible

import org.junit.Assert.assertEquals
import org.junit.Test

class BibleTranslationsTest {
    @Test
    fun knownCodeGivesItsNameAndLanguage() {
        assertEquals("Almeida Corrigida Fiel", BibleTranslations.getTranslationName("acf"))
        assertEquals("Portuguese", BibleTranslations.getLanguageName("acf"))
    }

    @Test
    fun unknownOrWronglyCasedCodeFallsBackToKingJamesInEnglish() {
        assertEquals("King James Version", BibleTranslations.getTranslationName("ACF"))
        assertEquals("English", BibleTranslations.getLanguageName("xyz"))
    }
}
