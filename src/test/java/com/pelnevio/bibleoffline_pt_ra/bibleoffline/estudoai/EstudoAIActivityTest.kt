/*
 * Checks the AI study screen against Firestore. Opening it writes a request document when none
 * exists, and a later write to that document's response or status is rendered through the screen's
 * live listener. Other tests cover the refresh after an error, flag reports counted on one
 * document, sharing, header contrast in dark mode, and the offline warning.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.estudoai

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.forgetEarlierSnackbars
import com.pelnevio.bibleoffline_pt_ra.letEarlierSnackbarLeave
import utils.VerseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EstudoAIActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseFirestore.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Each test asks for its own verse of John 3, so that the shared store keeps them apart. */
    private fun open(verse: Int, chapterMode: Boolean = false): EstudoAIActivity {
        // With chapterMode, "iscap" is true, the screen shows "João 3", and it uses the
        // estudoaicap path instead of estudoaiv2.
        val intent = Intent(app, EstudoAIActivity::class.java).putExtra("livrod", "43N").putExtra("capd", 3)
            .putExtra("verd", verse).putExtra("vtext", "Porque Deus amou o mundo").putExtra("iscap", chapterMode)
        forgetEarlierSnackbars()
        return Robolectric.buildActivity(EstudoAIActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Walks alternating collection and document segments, so "a/b/c/d" is collection a, document
     * b, subcollection c, document d. It reads once by attaching a snapshot listener, idling so
     * the snapshot arrives, and then removing the listener. The result is null when the document
     * does not exist.
     */
    private fun document(path: String): Map<String, Any>? {
        var data: Map<String, Any>? = null
        val parts = path.split("/")
        var ref = db.collection(parts[0]).document(parts[1])
        for (i in 2 until parts.size step 2) ref = ref.collection(parts[i]).document(parts[i + 1])
        ref.addSnapshotListener { snapshot, _ -> data = snapshot?.data }.also { idle() }.remove()
        return data
    }

    private fun text(activity: EstudoAIActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aMissingStudyIsRequestedAndTheLaterResponseIsRendered() {
        val activity = open(16)
        assertEquals("João 3:16", text(activity, R.id.verse_ref))
        assertEquals("Almeida Corrigida Fiel", text(activity, R.id.version))
        assertEquals(app.getString(R.string.carregando_estudo), text(activity, R.id.verse_text))
        val path = "estudoaiv2/Portuguese/acf/43N/3/16"
        assertEquals(mapOf("lang" to "Portuguese", "book" to "John", "chapter" to "3", "verse" to "16",
            "version" to "Almeida Corrigida Fiel", "vtext" to "Porque Deus amou o mundo"), document(path))

        // A merge write of response reaches the screen's listener. The ** markers are rendered as
        // formatting, so only the words remain in the text.
        db.collection("estudoaiv2").document("Portuguese").collection("acf").document("43N").collection("3")
            .document("16").set(mapOf("response" to "O **amor** de Deus"), SetOptions.merge())
        idle()
        assertEquals("O amor de Deus", text(activity, R.id.verse_text).trim())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun anErrorShowsTheRefreshButtonWhichAsksAgain() {
        val activity = open(17, chapterMode = true)
        assertEquals("João 3", text(activity, R.id.verse_ref))
        val study = db.collection("estudoaicap").document("Portuguese").collection("acf").document("43N")
            .collection("3").document("estudo")
        study.set(mapOf("status" to mapOf("state" to "ERROR", "error" to "Falhou")), SetOptions.merge())
        idle()
        assertEquals("Falhou", text(activity, R.id.verse_text))
        val refresh = activity.findViewById<View>(R.id.refresh)
        assertEquals(View.VISIBLE, refresh.visibility)

        refresh.performClick()
        idle()
        assertEquals(View.GONE, refresh.visibility)
        // After a refresh the document holds only the request fields again, so the earlier status
        // is gone rather than merged.
        assertEquals(setOf("lang", "version", "book", "chapter"), document("estudoaicap/Portuguese/acf/43N/3/estudo")!!.keys)
    }

    @Test
    fun eachConfirmedReportCountsOnOneFlagDocument() {
        val activity = open(18)
        // Two confirmed reports add to one document's count. Letting the earlier snackbar leave
        // makes the second report's snackbar show at once.
        repeat(2) {
            letEarlierSnackbarLeave()
            activity.findViewById<View>(R.id.report).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The flag document id joins the same segments as the study path with '|'.
        val flag = document("flaggederrorai/Portuguese|acf|43N|3|18")!!
        assertEquals(2L, flag["count"])
        assertEquals(false, flag["iscap"])
        assertEquals(app.getString(R.string.flag_msg), text(activity, com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun shareSendsTheHeaderAndTheStudyAndTheHeaderIsReadableInDarkMode() {
        // Written before opening so the screen reads it on creation. The header text must reach a
        // 4.5:1 contrast against the theme background, the WCAG AA level for normal text.
        app.getSharedPreferences("Options", 0).edit().putInt("modo", 1).commit()
        val activity = open(19)
        val header = activity.findViewById<TextView>(R.id.verse_text_out).currentTextColor
        assertTrue(ColorUtils.calculateContrast(header, VerseUtils.getThemeColor(activity, android.R.attr.colorBackground)) >= 4.5)
        activity.findViewById<View>(R.id.share).performClick()
        // Share starts a chooser whose EXTRA_INTENT is the SEND intent. Its text is the header, a
        // blank line, then the study indented by two spaces, which here is still the loading text.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Estudo inteligente: João 3:19\n\n  ${app.getString(R.string.carregando_estudo)}",
            send.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.download_app).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun offlineAWarningIsShownAndTheStudyIsStillRequested() {
        // With no active network the warning snackbar shows, yet the request document is still
        // written.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = open(20)
        assertEquals(app.getString(R.string.network_error), text(activity, com.google.android.material.R.id.snackbar_text))
        assertTrue(document("estudoaiv2/Portuguese/acf/43N/3/20") != null)
    }
}
