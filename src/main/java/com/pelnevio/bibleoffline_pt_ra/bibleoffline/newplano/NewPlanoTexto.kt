/*
 * Shows one reading of a reading-plan day as a verse list with chapter audio, and moves between
 * the readings of that day. onCreate picks the reading from the intent, using either custom
 * parcels or a plan string-array entry. LoadBibleTask then reads the chapter from SQLite in the
 * background, fills the shared verses list behind the adapter, and sets verseCount and the radif
 * selection flags when it finishes. Taps toggle radif entries; the colour, bookmark, copy, share
 * and notes actions read those flags up to verseCount and end by clearing them, mostly through
 * refreshNotesUi, saving through one shared SharedPreferences editor. Audio runs in
 * MediaPlaybackService through a MediaBrowserCompat: controllerCallback feeds state and metadata
 * in, and a one-second timer posts refreshTask to the main thread to move the seek bar and the
 * highlighted verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import adapters.ColorListAdapter
import adapters.VerseAdapter
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.media.AudioManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.core.text.HtmlCompat.fromHtml
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.binding.PlayerControlsBinding
import com.facebook.CallbackManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.LivroModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import config.AppConfig
import database.BookData
import database.ChapterData
import entries.IndexEntry
import helpers.ShareOptionsAdapter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONArray
import utils.ExplanationLoader
import share.VerseShareDialog
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import theme.ThemeSettings
import utils.VerseUtils
import video.VideoIntents

/**
 * Several fields alias the same objects or hold values unrelated to their names: bookName holds
 * the plan code, fontSizeLevel the plan total, lineSpacing the playback speed, and defaultFontSize
 * and chapterCount the reading's first and last verse. The field comments below say what each one
 * holds, going by how the code uses it.
 */
class NewPlanoTexto : AppCompatActivity() {

    /**
     * These helpers take the activity as an explicit argument and reach its private members.
     * Instance code wires them to buttons, dialogs, the layout observer and the timer task.
     */
    companion object {
        /**
         * Request code for the notes screen opened by openNotes. onActivityResult reloads the
         * chapter only when this code returns with RESULT_OK; every other code goes to the
         * Facebook callback manager.
         */
        private val REQUEST_CODE = 200
        private val FRAGMENT_TAG = "TEXT_FRAGMENT"
        private val LOG_TAG = "MyActivity"
        private val OPTIONS_TAG = "Options"
        private const val TAG = "NewPlanoTexto"
        @JvmField
        val MAX_LEVEL = 8

        fun getRequestCode(): Int = REQUEST_CODE
        private fun onFullscreenClick(activity: NewPlanoTexto, clickedView: View) {
            activity.toggleFullscreen()
        }
        private fun onPlayPauseClick(activity: NewPlanoTexto, clickedView: View) {
            activity.togglePlayback()
        }
        private fun onNotesClick(activity: NewPlanoTexto, clickedView: View) {
            activity.toggleNotes()
        }
        private fun onHidePlayerClick(activity: NewPlanoTexto, clickedView: View) {
            activity.hidePlayerControls()
        }
        private fun onPreviousClick(activity: NewPlanoTexto, clickedView: View) {
            activity.openPreviousPlan()
        }
        private fun onVideoClick(activity: NewPlanoTexto, clickedView: View) {
            activity.openVideo()
        }
        private fun onCopyClick(activity: NewPlanoTexto, clickedView: View) {
            activity.copyVerses()
        }
        private fun onCopyExplanationClick(activity: NewPlanoTexto, clickedView: View) {
            activity.copyExplanation()
        }
        private fun onBookmarkClick(activity: NewPlanoTexto, clickedView: View) {
            activity.saveBookmarks()
        }
        /**
         * Reached through refreshTask, which the audio timer posts on the main thread once a
         * second, so each tick refreshes the seek bar, the elapsed label and the verse highlight.
         */
        private fun onRetryClick(activity: NewPlanoTexto) {
            activity.updateProgress()
        }

        /**
         * Touch listener of containerLayout. It clicks closeButton on both press and release, then
         * passes the event to the view's own onTouchEvent and returns its result, or true when the
         * view is null.
         */
        private fun onAudioButtonTouch(activity: NewPlanoTexto, anchorView: View?, motionEvent: MotionEvent?): Boolean {
            if (motionEvent?.action == MotionEvent.ACTION_UP)
                activity.binding.closeButton.performClick()
            if (motionEvent?.action == MotionEvent.ACTION_DOWN)
                activity.binding.closeButton.performClick()
            return anchorView?.onTouchEvent(motionEvent) ?: true
        }

        /**
         * Called from showShareDialog, which maps its arguments as follows: title is the book
         * code, plainName the chapter, entryId the 1-based first verse, verseText the text ending
         * with the app name, sectionText the text without it, and extraText the ";"-joined verse
         * numbers. optionIndex is the row tapped in the four-row share list.
         */
        private fun onShareOptionSelected(
            title: String,
            plainName: String,
            entryId: String,
            activity: NewPlanoTexto,
            verseText: String,
            sectionText: String,
            extraText: String,
            dialog: DialogInterface,
            optionIndex: Int
        ) {
            // For book "01O", chapter "3" and verse "5" the item id is "01O_3_5". The branch below
            // adds the chosen method to this same bundle, and it is logged once for any index.
            val analyticsBundle = Bundle()
            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "${title}_${plainName}_$entryId")
            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
            analyticsBundle.putString("versionsid", activity.versionCode)
            when (optionIndex) {
                // Facebook: DownloadTask shows a modal progress dialog and updates shareDialog
                // with a link entry. When ShareDialog.canShow is false for link content, only the
                // analytics event is logged.
                0 -> {
                    Log.i("Facebook", "Entrei no log do Facebook")
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "Facebook")
                    if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2")
                        activity.DownloadTask().execute(verseText)
                    }
                }
                // WhatsApp: the intent is pinned to the WhatsApp package. When that app is
                // missing, startActivity throws, the exception is swallowed and nothing opens.
                1 -> {
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "WhatsApp")
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, "$sectionText\n https://verses.example/app/${activity.versionCode}/$title/$plainName/$entryId")
                        type = "text/plain"
                        setPackage("com.whatsapp")
                    }
                    try {
                        activity.startActivity(sendIntent)
                    } catch (_: Exception) { }
                }
                // Image: extraText carries the ";"-joined 1-based verse numbers built by
                // shareVerses, for example "3;4;7", and is sent as "sver".
                2 -> {
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "Image")
                    val imageIntent = Intent(activity, ShareImageActivity::class.java).apply {
                        putExtra("livrod", title)
                        putExtra("capd", plainName)
                        putExtra("verd", entryId)
                        putExtra("sver", extraText)
                    }
                    activity.startActivity(imageIntent)
                }
                // Other: the system chooser opens with verseText, which on the shareVerses path
                // ends with the app name.
                3 -> {
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "Other")
                    val chooserIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, verseText)
                    }
                    try {
                        activity.startActivity(Intent.createChooser(chooserIntent, activity.getString(R.string.share_dialog)))
                    } catch (_: Exception) { }
                }
            }
            // analytics is set in onCreate before any share can start. refreshNotesUi then
            // restores the colours of the shared verses and clears the selection.
            activity.analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, analyticsBundle)
            activity.refreshNotesUi()
        }

        /**
         * showShareDialog registers this as the dismiss listener and onShareDialogDismiss as the
         * cancel listener. Both only clear the selection, so the pairing does not change
         * behaviour.
         */
        private fun onCancelDialog(activity: NewPlanoTexto, dialog: DialogInterface) {
            activity.refreshNotesUi()
        }

        private fun onShareDialogDismiss(activity: NewPlanoTexto, dialog: DialogInterface) {
            activity.refreshNotesUi()
        }

        /**
         * Called from a global layout listener that fires on every layout pass. The adLoaded flag
         * lets only the first call load, and by then thumbnailFrame has a measured width for
         * getAdSize.
         */
        private fun loadAdsOnce(activity: NewPlanoTexto) {
            if (!activity.adLoaded) {
                activity.adLoaded = true
                activity.loadBannerAd()
            }
        }

        /**
         * Pauses and stops any playing audio before opening the version chooser. Request code 500
         * has no branch in onActivityResult, so its result goes to the Facebook callback manager.
         * Any exception while starting is swallowed.
         */
        private fun openLanguageChooser(owner: NewPlanoTexto, view: View) {
            try {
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

    /**
     * Plan day from EXTRA_DAY. It is part of the progress key written by saveAndAdvance and is
     * sent to every plan screen this one opens.
     */
    private var dayIndex: Int = 0
    /**
     * Set nowhere in the code shown, so reading it would throw an
     * UninitializedPropertyAccessException.
     */
    lateinit var chapterName: String
    private var lastVerse: Int = 0
    private var hasChanges: Boolean = true
    private var endIndex: Int? = null
    /**
     * Index of the current reading in the day's list, from EXTRA_POSITION. saveAndAdvance and
     * openPreviousPlan move it by one before launching the neighbouring reading, and undo the move
     * when there is none.
     */
    private var position: Int = 0
    lateinit var paragraphs: Array<String>
    private var chapterText: String? = null
    /**
     * Holds the plan code (planCode), not a book. It names the progress key and the plan passed to
     * the next, previous, notes and font screens. For resource plans it is also the name of the
     * string-array resource.
     */
    private var bookName: String? = null
    lateinit var contentLayout: LinearLayout
    private var isAudioAvailable: Boolean? = false
    private var currentIndex: Int? = null
    /**
     * Holds the chapter's video id, read from remote config in onCreate, or "" when there is none.
     * updateFabState shows the video button only when this is longer than one character, and
     * openVideo builds its intent from it.
     */
    private var notesHtml: String = ""
    private var bookIndex: Int? = null
    /**
     * Last verse of the reading, 1-based. It is 200 when the reading gives no verse range, so the
     * whole chapter counts as in range.
     */
    private var endVerse: Int = 0
    /**
     * Verse text size from the "fonte" preference, default 18. The notes panel uses a size two
     * points smaller.
     */
    private var fontSize: Float? = null
    private var bookName2: String? = null
    private var isAutoScroll = false
    private var chapterLabel: String? = null
    /**
     * Holds readingCount, the number of readings in this plan day. saveAndAdvance opens the next
     * reading only while the advanced position stays below it.
     */
    private var scrollOffset = 0
    /**
     * From EXTRA_FLAG. When true, the first STATE_NONE report starts this chapter's audio and then
     * clears the flag. saveAndAdvance(true) sets it for the next reading after audio stops.
     */
    private var autoPlay = false
    private var currentTranslation: String? = null
    /**
     * Holds the audio playback speed from "speed_tipo", not a text spacing. onSpeedClick cycles it
     * and formatSpeed labels it.
     */
    private var lineSpacing: Float? = null
    /**
     * Lets STATE_STOPPED advance to the next reading only once per screen.
     */
    private var isFirstVisit: Boolean = true
    private var appOnBackground: Boolean? = false
    /**
     * Cursor over the current chapter's rows, filled in doInBackground. onPostExecute copies its
     * count into verseCount and then closes it.
     */
    private var chapterCursor: Cursor? = null
    lateinit var fontSizes: Array<Int>
    private var fontFamilyIndex: Int? = null
    private var isVisible: Boolean = true
    private var noteCursor: Cursor? = null
    lateinit var nextButton: FloatingActionButton
    /**
     * This activity, set at the start of onCreate. Later code reads it with !!, so it must be set
     * before setupVerseList and LoadBibleTask run.
     */
    private var context: Context? = null
    private var audioReady: Boolean = false
    /**
     * Holds a theme colour set by loadThemeColor, not a verse index. Each loaded verse copies it
     * into corAccent.
     */
    private var currentVerseIndex: Int = 0
    lateinit var audioUrl: String
    private val dbName = "maintag"
    /**
     * Single editor shared by every method that writes preferences. Each commit writes every put
     * made through it so far, including puts made by other methods.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor
    /**
     * playAudio replaces this with VerseUtils.getResourceBase() plus "/audio/" before each use.
     */
    private var audioBaseUrl: String = "https://cdn.example/audio/"
    /**
     * Told about changes after highlights and bookmarks, so the system backup picks up the
     * preferences.
     */
    private lateinit var backupManager: BackupManager
    private var pendingKeys: ArrayList<String>? = null
    /**
     * chapterNumbers, bookCodes, verPositions and verfPositions are parallel arrays. Each holds
     * one entry per reading of the day, indexed by plan position.
     */
    lateinit var chapterNumbers: Array<Int?>
    /**
     * Copy of the "compra_niv" preference. handlePlayRequest checks it before playing audio for
     * the "niv" version.
     */
    private var bibleBought: Boolean? = null
    lateinit var bookAbbrevs: Array<String>
    /**
     * Verse numbers of this chapter listed in the "biblereels" remote config. loadBibleReels fills
     * it, and each verse row sets its reels flag from it.
     */
    private var highlightedVerses: ArrayList<Int> = ArrayList()
    /**
     * Backing list of the verse adapter. LoadBibleTask clears it in onPreExecute and appends to it
     * through the verseList alias; the adapter is notified only in onPostExecute.
     */
    private var verses: MutableList<ModelVerses> = ArrayList()
    /**
     * Copy of the theme mode, passed to VerseUtils.textColor and VerseUtils.lightTema.
     */
    private var colorIndex: Int? = null
    /**
     * Chapter captured in onPreExecute. doInBackground builds its queries and preference keys from
     * it, so a later change to chapter does not affect a load in progress.
     */
    private var chapterSelected: Int? = null
    /**
     * Alias of verses, set in onPreExecute. Rows built in doInBackground are appended through it.
     */
    private var verseList: MutableList<ModelVerses>? = null
    private lateinit var notesScroll: ScrollView
    private lateinit var notesText: TextView
    /**
     * Created while the activity is constructed on the main thread, so refreshTask, posted here
     * from the timer thread, runs where views can be touched.
     */
    private val uiHandler = Handler()
    lateinit var lineHeights: Array<Int>
    lateinit var searchMenuItem: MenuItem
    private var hasNotes: Boolean? = null
    lateinit var scrollToTopButton: FloatingActionButton
    private var favorite: Boolean? = null

    // Attaches a media controller to this activity once the browser is connected.
    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            val token: MediaSessionCompat.Token = mediaBrowser.sessionToken
            MediaControllerCompat.setMediaController(this@NewPlanoTexto, MediaControllerCompat(
                getApplicationContext(), token))
            // Syncing right after attaching shows whatever the service is already playing and
            // registers controllerCallback.
            syncMediaController()
        }

        override fun onConnectionSuspended() {
        }
        override fun onConnectionFailed() {
        }
    }
    private var verseTexts: List<String>? = null
    lateinit var progressBar: ProgressBar
    /**
     * Registered in syncMediaController and unregistered in onStop. It forwards metadata and state
     * changes to updateMetadata and updatePlaybackState.
     */
    private var controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(mediaMetadataCompat: MediaMetadataCompat?) {
            super.onMetadataChanged(mediaMetadataCompat)
            if (mediaMetadataCompat != null) {
                updateMetadata(
                    mediaMetadataCompat
                )
            }
        }
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            updatePlaybackState(state)
        }
        override fun onSessionReady() {
            super.onSessionReady()
        }
        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
        }
    }
    private lateinit var binding: PlayerControlsBinding
    lateinit var marginSizes: Array<Int>
    lateinit var chapterLengths: IntArray
    private var bookTitle: String? = null
    lateinit var backupHelper: ThemeSettings
    lateinit var bookAbbreviations: Array<String>
    /**
     * Indexed by the "fonte_tipo" preference (fontType): 0 to 3 select default, monospace, sans
     * serif and serif.
     */
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    /**
     * Code of the book shown, for example "01O". It starts from the "livro" preference, and
     * onCreate replaces it with the plan reading's book.
     */
    private var bookCode: String = "01O"
    private var startChapter: Int? = null
    private var bookNumber: Int? = null
    private var startVerse: Int? = null
    lateinit var translationNames: Array<String>

    /**
     * Single timer thread. Its periodic task only posts refreshTask to uiHandler, so no UI work
     * runs on this thread.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private lateinit var adView: AdView
    private lateinit var prefs: SharedPreferences
    private var isPlanoShown = false
    /**
     * Version code from the "versaob" preference. It chooses the audio path, the share links, the
     * note handling and which branches of the row builder run.
     */
    private var versionCode: String = "acf"
    /**
     * Verse timing values in seconds, taken from the album field of the audio metadata and split
     * on commas. "naotem" at index 0 marks that no timing values were provided.
     */
    private var albumList: MutableList<String> = ArrayList()
    private var adapter: VerseAdapter? = null
    /**
     * Audio path segment: "16" with background music and "sfundo" without, set from the background
     * music switch.
     */
    private var audioFolder: String = "16"
    private var isAudioPlaying = false
    private var bgColor: Int? = null

    /**
     * Posted on the main thread by every timer tick.
     */
    private val refreshTask = Runnable {
        onRetryClick(this)
    }
    /**
     * Listener for the version button in the action bar; it opens the version chooser.
     */
    private val clickListener = View.OnClickListener { ev -> openLanguageChooser(this, ev)
    }
    /**
     * Database helper for the "apostolica" version; other versions use bibleDb. onStop and
     * onDestroy close both.
     */
    private var apostolicaHelper: ChapterData? = null
    /**
     * Holds the plan's total from EXTRA_TOTAL, not a font size. saveAndAdvance compares dayIndex
     * with it to detect the last day.
     */
    private var fontSizeLevel = 0
    private var firstLoad: Boolean? = null
    private var colorModels: ArrayList<CoresModel> = ArrayList()
    private var inBackground: Boolean = false
    private var bibleDb: BookData? = null
    private var audioEnabled = false
    /**
     * Number of verse rows in the loaded chapter; it is 0 until the first load ends. Every loop
     * over radif, verses, noti and notcArray is bounded by it.
     */
    private var verseCount: Int = 0
    /**
     * Set by shareVerses to the 0-based index of the first selected verse. DownloadTask adds one
     * to it when building its link.
     */
    private var chapterIndex: Int? = null
    lateinit var bookNames: Array<String>
    /**
     * Must be assigned before connectionCallback fires.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat

    /**
     * Items of a custom plan day from EXTRA_PARCELS. When present, navigation picks the next
     * screen from each item's namecod; otherwise the readings come from a string-array resource.
     */
    private var parcels: ArrayList<ModelParce>? = null
    private var isAudioFocus: Boolean = false
    private var lastChapter: Int? = null
    private var startIndex: Int? = null

    /**
     * Last state reported by the media controller. It stays null until the first report, and
     * getCurrentPosition and updateProgress return early while it is null.
     */
    private var playbackState: PlaybackStateCompat? = null
    /**
     * Handle of the periodic timer task. startTimer cancels the previous task first, so only one
     * runs at a time.
     */
    private var autoHideFuture: ScheduledFuture<*>? = null
    private var analytics: FirebaseAnalytics? = null
    private var isFirstLaunch: Boolean = false
    lateinit var buttonPlay: FloatingActionButton
    private var fontMenuItem: MenuItem? = null
    private var menuItem2: MenuItem? = null

    /**
     * Set by loadAdsOnce so the banner loads only once.
     */
    private var adLoaded: Boolean = false
    private var titleText: TextView? = null
    private var currentChapter: Int = 1
    private var currentVerse: Int = 1
    private var currentDay: Int = 1
    private var chapter2 = 1
    /**
     * Set before a seek so that a buffering report keeps the seek bar on screen instead of the
     * spinner. It is cleared when the user releases the seek bar.
     */
    private var audioActive = false
    /**
     * Selection flags, one per verse, reallocated by updateVerseCount after each load. toggleVerse
     * sets and clears entries, and refreshNotesUi clears them all.
     */
    lateinit var radif: IntArray
    /**
     * Chapter shown. It starts from the "cap" preference, and onCreate replaces it with the plan
     * reading's chapter.
     */
    private var chapter: Int = 1
    private lateinit var scrollnotas: ScrollView

    /**
     * First word of the last selected verse's plain text, set by openNotes and sent to the notes
     * screen as the verse.
     */
    private lateinit var tokens1anot: String
    private var chapterIndex2: Int? = null
    private var groupSelection: Int? = null
    private var audioLoaded: Boolean = false
    /**
     * Holds the reading's first verse, 1-based, not a font size. refreshNotesUi uses it as the
     * lower bound of the range that shows the audio bar.
     */
    private var defaultFontSize: Int = 1
    /**
     * Holds the reading's last verse, 1-based. refreshNotesUi uses it as the upper bound of that
     * range, and the colour picker uses it as a request code.
     */
    private var chapterCount: Int = 1

    lateinit var verseNumbers: IntArray

    private var notFound = false

    private var versionName: String? = null

    private var notiCont: Int? = null

    private var marginSize: Int? = null

    private var typefaceIndex: Int? = null

    private var verseNoti: MutableList<String> = ArrayList()

    private var versionId = 1

    private var amenSelected: String? = null
    var controlsVisible: Boolean = false
    /**
     * Copy of the plan position. onActivityResult hides the previous button when it is 0.
     */
    private var audioPos: Int = 0
    var textScale: Float? = null
    lateinit var hscrollcores: LinearLayout
    /**
     * noti and note hold per-verse HTML for the "niv" version, and aponote holds per-verse notes
     * for "apostolica". All three are sized to the chapter's row count during loading.
     */
    lateinit var noti: Array<String?>
    lateinit var note: Array<String?>
    lateinit var aponote: Array<String?>
    var keys: ArrayList<String>? = null
    lateinit var modeMenuItem: MenuItem
    var bookData: BookData? = null
    var cursor: Cursor? = null
    lateinit var livroP: Array<String>
    var vercursor: Cursor? = null
    lateinit var capP: Array<Int>
    lateinit var livros: Array<String>
    lateinit var planIndexes: Array<Int>
    lateinit var planValues: Array<Int>
    lateinit var fabava: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    private lateinit var textnotas: TextView
    /**
     * Preference key "read_<book>_<chapter>". onCreate recomputes it once the plan reading is
     * chosen, and it is handed to the read row.
     */
    lateinit var readkey: String
    lateinit var readtotalkey: String
    lateinit var callbackManager: CallbackManager
    var totalDuration: Int = 0
    lateinit var themeSettings: ThemeSettings
    private var isAutoPlay: Boolean = false
    private var nightModeDisabled: Boolean = false
    private var startColor: Int? = null
    var audioActiv: Boolean = false
    /**
     * Version code used by the loader and the share code. doInBackground reads it again from
     * "versaob".
     */
    internal var linguaBan = "acf"
    /**
     * Verse number returned by the notes screen under "veredit", default 1.
     */
    private var editedVerse = 1
    var showHints = true
    private var titlePlano: String? = null
    private var selectedIndex: Int = 0
    private var planCode: String? = null
    private var planDay: Int = 0
    private var inviteCount: Int? = null
    private var planPosition: Int = 0
    private var noAdsPurchased: Boolean = false
    /**
     * Number of readings in the day: the parcel count, or the number of ";"-separated items in the
     * plan array entry.
     */
    private var readingCount: Int = 0
    private var planTotal: Int = 0
    private var configFirst: Boolean? = null
    private var nivPurchased: Boolean? = null
    private var speechRate: Float? = null
    lateinit var colorsLayout: LinearLayout
    lateinit var bookTitles: Array<String>
    private var menuItem: MenuItem? = null
    private var isLoaded: Boolean = false
    lateinit var bookCodes: Array<String?>
    lateinit var verPositions: Array<Int?>
    private var apostolicaPurchased: Boolean? = null
    private var chapterTitle: String? = null
    private lateinit var scrollNotes: ScrollView
    private var noteText: String? = null
    private lateinit var textNotes: TextView
    private var readings: MutableList<String>? = null
    private var history: String? = null
    private var chapterRead: Boolean = false
    private var mode: Int? = null
    private var newsShown: Int? = null
    private var isPlaying: Boolean = false
    private var spacing: Int? = null
    private var customPlan: Boolean = false
    private var fontType: Int = 0
    private var keepScreenOn: Int? = null
    private var positionStart: Int? = null
    private var saveAds: Boolean = false
    private var positionEnd: Int? = null
    private var bannerRect: Boolean = false
    private var fullScreen: Int? = null
    private var showTitles: Int? = null
    private var verse: Int = 1
    /**
     * From "jesus_red", default true; shouldColorVerses returns it.
     */
    private var jesusRed: Boolean = true
    private var deepLink: Boolean? = null
    private var videoId: String? = null
    private var mediaTitle: String? = null
    private var bgMusic: String? = null
    private var bgMusicEnabled: Boolean = false
    private var isFirstLoad: Boolean? = null
    lateinit var colors: IntArray
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    /**
     * Last verse of each reading, paired index by index with verPositions.
     */
    lateinit var verfPositions: Array<Int?>
    private lateinit var titlivro: String
    lateinit var shareDialog: VerseShareDialog
    var isRead: Boolean? = null

    var progress: Int? = null
    private var dayDate: String? = null
    var progresso: Int = 0
    var positionSelected: Boolean? = null
    private var fontScale: Float? = null
    var autoScroll = false

    // Number of notes found in each verse
    lateinit var notcArray: Array<Int?>
    var readingProgress: String? = null
    var totalVerses: String? = null
    private var verseKeys: List<String>? = null
    private var commentTextFinal: String? = null
    var reelsVar = false
    var duracao: Int? = null
    private var verseOffset: Int = 0
    private var shareVar = false
    private var hasPublicity = false
    private var selectedPosition: Int? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var selectedTexts: List<String> = ArrayList()
    private var pageNumber: Int = 1
    private val versesTag: String = NewPlanoTexto::class.java.simpleName
    private var colorList: ArrayList<CoresModel>? = null
    private var savedIndex: Int? = null
    private var cores: ArrayList<CoresModel>? = null

    // Applies the chosen colour to the selected verses
    private inner class ColorPickerListener : (CoresModel?, Int) -> Unit {
        /**
         * Runs once per tap on a palette colour. For each selected verse it applies the colour and
         * keeps the preference key of that colour's label, so the snackbar can offer to rename it.
         * The "more" entry instead gathers the selected verses for CoresNew. After the loop the
         * selection is cleared and the preferences are committed.
         */
        override fun invoke(model: CoresModel?, idx: Int) {

                    try {
                        var versiculosmore = ArrayList<String>()
                        var textosmore = ArrayList<String>()
                        var corCode = ""
                        var editString = ""
                        var morebool = false
                        var pos = 0

                        // radif and verses must both have at least verseCount entries. A
                        // value of 1 marks a selected verse.
                        for (a in 0 until verseCount) {

                            if (radif[a] == 1) {
                                // Built-in colours store their label under the fixed key
                                // "Marker<Name>", defaulting to a string resource. The same
                                // pattern repeats for each of the seven built-in names.
                                if (model?.nomeCor!!.contentEquals("amarelo")) {

                                    highlightVerse("amarelo", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerAmarelo",
                                        getString(R.string.marker1)
                                    ).toString()
                                    corCode = "MarkerAmarelo"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("azul")) {
                                    highlightVerse("azul", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerAzul",
                                        getString(R.string.marker4)
                                    ).toString()
                                    corCode = "MarkerAzul"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("verde")) {
                                    highlightVerse("verde", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerVerde",
                                        getString(R.string.marker2)
                                    ).toString()
                                    corCode = "MarkerVerde"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("vermelho")) {
                                    highlightVerse("vermelho", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerVermelho",
                                        getString(R.string.marker3)
                                    ).toString()
                                    corCode = "MarkerVermelho"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("laranja")) {
                                    highlightVerse("laranja", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerLaranja",
                                        getString(R.string.marker5)
                                    ).toString()
                                    corCode = "MarkerLaranja"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("rosa")) {
                                    highlightVerse("rosa", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerRosa",
                                        getString(R.string.marker6)
                                    ).toString()
                                    corCode = "MarkerRosa"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("roxo")) {
                                    highlightVerse("roxo", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerRoxo",
                                        getString(R.string.marker7)
                                    ).toString()
                                    corCode = "MarkerRoxo"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("more")) {
                                    // More: verse numbers and texts are collected in selection
                                    // order into two parallel lists, and no colour is applied.
                                    versiculosmore.add(pos, verses!![a].versiculo)
                                    textosmore.add(pos, verses!![a].texto)
                                    pos++
                                    println("Jonas Entrei More 2")
                                    morebool = false
                                } else {

                                    // Custom colours are named by their hex code without "#", as
                                    // built in loadColorMarkers. Their label is stored under
                                    // "namemarker_<hex>" and defaults to the code itself.
                                    highlightVerse(model?.nomeCor.toString(), a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "namemarker_" + model?.nomeCor,
                                        model?.nomeCor
                                    ).toString()
                                    corCode = "namemarker_" + model?.nomeCor
                                    morebool = true
                                }
                                // toggleVerse sets selButton on the colour the verse already has,
                                // so tapping that colour again turns the highlight off. The verse
                                // is reset to transparent, its saved colour is removed, and no
                                // rename offer appears.
                                if (model!!.selButton) {
                                    highlightVerse("transparent", a)
                                    morebool = false
                                }
                            }


                        }

                        // The radif flags are put into the intent here, before the loop below
                        // clears them.
                        if (model?.nomeCor!!.contentEquals("more")) {

                            println("Jonas Entrei More 3")
                            val intent = Intent(
                                this@NewPlanoTexto,
                                CoresNew::class.java
                            )


                            intent.putExtra("radif", radif)
                            intent.putExtra("livrod", bookTitle)
                            intent.putExtra("capd", chapter)
                            intent.putExtra("versiculoArray", versiculosmore.toTypedArray())
                            intent.putExtra("textoArray", textosmore.toTypedArray())
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_BOOK_NAME,
                                bookName
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_TEXT_SIZE,
                                fontSize
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_TEXT_COLOR,
                                VerseUtils.textColor(this@NewPlanoTexto, mode)
                            )
                            // The request code is chapterCount, the reading's last verse.
                            // onActivityResult has no branch for it, so the result reaches only
                            // the Facebook callback manager.
                            startActivityForResult(intent, chapterCount);
                            println("Jonas Entrei More 4")
                            morebool = false
                        }


                        // Redraws the rows with their new colours; highlightVerse already set each
                        // verse's cores, bookmark background and text colour.
                        adapter!!.notifyDataSetChanged()

                        // Clear the verse selection
                        for (a in 0 until verseCount) {
                            // Cleared here without restoring colours, because each selected verse
                            // already has its new one.
                            radif[a] = 0
                        }

                        // Both calls only commit the shared editor; highlightVerse has already
                        // committed each colour.
                        saveMarkers()
                        saveVerses()
                        backupManager!!.dataChanged();


                        // The rename offer appears only when a colour was applied. The label shown
                        // is the one read in the loop.
                        if (morebool) {
                            val snackbar = Snackbar.make(
                                binding.snackbarContainer,
                                String.format(this@NewPlanoTexto.getString(R.string.meucantinho_adicionadoa), editString),
                                Snackbar.LENGTH_LONG
                            ).setActionTextColor(
                                Color.WHITE
                            )
                            snackbar.setAction(
                                getString(R.string.meucantinho_sim),
                                View.OnClickListener { v ->
                                    val builder = AlertDialog.Builder(this@NewPlanoTexto)
                                    builder.setTitle(
                                        this@NewPlanoTexto.getString(
                                            R.string.meucantinho_edit_category
                                        )
                                    )
                                    // Set up the input
                                    val inflater = layoutInflater
                                    val dialogLayout = inflater.inflate(
                                        R.layout.dialog_edit_category,
                                        null
                                    )
                                    val categoryEditText =
                                        dialogLayout.findViewById<View>(R.id.categoryEditText) as EditText
                                    builder.setView(dialogLayout)
                                    categoryEditText.setText(editString)
                                    // Set up the buttons
                                    builder.setPositiveButton(
                                        getString(R.string.meucantinho_salvar),
                                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                            if (categoryEditText.text!!.isBlank()) {
                                                // A blank label shows an error snackbar and closes
                                                // the dialog without saving.
                                                categoryEditText.error =
                                                    this@NewPlanoTexto.getString(
                                                        R.string.meucantinho_edit_err
                                                    )
                                                val snackbar = Snackbar.make(
                                                    binding.snackbarContainer,
                                                    this@NewPlanoTexto.getString(R.string.meucantinho_edit_err),
                                                    Snackbar.LENGTH_LONG
                                                )
                                                snackbar.show()
                                                dialog.dismiss()
                                            } else {
                                                // A custom colour's label is saved only if its hex
                                                // code is still in the "coresCustom" set.
                                                if (corCode.contains("namemarker_")) {
                                                    val prefs = this@NewPlanoTexto.prefs!!
                                                    var fFavoritas = prefs.getStringSet("coresCustom", HashSet())
                                                    var array = ArrayList<String>(fFavoritas!!)
                                                    for (f in 0 until array.size) {
                                                        if (corCode.contentEquals("namemarker_" + array[f])) {
                                                            val editor =
                                                                prefsEditor!!
                                                            editor.putString(
                                                                "namemarker_" + array[f],
                                                                categoryEditText.text.toString()
                                                            )
                                                        }
                                                    }
                                                } else {
                                                    val editor =
                                                        prefsEditor!!
                                                    editor.putString(
                                                        corCode,
                                                        categoryEditText.text.toString()
                                                    )
                                                }

                                                // One commit saves whichever label was put above.
                                                val editor =
                                                    prefsEditor!!

                                                editor.commit()
                                                dialog.dismiss()
                                            }
                                        })
                                    builder.setNegativeButton(
                                        android.R.string.cancel,
                                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                            dialog!!.cancel()
                                        }
                                    )
                                    builder.show()
                                })
                            snackbar.show()
                        }

                    } catch (e: java.lang.Exception) {
                        println("Jonas " + e.localizedMessage)

                }
        }
    }

    /**
     * Builds the palette from prefs. Custom colours come first, then the seven built-ins,
     * then "more" last. Entries are appended to colorModels, which is not cleared here.
     */
    private fun loadColorMarkers() {
        val name1 = prefs!!.getString(
            "MarkerAmarelo",
            getString(R.string.marker1)
        )
        val name3 = prefs!!.getString(
            "MarkerVermelho",
            getString(R.string.marker3)
        )
        val name2 = prefs!!.getString(
            "MarkerVerde",
            getString(R.string.marker2)
        )
        val name4 = prefs!!.getString(
            "MarkerAzul",
            getString(R.string.marker4)
        )
        val name5 = prefs!!.getString(
            "MarkerLaranja",
            getString(R.string.marker5)
        )
        val name6 = prefs!!.getString(
            "MarkerRosa",
            getString(R.string.marker6)
        )
        val name7 = prefs!!.getString(
            "MarkerRoxo",
            getString(R.string.marker7)
        )
        var fFavoritas = prefs!!.getStringSet(
            "coresCustom",
            HashSet()
        )
        // Custom colours are copied from a set, so their order in the palette follows the set's
        // iteration order and is not sorted.
        var array = ArrayList<String>(fFavoritas!!)
        for (f in 0 until array.size) {

            // Label of a custom colour; it falls back to the hex code.
            val teste2Name = prefs!!.getString(
                "namemarker_" + array[f],
                array[f]
            )
            try {
                // For the entry "FF8800" the colour is Color.parseColor("#FF8800").
                colorModels.add(
                    com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel(
                        array[f],
                        Color.parseColor("#" + array[f]),
                        teste2Name,
                        false,
                        false
                    )
                )
            } catch (e: IllegalArgumentException) {
                // entries that are not valid colour codes are skipped
            }

        }
        colorModels.add(
            CoresModel(
                "amarelo",
                getResources().getColor(R.color.yellow),
                name1, false, false
            )
        )
        colorModels.add(CoresModel("vermelho", getResources().getColor(R.color.red), name3, false, false))
        colorModels.add(
            CoresModel(
                "verde",
                getResources().getColor(R.color.green),
                name2, false, false
            )
        )
        colorModels.add(CoresModel("azul", getResources().getColor(R.color.blue), name4, false, false))
        colorModels.add(CoresModel("laranja", getResources().getColor(R.color.orange), name5, false, false))
        colorModels.add(CoresModel("rosa", getResources().getColor(R.color.pink), name6, false, false))
        colorModels.add(CoresModel("roxo", getResources().getColor(R.color.purple), name7, false, false))
        colorModels.add(
            CoresModel(
                "more",
                getResources().getColor(R.color.color_picker_more),
                getString(R.string.theme_more), true, false
            )
        )
        // Replaces any earlier adapter on queueRecycler. ColorPickerListener receives each tap
        // together with the tapped model.
        binding.queueRecycler.adapter =
            ColorListAdapter(
                colorModels, this, ColorPickerListener()
            )
    }

    /**
     * Despite the name, this shows the progress spinner and hides the seek bar; it is used while
     * audio buffers.
     */
    private fun showContentLayout() {
        binding.progressBar.visibility = View.VISIBLE
        binding.seekBar.visibility = View.GONE
    }

    /**
     * Despite the name, this hides the spinner and shows the seek bar; it is used for the playing,
     * paused, none, stopped and error states.
     */
    private fun showProgressLayout() {
        binding.progressBar.visibility = View.GONE
        binding.seekBar.visibility = View.VISIBLE
    }

    /**
     * Closes the colour panel, and the notes panel for "apostolica". It brings back the next and
     * previous buttons and the video button, then clears the selection through refreshNotesUi.
     */
    private fun hidePlayerControls() {
        colorsLayout.visibility = View.GONE
        if (versionCode.contentEquals("apostolica"))
            notesScroll.visibility = View.GONE
        if (fabava.visibility == View.GONE) {
            fabava.show()
            fabava.isClickable = true
        }
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }
        updateFabState(true)
        refreshNotesUi()
    }

    /**
     * Finds the first timing value in albumList greater than the position in seconds and moves the
     * audio bar to that verse. With albumList ["0","4.5","9.2"] and timeMs 5000, time is 5.0 and
     * index 2 is the first match, so only verse index 2 keeps a visible bar.
     */
    private fun highlightVerseAtTime(timeMs: Int) {
        try {
            val time = timeMs * 0.001
            for (index in albumList.indices) {
                // The byte-order mark is removed before parsing. A value that does not parse
                // throws, and this tick ends with no change.
                val threshold = albumList[index].replace("\uFEFF", "").toDouble()
                if (time < threshold) {
                    if (index < albumList.size) {
                        // completedFlags records each verse reached during playback.
                        completedFlags[index] = 1
                        // A hidden verse at the matched index ends the search without moving the
                        // bar.
                        if (verses!![index].visibilidade != View.GONE) {
                            for (i in 0 until verseCount) {
                                if (i == index)
                                    verses!![i].audiobar = View.VISIBLE
                                else
                                    verses!![i].audiobar = View.INVISIBLE
                            }
                            adapter?.notifyDataSetChanged()
                            // Scrolls only when the verse row is not already fully in view.
                            if (!isVerseVisible(index)) {
                                Log.v("audioscroll", "vou me mexer $index")
                                binding.playlistRecycler.scrollToVerse(index, LinearSmoothScroller.SNAP_TO_START)
                            }
                        } else
                            return
                    } else
                        return
                    // Only the first match is used.
                    break
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * A row counts as visible when its top is at or below the first visible row's top and its
     * bottom is at or above the overlay's top. Missing views fall back to -100, -50 and 0. Any
     * exception, such as a different layout manager, returns false.
     */
    private fun isVerseVisible(index: Int): Boolean {
        try {
            val layoutManager = binding.playlistRecycler.layoutManager as GridLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val currentView = layoutManager.findViewByPosition(index)
            val firstView = layoutManager.findViewByPosition(firstVisible)
            val childTop = currentView?.top ?: -100
            val childBottom = currentView?.bottom ?: -50
            val listTop = firstView?.top ?: 0
            val recyclerBottom = binding.overlayLayout.top
            return childTop >= listTop && childBottom <= recyclerBottom
        } catch (_: Exception) { }
        return false
    }
    /**
     * Runs on the loader thread. It reads the "biblereels" JSON from remote config, or "{}", walks
     * its code list and keeps the verse numbers of entries for this book and chapter. For bookCode
     * "01O" and chapter 3, the entry "01O_3_12" adds 12. An entry whose third part is not a number
     * throws out of this method.
     */
    private fun loadBibleReels() {
        highlightedVerses.clear()
        // The "rreels" preference defaults to true, so reels load unless they are switched off.
        if (prefs?.getBoolean("rreels", true) ?: true) {
            if (VerseUtils.hasReels(versionCode)) {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                var reelsData = ""
                if (remoteConfig.getString("biblereels").isNotEmpty())
                    reelsData = remoteConfig.getString("biblereels")
                else
                    reelsData = "{}"
                val reelsList = Gson().fromJson(reelsData, PlanoModel.PlanoModelInfo::class.java).getString_cod()
                for (item in reelsList) {
                    if (item.contains(bookCode + "_" + chapter + "_")) {
                        val parts = item.split("_")
                        if (parts.size >= 3)
                            highlightedVerses.add(parts[2].toInt())
                    }
                }
            }
        }
    }

    /**
     * Called once, by loadAdsOnce. It makes the frame visible, sets the unit id and the adaptive
     * size, then requests an ad.
     */
    private fun loadBannerAd() {
        binding.thumbnailFrame.visibility = View.VISIBLE
        adView.adUnitId = getString(R.string.ADS_ID)
        adView.adSize = getAdSize()
        Log.v("Ads AdSize", getAdSize().toString())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Returns 0 until a state has been reported. Otherwise it refreshes playbackState from the
     * controller and, while playing, adds the time since the last position update multiplied by
     * the speed. A position of 10000 ms reported 500 ms ago at speed 1.0 gives 10500. The speed is
     * truncated to an Int, so 1.5 counts as 1 and 0.75 as 0.
     */
    private fun getCurrentPosition(): Int {
        if (playbackState == null) return 0
        val mediaController = MediaControllerCompat.getMediaController(this)
        updatePlaybackState(mediaController.playbackState)
        var position = playbackState?.position ?: 0L
        if (playbackState != null && playbackState!!.state == PlaybackStateCompat.STATE_PLAYING) {
            // Extrapolate from the last reported position while playing
            val deltaTime = (SystemClock.elapsedRealtime() - (playbackState?.lastPositionUpdateTime ?: 0L)).toInt()
            position += (deltaTime * (playbackState?.playbackSpeed?.toInt() ?: 0)).toLong()
        }
        return position.toInt()
    }

    /**
     * The video button is shown only when a video id exists and isHidden is true; every other case
     * hides it.
     */
    private fun updateFabState(isHidden: Boolean) {
        if (notesHtml.length > 1) {
            if (isHidden)
                fabvideo.show()
            else
                fabvideo.hide()
        } else
            fabvideo.hide()
    }

    /**
     * If no app handles the video intent, the video id is opened as a web link through
     * VerseUtils.openUrl, titled with the book name and chapter.
     */
    private fun openVideo() {
        val intent = VideoIntents.createPlayVideoIntent(this, notesHtml)
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            val title = bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter
            VerseUtils.openUrl(this, "https://youtu.be/$notesHtml", title)
        }
    }

    /**
     * Opens the audio overlay in its expanded layout and hides the next, previous and video
     * buttons so they do not cover it.
     */
    private fun showAudioAnimation() {
        Log.v("Alex", "audioBIGAnimation")
        binding.overlayLayout.visibility = View.VISIBLE
        binding.headerLayout.visibility = View.VISIBLE
        binding.footerLabel.visibility = View.VISIBLE
        binding.startButton.visibility = View.VISIBLE
        binding.titleText.visibility = View.VISIBLE
        binding.settingsLayout.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.INVISIBLE
        binding.expandButton.visibility = View.GONE
        binding.forwardButton.visibility = View.GONE
        binding.repeatButton.visibility = View.GONE
        if (fabvol.visibility == View.VISIBLE) fabvol.hide()
        if (fabava.visibility == View.VISIBLE) fabava.hide()
        updateFabState(false)
    }

    /**
     * Acts only while playing: it pauses, stops, then clears the selection. Before the media
     * browser connects there is no controller, and the resulting exception is swallowed.
     */
    private fun pausePlayback() {
        try {
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.transportControls.pause()
                mediaController.transportControls.stop()
                refreshNotesUi()
            }
        } catch (_: Exception) { }
    }


    /**
     * Hides the overlay and resets its panel to the expanded layout for the next opening. It also
     * hides the next and previous buttons; callers then run refreshNotesUi, which shows them again
     * when the menu layout is gone.
     */
    private fun hideAudioPlayer() {

        Log.v("Marcel", "audioCLOSEAnimation")

        Log.v("Marcel", binding?.overlayLayout?.visibility.toString())

        binding?.overlayLayout?.visibility = View.GONE

        Log.v("Marcel", "audioCLOSEAnimation GONE")

        Log.v("Marcel", binding?.overlayLayout?.visibility.toString())

        binding?.headerLayout?.visibility = View.VISIBLE
        binding?.footerLabel?.visibility = View.VISIBLE
        binding?.startButton?.visibility = View.VISIBLE
        binding?.titleText?.visibility = View.VISIBLE
        binding?.expandButton?.visibility = View.GONE
        binding?.forwardButton?.visibility = View.GONE
        binding?.repeatButton?.visibility = View.GONE
        binding?.settingsLayout?.visibility = View.VISIBLE
        binding?.confirmButton?.visibility = View.VISIBLE
        binding?.cancelButton?.visibility = View.INVISIBLE
        if (fabava.visibility == View.VISIBLE) {
            fabava.hide()
        }
        if (fabvol.visibility == View.VISIBLE) {
            fabvol.hide()
        }
        updateFabState(true)
    }

    private fun onNotesClick2(view: View) {
        openNotes()
    }

    private fun cancelTimer() {
        // cancel(false) lets a tick that is already running finish; with no task this does
        // nothing.
        autoHideFuture?.cancel(false)
    }
    /**
     * Builds the chapter's file path from the version, audio folder, book and chapter, for example
     * acf/16/01O_3.mp3 under the audio base, then drives the controller according to its current
     * state.
     */
    private fun playAudio(compat: MediaControllerCompat) {

        audioBaseUrl = VerseUtils.getResourceBase() + "/audio/"
        val url = audioBaseUrl + versionCode + "/" + audioFolder + "/" + bookCode + "_" + chapter + ".mp3"

        // Starts the chapter file when idle, otherwise toggles play/pause
        when (compat.playbackState.state) {
            // "noplaylist" is passed in the extras for the service. The overlay opens only if
            // playFromMediaId does not throw.
            PlaybackStateCompat.STATE_NONE -> try {
                val bundle = Bundle()
                bundle.putBoolean("noplaylist", true)
                compat.transportControls.playFromMediaId(url, bundle)
                showAudioAnimation()
            } catch (e: Exception) {
            }
            // States other than none, paused and playing, such as stopped or buffering, leave
            // playback unchanged.
            PlaybackStateCompat.STATE_PAUSED -> compat.transportControls.play()
            PlaybackStateCompat.STATE_PLAYING -> compat.transportControls.pause()
        }
    }

    private fun onAudioClick(view: View) {
        handlePlayRequest(true)
    }

    /**
     * Opens the colour panel when a verse is selected, and for "apostolica" also the notes panel
     * when verse i1 has a note. It hides the next, previous and video buttons.
     */
    private fun showControls(i1: Int) {

        if (colorsLayout.visibility == View.GONE) {
            colorsLayout.visibility = View.VISIBLE
            if (versionCode.contentEquals("apostolica")) {
                if (aponote[i1] != null) scrollnotas.visibility = View.VISIBLE
            }
        }
        if (fabvol.visibility == View.VISIBLE) {
            fabvol.hide()
            fabvol.isClickable = false
        }
        if (fabava.visibility == View.VISIBLE) {
            fabava.hide()
            fabava.isClickable = false
        }
        updateFabState(false)
    }

    /**
     * Marks the current reading done, then opens the next reading of the day or, at the end of the
     * day, just closes this screen. z is forwarded as EXTRA_FLAG, so true makes the next reading
     * start its audio.
     */
    private fun saveAndAdvance(z: Boolean = false) {
        Log.v("Plano: Salvar ", "${bookName}_${dayIndex}_${position}")
        // Progress key "<plan>_<day>_<position>": plan "p1", day 2 and position 0 give "p1_2_0".
        prefsEditor!!.putBoolean("${bookName}_${dayIndex}_${position}", true)
        prefsEditor!!.commit()
        var intent: Intent
        // With three readings, position 1 becomes 2 and opens reading 2. Position 2 becomes 3,
        // fails the check and falls to the end-of-day branch.
        if (++position < scrollOffset) {
            intent = Intent(this, NewPlanoTexto::class.java)
            // For a custom plan, the next screen depends on the item's namecod; an unknown or null
            // namecod keeps this activity. position is below scrollOffset, which equals the parcel
            // count, so the lookup stays in range.
            if (parcels != null) {
                val parce: ModelParce? = if (parcels != null) parcels!![position]
                else null
                val namecod = parce?.namecod
                if (namecod != null) {
                    if ("texto".contentEquals(namecod)) intent =
                        Intent(this, DevPlanoTextoActivity::class.java)
                    if ("versiculo".contentEquals(namecod)) intent =
                        Intent(this, NewPlanoTexto::class.java)
                    if ("video".contentEquals(namecod)) intent =
                        Intent(this, VideoPlanoActivity::class.java)
                    if ("audio".contentEquals(namecod)) intent =
                        Intent(this, AudioPlanoActivity::class.java)
                    if ("imagem".contentEquals(namecod)) intent =
                        Intent(this, ImagemPlanoActivity::class.java)
                }
                // The whole parcel list is passed along so the next screen can keep navigating.
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PARCELS, parcels)
            } else {
                intent = Intent(this, NewPlanoTexto::class.java)
            }
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookName)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            // EXTRA_TOTAL carries the plan total so the last screen can detect the final day.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, fontSizeLevel)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_FLAG, z)
            // The new screen starts and this one finishes, swapping them with a fade instead of
            // the default transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(context,
                    R.anim.fade_in,
                    R.anim.fade_out).toBundle())
            finish()
        } else {
            // For a custom plan the total from EXTRA_TOTAL is kept. For a resource plan it is
            // recomputed as the array length minus one, which is the index of the last day: an
            // array of 30 days gives 29.
            if (parcels != null) {
                fontSizeLevel = fontSizeLevel
            } else {
                val array: TypedArray = resources.obtainTypedArray(
                    resources.getIdentifier(bookName, "array", packageName))
                fontSizeLevel = array.length() - 1
            }
            Log.v("Plano: Total ", "$fontSizeLevel Tab:Position: $dayIndex")
            // On the last day, the plan's reminder alarm is cancelled.
            if (dayIndex == fontSizeLevel) {
                val codPlano = bookName
                if (codPlano != null) {
                    cancelPlanNotification(codPlano, "", "", false)
                }
            }
            // Restores position before finishing, because no screen was opened.
            position--
            finish()
        }
    }

    private fun onNextClick(view: View) {
        saveAndAdvance()
    }

    /**
     * Ignores missing metadata and durations of 0 or less. Otherwise it sets the seek bar maximum
     * and the total time label, then replaces albumList with the comma-split album field:
     * "1.2,3.4," gives ["1.2","3.4"]. Without an album field, "naotem" is inserted at index 0.
     */
    private fun updateMetadata(compat: MediaMetadataCompat?) {
        if (compat == null) return
        val i1 = compat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).toInt()
        if (i1 <= 0) return
        binding.seekBar.max = i1
        binding.footerLabel.text = formatTime(i1)
        val s = compat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
        if (s != null) {
            albumList.clear()
            albumList = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
        } else albumList.add(0, "naotem")
    }

    /**
     * Applies a colour to verse i1 and saves it under "cores_<bookNumber>_<chapter>_<verse>",
     * taking the verse number from the row's versiculo, and commits at once. "transparent" removes
     * the key instead and logs nothing; any other colour also logs a highlightverse event.
     */
    private fun highlightVerse(cores: String, i1: Int) {
        if (cores.contentEquals("transparent")) {
            verses!![i1].cores = "transparent"
            verses!![i1].getBookmarkBack = VerseUtils.bookmarkBackground(
                verses!![i1].cores, context)
            verses!![i1].getTextColor = VerseUtils.textColor(
                verses!![i1].cores,
                context,
                colorIndex)
            val t: Int = VerseUtils.bookNumber(bookCode)
            prefsEditor!!.remove("cores_" + t + "_" + chapter + "_" + verses!![i1].versiculo)
            prefsEditor!!.commit()
        }
        else {
            verses!![i1].cores = cores
            verses!![i1].getBookmarkBack = VerseUtils.bookmarkBackground(
                verses!![i1].cores, context)
            verses!![i1].getTextColor = VerseUtils.textColor(
                verses!![i1].cores,
                context,
                colorIndex)
            val t: Int = VerseUtils.bookNumber(bookCode)
            prefsEditor!!.putString("cores_" + t + "_" + chapter + "_" + verses!![i1].versiculo, cores)
            prefsEditor!!.commit()
            try {
                val bundle = Bundle()
                bundle.putString("color", cores)
                bundle.putString("item_id", bookCode + "_" + chapter + "_" + verses!![i1].versiculo)
                bundle.putString("versionsid", versionCode)
                analytics!!.logEvent("highlightverse", bundle)
            } catch (e: java.lang.Exception) { }
        }
    }

    /**
     * Pauses audio that belongs to another chapter. The last path part of the media id, without
     * ".mp3", is split on "_". So a file ending in 01O_2.mp3 gives book "01O" and chapter 2, and a
     * screen showing chapter 3 of that book pauses it.
     */
    private fun syncPlayback() {
        val compat = MediaControllerCompat.getMediaController(this)
        if (compat != null && compat.metadata != null) {
            if (compat.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                // The media id ends with "<book>_<chapter>.mp3"
                val list = compat.metadata
                    .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
                    .substringAfterLast("/")
                    .replace(".mp3", "")
                    .split("_")
                if (list.size >= 2) {
                    val book = list.get(0)
                    val chapterPart = list.get(1)
                    if (!book.contentEquals(bookCode) || chapter != Integer.parseInt(chapterPart)) {
                        pausePlayback()
                    }
                }
            }
        }
    }

    /**
     * Collects the selected verses into a range from the first to the last selected index,
     * 1-based, so indices 2, 3 and 5 give "3-6". The verse passed on is the first word of the last
     * selected verse's plain text; with no selection it stays "". The existing note is read before
     * the selection is cleared, and the notes screen opens for a result.
     */
    private fun openNotes() {
        tokens1anot = ""
        var chapterCount = 0
        var build = ""
        var verseRange = ""
        var verseText = ""
        for (i in 0 until verseCount) {
            if (radif[i] != 1) continue
            if (chapterCount == 0) {
                chapterCount++
                build = (i + 1).toString() + ""
                verseRange = build
            } else {
                verseRange = build + "-" + (i + 1)
            }
            val spanned: Spanned = Html.fromHtml(verses!![i].noti)
            // verseText ends up holding the plain text of the last selected verse.
            verseText = spanned.trim().toString()
            tokens1anot = verseText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            try {
                val bundle = Bundle()
                bundle.putString("item_id", bookCode + "_" + chapter + "_" + tokens1anot)
                bundle.putString("versionsid", versionCode)
                analytics!!.logEvent("notes", bundle)
            } catch (e: java.lang.Exception) { }
        }
        // Reads the saved note for the verse found above, under
        // "anotacoes_<bookNumber>_<chapter>_<verse>".
        val string = prefs!!.getString("anotacoes_" + VerseUtils.bookNumber(bookCode) + "_" + chapter + "_" + tokens1anot, "")
        Log.v("Marcel", tokens1anot)
        hidePlayerControls()
        refreshNotesUi()
        val intent = Intent(this, AnotacoesNew::class.java)
        intent.putExtra("livrod", bookCode)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", tokens1anot)
        intent.putExtra("shareText", verseText)
        intent.putExtra("shareText1", verseRange)
        intent.putExtra("shareText3", string)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookName)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
        // A RESULT_OK return reloads the chapter so that edited notes show.
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Schedules the tick on the timer thread, first after 100 ms and then every second; each tick
     * posts refreshTask to the main thread. Nothing is scheduled once the executor is shut down.
     */
    private fun startTimer() {
        cancelTimer()
        if (!executor.isShutdown) {
            val audioTexto = this
            autoHideFuture = executor.scheduleAtFixedRate(
                { audioTexto.scheduleProgressUpdate(audioTexto) },
                100L,
                1000L,
                TimeUnit.MILLISECONDS)
        }
    }


    /**
     * Stores the state and updates the player to match. Paused, stopped, none and error show the
     * seek bar and stop the timer. Playing shows the seek bar and starts the timer. Buffering
     * stops the timer and may show the spinner.
     */
    private fun updatePlaybackState(playbackStateCompat: PlaybackStateCompat?) {
        if (playbackStateCompat == null) {
            return
        }
        playbackState = playbackStateCompat

        when (playbackStateCompat.state) {
            PlaybackStateCompat.STATE_PAUSED -> try {
                showProgressLayout()
                binding.backButton.setImageResource(R.drawable.round_pause_48)
                binding.forwardButton.setImageResource(R.drawable.round_pause_48)
                cancelTimer()
            } catch (ex: Exception) {
                // igonore
            }

            PlaybackStateCompat.STATE_PLAYING -> try {
                showProgressLayout()
                binding.backButton.setImageResource(R.drawable.round_play_arrow_48)
                binding.forwardButton.setImageResource(R.drawable.round_play_arrow_48)
                startTimer()
            } catch (ex: Exception) {
                // igonore
            }

            PlaybackStateCompat.STATE_BUFFERING -> try {
                // During a user seek audioActive is true, so buffering keeps the seek bar in place
                // instead of showing the spinner.
                if (!audioActive) {
                    showContentLayout()
                    audioActive = false
                }
                binding.backButton.setImageResource(R.drawable.round_pause_48)
                binding.forwardButton.setImageResource(R.drawable.round_pause_48)
                cancelTimer()
            } catch (ex: Exception) {
                // igonore
            }

            PlaybackStateCompat.STATE_NONE -> {
                Log.v(LOG_TAG, "! STATE_NONE")
                try {
                    showProgressLayout()
                    binding.backButton.setImageResource(R.drawable.round_pause_48)
                    binding.forwardButton.setImageResource(R.drawable.round_pause_48)
                    cancelTimer()
                    // autoPlay comes from the previous reading's screen. No audio is loaded yet,
                    // so this chapter's playback starts once.
                    if (autoPlay) {
                        Log.v(LOG_TAG, "STATE_ Entrei with audio")
                        resumeMediaPlayback()
                        autoPlay = false
                    } else {
                        Log.v(LOG_TAG, "STATE_ NAO Entrei with audio")
                    }
                } catch (ex: Exception) {
                    // igonore
                }
            }

            PlaybackStateCompat.STATE_STOPPED -> {
                Log.v(LOG_TAG, "! STATE_STOPPED")
                try {
                    showProgressLayout()
                    binding.backButton.setImageResource(R.drawable.round_pause_48)
                    binding.forwardButton.setImageResource(R.drawable.round_pause_48)
                    cancelTimer()
                    val controller = MediaControllerCompat.getMediaController(this)
                    controller.transportControls.stop()
                    try {
                        hideAudioPlayer()
                        refreshNotesUi()
                    } catch (ex: Exception) {
                        // igonore
                    }
                    // Only the first stop on this screen advances. saveAndAdvance(true) makes the
                    // next reading start its audio, which chains the day's readings together.
                    if (isFirstVisit) {
                        isFirstVisit = false
                        saveAndAdvance(true)
                    }
                } catch (ex: Exception) {
                    // igonore
                }
            }

            // On error, playback stops, the overlay closes, the selection is cleared and an error
            // snackbar appears.
            PlaybackStateCompat.STATE_ERROR -> {
                showProgressLayout()
                MediaControllerCompat.getMediaController(this).transportControls.stop()
                try {
                    hideAudioPlayer()
                    refreshNotesUi()
                } catch (ex: Exception) {
                    // igonore
                }
                cancelTimer()
                Snackbar.make(
                    binding.snackbarContainer,
                    resources.getString(R.string.error_loading_audio),
                    Snackbar.LENGTH_LONG
                ).show()
            }

            // Pausing and playing again restarts the transport; syncPlayback then pauses if the
            // new file belongs to another chapter.
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                MediaControllerCompat.getMediaController(this).transportControls.pause()
                MediaControllerCompat.getMediaController(this).transportControls.play()
                syncPlayback()
            }
            else -> {
                Log.v(LOG_TAG, "Unhandled STATE " + playbackStateCompat.state)
            }
        }
    }

    /**
     * When isPlaying is true and audio is already playing, only the overlay is toggled. Otherwise
     * this logs an audioverse event, then either offers the purchase dialog or starts or toggles
     * playback through playAudio. Any exception, such as no controller yet, is printed and
     * ignored.
     */
    private fun handlePlayRequest(isPlaying: Boolean) {
        try {
            val controller = MediaControllerCompat.getMediaController(this)

            if (isPlaying && controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                if (binding.overlayLayout.visibility == View.VISIBLE) {
                    hideAudioPlayer()
                } else {
                    Log.v("Tomas", "Entrei aqui no true")
                    showAudioAnimation()
                }
                return
            }

            val options = Bundle()
            // Item id "<book>_<chapter>", for example "01O_3".
            val item_id = "$bookCode" + "_" + "$chapter"
            options.putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
            options.putString("versionsid", "$versionCode")
            analytics!!.logEvent("audioverse", options)
            var allVersesselected = ""
            if (isPlaying) {
                try {
                    for (x in 0 until verseCount) {
                        allVersesselected += " " + verses[x].noti
                    }
                } catch (ex: Exception) {
                }
            }
            // For "niv" without the purchase, audio plays only for books "01O" and "40N"; any
            // other book shows the purchase dialog instead.
            if ((versionCode == "niv") && bookCode != "01O" && bookCode != "40N" && bibleBought == false) {
                val mainActivity = this
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.valuegoalprayr))
                    .setTitle(getString(R.string.headdialogbible))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.btnyesopen)) { dialog, which ->
                        mainActivity.startNivLiveBuy(mainActivity, dialog, which)
                    }.setNegativeButton(getString(R.string.dialognegative)) { dialog, which ->
                        mainActivity.onDialogDismissed(dialog, which)
                    }.show()
            } else {
                playAudio(controller)
            }
            // Clears the selection on either path.
            refreshNotesUi()
        } catch (ex: Exception) {
            val message = "Tomas " + ex.localizedMessage
            print(message)
        }

    }

    /**
     * Runs on the timer thread; posting to uiHandler keeps the UI work on the main thread.
     */
    private fun scheduleProgressUpdate(texto: NewPlanoTexto) {
        texto.uiHandler.post(texto.refreshTask)
    }

    /**
     * Called on each tick. While playing inside the track's duration with timing data present, it
     * moves the verse highlight. It then sets the seek bar and elapsed label from the extrapolated
     * position, and finally checks that the file still matches this chapter.
     */
    private fun updateProgress() {
        if (playbackState == null) return
        try {
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController.metadata != null) {
                var currentDuration = playbackState?.position ?: 0L
                val lastPosition = getCurrentPosition()
                val time = (mediaController.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) * 0.001)

                // albumList[0] set to "naotem" marks a track with no timing data, and the
                // highlight is skipped.
                if ((lastPosition * 0.001) < time && mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING && albumList.isNotEmpty() && albumList[0] !== "naotem") {
                    highlightVerseAtTime(lastPosition)
                }
                if (playbackState != null && playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    val timeDelta = SystemClock.elapsedRealtime() - (playbackState?.lastPositionUpdateTime ?: 0L)
                    // Same extrapolation as getCurrentPosition, with the speed truncated to an
                    // Int.
                    currentDuration += (timeDelta.toInt() * (playbackState?.playbackSpeed
                        ?: 0F).toInt()).toLong()
                    binding.seekBar.progress = currentDuration.toInt()
                    // 65000 ms shows as "01:05".
                    binding.titleText.text = String.format(
                        Locale.ENGLISH,
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                        TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(currentDuration)
                        )
                    )
                }
            }
            syncPlayback()
        } catch (ex: Exception) {

        }
    }

    private fun startNivLiveBuy(texto: NewPlanoTexto, dialog: DialogInterface, which: Int) {
        texto.startActivity(
            Intent(
                texto,
                NivLiveBuyActivity::class.java
            )
        )
    }

    /**
     * Steps back one parcel. When position is already 0 it stays 0 and nothing is launched.
     */
    private fun openPreviousPlan() {
        var intent: Intent

        // Position 1 becomes 0 and opens reading 0. Position 0 becomes -1, fails the check and is
        // restored below.
        if (--position >= 0) {
            intent = Intent(this, NewPlanoTexto::class.java)
            if (parcels != null) {
                val parcel = parcels?.get(position)
                val namecod = parcel?.namecod

                if (namecod != null) {
                    if ("texto".contentEquals(namecod)) {
                        intent = Intent(this, DevPlanoTextoActivity::class.java)
                    }
                    if ("versiculo".contentEquals(namecod)) {
                        intent = Intent(this, NewPlanoTexto::class.java)
                    }
                    if ("video".contentEquals(namecod)) {
                        intent = Intent(this, VideoPlanoActivity::class.java)
                    }
                    if ("audio".contentEquals(namecod)) {
                        intent = Intent(this, AudioPlanoActivity::class.java)
                    }
                    if ("imagem".contentEquals(namecod)) {
                        intent = Intent(this, ImagemPlanoActivity::class.java)
                    }
                }
                // Unlike saveAndAdvance, this sends no EXTRA_TOTAL or EXTRA_FLAG, so the previous
                // screen reads a total of 0 and does not start audio.
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PARCELS, parcels)
            } else {
                intent = Intent(this, NewPlanoTexto::class.java)
            }
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, bookName)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent)
            finish()
        } else {
            position++
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface, which: Int) {
    }

    /**
     * Saves each selected verse as a bookmark under "bookmark_<bookIndex>_<chapter>_<firstVerse>",
     * with the value "<book name> <chapter>: <verse text>". The first number comes from the
     * verse's leading word, so "3-5" is stored under 3. isBookmarked records the saved indices for
     * the undo action.
     */
    private fun saveBookmarks() {
        // The array is sized by radif but the loop runs to verseCount, so verseCount
        // must not exceed that size.
        val isBookmarked = IntArray(radif.size)
        for (i in 0 until verseCount) {
            isBookmarked[i] = 0
            if (radif[i] == 1) {
                val currentVerseHtml = Html.fromHtml(
                    verses[i].noti
                ).toString()
                var verseStr: String
                // The first word of the verse text holds its number or range, e.g. "3-5"
                var currentVerse = currentVerseHtml.trim()
                    .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].trim { it <= ' ' }
                // Inside the loop this local shadows the verses field.
                var verses =
                    currentVerse.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                verseStr = bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter + ": " + currentVerseHtml
                prefsEditor.putString("bookmark_" + VerseUtils.bookIndex(bookCode) + "_" + chapter + "_" + verses[0], verseStr)
                prefsEditor.commit()
                backupManager.dataChanged()
                isBookmarked[i] = 1

                try {
                    var options = Bundle()
                    val item_id = bookCode + "_" + chapter + "_" + verses[0]
                    var item_name = "bookmark"
                    options.putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
                    options.putString("versionsid", versionCode)
                    analytics!!.logEvent(item_name, options)

                } catch (ex: Exception) {
                }

            }
        }


        // The snackbar stays until it is dismissed; its action removes exactly the bookmarks just
        // saved.
        var activity = this
        Snackbar.make(binding.snackbarContainer, getString(R.string.savedtext), Snackbar.LENGTH_LONG)
            .setDuration(Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.closeapp)) { view ->
                removeBookmarks(
                    activity,
                    isBookmarked,
                    view
                )
            }
            .show()

        // Closing the panels also clears the selection.
        hidePlayerControls()
        refreshNotesUi()
    }

    /**
     * Rebuilds each key from the verse's current text and removes it. The marks are cleared as it
     * goes, so a repeated tap removes nothing.
     */
    private fun removeBookmarks(texto: NewPlanoTexto, isBookmarked: IntArray, view: View) {
        for (z in 0 until texto.verseCount) {
            if (isBookmarked[z] == 1) {
                val currentVerseHtml = Html.fromHtml(
                    texto.verses[z].noti
                ).toString()
                val currentVerse = currentVerseHtml.trim()
                    .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].trim { it <= ' ' }
                val verses =
                    currentVerse.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                texto.prefsEditor.remove("bookmark_" + VerseUtils.bookIndex(texto.bookCode) + "_" + texto.chapter + "_" + verses[0])
                texto.prefsEditor.commit()
                texto.backupManager.dataChanged()
                isBookmarked[z] = 0
            }
        }

    }


    /**
     * Ends a selection. For each selected verse it reloads the saved colour ("" when there is
     * none), restores the "niv" note text, shows the audio bar only inside the reading's verse
     * range, and clears the flag. It then closes the colour panel, shows the navigation buttons
     * when the menu layout is gone, and rebuilds the options menu. Exceptions in either half are
     * swallowed.
     */
    private fun refreshNotesUi() {
        try {
            for (index in 0 until verseCount) {
                if (radif[index] == 1) {
                    if (versionCode.contentEquals("niv")) {
                        if (notcArray[index]!! > 0) {
                            verses[index].noti = noti[index]
                            verses[index].notiHTML = HtmlCompat.fromHtml(noti[index].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }
                    bookName2 = prefs.getString("cores_" + VerseUtils.bookNumber(bookCode) + "_" + chapter + "_" +
                            (index + 1), "")
                    verses[index].cores = bookName2
                    verses[index].getBookmarkBack = VerseUtils.bookmarkBackground(verses[index].cores, context)
                    verses[index].getTextColor = VerseUtils.textColor(verses[index].cores, context, colorIndex)

                    // With a reading of verses 3 to 10, defaultFontSize is 3 and chapterCount is
                    // 10, so indices 2 to 9 get 0 and every other index gets 4.
                    if (index < chapterCount && (defaultFontSize - 1) <= index) {
                        verses[index].audiobar = 0
                    } else {
                        verses[index].audiobar = 4
                    }

                    radif[index] = 0
                }
            }
            adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        try {
            if (colorsLayout.visibility == View.VISIBLE) {
                colorsLayout.visibility = View.GONE
                if (versionCode.contentEquals("apostolica")) {
                    notesScroll.visibility = View.GONE
                }
            }
            if (colorsLayout.visibility == View.GONE) {
                if (binding.menuLayout.visibility == View.GONE) {
                    if (fabvol.visibility == View.GONE) {
                        fabvol.show()
                        fabvol.setClickable(true)
                    }
                    if (fabava.visibility == View.GONE) {
                        fabava.show()
                        fabava.isClickable = true
                    }
                    updateFabState(true)
                }
            }
            // The day's first reading has no previous one.
            if (position == 0) {
                fabvol.hide()
            }
            invalidateOptionsMenu()
        } catch (e: Exception) {
        }
    }


    /**
     * Copies the selected verses as "<book> <chapter>:<text>" plus a link to the first selected
     * verse, joining their plain texts with spaces. For "niv" verses with notes, brace contents
     * are removed in three steps: "a {x} b" becomes "a {} b", then "a  b", then "a b". Each step
     * runs over all the text gathered so far.
     */
    private fun copyVerses() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var selectedText = ""
        var textoId = "1"
        var tag12 = true
        for (i in 0 until verseCount) {
            if (radif[i] == 1) {
                selectedText = selectedText + " " + Html.fromHtml(verses[i].noti).toString().trim()
                if (tag12) {
                    // textoId is the 1-based number of the first selected verse.
                    textoId = "" + (i + 1)
                    tag12 = false
                }
                if (versionCode.contentEquals("niv")) {
                    if (notcArray[i]!! > 0) {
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
                    analytics!!.logEvent("copyverse", params)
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
        // The speech-balloon mark used for notes is removed before copying.
        selectedText = bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" + selectedText.replace("\uD83D\uDCAC", "").trim() +
                "\n https://verses.example/app/" + versionCode + "/" + bookCode + "/" + chapter + "/" + textoId
        val clip = ClipData.newPlainText(getString(R.string.compartilhar), selectedText)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(binding.snackbarContainer, getString(R.string.toast_copy), Snackbar.LENGTH_LONG)
            .show()
        hidePlayerControls()
        refreshNotesUi()
    }

    /**
     * Copies the notes panel text with a fixed Portuguese heading, the book name and chapter, and
     * the app name, then closes the panels.
     */
    private fun copyExplanation() {
        val selectedText: String = notesText.getText().toString()
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val nameApp = getString(R.string.history)
        val selectedText2 = "Explicação da passagem " + bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" + selectedText.replace("\uD83D\uDCAC", "") + " - " + nameApp
        val clip = ClipData.newPlainText(getString(R.string.history), selectedText2)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(binding.snackbarContainer, getString(R.string.toast_copy), Snackbar.LENGTH_LONG)
            .show()
        hidePlayerControls()
        refreshNotesUi()
    }


    /**
     * Gathers the selected verses the same way as copyVerses, but records every selected 1-based
     * number joined by ";", for example "3;4;7", and the first selected 0-based index in
     * chapterIndex. It builds the text with and without the app name and passes both to
     * showShareDialog; irApp true goes straight to the image screen.
     */
    private fun shareVerses(irApp: Boolean = false) {
        var tag12 = false
        chapterIndex = 0
        var selectedText = ""
        var textoId = ""
        for (i in 0 until verseCount) {
            if (radif[i] == 1) {
                selectedText = selectedText + " " + Html.fromHtml(verses[i].noti).toString().trim()
                if (textoId.contentEquals("")) {
                    textoId = "" + (i + 1)
                } else {
                    textoId = textoId + ";" + (i + 1)
                }
                if (versionCode.contentEquals("niv")) {
                    if (notcArray[i]!! > 0) {
                        selectedText = Regex("(?<=\\{).*?(?=\\})").replace(selectedText, "")
                        selectedText = Regex("\\{\\}").replace(selectedText, "")
                        selectedText = Regex("  ").replace(selectedText, " ")
                    }
                }
                if (!tag12) {
                    // chapterIndex is the first selected index, 0-based; showShareDialog adds one.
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
        val versoFeed = bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" +
                selectedText.replace("\uD83D\uDCAC", "")
        val versoFeedIntent = bookNames[VerseUtils.bookIndex(bookCode)] + " " + chapter + ":" +
                selectedText.replace("\uD83D\uDCAC", "") + " - " + nameApp
        hidePlayerControls()
        invalidateOptionsMenu()
        showShareDialog(versoFeedIntent, bookCode, chapter, chapterIndex!!, textoId, versoFeed, irApp)
    }

    /**
     * Seeks back using the verse timing. With albumList ["0","4.5","9.2","14"]: at 10 s index 3
     * matches and playback moves to albumList[1], 4.5 s; at 5 s index 2 matches and it moves to 0
     * s; at 3 s index 1 matches and it seeks to 0. A match at index 0 does nothing.
     */
    private fun seekToVerseTime() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val profit = getCurrentPosition().toDouble()
        try {
            val pp = profit * 0.001
            for (i in albumList.indices) {
                if (pp < java.lang.Double.valueOf(albumList[i]?.replace("\uFEFF", ""))) {
                    if (i >= 1) {
                        if (i == 1) {
                            // audioActive keeps the seek bar shown while the seek buffers.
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

    /**
     * Converts the frame width to dp for the adaptive banner: 1080 px at density 3.0 gives 360.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display? = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels: Float = binding.thumbnailFrame.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Seeks forward to the first timing value above the current position, skipping "naotem". At 5
     * s with ["0","4.5","9.2","14"], index 2 matches and playback moves to 9200 ms. When the match
     * is the last entry, no seek happens.
     */
    private fun seekToNextVerse() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val profit = getCurrentPosition().toDouble()
        try {
            val pp = profit * 0.001
            for (i in albumList.indices) {
                if (albumList[i]?.contentEquals("naotem")!! == false) {
                    if (pp < java.lang.Double.valueOf(albumList[i]?.replace("\uFEFF", ""))) {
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

    /**
     * Starts or toggles playback through playAudio. If that throws, it falls back to a plain play,
     * or returns when there is no controller.
     */
    private fun resumeMediaPlayback() {
        val mediaController = MediaControllerCompat.getMediaController(this)
        try {
            playAudio(mediaController!!)
        } catch (e: Exception) {
            Log.v(LOG_TAG, e.toString())
            val controller: MediaControllerCompat.TransportControls = mediaController?.transportControls
                ?: return
            controller.play()
        }

    }

    /**
     * Builds the "apostolica" notes for the chapter from
     * <filesDir>/unzipFolder/files/notas/<bookCode>.json. Each JSON object gives cap, veri, verf
     * and texto, and only objects for the current chapter are kept. If the file cannot be read or
     * parsed, booknumber stays null and every verse's note stays null.
     */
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
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            booknumber = String(buffer, Charsets.UTF_8)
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
        // Replaces the array that checkNotificationVerse allocated, sized by the chapter's row
        // count.
        aponote = (arrayOfNulls(chapterCursor!!.count))
        for (j in 0 until chapterCursor!!.count) {
            if (booknumber != null) {
                for (i in notasNum.indices) {
                    // A single-verse note (veri equal to verf) goes to that verse as "5 : text". A
                    // range note such as veri 3 and verf 5 goes to indices 2, 3 and 4 as "3-5 :
                    // text". A verse with several notes shows the later one first, separated by a
                    // newline.
                    if (notasNuml[i] == notasNum[i]) {
                        if ((j + 1) == notasNum[i]) {
                            if (aponote[j] == null) {
                                aponote[j] = notasNum[i].toString() + " : " + notasTexto[i]
                            } else {
                                val verso = aponote[j]
                                aponote[j] =
                                    notasNum[i].toString() + " : " + notasTexto[i] + "\n" + verso
                            }
                        }
                    } else {
                        for (i2 in notasNum[i]..notasNuml[i]) {
                            if ((j + 1) == i2) {
                                if (aponote[j] == null) {
                                    aponote[j] = notasNum[i].toString() + "-" + notasNuml[i] + " : " + notasTexto[i]
                                } else {
                                    val verso = aponote[j]
                                    aponote[j] =
                                        notasNum[i].toString() + "-" + notasNuml[i] + " : " + notasTexto[i] + "\n" + verso
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the selection of verse pos; positions greater than verseCount skip the toggle.
     * Deselecting restores the saved colour. Selecting shows the colour and notes panels, marks
     * the palette entry that matches the verse's saved colour, and paints the verse "cinza". When
     * no verse stays selected, the panels close.
     */
    private fun toggleVerse(pos: Int) {
        val TAG = "Pergunta"
        Log.d(TAG, "Cheguei no inicio 0")
        try {
            Log.d(TAG, "Cheguei no inicio")
            invalidateOptionsMenu()
            if (pos <= verseCount) {
                if (radif[pos] == 1) {
                    // Deselect
                    if (versionCode.contentEquals("niv")) {
                        if (notcArray[pos]!! > 0) {
                            verses!![pos].noti = noti[pos]
                            verses!![pos].notiHTML = HtmlCompat.fromHtml(
                                noti[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    // Saved colours are keyed by book number, chapter and 1-based verse number, so
                    // pos 4 in chapter 3 of book number 1 reads "cores_1_3_5". A verse with no
                    // saved colour gets "".
                    bookName2 = prefs!!.getString(
                        "cores_" + VerseUtils.bookNumber(bookCode) +
                                "_" + chapter + "_" + (pos + 1), ""
                    )
                    verses!![pos].cores = bookName2
                    verses!![pos].getBookmarkBack = VerseUtils.bookmarkBackground(bookName2, context)
                    verses!![pos].getTextColor =
                        VerseUtils.textColor(bookName2, context, colorIndex)
                    radif[pos] = 0
                } else {
                    // Select
                    radif[pos] = 1
                    if (versionCode.contentEquals("niv")) {
                        if (notcArray[pos]!! > 0) {
                            verses!![pos].noti = noti[pos]
                            verses!![pos].notiHTML = HtmlCompat.fromHtml(
                                noti[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    if (versionCode.contentEquals("apostolica")) {
                        notesText.text =
                            if (VerseUtils.canReadNotes(bookCode, favorite)) {
                                // Notes are shown only when VerseUtils.canReadNotes allows them
                                // for this book; otherwise a purchase message takes their place.
                                aponote[pos]
                            } else {
                                getString(R.string.apostolica_message) + "\n"
                            }
                        notesScroll.scrollTo(0, 0)
                        // A verse with no note hides the notes panel but keeps its space in the
                        // layout.
                        if (aponote[pos] == null) {
                            notesScroll.setVisibility(View.INVISIBLE)
                        }
                    }

                    showControls(pos)
                    bookName2 = prefs!!.getString(
                        "cores_" + VerseUtils.bookNumber(bookCode) +
                                "_" + chapter + "_" + (pos + 1), ""
                    )

                    // Only the palette entry whose colour equals the verse's saved background gets
                    // selButton, which lets the picker turn that colour off.
                    for (i in colorModels.indices) {
                        colorModels[i]?.selButton =
                            colorModels[i]?.intCor == VerseUtils.bookmarkBackground(bookName2, this)
                    }

                    binding.queueRecycler.adapter?.notifyDataSetChanged()
                    // "cinza" only marks the selection and is not saved; deselection and
                    // refreshNotesUi read the saved colour back.
                    verses!![pos].cores = "cinza"
                    verses!![pos].getBookmarkBack = VerseUtils.bookmarkBackground(verses!![pos].cores, context)
                    verses!![pos].getTextColor =
                        VerseUtils.textColor(verses!![pos].cores, context, colorIndex)
                }
            }

            adapter!!.notifyDataSetChanged()
            var unselCont = false
            var i = 0
            // Checks whether any verse is still selected.
            while (i < verseCount) {
                if (radif[i] == 1) {
                    unselCont = true
                }
                i++
            }
            if (!unselCont) {
                hidePlayerControls()
            }
            Log.d(TAG, "Cheguei no final")
        } catch (e: Exception) {
            Log.d(TAG, "Error pos = " + e.localizedMessage)
        }
    }

    /**
     * Creates the verse adapter over verses and routes its events. Tap and long press both toggle
     * the verse, and raw touches go to a gesture detector that turns horizontal flings into
     * reading navigation. context is already set in onCreate when this runs.
     */
    private fun setupVerseList() {
        adapter = VerseAdapter(verses, this)
        adapter!!.setClickListener(object : VerseAdapter.VerseClickListener {
            private val gestureDetector: GestureDetector =
                GestureDetector(context, SwipeGestureListener())

            override fun onItemLongClick(pos: Int, view: View) {
                Log.d("Pergunta", "onItemLongClick pos = $pos")
                toggleVerse(pos)
            }

            override fun onItemClick(pos: Int, view: View) {
                Log.d("Pergunta", "Vou clicar -1")
                Log.d("Pergunta", "onItemClick pos = $pos")
                Log.d("Pergunta", "Vou clicar 0")
                toggleVerse(pos)
                Log.d("Pergunta", "Vou clicar 1")
            }

            override fun onItemTouch(pos: Int, view: View, e: MotionEvent) {
                gestureDetector.onTouchEvent(e)
            }

            // Counts a fling only along its dominant axis, and only when it moves more than 50 px
            // at more than 100 px per second. A left fling goes to the next reading and a right
            // fling to the previous one; vertical flings only log.
            inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
                private val minDistance = 50 // Minimum distance for swipe
                private val minVelocity = 100 // Minimum velocity for swipe
                override fun onDown(e: MotionEvent): Boolean {
                    Log.d("Pergunta", "onDown ")
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    Log.d("Pergunta", "onFling")
                    // Without a start event no direction can be measured.
                    if (e1 == null) return false
                    try {
                        val deltaY = e2.y - e1.y
                        val deltaX = e2.x - e1.x
                        Log.v(
                            "Pergunta",
                            "SWIPE " + abs(deltaX) + " Velo: " + abs(velocityX)
                        )

                        // Determine swipe direction based on greatest delta (X or Y)
                        if (abs(deltaX) > abs(deltaY)) {
                            // Horizontal swipe
                            if (abs(deltaX) > minDistance && abs(velocityX) > minVelocity) {
                                if (deltaX > 0) {
                                    onSwipeRight() // Swiped right
                                } else {
                                    onSwipeLeft() // Swiped left
                                }
                            }
                        } else {
                            // Vertical swipe
                            if (abs(deltaY) > minDistance && abs(velocityY) > minVelocity) {
                                if (deltaY > 0) {
                                    onSwipeDown() // Swiped down
                                } else {
                                    onSwipeUp() // Swiped up
                                }
                            }
                        }
                        // Returns true for any measurable fling, even one below the thresholds.
                        return true
                    } catch (exception: Exception) {
                    }
                    return false
                }
            }

            fun onSwipeRight() {
                openPreviousPlan()
                Log.d("Pergunta", "right 2")
            }

            fun onSwipeLeft() {
                saveAndAdvance()
                Log.d("Pergunta", "left 2")
            }

            fun onSwipeUp() {
                Log.d("Pergunta", "top 2")
            }

            fun onSwipeDown() {
                Log.d("Pergunta", "bottom 2")
            }
        })
        binding.playlistRecycler.adapter = adapter
    }

    private fun openSubscription(di: DialogInterface, i: Int) {
        startActivity(Intent(this, SubApostolicaActivity::class.java))
    }

    /**
     * Sets the header to "<book name> <chapter> - <label>", using chapterLabel when it is set and
     * the version's label otherwise, and wires the audio panel. A NullPointerException in the
     * first block returns before the seek bar and buttons are wired; one in the last block is only
     * logged.
     */
    private fun setupListeners() {
        try {
            val title = if (chapterLabel != null) chapterLabel.toString() else
                VerseUtils.versionLabel(versionCode)
            val header = String.format(
                "%s %d - %s",
                bookNames[VerseUtils.bookIndex(bookCode)], chapter, title
            )
            binding.subtitleText.text = header

            binding.closeButton.setOnClickListener { toggleControls(it) }

            binding.autoplaySwitch.setOnCheckedChangeListener { button, isChecked ->
                onBackgroundMusicChanged(this, button, isChecked)
            }
            binding.confirmButton.setOnClickListener { onAudioStopClick(this, it) }
            binding.cancelButton.setOnClickListener { onAudioCloseClick(this, it) }
        } catch (e: NullPointerException) {
            Log.v("score error", "" + e.toString())
            return
        }

        try {
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only user drags seek, and only while audio is playing.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val controlAudio = MediaControllerCompat.getMediaController(this@NewPlanoTexto)
                        if (controlAudio.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                            audioActive = true
                            controlAudio.transportControls.seekTo(progress.toLong())
                        }
                    }
                }

                // Stops the timer so that ticks do not move the thumb under the finger.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    audioActive = true
                    cancelTimer()
                }

                // syncMediaController restarts the timer if audio is playing or buffering.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    audioActive = false
                    syncMediaController()
                }
            })
        } catch (ignored: Exception) {
        }

        try {
            binding.backButton.setImageResource(R.drawable.ic_arrow)
            // Back and forward both resume; rewind and repeat both go back a verse; caption goes
            // forward a verse; expand moves to the next reading.
            binding.backButton.setOnClickListener { onResumeClick(this, it) }
            binding.forwardButton.setImageResource(R.drawable.ic_arrow)
            binding.forwardButton.setOnClickListener { onResumeButtonClick(this, it) }
            binding.rewindButton.setOnClickListener { onSeekVerseClick(this, it) }
            binding.expandButton.setOnClickListener { onNextClick(it) }
            binding.captionButton.setOnClickListener { onNextVerseClick(this, it) }
            binding.repeatButton.setOnClickListener { onSeekVerseButtonClick(this, it) }
            // lineSpacing holds the playback speed here.
            binding.startButton.text = formatSpeed(lineSpacing!!)
            binding.startButton.setOnClickListener { onSpeedClick(this, it) }
        } catch (e: NullPointerException) {
            Log.v("score error", "" + e.toString())
        }
    }

    private fun ignoreDialog(di: DialogInterface, i: Int) {
        // Nothing is implemented
    }

    /**
     * Swaps the overlay between two layouts. The expanded one shows the header, times, speed,
     * settings and stop button; the compact one shows close, next reading, resume and previous
     * verse.
     */
    private fun toggleControls(dismiss: View?) {
        if (binding.headerLayout.visibility == View.VISIBLE) {
            binding.headerLayout.visibility = View.GONE
            binding.footerLabel.visibility = View.GONE
            binding.startButton.visibility = View.GONE
            binding.titleText.visibility = View.GONE
            binding.settingsLayout.visibility = View.GONE
            binding.cancelButton.visibility = View.VISIBLE
            binding.confirmButton.visibility = View.GONE
            binding.expandButton.visibility = View.VISIBLE
            binding.forwardButton.visibility = View.VISIBLE
            binding.repeatButton.visibility = View.VISIBLE
        } else {
            binding.headerLayout.visibility = View.VISIBLE
            binding.footerLabel.visibility = View.VISIBLE
            binding.startButton.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE
            binding.settingsLayout.visibility = View.VISIBLE
            binding.cancelButton.visibility = View.INVISIBLE
            binding.confirmButton.visibility = View.VISIBLE
            binding.expandButton.visibility = View.GONE
            binding.forwardButton.visibility = View.GONE
            binding.repeatButton.visibility = View.GONE
        }
    }

    /**
     * Formats milliseconds as mm:ss without capping the minutes: 125000 gives "02:05" and 3725000
     * gives "62:05".
     */
    private fun formatTime(milliseconds: Int): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds.toLong())
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.toLong()) -
                TimeUnit.MINUTES.toSeconds(minutes)
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
    }


    /**
     * Jumps so the row's top lines up with the list's top, without animation. The layout manager
     * must be a LinearLayoutManager or a subclass such as GridLayoutManager.
     */
    fun RecyclerView.scrollToVerse(position: Int, snapMode: Int) {
        val scroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
        }
        scroller.targetPosition = position
        val layoutManager = this.layoutManager
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }


    /**
     * Saves the switch state, then stops playback so the next start uses the new folder. On gives
     * "16" and off gives "sfundo".
     */
    private fun onBackgroundMusicChanged(texto: NewPlanoTexto, button: CompoundButton?, enabled: Boolean) {
        try {
            texto.prefsEditor.putBoolean("bgmusicpref", enabled)
            texto.prefsEditor.commit()
            texto.hasChanges = enabled
            val controls = MediaControllerCompat.getMediaController(texto).transportControls
            controls.stop()
            texto.binding.backButton.setImageResource(2131231235)
            texto.binding.forwardButton.setImageResource(2131231235)
            texto.audioFolder = if (!texto.hasChanges) "sfundo" else "16"
        } catch (e: Exception) {
        }

    }


    /**
     * verse arrives 0-based and is shown 1-based, so index 4 becomes "5". With asImage the image
     * screen opens at once, with version as the verse list. Otherwise a list dialog offers four
     * targets, and the tapped row index selects the branch in onShareOptionSelected.
     */
    fun showShareDialog(message: String, book: String?, chapter: Int, verse: Int, version: String, message2: String, asImage: Boolean) {
        val chapterStr = chapter.toString()
        val verseStr = (verse + 1).toString()

        val shareIntent = Intent("android.intent.action.SEND")
        shareIntent.setType("text/plain")
        val shareList = this.packageManager.queryIntentActivities(shareIntent, 0)
        Collections.reverse(shareList)

        val labels = arrayOf("Facebook", "WhatsApp", getString(2132018405), getString(2132018402))
        val icons = arrayOf(2131231031, 2131231681, 2131231447, 2131231390)
        val adapter = ShareOptionsAdapter(this, labels, icons)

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
            .setAdapter(adapter) { di, which -> onShareOptionSelected(book ?: "", chapterStr, verseStr, texto, message, message2, version, di, which) }
            .show()

        dialog.setOnCancelListener { di -> onShareDialogDismiss(texto, di) }
        dialog.setOnDismissListener { di -> onCancelDialog(texto, di) }
    }


    /**
     * Stops playback, closes the overlay and clears the selection; onAudioCloseClick does the
     * same.
     */
    private fun onAudioStopClick(p: NewPlanoTexto, view: View?) {
        MediaControllerCompat.getMediaController(p).transportControls.stop()
        try {
            p.hideAudioPlayer()
            p.refreshNotesUi()
        } catch (e: Exception) {
        }
    }


    private fun onAudioCloseClick(p: NewPlanoTexto, view: View) {
        MediaControllerCompat.getMediaController(p).transportControls.stop()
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
        // A value outside the cycle stays unchanged but is still applied and saved.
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

        // Saved as "speed_tipo", which onCreate reads back.
        p.prefsEditor.putFloat("speed_tipo", p.lineSpacing!!)
        p.prefsEditor.commit()
        p.binding.startButton.text = p.formatSpeed(p.lineSpacing!!)
    }


    /**
     * Any speed outside the cycle is labelled "1.00x".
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

    /**
     * Shares the notes panel text through the system chooser, prefixed with a fixed Portuguese
     * heading and the book name and chapter. A failure to start the chooser is ignored.
     */
    fun shareExplanation() {
        val body = textnotas.text.toString()
        val message = getString(2132017219)

        val shareText = "Explica\u00e7\u00e3o da passagem " +
                livros[VerseUtils.bookIndex(bookCode)] + " " +
                chapter + ":" +
                body.replace("\ud83d\udcac", "") + " - " + message

        val intent = Intent("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.TEXT", shareText)
        try {
            startActivity(Intent.createChooser(intent, getString(2132018397)))
        } catch (ignored: Exception) {
        }
    }


    fun showSubscriptionDialog() {

        val mensagens = getString(2132017255)
        val texto = this
        AlertDialog.Builder(this)
            .setMessage(mensagens)
            .setTitle(getString(2132017256))
            .setCancelable(true)
            .setPositiveButton(getString(2132018009)) { di, which -> openSubscription(di, which) }
            .setNegativeButton(getString(2132017328)) { di, which -> ignoreDialog(di, which) }
            .show()
    }

    /**
     * Brings the player up to date with the service. It applies the current state and metadata,
     * refreshes progress once, starts the timer if audio is playing or buffering, and registers
     * controllerCallback. It needs the controller set in onConnected, because before that
     * getMediaController returns null.
     */
    fun syncMediaController() {
        val controller = MediaControllerCompat.getMediaController(this)
        val metadata = controller.metadata
        val state = controller.playbackState
        updatePlaybackState(state)
        if (metadata != null) {
            updateMetadata(metadata)
        }
        updateProgress()
        // 3 = STATE_PLAYING, 6 = STATE_BUFFERING
        if (state != null && (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING)) {
            startTimer()
        }
        controller.registerCallback(controllerCallback)
    }

    /**
     * Cancels a plan's reminder alarm by rebuilding a matching PendingIntent with the same
     * receiver class and the request code cod_Plano.hashCode(). PendingIntent matching ignores
     * extras, so only the target and request code decide what is cancelled.
     */
    protected fun cancelPlanNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, enabled: Boolean) {
        Calendar.getInstance()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)
        // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE from Android 12 on
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        val broadcast = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent, flags)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(broadcast)
    }

    /**
     * RESULT_OK from the notes screen reloads the chapter and hides the previous button on the
     * day's first reading. Every other result goes to the Facebook callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.v("Vou apagar", "Entrei Result")
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                if (audioPos == 0) {
                    fabvol.hide()
                }
                editedVerse = data?.getIntExtra("veredit", 1) ?: 1
                LoadBibleTask().execute()
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Reads every preference before super.onCreate, so the theme chosen from "modo" is set first.
     * It then builds the view, picks the plan reading from the intent, sets up the list, panels,
     * buttons and ads, starts the chapter load and connects to the media service.
     */
    override fun onCreate(bundle: Bundle?) {
        try {
            setAppConfig(AppConfig.getInstance())
            themeSettings = ThemeSettings(this)
        } catch (e: Exception) {
        } catch (e: IllegalAccessError) {
        }
        context = this
        backupManager = BackupManager(context)
        val sharedPreferences = getSharedPreferences("Options", 0)
        prefs = sharedPreferences
        // The editor that every later write goes through.
        prefsEditor = sharedPreferences!!.edit()
        saveAds = prefs!!.getBoolean("salvarads", false)
        bookCode = prefs?.getString("livro", "01O") ?: "01O"
        chapter = prefs?.getInt("cap", 1) ?: 1
        verse = prefs?.getInt("ver", 1) ?: 1
        fontSize = prefs!!.getFloat("fonte", 18.0f)
        spacing = prefs!!.getInt("espac", 0)
        fontType = prefs!!.getInt("fonte_tipo", 0)
        mode = prefs!!.getInt("modo", 0)
        // colorIndex mirrors mode for the text colour and light-theme checks.
        colorIndex = mode
        keepScreenOn = prefs!!.getInt("power", 0)
        showTitles = prefs!!.getInt("rtitulos", 0)
        newsShown = prefs!!.getInt("news2_762", 0)
        configFirst = prefs!!.getBoolean("config_first", false)
        versionCode = prefs?.getString("versaob", getString(2132018650)).toString()
        linguaBan = versionCode
        deepLink = prefs!!.getBoolean("deep_link", false)
        fullScreen = prefs!!.getInt("full", 0)
        history = prefs!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        bookIndex = VerseUtils.bookIndex(bookCode)
        selectedIndex = 0
        inviteCount = prefs!!.getInt("rinvite", 0)
        nivPurchased = prefs!!.getBoolean("compra_niv", false)
        bibleBought = nivPurchased
        lineSpacing = prefs!!.getFloat("speed_tipo", 1.0f)
        readkey = "read_" + bookCode + "_" + chapter
        readtotalkey = "readtotal_" + bookCode
        chapterRead = prefs!!.getBoolean(readkey, false)
        jesusRed = prefs?.getBoolean("jesus_red", true) ?: true
        apostolicaPurchased = prefs!!.getBoolean("compra_apostolica", false)
        favorite = apostolicaPurchased
        noAdsPurchased = prefs!!.getBoolean("compra_noads", false)
        bgMusicEnabled = prefs?.getBoolean("bgmusicpref", true) ?: true
        // Mode 0 keeps the manifest theme. setTheme runs before super.onCreate and setContentView
        // so that it takes effect.
        if (mode!! >= 1) {
            setTheme(VerseUtils.themeFor(mode!!, true))
        }
        super.onCreate(bundle)
        prepareActivity()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        bannerRect = remoteConfig.getBoolean("bannerrect")
        binding = PlayerControlsBinding.inflate(layoutInflater)
        if (keepScreenOn == 1) {
            binding.root.keepScreenOn = true
        }
        setContentView(binding.root)
        try {
            var key: String
            // Remote config key for the chapter video list: "livro_<book>" for Portuguese versions
            // and "livro_en_<book>" for English ones. Any other version gets "" and no lookup.
            if (VerseUtils.isPortugueseVersion(versionCode)) {
                key = "livro_" + bookCode
            } else {
                key = ""
            }
            if (VerseUtils.isEnglishVersion(versionCode)) {
                key = "livro_en_" + bookCode
            }
            val isBookKey = key.startsWith("livro", false)
            var musicJson = "{}"
            if (isBookKey) {
                val bookJson: String
                if (remoteConfig.getString(key).length == 0) {
                    bookJson = "{}"
                } else {
                    bookJson = remoteConfig.getString(key)
                }
                val info = Gson().fromJson(bookJson, LivroModel.LivroModelInfo::class.java)
                if (info.video != null) {
                    val size = info.video!!.size
                    // The list is indexed by chapter minus one: chapter 3 needs at least three
                    // entries and uses index 2.
                    if (size >= chapter) {
                        videoId = info.video!![chapter - 1]
                        notesHtml = videoId ?: ""
                    }
                }
            }
            // The "bgmusic" entry lists the versions that offer background music.
            if (remoteConfig.getString("bgmusic").length != 0) {
                musicJson = remoteConfig.getString("bgmusic")
            }
            val musicInfo = Gson().fromJson(musicJson, LivroModel.LivroModelInfo::class.java)
            if (musicInfo.video != null) {
                for (version in musicInfo.video!!) {
                    if (version!!.contentEquals(versionCode)) {
                        binding.autoplaySwitch.visibility = View.VISIBLE
                        if (!bgMusicEnabled) {
                            bgMusic = "sfundo"
                        } else {
                            bgMusic = "16"
                        }
                        binding.autoplaySwitch.isChecked = bgMusicEnabled
                        audioFolder = bgMusic!!
                        break
                    }
                    // Runs for each non-matching entry before a match; a later match makes the
                    // switch visible again and ends the loop. With no list, the switch keeps its
                    // layout visibility.
                    binding.autoplaySwitch.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
            Log.v(TAG, e.toString())
        }
        planDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE)
        planPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, 0)
        planTotal = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, 0)
        parcels = intent.getParcelableArrayListExtra<ModelParce>(ReflexaoTextoActivityAnimation.EXTRA_PARCELS)
        customPlan = intent.getBooleanExtra(ReflexaoTextoActivityAnimation.EXTRA_CUSTOM, false)
        autoPlay = intent.getBooleanExtra(ReflexaoTextoActivityAnimation.EXTRA_FLAG, false)
        FirebaseCrashlytics.getInstance().setCustomKey("cod_plano", planCode ?: "vazio")
        // For a custom plan, each "versiculo" item gives its reading from nota. Every other item
        // gets "01O_1_1", so reading indices stay aligned with parcel indices.
        if (parcels != null) {
            readings = ArrayList()
            val size = parcels?.size ?: 0
            readingCount = size
            for (i in 0 until size) {
                val namecod = parcels?.get(i)?.namecod ?: "zerado"
                var reading = "01O_1_1"
                if (namecod.contentEquals("versiculo")) {
                    val nota = parcels?.get(i)?.nota
                    if (nota != null) {
                        reading = nota
                    }
                    readings?.add(i, reading)
                } else {
                    readings?.add(i, "01O_1_1")
                }
            }
        } else {
            // For a resource plan, the string-array named by planCode holds one entry per day, and
            // entry planDay splits on ";" into readings such as "01O_1;01O_2_3_10". Any failure
            // leaves readings null and readingCount 0.
            try {
                val res = resources
                val array = res.obtainTypedArray(res.getIdentifier(planCode, "array", packageName))
                val list = array.getString(planDay)?.split(";")?.toMutableList()
                readings = list
                readingCount = list?.size ?: 0
            } catch (e: Exception) {
            }
        }
        bookCodes = arrayOfNulls(readingCount)
        chapterNumbers = arrayOfNulls(readingCount)
        verPositions = arrayOfNulls(readingCount)
        verfPositions = arrayOfNulls(readingCount)
        // Each reading is "book_chapter[_startVerse[_endVerse]]"
        for (i in 0 until readingCount) {
            val parts = readings?.get(i)?.split("_")?.toTypedArray()
            bookCodes[i] = parts?.get(0)
            // Spaces are removed from the chapter before parsing.
            chapterNumbers[i] = parts?.get(1)?.replace(" ", "", false)?.replace("    ", "", false)?.toInt()
            verPositions[i] = 1
            verfPositions[i] = 1
            // "01O_2_3_10" gives verses 3 to 10, "01O_2_5" gives 5 to 5, and "01O_2" gives 1 to
            // 200.
            if ((parts?.size ?: 0) >= 3) {
                verPositions[i] = parts?.get(2)?.toInt()
                if ((parts?.size ?: 0) >= 4) {
                    verfPositions[i] = parts?.get(3)?.toInt()
                } else {
                    verfPositions[i] = verPositions[i]
                }
            } else {
                verPositions[i] = 1
                verfPositions[i] = 200
            }
        }
        // A negative position is clamped to 0. A position at or past readingCount throws inside
        // the try below and is swallowed. With no readings, index 0 also throws. In both cases the
        // book, chapter and verse read from prefs are kept, and endVerse stays 1.
        if (planPosition < 0) {
            planPosition = 0
        }
        try {
            bookCode = bookCodes[planPosition] ?: "01O"
            chapter = chapterNumbers[planPosition] ?: 1
            verse = verPositions[planPosition] ?: 1
            endVerse = verfPositions[planPosition] ?: verse
        } catch (e: Exception) {
        }
        Log.v("NewPlanoTexto", "$verse - $endVerse")
        // refreshNotesUi reads the reading's range from these two fields.
        defaultFontSize = verse
        chapterCount = endVerse
        // Moving through the plan (next, previous, notes, font screen) reads these names.
        bookName = planCode
        dayIndex = planDay
        position = planPosition
        audioPos = planPosition
        scrollOffset = readingCount
        fontSizeLevel = planTotal
        // These keys are recomputed because the plan position may have replaced the book and
        // chapter read from prefs. For example, book "01O", chapter 1 gives "read_01O_1".
        readkey = "read_" + bookCode + "_" + chapter
        readtotalkey = "readtotal_" + bookCode
        chapterRead = prefs!!.getBoolean(readkey, false)
        // Each entry is ";"-separated, with the version code first and its name third. versionName
        // takes the name of the matching entry.
        val stringArray = resources.getStringArray(2130903199)
        val list = ArrayList(listOf(*stringArray))
        val size = list.size
        val versions = arrayOfNulls<String>(size)
        list.toArray(versions)
        for (i in 0 until size) {
            val parts = versions[i]?.split(";")
            val matches = parts?.get(0)?.contentEquals(versionCode)
            if (matches!!) {
                versionName = parts!![2]
            }
        }
        positionStart = 0
        positionEnd = 0
        if (fullScreen != 1) {
            window.clearFlags(1024)
            window.addFlags(2048)
        } else {
            window.clearFlags(2048)
            window.addFlags(1024)
        }
        val rootLayout: View = findViewById<ConstraintLayout>(2131361806)
        title = ""
        // A one-span grid lays the rows out as a vertical list. isVerseVisible and the ad scroll
        // listener cast to GridLayoutManager, so this type must stay.
        val manager: LinearLayoutManager = GridLayoutManager(this, 1)
        manager.orientation = RecyclerView.VERTICAL
        binding.playlistRecycler.layoutManager = manager
        if (!noAdsPurchased) {
            Log.v("ads", "Entrei Scroll -1")
            if (bannerRect) {
                Log.v("ads", "Entrei Scroll 0")
                // Registered under the same condition, no purchase and "bannerrect" on, under
                // which LoadBibleTask appends the ad row.
                binding.playlistRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!noAdsPurchased) {
                                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                                val last = layoutManager.findLastVisibleItemPosition()
                                var first = layoutManager.findFirstVisibleItemPosition()
                                adItemVisible = false
                                // Hide the banner while an ad row is on screen, unless audio is playing
                                if (first <= last) {
                                    while (true) {
                                        if (verses!![first].publicidade) {
                                            if (MediaControllerCompat.getMediaController(this@NewPlanoTexto).playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                                                verses!![first].estudos = true
                                            } else {
                                                adItemVisible = true
                                                if (this@NewPlanoTexto::adView.isInitialized) {
                                                    binding.thumbnailFrame.visibility = View.INVISIBLE
                                                    adView.pause()
                                                }
                                            }
                                        }
                                        // Walks every visible row from first to last, inclusive.
                                        if (first == last) {
                                            break
                                        }
                                        first++
                                    }
                                }
                                // With no ad row left in view, the banner is shown and resumed.
                                if (!adItemVisible && this@NewPlanoTexto::adView.isInitialized) {
                                    if (binding.thumbnailFrame.visibility == View.INVISIBLE) {
                                        binding.thumbnailFrame.visibility = View.VISIBLE
                                        adView.resume()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }
        // The adapter is built on this list, and LoadBibleTask refills the same list.
        verses = ArrayList()
        setupVerseList()
        loadColorMarkers()
        progressBar = findViewById<View>(2131362891) as ProgressBar
        analytics = FirebaseAnalytics.getInstance(this)
        shareDialog = VerseShareDialog()
        callbackManager = CallbackManager.Factory.create()
        // Several fields alias the same views: the colour panel is playlistLayout, and three
        // ScrollView fields and three TextView fields all point to the notes panel.
        colorsLayout = binding.playlistLayout
        scrollNotes = binding.scrollView
        textNotes = binding.notesText
        notesScroll = scrollNotes
        scrollnotas = scrollNotes
        notesText = textNotes
        textnotas = textNotes
        textNotes.textSize = fontSize!! - 2
        textNotes.typeface = typefaces[fontType]
        val fabCopy: FloatingActionButton = binding.saveFab
        val texto = this
        fabCopy.setOnClickListener { view -> onCopyNoteClick(texto, view) }
        val fabShare: FloatingActionButton = binding.shareFab
        fabShare.setOnClickListener { view -> onShareNoteClick(texto, view) }
        val fabBuy: FloatingActionButton = binding.addFab
        fabBuy.setOnClickListener { view -> onBuyClick(texto, view) }
        // Copy and share appear when notes for this book can be read; otherwise only the buy
        // button appears.
        if (VerseUtils.canReadNotes(bookCode, apostolicaPurchased)) {
            fabCopy.show()
            fabShare.show()
            fabBuy.hide()
        } else {
            fabCopy.hide()
            fabShare.hide()
            fabBuy.show()
        }
        textNotes.setTextColor(VerseUtils.textColor(this, mode))
        rootLayout.setBackgroundColor(VerseUtils.backgroundColor(this, mode))
        colorsLayout.setBackgroundColor(VerseUtils.panelColor(this, mode))
        binding.menuLayout.setBackgroundColor(VerseUtils.panelColor(this, mode))
        binding.containerLayout.setBackgroundColor(VerseUtils.panelColor(this, mode))
        val iconMenu = binding.menuAddButton
        val textColor = VerseUtils.textColor(this, mode)
        val tintMode = PorterDuff.Mode.SRC_ATOP
        iconMenu.setColorFilter(textColor, tintMode)
        binding.menuEditButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        binding.menuRenameButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        binding.menuDeleteButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        binding.menuMoveButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        binding.menuSaveButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        binding.menuShareButton.setColorFilter(VerseUtils.textColor(this, mode), tintMode)
        if (versionCode.contentEquals("apostolica")) {
            colorsLayout.setBackgroundColor(VerseUtils.backgroundColor(this, mode))
            binding.menuLayout.setBackgroundColor(VerseUtils.panelColor(this, mode))
            scrollNotes.setBackgroundResource(VerseUtils.backgroundResource(this, mode))
        }
        bookNames = VerseUtils.langlivros(versionCode, context!!)
        livros = bookNames
        // Sets bookTitle and the window title from the book names just loaded.
        applyBookNames()
        setupListeners()
        // Menu row: add opens the options menu, move opens the font screen, rename toggles the
        // colour panel, edit opens the notes screen, delete toggles playback, and share opens the
        // share dialog.
        binding.menuAddButton.setOnClickListener { view -> onOptionMenuClick(texto, view) }
        binding.menuMoveButton.setOnClickListener { view -> onOptionFontClick(texto, view) }
        binding.menuRenameButton.setOnClickListener { view -> onOptionColorClick(texto, view) }
        binding.menuEditButton.setOnClickListener { view -> onOptionNotesClick(texto, view) }
        binding.settingsButton.setOnClickListener { view -> onOptionSettingsClick(texto, view) }
        binding.menuDeleteButton.setOnClickListener { view -> onPlayPauseClick(texto, view) }
        binding.menuShareButton.setOnClickListener { shareVerses() }
        binding.copyButton.setOnClickListener { view -> onCopyClick(texto, view) }
        binding.bookmarkButton.setOnClickListener { view -> onBookmarkClick(texto, view) }
        // fabava is the next-reading button, fabvol the previous-reading button and fabvideo the
        // video button.
        fabava = binding.deleteFab
        fabava.backgroundTintList = ColorStateList.valueOf(VerseUtils.getThemeColor(this, R.attr.themeColor))
        var drawable: Drawable? = VectorDrawableCompat.create(resources, 2131231099, theme)
        // Last reading of the day gets its own icon
        if (planPosition == readingCount - 1) {
            drawable = VectorDrawableCompat.create(resources, 2131231094, theme)
        }
        drawable!!.setColorFilter(ContextCompat.getColor(this, 2131100725), tintMode)
        fabava.setImageDrawable(drawable)
        fabava.setOnClickListener { view -> onFabAvaClick(texto, view) }
        fabava.bringToFront()
        fabvol = binding.editFab
        fabvol.setOnClickListener { view -> onFabVolClick(texto, view) }
        fabvol.bringToFront()
        fabvideo = binding.refreshFab
        fabvideo.setOnClickListener { view -> onFabVideoClick(texto, view) }
        fabvideo.bringToFront()
        binding.controlsLayout.bringToFront()
        // Shows both navigation buttons, then hides the previous one on the day's first reading.
        updateNavigation(true)
        if (planPosition == 0) {
            fabvol.hide()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        if (!noAdsPurchased) {
            try {
                // The ad loads on the first global layout, once thumbnailFrame has a width for
                // getAdSize.
                adView = AdView(this)
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        binding.thumbnailFrame.setBackgroundColor(Color.BLACK)
                    }
                })
                binding.thumbnailFrame.addView(adView)
                binding.thumbnailFrame.viewTreeObserver.addOnGlobalLayoutListener { loadAdsOnce(texto) }
            } catch (e: Exception) {
            }
        } else {
            binding.thumbnailFrame.visibility = View.GONE
        }
        // Replaces the closeButton listener set in setupListeners; both end in toggleControls.
        binding.closeButton.setOnClickListener { view -> onCloseClick(texto, view) }
        // Loads the chapter in the background; the list stays empty until onPostExecute.
        LoadBibleTask().execute()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        binding.containerLayout.setOnTouchListener { view, event -> onAudioButtonTouch(texto, view, event) }
        val name = ComponentName(applicationContext, MediaPlaybackService::class.java)
        // mediaBrowser is assigned here, before any connect, as connectionCallback requires.
        // onStart calls connect again inside a try that swallows any error.
        mediaBrowser = MediaBrowserCompat(this, name, connectionCallback, null)
        connectMediaBrowser()
    }


    /**
     * Rebuilds the action bar each time the menu is invalidated. Icons are tinted on light themes,
     * the book and chapter buttons show the current book name and chapter, and search, split and
     * version stay hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu != null) {
            // Clearing first keeps repeated calls from duplicating items.
            menu.clear()
            menuInflater.inflate(R.menu.plano_leitura_texto, menu)

            // tint the menu icons on the light theme
            if (VerseUtils.lightTema(colorIndex!!)) {
                for (i in 0 until menu.size()) {
                    val icon: Drawable? = menu.getItem(i).icon
                    if (icon != null) {
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this, R.color.menu_icon_light), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }

            // Book names are reloaded for linguaBan before the book button is labelled.
            bookNames = VerseUtils.langlivros(linguaBan, context!!)

            // setting up the menus
            modeMenuItem = menu.findItem(R.id.libro)
            val nohLibro = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.action_bar2_toggle_libro) as Button
            if (bookCode != null) {
                titlivro = bookNames[VerseUtils.bookIndex(bookCode)]
                nohLibro.text = titlivro
            }
            modeMenuItem2 = menu.findItem(R.id.capitulo)
            val nohCapitulo = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.action_bar2_toggle) as Button
            nohCapitulo.text = chapter.toString()

            menu.findItem(R.id.action_busca).isVisible = false
            menu.findItem(R.id.action_split).isVisible = false

            modeMenuItem3 = menu.findItem(R.id.version)
            modeMenuItem3.isVisible = false
            val nohVersao = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.action_bar2_toggle) as Button
            nohVersao.text = chapterLabel ?: VerseUtils.versionLabel(linguaBan)
            nohVersao.setOnClickListener(clickListener)
            nohVersao.visibility = View.GONE

            // Light themes use white button text; other themes use black.
            if (VerseUtils.lightTema(colorIndex!!)) {
                nohCapitulo.setTextColor(Color.WHITE)
                nohLibro.setTextColor(Color.WHITE)
                nohVersao.setTextColor(Color.WHITE)
            } else {
                nohCapitulo.setTextColor(Color.BLACK)
                nohLibro.setTextColor(Color.BLACK)
                nohVersao.setTextColor(Color.BLACK)
            }

            nohCapitulo.setBackgroundResource(0)
            nohLibro.setBackgroundResource(0)
            nohVersao.setBackgroundResource(0)

            audioLoaded = false
            isFirstLoad = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the banner and closes both database helpers, which may be null if the loader never
     * opened them.
     */
    override fun onDestroy() {
        if (::adView.isInitialized) adView.destroy()
        bibleDb?.close()
        apostolicaHelper?.close()
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_busca -> {
                startActivity(Intent(this@NewPlanoTexto, NewBuscaActivity::class.java))
                return true
            }
            // Opens the font screen with the plan, day and position extras so it can return to
            // this reading.
            R.id.action_choose_text_font -> {
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", linguaBan)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {
                }

                // calling FontMainActivity
                val intent = Intent(this, FontMainActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_BOOK, bookName)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                return true

            }
            R.id.action_split -> {
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", linguaBan)
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {
                }
                val intent = Intent(this, LangSplitDialogActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.action_play -> {
                handlePlayRequest(true)
                return true
            }
            // Clears the selection.
            R.id.action_select_encomp -> {
                refreshNotesUi()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun loadThemeColor() {
        currentVerseIndex = VerseUtils.getThemeColor(context!!, R.attr.themeColor)
    }

    override fun onPause() {
        super.onPause()

        Log.v(LOG_TAG, "Entrei final Pause")

        inBackground = true
        if (::adView.isInitialized) adView.pause()
    }

    override fun onResume() {
        super.onResume()
        inBackground = false
        currentIndex = 1

        if (::adView.isInitialized) adView.resume()
    }

    /**
     * connect is wrapped in a try, because on the first start onCreate has already connected.
     */
    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")
        try {
            if (::mediaBrowser.isInitialized) mediaBrowser.connect()
        } catch (e: Exception) {
        }
    }



    /**
     * Unregisters controllerCallback and disconnects, then closes both database helpers; the next
     * reload opens them again.
     */
    override fun onStop() {
        super.onStop()

        if (::mediaBrowser.isInitialized) {
            MediaControllerCompat.getMediaController(this@NewPlanoTexto)?.unregisterCallback(controllerCallback)
            mediaBrowser.disconnect()
        }

        bibleDb?.close()
        apostolicaHelper?.close()
    }


    /**
     * Carrega os dados do banco de texto da bíblia em background
     */
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        /**
         * Opens the right database, queries the chapter and its section titles, sizes the
         * per-verse arrays, and builds one ModelVerses per row followed by the footer rows. Any
         * exception is logged, and the rows built so far remain.
         */
        override fun doInBackground(vararg params: Void): String {
            Log.v(LOG_TAG, "CarregaBanco doInBackground")

            try {
                Log.v(LOG_TAG, "onCreateView 1 Antes DB")

                // The "apostolica" version has its own helper and ignores create and open
                // failures. Other versions throw an Error when the database cannot be created,
                // which the Exception catches below do not catch.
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
                    bibleDb = BookData(this@NewPlanoTexto.context)
                    try {
                        bibleDb!!.createDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    bibleDb!!.openDatabase()
                }

                // The version is read again from preferences, so a change made on another screen
                // applies on reload.
                linguaBan = prefs?.getString("versaob", getString(2132018650)).toString()
                Log.v(LOG_TAG, "lingua: " + linguaBan!!)
                try {
                    // loadBibleReels runs before the verse rows so that their reels flags can be
                    // set.
                    loadBibleReels()

                    var sqLiteDatabase: SQLiteDatabase? = null
                    if (linguaBan!!.contentEquals("apostolica")) {
                        sqLiteDatabase = apostolicaHelper!!.writableDatabase
                    } else {
                        sqLiteDatabase = bibleDb!!.writableDatabase
                    }
                    // These two versions also fetch the rver column, which becomes the verse
                    // label.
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
                    // of chapters. endChapter counts chapters of the book at bookNumber - 1, and
                    // startChapter counts those of the current bookCode.
                    val cursor = sqLiteDatabase!!.query(
                        "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf("${VerseUtils.bookCodeAt(bookIndex!! - 1)}"),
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
                    // The "titulos" table decides where section titles come from: a cursor over it
                    // when the table exists, otherwise ExplanationLoader for the listed versions.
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
                        // Titles from ExplanationLoader are looked up by "<book>@<chapter>@".
                        val context = this@NewPlanoTexto.context
                        titles = ExplanationLoader.load(context!!, bookCode + "@" + chapter + "@", "3")
                    }

                } catch (sqle: SQLException) {
                    // On a database error the packaged database is copied again, then the error is
                    // rethrown to the outer catch, which logs it and skips the array setup below.
                    if (linguaBan!!.contentEquals("apostolica")) {
                        try {
                            apostolicaHelper!!.copyDatabase()
                        } catch (ioe: IOException) {
                        }
                    } else {
                        try {
                            bibleDb!!.copyDatabase()
                        } catch (ioe: IOException) {
                        }
                    }
                    throw sqle
                }

                // This clamps verse to 1..verse count. Values below 1 or past the last verse
                // reset to 1, so 30 in a 25-verse chapter becomes 1.
                if (verse >= 1) {
                    if (verse > chapterCursor!!.count) {
                        verse = 1
                    }
                } else {
                    verse = 1
                }

                // Per-verse arrays sized to the chapter's rows; note, noti and notcArray are
                // filled only for "niv".
                note = arrayOfNulls(chapterCursor!!.count)
                noti = arrayOfNulls(chapterCursor!!.count)
                completedFlags = IntArray(chapterCursor!!.count)
                notcArray = arrayOfNulls(chapterCursor!!.count)

                // Must run before the row loop, which reads aponote for "apostolica".
                checkNotificationVerse()

            } catch (e: Exception) {
                Log.v(LOG_TAG, "VER 34 " + e.localizedMessage)
            }

            try {
                if (linguaBan!!.contentEquals("niv")) {
                    val cont = chapterCursor!!.count
                    for (primeiro in 0 until cont) {
                        chapterCursor!!.moveToPosition(primeiro)
                        val nota = chapterCursor!!.getString(3)
                        // Counts "<n>" tags: "a<n>x</n>b<n>y</n>" splits into three parts, so the
                        // count is 2.
                        val tamanhoNota = "<n>".toRegex().split(nota, 0).toTypedArray().size - 1
                        notcArray[primeiro] = tamanhoNota
                    }
                }

                // Columns by index: 2 is the verse number, 3 the text, and 4 rver when it was
                // fetched.
                for (primeiro in 0 until chapterCursor!!.count) {
                    completedFlags[primeiro] = 0
                    chapterCursor!!.moveToPosition(primeiro)

                    val d = ModelVerses()
                    d.versiculo = chapterCursor!!.getString(2)

                    // texto keeps the raw text and textoHTML its rendered form.
                    d.textoHTML = fromHtml(chapterCursor!!.getString(3).also { d.texto = it }, FROM_HTML_MODE_LEGACY)
                    d.tyfontes = typefaces[fontType]
                    d.modo = mode
                    // audiobar is INVISIBLE (4) for indices at or past endVerse, or before verse - 1,
                    // and VISIBLE (0) between them. With verse 3 and endVerse 10, indices 0, 1
                    // and 10 onward get 4, and 2 to 9 get 0.
                    d.audiobar = if (primeiro >= endVerse || verse - 1 > primeiro) View.INVISIBLE else View.VISIBLE
                    d.fonte = fontSize!!
                    d.cap = chapterSelected
                    d.livro = bookCode
                    d.linguaBan = linguaBan
                    d.visibilidade = 0

                    // Saved colour and note keys use the verse number column, so the row order
                    // does not matter.
                    d.cores = prefs!!.getString(
                        "cores_" + VerseUtils.bookNumber(
                            bookCode
                        ) + "_" + "$chapterSelected" + "_" + chapterCursor!!.getString(2), ""
                    )
                    d.anotacoes = prefs!!.getString(
                        "anotacoes_" + VerseUtils.bookNumber(
                            bookCode
                        ) + "_" + "$chapterSelected" + "_" + chapterCursor!!.getString(2), ""
                    )

                    val verseReels = highlightedVerses

                    d.reels = verseReels.contains(Integer.parseInt(chapterCursor!!.getString(2)))

                    if (linguaBan!!.contentEquals("niv")) {
                        val nota = chapterCursor!!.getString(3)
                        val tamanhoNota = "<n>".toRegex().split(nota, 0).toTypedArray().size - 1
                        notcArray[primeiro] = tamanhoNota
                        d.notc = notcArray[primeiro]
                        val notaLimpa = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // note wraps each note in bold braces, so "<n>x</n>" becomes "<b>{ x
                        // }</b>". noti keeps the tags but replaces the note body with a
                        // speech-balloon entity. Both are prefixed with the bold verse number.
                        note[primeiro] = "<b>" + chapterCursor!!.getString(2) + ".</b> " + "</n>".toRegex().replace("<n>".toRegex().replace(notaLimpa, "<b>{ "), " }</b>")
                        noti[primeiro] = "<b>" + chapterCursor!!.getString(2) + ".</b> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", ""), "&#128172;")
                    }


                    // The verse label defaults to the verse number; ntlh and msgpt use rver
                    // instead.
                    d.rver = chapterCursor!!.getString(2)
                    if (linguaBan!!.contentEquals("ntlh") || linguaBan!!.contentEquals("msgpt")) {
                        d.rver = chapterCursor!!.getString(4)

                    }
                    // "niv" verses with notes use the balloon form built above; "niv" verses
                    // without notes fall through to the general branch.
                    if (linguaBan!!.contentEquals("niv") && notcArray[primeiro]!! > 0) {
                        d.noti = noti[primeiro]
                        d.notiHTML = fromHtml(d.noti ?: "", FROM_HTML_MODE_LEGACY)
                    } else if (linguaBan!!.contentEquals("apostolica")) {
                        val verseNb = d.rver
                        var html = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // For apostolica, note bodies are removed while the tags stay. The balloon
                        // is appended only when aponote has an entry for this index.
                        html = "<b>$verseNb.</b> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(html, "")
                        html += if (aponote[primeiro] != null) {
                            "&#128172;"
                        } else {
                            ""
                        }
                        var finalHtml: String = html

                        // Text between <J> and </J> is wrapped in a font tag with the colour for
                        // the current mode.
                        if (shouldColorVerses()) {
                            val username = VerseUtils.wordsOfJesusColor(this@NewPlanoTexto.context, mode)
                            finalHtml = finalHtml.replace("<J>", "<font color=\"$username\">").replace("</J>", "</font>")
                        }
                        d.noti = finalHtml
                        d.notiHTML = fromHtml(finalHtml, FROM_HTML_MODE_LEGACY)
                    } else {
                        val verseNb = d.rver
                        var html = chapterCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                        // General format: four non-breaking spaces, the label in small bold, then
                        // the text with note bodies removed.
                        html = "&nbsp&nbsp&nbsp&nbsp<small><b>$verseNb</b></small> " + "(?<=<n>).*?(?=</n>)".toRegex().replace(html, "")

                        var finalHtml: String = html

                        if (shouldColorVerses()) {
                            val username = VerseUtils.wordsOfJesusColor(this@NewPlanoTexto.context, mode)
                            finalHtml = finalHtml.replace("<J>", "<font color=\"$username\">").replace("</J>", "</font>")
                        }
                        // For ntlh and msgpt, newlines become <br />, and a row with empty text
                        // gets visibilidade 8.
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

                    // Titles are looked up only when showTitles is 0. Each titles entry is
                    // split on "@": index 2 is the verse, index 3 the title, and index 4 optional
                    // extra text. If several entries match, the last one wins.
                    if (showTitles == 0) {
                        // positionSelected is true when the titulos table exists.
                        if (positionSelected == false) {
                            val s = titles

                            if (s != null) {
                                for (item in s.indices) {
                                    try {
                                        val listazinha = s[item].split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                        // This catch handles only NullPointerException. A
                                        // non-numeric verse part throws NumberFormatException,
                                        // which ends the whole row loop in the outer catch.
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
                            val titleCount = try {
                                titleCursor!!.count
                            } catch (e: Exception) {
                                0
                            }
                            for (k in 0 until titleCount) {

                                try {
                                    titleCursor!!.moveToPosition(k)

                                    val i2 = Integer.parseInt(titleCursor!!.getString(2))
                                    if (i2 == Integer.parseInt(chapterCursor!!.getString(2))) {
                                        // When column 4 has extra text, the title gets a line
                                        // break followed by that text. The literal \sc marker is
                                        // removed from the title either way.
                                        if (titleCursor!!.getString(4).length > 0) {
                                            val title = titleCursor!!.getString(3)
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
                                    // Any error while reading a title stops the title search for
                                    // this verse.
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
                    // corAccent gets the theme colour from loadThemeColor, or 0 when it has not
                    // run.
                    d.corAccent = currentVerseIndex
                    d.getBookmarkBack = VerseUtils.bookmarkBackground(d.cores, this@NewPlanoTexto.context)
                    d.getTextColor = VerseUtils.textColor(d.cores, this@NewPlanoTexto.context, mode)


                    verseList!!.add(d)

                }

                val readVerse = ModelVerses()
                readVerse.read = true
                readVerse.copyright = false
                readVerse.audiocopy = false
                readVerse.cap = chapterSelected
                readVerse.livro = bookCode
                readVerse.linguaBan = linguaBan
                readVerse.readkey = readkey
                readVerse.readtotalkey = readtotalkey
                readVerse.readchapter = chapterRead
                readVerse.nvt = false
                readVerse.publicidade = false
                verseList!!.add(readVerse)

                if (linguaBan!!.contentEquals("nvt")) {
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    // Remote config text and link override these defaults when set; an unset
                    // nvtTextSize reads as 0.
                    var nvtText = "Adquira a versão física da NVT"
                    var nvtLink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=ASSOCIATE_TAG"
                    if (remoteConfig.getString("nvttext").length != 0) {
                        nvtText = remoteConfig.getString("nvttext")
                    }
                    if (remoteConfig.getString("nvtlink").length != 0) {
                        nvtLink = remoteConfig.getString("nvtlink")
                    }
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

                // Added under the same condition that registers the ad scroll listener in
                // onCreate.
                if (!noAdsPurchased && bannerRect) {
                    val adVerse = ModelVerses()
                    adVerse.read = false
                    adVerse.audiocopy = false
                    adVerse.copyright = false
                    adVerse.nvt = false
                    adVerse.publicidade = true
                    adVerse.cap = chapterSelected
                    adVerse.livro = bookCode
                    adVerse.linguaBan = linguaBan
                    adVerse.readkey = readkey
                    adVerse.readtotalkey = readtotalkey
                    adVerse.readchapter = chapterRead
                    verseList!!.add(adVerse)
                }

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


            /**
             * Runs on the main thread. It shows the spinner, fixes the chapter for this load, and
             * empties the shared list before the background work refills it.
             */
            override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(LOG_TAG, "CarregaBanco onPreExecute")
            chapterSelected = chapter
            verseList = verses
            verses!!.clear()
        }

        /**
         * Copies the row count into verseCount and reallocates radif before closing the cursor, so
         * the count is read first; a null cursor gives 0 verses. It then redraws the list and
         * scrolls to the reading's first verse.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                Log.v("planos", "1")
                chapter
                if (chapterCursor != null) {
                    updateVerseCount(chapterCursor!!.count)
                    chapterCursor!!.close()
                } else updateVerseCount(0)
                if (mCursorPlanos != null) {
                    mCursorPlanos!!.close()
                }
                Log.v("planos", "2")
                adapter!!.notifyDataSetChanged()
                try {
                    if (planType == 1) {
                        Log.v("planos", verse.toString())
                        // verse is 1-based. The check keeps the target between 0 and
                        // verseCount - 1.
                        if (verse > 0 && verse <= verseCount) {
                            val smoothScroller: RecyclerView.SmoothScroller =
                                object : LinearSmoothScroller(this@NewPlanoTexto) {
                                    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                                }
                            Log.v("planos", verse.toString())
                            // Converts to a 0-based position, so verse 3 scrolls to adapter
                            // position 2.
                            smoothScroller.setTargetPosition(verse - 1)
                            binding.playlistRecycler.getLayoutManager()!!
                                .startSmoothScroll(smoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    updateCurrentIndex(0)
                } catch (e: Exception) {
                }
                Log.v("planos", "3")
                progressBar.visibility = View.GONE
            } catch (e: Exception) {
            }
        }
    }



    /**
     * Shows a modal progress dialog, updates shareDialog in the background with a link entry named
     * by the verse text, then dismisses the dialog.
     */
    inner class DownloadTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@NewPlanoTexto).apply {
                setMessage(getString(R.string.msgLoadDB))
                isIndeterminate = false
                setCancelable(false)
                show()
            }
        }

        override fun doInBackground(vararg params: String): String? {
            // chapterIndex is the first selected verse, 0-based, so index 4 builds a link ending
            // in 5.
            val nextChapter = chapterIndex!! + 1
            val builder = IndexEntry.Builder()
                .setUrl(Uri.parse("https://scripture-app.example/app/" + linguaBan + "/" + bookName + "/" + chapter + "/" + nextChapter))
                .setName(params[0])
            shareDialog.update(builder.build())
            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }
    }


    private var appConfig: AppConfig? = null
    private var titleCursor: Cursor? = null
    private var titles: List<String>? = null
    private var endChapter: Int = 0
    private var adItemVisible: Boolean = false
    /**
     * One flag per verse. Each is reset to 0 at load and set to 1 by highlightVerseAtTime once
     * audio reaches that verse.
     */
    private lateinit var completedFlags: IntArray
    private var mCursorPlanos: Cursor? = null
    /** Plan readings (type 1) scroll to their first verse once loaded. */
    private var planType: Int? = 1

    private fun setAppConfig(config: AppConfig) {
        appConfig = config
    }

    /** Lets the volume keys act on the chapter audio while this screen is shown. */
    private fun prepareActivity() {
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    private fun connectMediaBrowser() {
        mediaBrowser.connect()
    }

    /** The reading's book name, kept for the screens it opens, and the title "Book chapter". */
    private fun applyBookNames() {
        bookTitle = bookNames[VerseUtils.bookIndex(bookCode)]
        title = "$bookTitle $chapter"
    }

    /** Shows or hides the next and previous reading buttons. */
    private fun updateNavigation(visible: Boolean) {
        for (fab in arrayOf(fabava, fabvol)) if (visible) fab.show() else fab.hide()
    }

    /** The loaded chapter's verse count, with a cleared selection flag for each verse. */
    private fun updateVerseCount(count: Int) {
        verseCount = count
        // The new array drops any earlier selection.
        radif = IntArray(count)
    }

    private fun updateCurrentIndex(index: Int) {
        currentIndex = index
    }

    /** Readies the per-verse Apostolic notes of the chapter being loaded. */
    private fun checkNotificationVerse() {
        // Every version gets an all-null array sized to the chapter; only "apostolica" fills it.
        aponote = arrayOfNulls(chapterCursor!!.count)
        if (linguaBan.contentEquals("apostolica")) loadNotasFromJson()
    }

    /** The words of Jesus are coloured when the "jesus_red" preference is on. */
    private fun shouldColorVerses(): Boolean = jesusRed

    private fun saveMarkers() {
        // saveMarkers and saveVerses only commit the shared editor.
        prefsEditor!!.commit()
    }

    private fun saveVerses() {
        prefsEditor!!.commit()
    }

    /**
     * Flips the "full" preference between 0 and 1 and sets or clears the fullscreen window flag to
     * match; onCreate reads the same preference on the next start.
     */
    private fun toggleFullscreen() {
        fullScreen = if (fullScreen == 1) 0 else 1
        prefsEditor!!.putInt("full", fullScreen!!).commit()
        if (fullScreen == 1) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun togglePlayback() {
        handlePlayRequest(true)
    }

    private fun toggleNotes() {
        scrollNotes.visibility = if (scrollNotes.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun onCopyNoteClick(texto: NewPlanoTexto, view: View) = texto.copyExplanation()

    private fun onShareNoteClick(texto: NewPlanoTexto, view: View) = texto.shareExplanation()

    private fun onBuyClick(texto: NewPlanoTexto, view: View) = texto.showSubscriptionDialog()

    private fun onOptionMenuClick(texto: NewPlanoTexto, view: View) = texto.openOptionsMenu()

    /**
     * Unlike the menu item, this opens the font screen without the plan extras.
     */
    private fun onOptionFontClick(texto: NewPlanoTexto, view: View) =
        texto.startActivity(Intent(texto, FontMainActivity::class.java))

    private fun onOptionColorClick(texto: NewPlanoTexto, view: View) {
        // Toggles the colour panel without changing the selection.
        texto.colorsLayout.visibility = if (texto.colorsLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun onOptionNotesClick(texto: NewPlanoTexto, view: View) = texto.openNotes()

    private fun onOptionSettingsClick(texto: NewPlanoTexto, view: View) = openLanguageChooser(texto, view)

    private fun onFabAvaClick(texto: NewPlanoTexto, view: View) = texto.saveAndAdvance()

    private fun onFabVolClick(texto: NewPlanoTexto, view: View) = texto.openPreviousPlan()

    private fun onFabVideoClick(texto: NewPlanoTexto, view: View) = texto.openVideo()

    private fun onCloseClick(texto: NewPlanoTexto, view: View) = texto.toggleControls(view)
}
