/*
 * Checks the introduction screen against a book database. setUp creates that database and inserts
 * one "introducao" row, for book "02O". Each test stores the book code under "livro" in "Options"
 * and builds the activity, optionally with a "tipo" extra, then compares the title with the
 * trimmed message text. The preface text does not come from the inserted row, and a book with no
 * row shows an empty message.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.content.ContentValues
import android.content.Intent
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.R
import com.squareup.picasso.PicassoProvider
import database.BookData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntroducaoMsgActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Registering PicassoProvider gives the Picasso library the context it needs before the
        // screen uses it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val data = BookData(app)
        // The database is created before the insert so that the "introducao" table exists to
        // receive the row.
        data.createDatabase()
        data.writableDatabase.insert("introducao", null, ContentValues().apply {
            put("livro", "02O"); put("texto", "A saída do Egito")
        })
        data.close()
    }

    private fun open(book: String, intent: Intent = Intent(app, IntroducaoMsgActivity::class.java)): IntroducaoMsgActivity {
        app.getSharedPreferences("Options", 0).edit().putString("livro", book).commit()
        return Robolectric.buildActivity(IntroducaoMsgActivity::class.java, intent).setup().get()
    }

    private fun IntroducaoMsgActivity.message() = findViewById<TextView>(R.id.message_text).text.toString().trim()

    @Test
    fun showsTheIntroductionOfTheBookWithItsName() {
        val activity = open("02O")
        assertEquals("Êxodo", activity.title)
        assertEquals("A saída do Egito", activity.message())
    }

    @Test
    fun showsThePrefaceWithItsTitle() {
        val activity = open("02O", Intent(app, IntroducaoMsgActivity::class.java).putExtra("tipo", "prefacio"))
        assertEquals("A MENSAGEM", activity.title)
        assertEquals("Esta é uma Bíblia para ler todos os dias, com planos de leitura, notas e áudio.", activity.message())
    }

    @Test
    fun aBookWithoutIntroductionShowsAnEmptyText() {
        // No row was inserted for "03O", so this book has no introduction text to show.
        assertEquals("", open("03O").message())
    }
}
