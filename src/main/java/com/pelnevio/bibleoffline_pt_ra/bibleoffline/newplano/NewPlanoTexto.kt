package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.PlayerControlsBinding
import books.BookListAdapter
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import settings.ThemeSettings
import storage.BookData
import storage.ChapterData
import verses.VerseAdapter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

class NewPlanoTexto : AppCompatActivity() {

    companion object {
        private val REQUEST_CODE = 200
        private val FRAGMENT_TAG = "TEXT_FRAGMENT"
        private val LOG_TAG = "MyActivity"
        private val OPTIONS_TAG = "Options"
        /**
         * JvmField exposes MAX_LEVEL to Java as a plain static field with no getter.
         */
        @JvmField
        val MAX_LEVEL = 8

        /**
         * REQUEST_CODE is private, so other classes read the value 200 through this getter.
         */
        fun getRequestCode(): Int = REQUEST_CODE
    }

    private var dayIndex: Int = 0
    lateinit var chapterName: String
    private var lastVerse: Int = 0
    /**
     * Starts true, so the first pass treats the state as changed.
     */
    private var hasChanges: Boolean = true
    private var endIndex: Int? = null
    private var position: Int = 0
    lateinit var paragraphs: Array<String>
    private var chapterText: String? = null
    private var bookName: String? = null
    lateinit var contentLayout: LinearLayout
    /**
     * Nullable but starts false, so readers must handle both null and false.
     */
    private var isAudioAvailable: Boolean? = false
    private var currentIndex: Int? = null
    private var notesHtml: String = ""
    private var bookIndex: Int? = null
    private var endVerse: Int = 0
    private var fontSize: Float? = null
    private var bookName2: String? = null
    private var isAutoScroll: Boolean = false
    private var chapterLabel: String? = null
    private var colorIndex: Int? = null
    private var scrollOffset: Int = 0
    private var autoPlay: Boolean = false
    private var currentTranslation: String? = null
    private var lineSpacing: Float? = null
    private var isFirstVisit: Boolean = true
    private var appOnBackground: Boolean? = false
    private var chapterCursor: Cursor? = null
    private var chapterSelected: Int? = null
    lateinit var fontSizes: Array<Int>
    private var fontFamilyIndex: Int? = null
    private var isVisible: Boolean = true
    private var noteCursor: Cursor? = null
    lateinit var nextButton: FloatingActionButton
    private var context: Context? = null
    private var audioReady: Boolean = false
    private var currentVerseIndex: Int = 0
    lateinit var audioUrl: String
    private val dbName = "maintag"
    private var prefsEditor: SharedPreferences.Editor? = null
    private var audioBaseUrl: String = "https://cdn.example/audio/"
    private var backupManager: BackupManager? = null
    private var pendingKeys: ArrayList<String>? = null
    lateinit var chapterNumbers: Array<Int>
    private var bibleBought: Boolean? = null
    lateinit var bookAbbrevs: Array<String>
    /**
     * Starts empty rather than null, so it can be read before anything is added.
     */
    private var highlightedVerses: ArrayList<Int> = ArrayList()
    private var verses: List<ModelVerses>? = null
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread because activity fields are initialised there.
     */
    private val uiHandler = Handler()
    lateinit var lineHeights: Array<Int>
    lateinit var searchMenuItem: MenuItem
    private var notesScroll: ScrollView? = null
    private var hasNotes: Boolean? = null
    lateinit var scrollToTopButton: FloatingActionButton
    private var favorite: Boolean? = null

    // Attaches a media controller to this activity once the browser is connected.
    private val clockTicker = object : MediaBrowserCompat.ConnectionCallback() {

        // Reads mediaBrowser, which is lateinit, so the browser must be assigned before this
        // callback can run or the read throws UninitializedPropertyAccessException.
        override fun a() {
            val token: MediaSessionCompat.Token = mediaBrowser.sessionToken
            // The controller is built on the application context, and setMediaController then
            // binds it to this activity.
            MediaControllerCompat.setMediaController(this@NewPlanoTexto, MediaControllerCompat(
                getApplicationContext(), token))
            // Runs only after the controller above is attached to the activity.
            setupMediaController()
        }

        override fun b() {
        }
        override fun c() {
        }
    }
    private var verseTexts: List<String>? = null
    lateinit var progressBar: ProgressBar
    private var controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(mediaMetadataCompat: MediaMetadataCompat?) {
            super.onMetadataChanged(mediaMetadataCompat)
            // Metadata is forwarded only when non-null, while the playback state below is
            // forwarded even when null.
            if (mediaMetadataCompat != null) {
                forwardMetadata(
                    mediaMetadataCompat
                )
            }
        }
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            forwardPlaybackState(state)
        }
        override fun i() {
            super.i()
        }
        override fun k() {
            super.k()
        }
    }
    private var binding: PlayerControlsBinding? = null
    lateinit var marginSizes: Array<Int>
    lateinit var chapterLengths: IntArray
    private var bookTitle: String? = null
    lateinit var backupHelper: ThemeSettings
    lateinit var bookAbbreviations: Array<String>
    /**
     * Index 0 is the system default typeface, followed by monospace, sans-serif and serif in that
     * order.
     */
    private var typefaces: Array<Typeface>? = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var bookCode: String = "01O"
    private var startChapter: Int? = null
    private var bookNumber: Int? = null
    private var startVerse: Int? = null
    lateinit var translationNames: Array<String>

    /**
     * A single thread, so scheduled tasks run one at a time and never overlap.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var adView: AdView? = null
    private var prefs: SharedPreferences? = null
    private var isPlanoShown: Boolean = false
    private var versionCode: String = "acf"
    private var albumList: List<String> = ArrayList()
    private var adapter: VerseAdapter? = null
    private var audioFolder: String = "16"
    private var isAudioPlaying = false
    private var bgColor: Int? = null

    /**
     * Wraps onRetryClick as a Runnable so it can be posted or scheduled rather than called
     * directly.
     */
    private val refreshTask = Runnable {
        onRetryClick()
    }
    private val clickListener = View.OnClickListener { ev -> openLanguageChooser(ev)
    }
    private var apostolicaHelper: ChapterData? = null
    private var fontSizeLevel: Int = 0
    private var firstLoad: Boolean? = null
    private var colorModels: ArrayList<CoresModel>? = ArrayList()
    private var inBackground: Boolean = false
    private var bibleDb: BookData? = null
    private var audioEnabled: Boolean = false
    private var verseCount: Int = 0
    private var chapterIndex: Int? = null
    lateinit var audioPlayer: BookListAdapter
    lateinit var bookNames: Array<String>
    /**
     * Must be assigned before clockTicker's connection callback fires.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat

    private var parcels: ArrayList<ModelParce>? = null
    private var isAudioFocus: Boolean = false
    private var lastChapter: Int? = null
    private var startIndex: Int? = null

    private var playbackState: PlaybackStateCompat? = null
    private var autoHideFuture: ScheduledFuture<*>? = null
    private var analytics: FirebaseAnalytics? = null
    private var isFirstLaunch: Boolean = false
    lateinit var buttonPlay: FloatingActionButton
    private var fontMenuItem: MenuItem? = null
    private var menuItem2: MenuItem? = null

    private var adLoaded: Boolean = false
    private var titleText: TextView? = null
    /**
     * These counters start at 1, while dayIndex, position and currentVerseIndex start at 0.
     */
    private var currentChapter: Int = 1
    private var currentVerse: Int = 1
    private var currentDay: Int = 1
}
