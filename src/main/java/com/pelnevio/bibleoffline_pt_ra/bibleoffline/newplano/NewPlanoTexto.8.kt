package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import callbacks.BookListAdapter
import app.ui.binding.PlayerControlsBinding
import settings.ThemeSettings
import database.BookData
import database.ChapterData
import helpers.ShareOptionsAdapter
import helpers.VerseUtils
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

// This file shows one part of the NewPlanoTexto screen: its media and speed controls,
// the share and explanation dialogs, the notes text helpers and the media state sync.
// Members it uses that are declared in other parts of the class:
// private fun hidePlayerControls()
// private fun onShareOptionSelected(book: String?, chapter: String, verse: String, texto: NewPlanoTexto, message: String, message2: String, version: String, di: DialogInterface, which: Int)
// private fun onShareDialogDismiss(texto: NewPlanoTexto, di: DialogInterface)
// private fun onCancelDialog(texto: NewPlanoTexto, di: DialogInterface)
// private fun hideAudioPlayer()
// private fun updateMetadata(compat: MediaMetadataCompat)
// private fun startTimer()
// private fun updatePlaybackState(state: PlaybackStateCompat?)
// private fun updateProgress()
// private fun refreshNotesUi()
// private fun seekToVerseTime()
// private fun seekToNextVerse()
// private fun resumeMediaPlayback()
// private fun loadNotasFromJson()
// private fun toggleVerse(index: Int)
// private fun openSubscription(texto: NewPlanoTexto, di: DialogInterface, which: Int)
// private fun ignoreDialog(di: DialogInterface, which: Int)
// inner class LoadVersesTask : AsyncTask<Void, Void, String>
class NewPlanoTexto : AppCompatActivity() {

    var chapterIndex: Int? = null
    var controlsVisible: Boolean = false
    var audioUrl: String? = null
    var currentIndex: Int? = null
    private var audioPos: Int = 0
    var isAutoScroll: Boolean = false
    var textScale: Float? = null
    private var lineSpacing: Float? = null
    lateinit var hscrollcores: LinearLayout
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var aponote: Array<String>
    lateinit var notc: Array<Int>
    lateinit var radif: IntArray
    private var context: Context? = null
    private var prefs: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    var keys: ArrayList<String>? = null
    lateinit var modeMenuItem: MenuItem
    private lateinit var binding: PlayerControlsBinding
    private var audioReady: Boolean = false
    lateinit var pDialog: ProgressBar
    var bookData: BookData? = null
    var cursor: Cursor? = null
    lateinit var livroP: Array<String>
    var apostolicaHelper: ChapterData? = null
    var vercursor: Cursor? = null
    lateinit var capP: Array<Int>
    lateinit var livros: Array<String>
    lateinit var planIndexes: Array<Int>
    lateinit var planValues: Array<Int>
    private var adView: AdView? = null
    lateinit var fabava: FloatingActionButton
    private var audioLoaded: Boolean = false
    lateinit var fabvol: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    var currentVerseIndex: Int = 0
    private var parcels: ArrayList<ModelParce>? = null
    private lateinit var textnotas: TextView
    private var verseTexts: List<String>? = null
    private var currentTranslation: String? = null
    var isPlanoShown: Boolean = false
    lateinit var readkey: String
    var lastChapter: Int? = null
    lateinit var readtotalkey: String
    lateinit var callbackManager: BookListAdapter
    var totalDuration: Int = 0
    lateinit var themeSettings: ThemeSettings
    private var autoHideFuture: ScheduledFuture<*>? = null
    private var playbackState: PlaybackStateCompat? = null
    private var audioEnabled: Boolean = false
    private var isAutoPlay: Boolean = false
    var position: Int = 0
    private var nightModeDisabled: Boolean = false
    private var startColor: Int? = null
    private var audioActive: Boolean = false
    var startVerse: Int? = null
    var audioActiv: Boolean = false
    private var analytics: FirebaseAnalytics? = null
    var bookIndex: Int? = null
    private var verses: List<ModelVerses>? = null
    private var albumList: List<String> = ArrayList()
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    var bookCode = "01O"
    internal var linguaBan = "acf"
    var chapter = 1
    private var editedVerse = 1
    private var chapter2 = 1
    var showHints = true
    private val dbName: String
    private var audioBaseUrl: String? = null
    private var titlePlano: String? = null
    private var audioFolder: String? = null
    private var hasChanges = false
    private var colorModels: ArrayList<CoresModel>? = null
    private val executor: ScheduledExecutorService
    private var highlightedVerses: ArrayList<Int>? = null
    private val connectionCallback: MediaBrowserCompat.ConnectionCallback
    private var controllerCallback: MediaControllerCompat.Callback
    private val clickListener: View.OnClickListener

    companion object {
        private val LOG_TAG: String
        private val PREF_KEY: String
        private val EXTRA_KEY: String
        private val REQUEST_EDIT_VERSE: Int
    }

    fun RecyclerView.scrollToVerse(position: Int, snapMode: Int) {
        val scroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
        }
        // The scroll itself is done by the layout manager with offset 0, so the item is placed at
        // the top edge.
        scroller.targetPosition = position
        val layoutManager = this.layoutManager
        (layoutManager as LinearLayoutManager).D2(position, 0)
    }


    private fun onBackgroundMusicChanged(texto: NewPlanoTexto, button: CompoundButton?, enabled: Boolean) {
        try {
            // The preference is committed before the media controller is touched. The choice is
            // therefore saved even if the later steps throw and are ignored.
            texto.prefs?.putBoolean("bgmusicpref", enabled)
            texto.prefs?.commit()
            texto.hasChanges = enabled
            val controls = MediaControllerCompat.getMediaController(texto).transportControls
            controls.j()
            texto.binding.backButton.setImageResource(2131231235)
            texto.binding.forwardButton.setImageResource(2131231235)
            // The folder follows the toggle: "sfundo" when background music is off, "16" when it
            // is on.
            texto.audioFolder = if (!texto.hasChanges) "sfundo" else "16"
        } catch (e: Exception) {
        }

    }


    fun showShareDialog(message: String, book: String?, chapter: Int, verse: Int, version: String, message2: String, asImage: Boolean) {
        val chapterStr = chapter.toString()
        // The verse arrives zero-based and is shown one-based. Book "Gn", chapter 3, verse 15
        // gives the item id "Gn_3_16".
        val verseStr = (verse + 1).toString()

        val shareIntent = Intent("android.intent.action.SEND")
        shareIntent.setType("text/plain")
        val shareList = this.packageManager.queryIntentActivities(shareIntent, 0)
        Collections.reverse<ResolveInfo>(shareList)

        val labels = arrayOf("Facebook", "WhatsApp", getString(2132018405), getString(2132018402))
        val icons = arrayOf(2131231031, 2131231681, 2131231447, 2131231390)
        val adapter = ShareOptionsAdapter(this, labels, icons)

        // The image path returns before any dialog is built, so the share-option listeners are set
        // only for text sharing.
        if (asImage) {
            val params = Bundle()
            params.putString("item_id", "$book" + "_"+"$chapterStr"+ "_"+"$verseStr")
            params.putString("content_type", "versiculomain")
            params.putString("versionsid", linguaBan)
            params.putString("method", "Image")
            val intent = Intent(this, ShareImageActivity::class.java)
            intent.putExtra("livrod", book)
            intent.putExtra("capd", chapterStr)
            intent.putExtra("verd", verseStr)
            intent.putExtra("sver", version)
            startActivity(intent)
            return
        }

        val texto = this
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(2132018397))
            .setAdapter(adapter) { di, which -> onShareOptionSelected(book, chapterStr, verseStr, texto, message, message2, version, di, which) }
            .s()

        dialog.setOnCancelListener { di -> onShareDialogDismiss(texto, di) }
        dialog.setOnDismissListener { di -> onCancelDialog(texto, di) }
    }


    private fun onAudioStopClick(p: NewPlanoTexto, view: View?) {
        // This transport call sits outside the try, so a failure here reaches the caller. Only
        // failures while hiding the player or refreshing the notes are ignored.
        MediaControllerCompat.getMediaController(p).transportControls.j()
        try {
            p.hideAudioPlayer()
            p.refreshNotesUi()
        } catch (e: Exception) {
        }
    }


    private fun onAudioCloseClick(p: NewPlanoTexto, view: View) {
        MediaControllerCompat.getMediaController(p).transportControls.j()
        try {
            p.hideAudioPlayer()
            p.refreshNotesUi()
        } catch (e: Exception) {
        }

    }


    private fun onResumeClick(p: NewPlanoTexto, event: View?) {
        p.resumeMediaPlayback()
    }

    private fun onResumeButtonClick(p: NewPlanoTexto, view: View?) {
        p.resumeMediaPlayback()
    }


    private fun onSeekVerseClick(p: NewPlanoTexto, view: View?) {
        p.seekToVerseTime()
    }

    private fun onSeekVerseButtonClick(p: NewPlanoTexto, view: View?) {
        p.seekToVerseTime()
    }


    private fun onNextVerseClick(p: NewPlanoTexto, view: View) {
        p.seekToNextVerse()
    }

    private fun onNextVerseButtonClick(p1: NewPlanoTexto, p2: View) {
        p1.seekToNextVerse()
    }

    // Cycles the playback speed: 0.75 -> 0.9 -> 1.0 -> 1.25 -> 1.5 -> 1.75 -> 2.0 -> 0.75
    private fun onSpeedClick(p: NewPlanoTexto, view: View?) {
        // Each branch compares floats exactly. This works only because lineSpacing holds one of
        // these seven literals, as written back under "speed_tipo". A null or any other value
        // matches no branch. That value is then passed to setPlaybackSpeed unchanged.
        if (p.lineSpacing == 1f) {
            p.lineSpacing = 1.25f
        } else if (p.lineSpacing == 0.75f) {
            p.lineSpacing = 0.9f
        } else if (p.lineSpacing == 0.9f) {
            p.lineSpacing = 1f
        } else if (p.lineSpacing == 1.25f) {
            p.lineSpacing = 1.5f
        } else if (p.lineSpacing == 1.5f) {
            p.lineSpacing = 1.75f
        } else if (p.lineSpacing == 1.75f) {
            p.lineSpacing = 2f
        } else if (p.lineSpacing == 2f) {
            p.lineSpacing = 0.75f
        }

        val controls = MediaControllerCompat.getMediaController(p).transportControls
        controls.setPlaybackSpeed(p.lineSpacing ?: 1.0f)

        // The chosen speed is committed synchronously before the label changes, so the next screen
        // reads the same step.
        p.prefs!!.putFloat("speed_tipo", p.lineSpacing!!)
        p.prefs!!.commit()
        p.binding.dismissButton.text = p.formatSpeed(p.lineSpacing!!)
    }


    /**
     * Exact float match on the seven speeds the cycle produces. Any other value, such as 1.1f, is
     * shown as "1.00x" even though the player may run at that speed.
     */
    fun formatSpeed(speed: Float): String {
        return when (speed) {
            0.75f -> "0.75x"
            0.9f -> "0.90x"
            1.0f -> "1.00x"
            1.25f -> "1.25x"
            1.5f -> "1.50x"
            1.75f -> "1.75x"
            2.0f -> "2.00x"
            else -> "1.00x"
        }
    }

    fun shareExplanation() {
        val body = textnotas.text.toString()
        val message = getString(2132017219)

        val shareText = "Explica\u00e7\u00e3o da passagem " +
                livros[VerseUtils.bookIndexOf(bookCode)] + " " +
                chapter + ":" +
                body.replace("\ud83d\udcac", "") + " - " + message

        val intent = Intent("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.TEXT", shareText)
        try {
            // If no activity can take the chooser, the share is silently dropped.
            startActivity(Intent.createChooser(intent, getString(2132018397)))
        } catch (ignored: Exception) {
        }
    }


    fun showSubscriptionDialog() {

        val mensagens = getString(2132017255)
        val texto = this
        AlertDialog.Builder(this)
            .h(mensagens)
            .setTitle(getString(2132017256))
            .b(true)
            .o(getString(2132018009)) { di, which -> openSubscription(texto, di, which) }
            .j(getString(2132017328)) { di, which -> ignoreDialog(di, which) }
            .s()
    }

    fun syncMediaController() {
        val controller = MediaControllerCompat.getMediaController(this)
        val metadata = controller.metadata
        val state = controller.playbackState
        // The current state and metadata are applied first, so the screen reflects the session at
        // once. Metadata is null when nothing is loaded, and then it is left alone.
        updatePlaybackState(state)
        if (metadata != null) {
            updateMetadata(metadata)
        }
        updateProgress()
        // 3 = STATE_PLAYING, 6 = STATE_BUFFERING
        if (state != null && (state.g() == 3 || state.g() == 6)) {
            startTimer()
        }
        // The callback is registered after this first snapshot. Later changes arrive through it
        // rather than through this method.
        controller.g(controllerCallback)
    }

    protected fun cancelPlanNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, enabled: Boolean) {
        Calendar.getInstance()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)
        // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE from Android 12 on
        val flags = if (Build.VERSION.SDK_INT >= 31) 201326592 else 134217728
        // The alarm is found by matching this PendingIntent to the one used to schedule it: same
        // receiver class and the same request code, cod_Plano.hashCode(). Extras do not take part
        // in that match, so the titles and image here do not matter for the cancel. If the
        // schedule used a different request code, the cancel does nothing.
        val broadcast = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent, flags)
        val alarmManager = getSystemService("alarm") as AlarmManager
        alarmManager.cancel(broadcast)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any exception while handling the result, including from callbackManager, is swallowed.
        // The activity stays open without the update.
        try {
            Log.v("Vou apagar", "Entrei Result")
            // A resultCode of -1 is Activity.RESULT_OK. Cancelled edits fall through to
            // callbackManager like every other request code.
            if (requestCode == REQUEST_EDIT_VERSE && resultCode == -1) {
                if (audioPos == 0) {
                    fabvol.m()
                }
                // Defaults to verse 1 when the result carries no intent or no "veredit" extra. The
                // verses are then reloaded with this value.
                editedVerse = data?.getIntExtra("veredit", 1) ?: 1
                LoadVersesTask().execute()
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
        }
    }

}
