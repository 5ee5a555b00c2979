package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.os.AsyncTask
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.core.text.HtmlCompat.fromHtml
import binding.NewPlanoTextoBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.IOException
import p2.BookData
import p2.ChapterData
import s2.ExplanationLoader
import s2.VerseUtils

class NewPlanoTexto : AppCompatActivity() {

    var progress: Int? = null
    private var dayDate: String? = null
    var progresso: Int = 0
    private var verseCount: Int = 0
    var positionSelected: Boolean? = null
    private var fontScale: Float? = null
    private var binding: NewPlanoTextoBinding? = null
    var autoScroll = false
    var apostolicaHelper: ChapterData? = null

    // Number of notes found in each verse
    lateinit var notcArray: Array<Int?>
    var readingProgress: String? = null
    var totalVerses: String? = null
    private var parcels: ArrayList<ModelParce>? = null
    private var bookName: String? = null
    private var verseKeys: List<String>? = null
    private var commentTextFinal: String? = null
    var reelsVar = false
    var duracao: Int? = null
    private var startVerse: Int? = null
    private var verseOffset: Int = 0
    private var shareVar = false
    private var endVerse: Int? = null
    private var hasPublicity = false
    private var planDay: Int? = null
    private var selectedPosition: Int? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var verseList: MutableList<ModelVerses>? = null
    private var selectedTexts: List<String> = ArrayList()
    val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var planCode = "01O"
    private var fontSize: Int = 1
    private var pageNumber: Int = 1
    private val versesTag: String = NewPlanoTexto::class.java.simpleName
    private var colorList: ArrayList<CoresModel>? = null

    /**
     * Carrega os dados do banco de texto da bíblia em background
     */
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String {
            Log.v(LOG_TAG, "CarregaBanco doInBackground")

            try {
                Log.v(LOG_TAG, "onCreateView 1 Antes DB")

                if (linguaBan!!.contentEquals("apostolica")) {
                    apostolicaHelper = ChapterData(this@NewPlanoTexto.context)
                    try {
                        apostolicaHelper!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        apostolicaHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    // An IOException from createDatabase here is rethrown as Error, which is not
                    // an Exception, so neither handler in doInBackground catches it and it leaves
                    // the task. The apostolica branch above swallows its create and open failures
                    // instead.
                    bookHelper = BookData(this@NewPlanoTexto.context)
                    try {
                        bookHelper!!.createDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    bookHelper!!.openDatabase()
                }

                // The queries and branches below use this re-read value.
                linguaBan = preferences?.getString("versaob", getString(2132018650)).toString()
                Log.v(LOG_TAG, "lingua: " + linguaBan!!)
                try {
                    refreshBibleReels()

                    var sqLiteDatabase: SQLiteDatabase? = null
                    if (linguaBan!!.contentEquals("apostolica")) {
                        sqLiteDatabase = apostolicaHelper!!.writableDatabase
                    } else {
                        sqLiteDatabase = bookHelper!!.writableDatabase
                    }
                    // Only ntlh and msgpt fetch the extra rver column (index 4), which later
                    // replaces the verse number shown.
                    if (linguaBan!!.contentEquals("ntlh") || linguaBan!!.contentEquals("msgpt")) {
                        chapterCursor = sqLiteDatabase!!.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "rver"),
                            "livro = ? and capitulo = ?",
                            arrayOf("$bookCode", "$chapterSelected"),
                            null,
                            null,
                            null
                        )
                    } else {
                        chapterCursor = sqLiteDatabase!!.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? and capitulo = ?",
                            arrayOf("$bookCode", "$chapterSelected"),
                            null,
                            null,
                            null
                        )
                    }

                    // With "group by capitulo" in the selection, the row count equals the number
                    // of chapters. endChapter counts chapters of the book at titleFlag - 1, and
                    // startChapter counts those of the current bookCode.
                    val cursor = sqLiteDatabase!!.query(
                        "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf("${VerseUtils.bookCodeAt(titleFlag!! - 1)}"),
                        null,
                        null,
                        null
                    )
                    endChapter = cursor.count

                    val cursor1 = sqLiteDatabase.query(
                        "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf("$bookCode"),
                        null,
                        null,
                        null
                    )
                    startChapter = cursor1.count

                    cursor.close()
                    cursor1.close()
                    positionSelected = false
                    // positionSelected records whether a "titulos" table exists. It picks the
                    // title source below: rows of that table, or the titles list.
                    val cursor2 = sqLiteDatabase.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'",
                        null
                    )
                    if (cursor2 != null) {
                        if (cursor2.count > 0) {
                            cursor2.close()
                            positionSelected = true
                        }
                        cursor2.close()
                    }

                    if (positionSelected!!) {

                        titleCursor = sqLiteDatabase.query(
                            "titulos",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"),
                            "livro = ? and capitulo = ?",
                            arrayOf("$bookCode", "$chapterSelected"),
                            null,
                            null,
                            null
                        )

                    } else if (linguaBan!!.contentEquals("acf") || linguaBan!!.contentEquals("portuguese") ||
                        linguaBan!!.contentEquals("kja") || linguaBan!!.contentEquals("ptrecebida") ||
                        linguaBan!!.contentEquals("ptantiga") || linguaBan!!.contains("sqlite") ||
                        linguaBan!!.contains("ntlh") || linguaBan!!.contains("nvipt") || linguaBan!!.contains("nvt") || linguaBan!!.contains(
                            "arc"
                        )
                    ) {
                        val context = this@NewPlanoTexto.context
                        explanation = ExplanationLoader.load(context!!, bookCode + "@" + chapterSelected + "@", "3")
                    }

                } catch (sqle: SQLException) {
                    if (linguaBan!!.contentEquals("apostolica")) {
                        try {
                            apostolicaHelper!!.copyDatabase()
                        } catch (ioe: IOException) {
                        }
                    } else {
                        try {
                            bookHelper!!.copyDatabase()
                        } catch (ioe: IOException) {
                        }
                    }
                    throw sqle
                }

                // This clamps lineSpacing to 1..verse count. Values below 1 or past the last verse
                // reset to 1, so 30 in a 25-verse chapter becomes 1.
                if (lineSpacing >= 1) {
                    if (lineSpacing > chapterCursor!!.count) {
                        lineSpacing = 1
                    }
                } else {
                    lineSpacing = 1
                }

                // notcArray is lateinit and only assigned here. If the first try fails before this
                // point, the loop below hits an uninitialized property, and the second handler
                // only logs it, so verseList gets no rows at all.
                verseBookName = arrayOfNulls(chapterCursor!!.count)
                chapterBookName = arrayOfNulls(chapterCursor!!.count)
                colorArray = IntArray(chapterCursor!!.count)
                notcArray = arrayOfNulls(chapterCursor!!.count)

                checkNotificationVerse()

            } catch (e: Exception) {
                Log.v(LOG_TAG, "VER 34 " + e.localizedMessage)
            }

            try {
                // This pre-pass fills notcArray for niv. The loop below computes the same values
                // again per row.
                if (linguaBan!!.contentEquals("niv")) {
                    val cont = chapterCursor!!.count
                    for (primeiro in 0 until cont) {
                        chapterCursor!!.moveToPosition(primeiro)
                        val nota = chapterCursor!!.getString(3)
                        // This counts "<n>" markers: split yields one more piece than there are
                        // markers. For example, "a<n>x</n>b<n>y</n>" splits into 3 pieces, giving
                        // 2. A limit of 0 means no limit.
                        val tamanhoNota = "<n>".toRegex().split(nota, 0).toTypedArray().size - 1
                        notcArray[primeiro] = tamanhoNota
                    }
                }

                // completedFlags is reset to 0 for every verse index before its row is built.
                for (primeiro in 0 until chapterCursor!!.count) {
                    completedFlags[primeiro] = 0
                    chapterCursor!!.moveToPosition(primeiro)

                    val d = ModelVerses()
                    d.versiculo = chapterCursor!!.getString(2)

                    d.textoHTML = fromHtml(chapterCursor!!.getString(3).also { d.texto = it }, FROM_HTML_MODE_LEGACY)
                    d.tyfontes = typefaces[fontFamilyPosition]
                    d.modo = mode
                    // audiobar is 4 for indices at or past verseSpacing, or before lineSpacing -
                    // 1, and 0 between them. With lineSpacing 3 and verseSpacing 10, indices 0, 1
                    // and 10 onward get 4, and 2 to 9 get 0.
                    d.audiobar = if (primeiro >= verseSpacing || lineSpacing - 1 > primeiro) 4 else 0
                    d.fonte = fontSizeValue
                    d.cap = chapterSelected
                    d.livro = bookCode
                    d.linguaBan = linguaBan
                    d.visibilidade = 0

                    // The preference key is "cores_<bookNumber>_<chapter>_<verse>", e.g.
                    // "cores_1_3_16". A missing key yields "".
                    d.cores = preferences!!.getString(
                        "cores_" + VerseUtils.bookNumber(
                            bookCode
                        ) + "_" + "$chapterSelected" + "_" + chapterCursor!!.getString(2), ""
                    )
                    d.anotacoes = preferences!!.getString(
                        "anotacoes_" + VerseUtils.bookNumber(
                            bookCode
                        ) + "_" + "$chapterSelected" + "_" + chapterCursor!!.getString(2), ""
                    )

                    val verseReels = highlightedVerses

                    // The verse column must parse as an Int. A NumberFormatException ends the
                    // whole loop through the outer handler, leaving verseList partly filled and
                    // without the trailing rows.
                    d.reels = verseReels.contains(Integer.parseInt(chapterCursor!!.getString(2)))

                    if (linguaBan!!.contentEquals("niv")) {
                        val nota = chapterCursor!!.getString(3)
                        val tamanhoNota = "<n>".toRegex().split(nota, 0).toTypedArray().size - 1
                        notcArray[primeiro] = tamanhoNota
                        d.notc = notcArray[primeiro]
                        val notaLimpa = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // notesArray wraps each note in bold braces, so "<n>x</n>" becomes "<b>{ x
                        // }</b>". notiArray keeps the tags but replaces the note body with a
                        // speech-balloon entity. Both are prefixed with the bold verse number.
                        notesArray[primeiro] = "<b>" + chapterCursor!!.getString(2) + ".</b> " + "</n>".toRegex().replace("<n>".toRegex().replace(notaLimpa, "<b>{ "), " }</b>")
                        notiArray[primeiro] = "<b>" + chapterCursor!!.getString(2) + ".</b> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", ""), "&#128172;")
                    }


                    d.rver = chapterCursor!!.getString(2)
                    if (linguaBan!!.contentEquals("ntlh") || linguaBan!!.contentEquals("msgpt")) {
                        d.rver = chapterCursor!!.getString(4)

                    }
                    if (linguaBan!!.contentEquals("niv") && notcArray[primeiro]!! > 0) {
                        d.noti = notiArray[primeiro]
                        d.notiHTML = fromHtml(d.noti, FROM_HTML_MODE_LEGACY)
                    } else if (linguaBan!!.contentEquals("apostolica")) {
                        val verseNb = d.rver
                        var html = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // For apostolica, note bodies are removed while the tags stay. The balloon
                        // is appended only when commentFlags has an entry for this index.
                        html = "<b>$verseNb.</b> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(html, "")
                        html += if (commentFlags[primeiro] != null) {
                            "&#128172;"
                        } else {
                            ""
                        }
                        var finalHtml: String = html

                        // <J>...</J> spans become a font color from wordsOfJesusColor, and only
                        // when shouldColorVerses() is true.
                        if (shouldColorVerses()) {
                            val username = VerseUtils.wordsOfJesusColor(this@NewPlanoTexto.context, mode)
                            finalHtml = finalHtml.replace("<J>", "<font color=\"$username\">").replace("</J>", "</font>")
                        }
                        d.noti = finalHtml
                        d.notiHTML = fromHtml(finalHtml, FROM_HTML_MODE_LEGACY)
                    } else {
                        val verseNb = d.rver
                        var html = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // The verse number gets four non-breaking spaces and small bold type.
                        html = "&nbsp&nbsp&nbsp&nbsp<small><b>$verseNb</b></small> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(html, "")

                        var finalHtml: String = html

                        if (shouldColorVerses()) {
                            val username = VerseUtils.wordsOfJesusColor(this@NewPlanoTexto.context, mode)
                            finalHtml = finalHtml.replace("<J>", "<font color=\"$username\">").replace("</J>", "</font>")
                        }
                        // For these versions, newlines become <br /> because fromHtml collapses
                        // raw line breaks. Rows whose text is empty get visibilidade 8.
                        if (linguaBan!!.contentEquals("ntlh") || linguaBan!!.contentEquals("msgpt")) {
                            val notNumber = finalHtml.replace("\n", "<br />")
                            d.noti = notNumber
                            d.notiHTML = fromHtml(notNumber, FROM_HTML_MODE_LEGACY)
                            val notiText = chapterCursor!!.getString(3)
                            if (notiText.isEmpty()) {
                                d.visibilidade = 8
                            }
                        } else {
                            d.noti = finalHtml
                            d.notiHTML = fromHtml(finalHtml, FROM_HTML_MODE_LEGACY)
                        }
                    }
                    val tagTitulos = "Titulos"
                    Log.v(tagTitulos, "" + positionSelected!! + " ")
                    var textoTitulos = ""

                    // Titles are looked up only when currentTitleFlag is 0. Each titles entry is
                    // split on "@": index 2 is the verse, index 3 the title, and index 4 optional
                    // extra text. If several entries match, the last one wins.
                    if (currentTitleFlag == 0) {
                        if (positionSelected == false) {
                            val s = titles

                            if (s != null) {
                                for (item in s.indices) {
                                    try {
                                        // dropLastWhile drops trailing empty pieces, so
                                        // "1@3@16@Title@" yields 4 pieces and no extra text.
                                        val listazinha = s[item].split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                        val verseNumberAsNumber = Integer.parseInt(listazinha[2])

                                        if (verseNumberAsNumber == Integer.parseInt(chapterCursor!!.getString(2))) {
                                            if (listazinha.size > 4) {
                                                textoTitulos = "<b>" + listazinha[3] + "</b><br />" + listazinha[4]
                                            } else {
                                                textoTitulos = "<b>" + listazinha[3] + "</b>"
                                            }

                                        }
                                    } catch (e: NullPointerException) {
                                    }

                                }

                            }
                        } else {
                            // A titleCursor that cannot be counted, such as null, counts as zero
                            // titles.
                            val titleCount = try {
                                titleCursor!!.count
                            } catch (e: Exception) {
                                0
                            }
                            for (k in 0 until titleCount) {

                                // Any failure while reading a title row stops the title scan for
                                // this verse. A later matching row overwrites an earlier one.
                                try {
                                    titleCursor!!.moveToPosition(k)

                                    val i2 = Integer.parseInt(titleCursor!!.getString(2))
                                    if (i2 == Integer.parseInt(chapterCursor!!.getString(2))) {
                                        // Non-empty textoadd is placed on a new line under the
                                        // bold title.
                                        if (titleCursor!!.getString(4).length > 0) {
                                            val title = titleCursor!!.getString(3)
                                            // "\\sc" is the literal text backslash-s-c, which is
                                            // removed from the title.
                                            var titleChapter = title.replace("\\sc", "")

                                            val textoadd = titleCursor!!.getString(4)
                                            textoTitulos = "<b>" + titleChapter + "</b><br />" + textoadd
                                        } else {
                                            val title = titleCursor!!.getString(3)
                                            val titleChapter = title.replace("\\sc", "")
                                            textoTitulos = "<b>$titleChapter</b>"
                                        }

                                    }
                                } catch (e: Exception) {
                                    break
                                }

                            }
                        }
                    }
                    Log.v("Titulos 2", "$textoTitulos ")
                    d.titulo = textoTitulos
                    d.copyright = false
                    d.read = false
                    d.nvt = false
                    d.publicidade = false
                    d.audiocopy = false
                    d.corAccent = accentColor
                    d.getBookmarkBack = VerseUtils.bookmarkBackground(d.cores, this@NewPlanoTexto.context)
                    d.getTextColor = VerseUtils.textColor(d.cores, this@NewPlanoTexto.context, mode)


                    verseList!!.add(d)

                }

                // The read marker follows the last verse and carries the read keys for this
                // chapter.
                val readVerse = ModelVerses()
                readVerse.read = true
                readVerse.copyright = false
                readVerse.audiocopy = false
                readVerse.cap = chapterSelected
                readVerse.livro = bookCode
                readVerse.linguaBan = linguaBan
                readVerse.readkey = readKey
                readVerse.readtotalkey = readTotalKey
                readVerse.readchapter = readChapter
                readVerse.nvt = false
                readVerse.publicidade = false
                verseList!!.add(readVerse)

                // Remote values replace the defaults only when non-empty. The text serves as both
                // texto and titulo, and the link is passed in readkey.
                if (linguaBan!!.contentEquals("nvt")) {
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    var nvtText = "Adquira a versão física da NVT"
                    var nvtLink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=ASSOCIATE_TAG"
                    if (remoteConfig.getString("nvttext").length != 0) {
                        nvtText = remoteConfig.getString("nvttext")
                    }
                    if (remoteConfig.getString("nvtlink").length != 0) {
                        nvtLink = remoteConfig.getString("nvtlink")
                    }
                    // This is 0 when the key is not set in remote config.
                    val nvtTextSize = remoteConfig.getLong("nvtTextSize")
                    val nvtVerse = ModelVerses()
                    nvtVerse.read = false
                    nvtVerse.audiocopy = false
                    nvtVerse.copyright = false
                    nvtVerse.texto = nvtText
                    nvtVerse.textoHTML = fromHtml(nvtText, FROM_HTML_MODE_LEGACY)
                    nvtVerse.fonte = nvtTextSize.toFloat()
                    nvtVerse.titulo = nvtText
                    nvtVerse.readkey = nvtLink
                    nvtVerse.nvt = true
                    nvtVerse.publicidade = false
                    verseList!!.add(nvtVerse)
                }

                // The ad row is added only when not purchased and ads are enabled.
                if (!isPurchased && adsEnabled) {
                    val adVerse = ModelVerses()
                    adVerse.read = false
                    adVerse.audiocopy = false
                    adVerse.copyright = false
                    adVerse.nvt = false
                    adVerse.publicidade = true
                    adVerse.cap = chapterSelected
                    adVerse.livro = bookCode
                    adVerse.linguaBan = linguaBan
                    adVerse.readkey = readKey
                    adVerse.readtotalkey = readTotalKey
                    adVerse.readchapter = readChapter
                    verseList!!.add(adVerse)
                }

                // The audio credit row appears only for "ara".
                if (linguaBan!!.contentEquals("ara")) {
                    val audioVerse = ModelVerses()
                    audioVerse.copyright = false
                    audioVerse.audiocopy = true
                    audioVerse.read = false
                    audioVerse.nvt = false
                    audioVerse.linguaBan = linguaBan
                    audioVerse.publicidade = false
                    audioVerse.textoHTML = fromHtml(
                        VerseUtils.audioCopyright(linguaBan!!, this@NewPlanoTexto.context).also { audioVerse.texto = it },
                        FROM_HTML_MODE_LEGACY
                    )
                    verseList!!.add(audioVerse)
                }

                val copyrightVerse = ModelVerses()
                copyrightVerse.copyright = true
                copyrightVerse.audiocopy = false
                copyrightVerse.read = false
                copyrightVerse.nvt = false
                copyrightVerse.linguaBan = linguaBan
                copyrightVerse.publicidade = false
                copyrightVerse.textoHTML = fromHtml(
                    VerseUtils.copyrightText(linguaBan!!, this@NewPlanoTexto.context).also { copyrightVerse.texto = it },
                    FROM_HTML_MODE_LEGACY
                )
                verseList!!.add(copyrightVerse)

            } catch (e: Exception) {
                Log.v(LOG_TAG, "VER 33 " + e.localizedMessage)

            }

            return "Done!"
        }


    }

    companion object {
        private val LOG_TAG: String = NewPlanoTexto::class.java.simpleName
        private val FRAGMENT_TAG: String = NewPlanoTexto::class.java.name
        val chapterCount: Int
            get() = scrollDelay
    }


}
