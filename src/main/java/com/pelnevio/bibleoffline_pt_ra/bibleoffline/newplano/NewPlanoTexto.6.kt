package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import databinding.PlanoBinding
import adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import util.VerseUtils
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import org.json.JSONArray

/**
 * This screen shows one chapter of verses. It lets the user select, copy and share verses, shows
 * notes per verse, and seeks the chapter audio by verse start times.
 */
class NewPlanoTexto : AppCompatActivity() {

    private var chapterIndex: Int? = null
    private var colorIndex: Int? = null
    private var versionCode: String = "acf"
    private var currentVerseIndex: Int = 0
    private var bookCode: String = "01O"
    /**
     * Chapter numbers are 1-based, while verse indices in the lists are 0-based.
     */
    private var chapter: Int = 1
    private var verseCount: Int = 0
    private var defaultFontSize: Int = 1
    private var chapterCount: Int = 1
    private var audioActive: Boolean = false
    private var adLoaded: Boolean = false
    private var position: Int = 0

    private lateinit var prefs: SharedPreferences
    private lateinit var verses: MutableList<ModelVerses>
    private lateinit var chapterCursor: Cursor
    lateinit var translationNames: Array<String>
    lateinit var fontSizes: Array<Int>
    lateinit var lineHeights: Array<Int>
    lateinit var marginSizes: Array<Int>
    private lateinit var colorModels: ArrayList<CoresModel>
    /**
     * Index order matters: 0 is default, 1 monospace, 2 sans serif, 3 serif.
     */
    private var typefaces: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var albumList: MutableList<String?> = mutableListOf()
    private lateinit var adView: AdView
    private lateinit var refreshTask: Runnable
    private lateinit var notesText: TextView
    private lateinit var notesScroll: ScrollView
    private var bookName2: String? = null
    private lateinit var analytics: FirebaseAnalytics
    private var context: Context? = null
    private lateinit var binding: PlanoBinding
    private lateinit var adapter: VerseAdapter


    private fun refreshNotesUi() {
        // Any exception ends this loop silently. Later selected verses then keep flag 1, and
        // notifyDataSetChanged is skipped.
        try {
            for (index in 0 until verseCount) {
                if (getSelectedVerses()[index] == 1) {
                    if (versionCode.contentEquals("niv")) {
                        if (getFootnoteCounts()[index]!! > 0) {
                            verses[index].noti = getVerseTexts()[index]
                            verses[index].notiHTML = HtmlCompat.fromHtml(getVerseTexts()[index].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }
                    // The colour key is 1-based per verse, e.g. book index 0, chapter 3, index 4
                    // gives "cores_0_3_5". A missing key yields "".
                    bookName2 = prefs.getString("cores_" + VerseUtils.bookIndex(bookCode) + "_" + chapter + "_" +
                            (index + 1), "")
                    verses[index].cores = bookName2
                    verses[index].getBookmarkBack = VerseUtils.bookmarkBackground(verses[index].cores, context)
                    verses[index].getTextColor = VerseUtils.textColor(verses[index].cores, context, colorIndex)

                    // audiobar is 0 only for indices from defaultFontSize - 1 up to chapterCount -
                    // 1. Example: 3 and 6 give indices 2..5. The values 0 and 4 equal View.VISIBLE
                    // and View.INVISIBLE.
                    if (index < chapterCount && (defaultFontSize - 1) <= index) {
                        verses[index].audiobar = 0
                    } else {
                        verses[index].audiobar = 4
                    }

                    getSelectedVerses()[index] = 0
                }
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        try {
            if (getSelectionPanel().visibility == View.VISIBLE) {
                getSelectionPanel().visibility = View.GONE
                if (versionCode.contentEquals("apostolica")) {
                    notesScroll.visibility = View.GONE
                }
            }
            // If the panel was visible, 105 has just set it to GONE, so the buttons are restored
            // in this same call.
            if (getSelectionPanel().visibility == View.GONE) {
                if (binding.bottomPanel.visibility == View.GONE) {
                    if (getPreviousFab().visibility == View.GONE) {
                        getPreviousFab().show()
                        getPreviousFab().setClickable(true)
                    }
                    if (getNextFab().visibility == View.GONE) {
                        getNextFab().show()
                        getNextFab().isClickable = true
                    }
                    updateFabState(true)
                }
            }
            if (position == 0) {
                getPreviousFab().m()
            }
            invalidateOptionsMenu()
        } catch (e: Exception) {
        }
    }


    private fun copyVerses() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var selectedText = ""
        var textoId = "1"
        var tag12 = true
        for (i in 0 until verseCount) {
            if (getSelectedVerses()[i] == 1) {
                selectedText = selectedText + " " + Html.fromHtml(verses[i].noti).toString().trim()
                if (tag12) {
                    // textoId is the 1-based number of the first selected verse only, used at the
                    // end of the link.
                    textoId = "" + (i + 1)
                    tag12 = false
                }
                if (versionCode.contentEquals("niv")) {
                    if (getFootnoteCounts()[i]!! > 0) {
                        // These run on the whole text gathered so far and strip footnote markers.
                        // Example: "In {a}the" becomes "In {}the", then "In the". A single pass
                        // over double spaces turns four spaces into two, not one.
                        selectedText = Regex("(?<=\\{).*?(?=\\})").replace(selectedText, "")
                        selectedText = Regex("\\{\\}").replace(selectedText, "")
                        selectedText = Regex("  ").replace(selectedText, " ")
                    }
                }
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + bookCode + "_" + chapter + "_" +
                            (i + 1))
                    params.putString("versionsid", versionCode)
                    analytics.logEvent("copyverse", params)
                } catch (e: Exception) {
                }
            }
        }
        var nameApp = getString(R.string.nameApp)
        if (versionCode.contentEquals("kja")) {
            nameApp = "Bíblia KJA Offline"
        }
        if (versionCode.contentEquals("apostolica")) {
            nameApp = getString(R.string.history)
        }
        // The two escapes form one surrogate pair, so a single character is removed wherever it
        // occurs.
        selectedText = getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" + selectedText.replace("\uD83D\uDCAC", "").trim() +
                "\n https://verses.example/app/" + versionCode + "/" + bookCode + "/" + chapter + "/" + textoId
        val clip = ClipData.newPlainText(getString(R.string.compartilhar), selectedText)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(binding.rootLayout, getString(R.string.toast_copy), Snackbar.LENGTH_LONG)
            .show()
        hidePlayerControls()
        refreshNotesUi()
    }

    private fun copyExplanation() {
        val selectedText: String = notesText.getText().toString()
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val nameApp = getString(R.string.history)
        val selectedText2 = "Explicação da passagem " + getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" + selectedText.replace("\uD83D\uDCAC", "") + " - " + nameApp
        val clip = ClipData.newPlainText(getString(R.string.history), selectedText2)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(binding.rootLayout, getString(R.string.toast_copy), Snackbar.LENGTH_LONG)
            .show()
        hidePlayerControls()
        refreshNotesUi()
    }


    private fun shareVerses(irApp: Boolean = false) {
        var tag12 = false
        // Reset to 0 so the !! below cannot fail. It ends up as the 0-based index of the first
        // selected verse.
        chapterIndex = 0
        var selectedText = ""
        var textoId = ""
        for (i in 0 until verseCount) {
            if (getSelectedVerses()[i] == 1) {
                selectedText = selectedText + " " + Html.fromHtml(verses[i].noti).toString().trim()
                // Unlike copying, every selected verse is listed, joined by ';'. Verses 3 and 5
                // give "3;5".
                if (textoId.contentEquals("")) {
                    textoId = "" + (i + 1)
                } else {
                    textoId = textoId + ";" + (i + 1)
                }
                if (versionCode.contentEquals("niv")) {
                    if (getFootnoteCounts()[i]!! > 0) {
                        selectedText = Regex("(?<=\\{).*?(?=\\})").replace(selectedText, "")
                        selectedText = Regex("\\{\\}").replace(selectedText, "")
                        selectedText = Regex("  ").replace(selectedText, " ")
                    }
                }
                if (!tag12) {
                    chapterIndex = i
                    tag12 = true
                }
            }
        }
        var nameApp = getString(R.string.nameApp)
        if (versionCode.contentEquals("kja")) {
            nameApp = "Bíblia KJA Offline"
        }
        if (versionCode.contentEquals("apostolica")) {
            nameApp = getString(R.string.history)
        }
        val versoFeed = getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" +
                selectedText.replace("\uD83D\uDCAC", "")
        // Differs from versoFeed only by the trailing " - " plus the app name.
        val versoFeedIntent = getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" +
                selectedText.replace("\uD83D\uDCAC", "") + " - " + nameApp
        hidePlayerControls()
        invalidateOptionsMenu()
        showShareOptions(versoFeedIntent, bookCode, chapter, chapterIndex!!, textoId, versoFeed, irApp)
    }

    private fun seekToVerseTime() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val profit = getCurrentPosition().toDouble()
        try {
            val pp = profit * 0.001
            for (i in albumList.indices) {
                if (pp < java.lang.Double.valueOf(albumList[i]?.replace("\uFEFF", ""))) {
                    // With i = 1 the position is inside the first timed span, so playback restarts
                    // at 0. With i = 0, or when no entry is larger, nothing seeks. An unparsable
                    // entry ends the search silently.
                    if (i >= 1) {
                        if (i == 1) {
                            audioActive = true
                            mediaController.transportControls.seekTo(0)
                        } else {
                            audioActive = true
                            mediaController.transportControls.seekTo((java.lang.Double.parseDouble(albumList[i - 2].toString().replace("\uFEFF", "")) * 1000).toLong())
                        }
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display? = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels: Float = binding.adViewContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun seekToNextVerse() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val profit = getCurrentPosition().toDouble()
        try {
            val pp = profit * 0.001
            for (i in albumList.indices) {
                // "naotem" entries are skipped. A null entry throws here, and the catch below
                // turns that into no seek.
                if (albumList[i]?.contentEquals("naotem")!! == false) {
                    if (pp < java.lang.Double.valueOf(albumList[i]?.replace("\uFEFF", ""))) {
                        // Seeks to the next start time, but never to the last entry. With
                        // "5","12","20" and pp 7.0, it seeks to 12000 ms, while pp 15.0 finds 20
                        // as the last entry and does not seek.
                        if (i < albumList.size - 1) {
                            audioActive = true
                            mediaController.transportControls.seekTo((java.lang.Double.parseDouble(albumList[i]?.replace("\uFEFF", "")) * 1000).toLong())
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun resumeMediaPlayback() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        try {
            playAudio(mediaController!!)
        } catch (e: Exception) {
            Log.v(LOG_TAG, e.toString())
            // If the controller is null (the !! above throws), this returns; otherwise the
            // transport controls are used instead.
            val controller: MediaControllerCompat.TransportControls = mediaController?.transportControls
                ?: return
            controller.b()
        }

    }

    private fun loadNotasFromJson() {
        val notasNum = ArrayList<Int>()
        val notasNuml = ArrayList<Int>()
        val notasTexto = ArrayList<String>()
        var booknumber: String? = null
        try {
            val folderName =
                getFilesDir().toString() + "/unzipFolder/files/notas"
            val jsonFile = File(folderName + "/" + bookCode + ".json")
            val `is` = FileInputStream(jsonFile)
            // The size comes from available() and the file is read in one read() call.
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            booknumber = String(buffer, Charsets.UTF_8)
            // This is an array of objects with string fields cap, veri, verf and texto. Only
            // objects whose cap equals the current chapter are kept.
            val jarray = JSONArray(booknumber)
            for (i in 0 until jarray.length()) {
                if (Integer.valueOf(jarray.getJSONObject(i).getString("cap")) ==
                    Integer.valueOf(
                        chapter
                    )
                ) {
                    notasNum.add(
                        Integer.valueOf(
                            jarray.getJSONObject(i).getString("veri")
                        )
                    )
                    notasNuml.add(
                        Integer.valueOf(
                            jarray.getJSONObject(i).getString("verf")
                        )
                    )
                    notasTexto.add(jarray.getJSONObject(i).getString("texto"))
                }
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.localizedMessage)
        }
        // There is one slot per cursor row, so slot j belongs to verse j + 1. Note verses beyond
        // the row count are dropped.
        setVerseNotes(arrayOfNulls(chapterCursor.count))
        for (j in 0 until chapterCursor.count) {
            if (booknumber != null) {
                for (i in notasNum.indices) {
                    // A single-verse note reads "3 : texto". A range note reads "3-5 : texto" and
                    // goes on each verse 3..5. A later note is put before earlier ones on the same
                    // verse. When veri > verf the range is empty, so nothing is attached.
                    if (notasNuml[i] == notasNum[i]) {
                        if ((j + 1) == notasNum[i]) {
                            if (getVerseNotes()[j] == null) {
                                getVerseNotes()[j] = notasNum[i].toString() + " : " + notasTexto[i]
                            } else {
                                val verso = getVerseNotes()[j]
                                getVerseNotes()[j] =
                                    notasNum[i].toString() + " : " + notasTexto[i] + "\n" + verso
                            }
                        }
                    } else {
                        for (i2 in notasNum[i]..notasNuml[i]) {
                            if ((j + 1) == i2) {
                                if (getVerseNotes()[j] == null) {
                                    getVerseNotes()[j] = notasNum[i].toString() + "-" + notasNuml[i] + " : " + notasTexto[i]
                                } else {
                                    val verso = getVerseNotes()[j]
                                    getVerseNotes()[j] =
                                        notasNum[i].toString() + "-" + notasNuml[i] + " : " + notasTexto[i] + "\n" + verso
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private lateinit var LOG_TAG: String
        private lateinit var OPTIONS_TAG: String

        private fun openLanguageChooser(owner: NewPlanoTexto, view: View) {
            try {
                // Playback is paused before the language screen opens. Its result comes back with
                // request code 500.
                owner.pausePlayback()
                owner.startActivityForResult(
                    Intent(owner, LangNewActivity::class.java),
                    500
                )
                owner.overridePendingTransition(R.anim.learn_more_enter, R.anim.learn_more_exit)
            } catch (ignored: Exception) {
            }
        }
    }
}
