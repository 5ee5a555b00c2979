package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.LivroModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import config.AppConfig
import data.BookData
import data.ChapterData
import theme.ThemeSettings
import util.BibleUtils
import viewbinding.NewPlanoTextoBinding

class NewPlanoTexto : AppCompatActivity() {

    private var lastChapter: Int? = null
    private var bookIndex: Int? = null
    private var selectedIndex: Int = 0
    private var planCode: String? = null
    private var planDay: Int = 0
    private var inviteCount: Int? = null
    private var planPosition: Int = 0
    private var noAdsPurchased: Boolean = false
    private var readingCount: Int = 0
    private var planTotal: Int = 0
    private var configFirst: Boolean? = null
    private var nivPurchased: Boolean? = null
    private var fontSize: Float? = null
    private var speechRate: Float? = null
    lateinit var colorsLayout: LinearLayout
    lateinit var bookNames: Array<String>
    lateinit var bookTitles: Array<String>
    lateinit var bookAbbreviations: Array<String>
    lateinit var chapterNumbers: Array<Int?>
    private var context: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var pendingKeys: ArrayList<String>? = null
    private var menuItem: MenuItem? = null
    private lateinit var binding: NewPlanoTextoBinding
    private var isLoaded: Boolean = false
    private var bibleDb: BookData? = null
    private var chapterCursor: Cursor? = null
    private var apostolicaHelper: ChapterData? = null
    lateinit var bookCodes: Array<String?>
    lateinit var verPositions: Array<Int?>
    private var apostolicaPurchased: Boolean? = null
    private lateinit var adView: AdView
    private var chapterTitle: String? = null
    private var versionName: String? = null
    private lateinit var scrollNotes: ScrollView
    private var parcels: ArrayList<ModelParce>? = null
    private var noteText: String? = null
    private lateinit var textNotes: TextView
    private var readings: MutableList<String>? = null
    private var history: String? = null
    private var chapterRead: Boolean = false
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mode: Int? = null
    private var newsShown: Int? = null
    private var verseCount: Int = 0
    lateinit var themeSettings: ThemeSettings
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
    private var analytics: FirebaseAnalytics? = null
    private var showTitles: Int? = null
    private var verses: List<ModelVerses>? = null
    private var albumList: List<String> = ArrayList()
    /**
     * The order here is the index stored under the "fonte_tipo" preference.
     */
    private var typefaces: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    /**
     * These defaults match the fallbacks used when reading preferences in onCreate.
     */
    private var bookCode: String = "01O"
    private var versionCode: String = "acf"
    private var chapter: Int = 1
    private var verse: Int = 1
    private var endVerse: Int = 1
    private var jesusRed: Boolean = true
    private var deepLink: Boolean? = null
    private var videoId: String? = null
    private var mediaTitle: String? = null
    private var bgMusic: String? = null
    private var bgMusicEnabled: Boolean = false
    private var colorModels: ArrayList<CoresModel>? = null
    private val uiHandler: Handler? = null
    private val refreshTask: Runnable? = null
    /**
     * This is created when the field is initialised, so it already exists when the media browser
     * is built and connected at the end of onCreate.
     */
    private val connectionCallback: BrowserCallback = BrowserCallback()

    /**
     * Preferences are read and setTheme is applied before super.onCreate and setContentView, so
     * the inflated views pick up the chosen theme.
     */
    override fun onCreate(bundle: Bundle?) {
        // Failures in config or theme setup are ignored, and startup continues.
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
        prefsEditor = sharedPreferences!!.edit()
        saveAds = prefs!!.getBoolean("salvarads", false)
        bookCode = prefs?.getString("livro", "01O") ?: "01O"
        chapter = prefs?.getInt("cap", 1) ?: 1
        verse = prefs?.getInt("ver", 1) ?: 1
        fontSize = prefs!!.getFloat("fonte", 18.0f)
        spacing = prefs!!.getInt("espac", 0)
        fontType = prefs!!.getInt("fonte_tipo", 0)
        mode = prefs!!.getInt("modo", 0)
        keepScreenOn = prefs!!.getInt("power", 0)
        showTitles = prefs!!.getInt("rtitulos", 0)
        newsShown = prefs!!.getInt("news2_762", 0)
        configFirst = prefs!!.getBoolean("config_first", false)
        versionCode = prefs?.getString("versaob", getString(2132018650)).toString()
        deepLink = prefs!!.getBoolean("deep_link", false)
        fullScreen = prefs!!.getInt("full", 0)
        // The default history is a JSON array of twenty identical "@"-separated entries, so a
        // fresh install starts with a full list.
        history = prefs!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        bookIndex = BibleUtils.bookIndex(bookCode)
        selectedIndex = 0
        inviteCount = prefs!!.getInt("rinvite", 0)
        nivPurchased = prefs!!.getBoolean("compra_niv", false)
        speechRate = prefs!!.getFloat("speed_tipo", 1.0f)
        // These are preference-based values. They are overwritten once the plan reading is
        // resolved further down.
        bookName = "read_" + bookCode + "_" + chapter
        readTotalKey = "readtotal_" + bookCode
        chapterRead = prefs!!.getBoolean(bookName, false)
        jesusRed = prefs?.getBoolean("jesus_red", true) ?: true
        apostolicaPurchased = prefs!!.getBoolean("compra_apostolica", false)
        noAdsPurchased = prefs!!.getBoolean("compra_noads", false)
        bgMusicEnabled = prefs?.getBoolean("bgmusicpref", true) ?: true
        // mode is always non-null here, because it was just read with getInt. Values of 1 and
        // above select a different theme.
        if (mode!! >= 1) {
            setTheme(BibleUtils.themeFor(mode, true))
        }
        super.onCreate(bundle)
        prepareActivity()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        bannerRect = remoteConfig.getBoolean("bannerrect")
        binding = NewPlanoTextoBinding.inflate(layoutInflater)
        // The screen is kept on only when the stored preference equals exactly 1.
        if (keepScreenOn == 1) {
            binding.root.keepScreenOn = true
        }
        setContentView(binding.root)
        try {
            var key: String
            // A Portuguese version uses "livro_<book>", and any other version gets an empty key.
            // The English check runs second, so it wins if both match. An empty key fails the
            // "livro" prefix test, so no remote lookup happens.
            if (BibleUtils.isPortugueseVersion(versionCode)) {
                key = "livro_" + bookCode
            } else {
                key = ""
            }
            if (BibleUtils.isEnglishVersion(versionCode)) {
                key = "livro_en_" + bookCode
            }
            val isBookKey = key.startsWith("livro", false)
            var musicJson = "{}"
            if (isBookKey) {
                val bookJson: String
                // An empty remote value becomes "{}" because Gson returns null for empty input,
                // and info.video would then throw. "{}" gives an object whose fields are null
                // instead.
                if (remoteConfig.getString(key).length == 0) {
                    bookJson = "{}"
                } else {
                    bookJson = remoteConfig.getString(key)
                }
                val info = Gson().fromJson(bookJson, LivroModel.LivroModelInfo::class.java)
                if (info.video != null) {
                    val size = info.video!!.size
                    // Videos are indexed by chapter minus one. For example, chapter 3 needs at
                    // least 3 entries and takes index 2.
                    if (size >= chapter) {
                        videoId = info.video!![chapter - 1]
                    }
                }
            }
            if (remoteConfig.getString("bgmusic").length != 0) {
                musicJson = remoteConfig.getString("bgmusic")
            }
            val musicInfo = Gson().fromJson(musicJson, LivroModel.LivroModelInfo::class.java)
            if (musicInfo.video != null) {
                // Each non-matching entry hides the switch. The first entry equal to versionCode
                // shows it again and stops the loop. An empty list leaves the switch as the layout
                // defines it.
                for (version in musicInfo.video!!) {
                    if (version!!.contentEquals(versionCode)) {
                        binding.switchBgMusic.visibility = 0
                        // The background music value follows the saved switch preference, and the
                        // switch is shown checked to match it.
                        if (!bgMusicEnabled) {
                            bgMusic = "sfundo"
                        } else {
                            bgMusic = "16"
                        }
                        binding.switchBgMusic.isChecked = bgMusicEnabled
                        break
                    }
                    binding.switchBgMusic.visibility = 4
                }
            }
        } catch (e: Exception) {
            Log.v(TAG, e.toString())
        }
        val intent = intent
        // Missing extras default to day 0, position 0 and total 0.
        planDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE)
        planPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, 0)
        planTotal = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, 0)
        parcels = intent.getParcelableArrayListExtra<ModelParce>(ReflexaoTextoActivityAnimation.EXTRA_PARCELS)
        customPlan = intent.getBooleanExtra(ReflexaoTextoActivityAnimation.EXTRA_CUSTOM, false)
        // A placeholder is recorded when no plan code was passed, so the key is always set.
        FirebaseCrashlytics.getInstance().setCustomKey("cod_plano", planCode ?: "vazio")
        // Readings come either from the parcelled list passed in the intent, or from the
        // string-array resource named by planCode. In the second case the entry at planDay is
        // split on ";".
        if (parcels != null) {
            readings = ArrayList()
            val size = parcels?.size ?: 0
            readingCount = size
            // Every parcel adds exactly one entry at its own index, so readings stays aligned with
            // parcels. Non-"versiculo" parcels, and ones with a null nota, get the "01O_1_1"
            // placeholder.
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
            try {
                val res = resources
                // An unknown planCode or an out-of-range planDay throws here. Either failure is
                // ignored, leaving readings null and readingCount 0, so all the arrays below are
                // empty.
                val array = res.obtainTypedArray(res.getIdentifier(planCode, "array", packageName))
                val list = array.getString(planDay)?.split(";")?.toMutableList()
                readings = list
                readingCount = list?.size ?: 0
            } catch (e: Exception) {
            }
        }
        // All per-reading arrays share readingCount as their size, so any index valid for one is
        // valid for all.
        bookCodes = arrayOfNulls(readingCount)
        chapterNumbers = arrayOfNulls(readingCount)
        verPositions = arrayOfNulls(readingCount)
        verfPositions = arrayOfNulls(readingCount)
        // Each reading is "book_chapter[_startVerse[_endVerse]]"
        for (i in 0 until readingCount) {
            val parts = readings?.get(i)?.split("_")?.toTypedArray()
            bookCodes[i] = parts?.get(0)
            // The chapter must parse as an integer once spaces are removed. Otherwise toInt throws
            // out of onCreate, because this loop has no try.
            chapterNumbers[i] = parts?.get(1)?.replace(" ", "", false)?.replace("    ", "", false)?.toInt()
            verPositions[i] = 1
            verfPositions[i] = 1
            // Worked examples: "43_3" gives verses 1 to 200, "43_3_16" gives 16 to 16, and
            // "43_3_16_18" gives 16 to 18. When only book and chapter are given, 200 is used as
            // the end bound.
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
        // book, chapter and verse read from preferences are kept, and endVerse stays 1.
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
        // These keys are recomputed because the plan position may have replaced the book and
        // chapter read from preferences. For example, book "01O", chapter 1 gives "read_01O_1".
        bookName = "read_" + bookCode + "_" + chapter
        readTotalKey = "readtotal_" + bookCode
        chapterRead = prefs!!.getBoolean(bookName, false)
        val stringArray = resources.getStringArray(2130903199)
        val list = ArrayList(listOf(*stringArray))
        val size = list.size
        val versions = arrayOfNulls<String>(size)
        list.toArray(versions)
        // Each entry is split on ";". Field 0 is compared with versionCode and field 2 becomes
        // versionName. If several entries match, the last one wins.
        for (i in 0 until size) {
            val parts = versions[i]?.split(";")
            val matches = parts?.get(0)?.contentEquals(versionCode)
            if (matches!!) {
                versionName = parts!![2]
            }
        }
        positionStart = 0
        positionEnd = 0
        // Each branch clears the flag the other branch adds, so the window never carries both.
        // Only a stored value of 1 takes the second branch.
        if (fullScreen != 1) {
            window.clearFlags(1024)
            window.addFlags(2048)
        } else {
            window.clearFlags(2048)
            window.addFlags(1024)
        }
        val rootLayout: View = findViewById<ConstraintLayout>(2131361806)
        title = ""
        // A grid with a span count of 1 lays the verses out in a single column.
        val manager: LinearLayoutManager = GridLayoutManager(this, 1)
        manager.E2(1)
        binding.recyclerVerses.layoutManager = manager
        // The scroll listener is registered only when ads were not purchased and the remote
        // "bannerrect" flag is on.
        if (!noAdsPurchased) {
            Log.v("ads", "Entrei Scroll -1")
            if (bannerRect) {
                Log.v("ads", "Entrei Scroll 0")
                binding.recyclerVerses.l(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!adsBlocked) {
                                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                                val last = layoutManager.f2()
                                var first = layoutManager.d2()
                                // This is reset on every scroll, so it reflects only the rows
                                // visible right now. An out-of-range index into verses is caught
                                // below.
                                adItemVisible = false
                                // Hide the banner while an ad row is on screen, unless audio is playing
                                if (first <= last) {
                                    while (true) {
                                        if (verses!![first].publicidade) {
                                            if (MediaControllerCompat.getMediaController(this@NewPlanoTexto).c().g() == 3) {
                                                verses!![first].estudos = true
                                            } else {
                                                adItemVisible = true
                                                if (this@NewPlanoTexto::adView.isInitialized) {
                                                    binding.adContainer.visibility = 4
                                                    adView.c()
                                                }
                                            }
                                        }
                                        if (first == last) {
                                            break
                                        }
                                        first++
                                    }
                                }
                                // The banner is restored only if it was hidden earlier and no ad
                                // row is in view. This avoids repeating the restore on every
                                // scroll callback.
                                if (!adItemVisible && this@NewPlanoTexto::adView.isInitialized) {
                                    if (binding.adContainer.visibility == 4) {
                                        binding.adContainer.visibility = 0
                                        adView.d()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }
        // The list is replaced with an empty one before setupVerseList runs. LoadBibleTask below
        // fills it later.
        verses = ArrayList()
        setupVerseList()
        progressBar = findViewById<View>(2131362891) as ProgressBar
        analytics = FirebaseAnalytics.getInstance(this)
        colorsLayout = binding.hscrollcores
        scrollNotes = binding.scrollnotas
        textNotes = binding.textnotas
        // The notes text is two points smaller than the reading text. The default 18 gives 16.
        textNotes.textSize = fontSize!! - 2
        // fontType indexes the four typefaces. Any stored value outside 0..3 throws here.
        textNotes.typeface = typefaces[fontType]
        val fabCopy: FloatingActionButton = binding.fabcopiarnota
        val texto = this
        fabCopy.setOnClickListener { view -> onCopyNoteClick(texto, view) }
        val fabShare: FloatingActionButton = binding.fabsharenota
        fabShare.setOnClickListener { view -> onShareNoteClick(texto, view) }
        val fabBuy: FloatingActionButton = binding.fabbuy
        fabBuy.setOnClickListener { view -> onBuyClick(texto, view) }
        // The copy and share buttons get the opposite call to the buy button, decided by whether
        // the notes for this book can be read.
        if (BibleUtils.canReadNotes(bookCode, apostolicaPurchased)) {
            fabCopy.t()
            fabShare.t()
            fabBuy.m()
        } else {
            fabCopy.m()
            fabShare.m()
            fabBuy.t()
        }
        textNotes.setTextColor(BibleUtils.textColor(this, mode))
        rootLayout.setBackgroundColor(BibleUtils.backgroundColor(this, mode))
        colorsLayout.setBackgroundColor(BibleUtils.panelColor(this, mode))
        binding.bottomPanel.setBackgroundColor(BibleUtils.panelColor(this, mode))
        binding.contentArea.setBackgroundColor(BibleUtils.panelColor(this, mode))
        val iconMenu = binding.iconMenu
        val textColor = BibleUtils.textColor(this, mode)
        val tintMode = PorterDuff.Mode.SRC_ATOP
        iconMenu.setColorFilter(textColor, tintMode)
        binding.iconNotes.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        binding.iconColor.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        binding.iconAudio.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        binding.iconFont.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        binding.iconSettings.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        binding.iconShare.setColorFilter(BibleUtils.textColor(this, mode), tintMode)
        // This must come after the general colouring above, because it overrides the colours set
        // there for this version.
        if (versionCode.contentEquals("apostolica")) {
            colorsLayout.setBackgroundColor(BibleUtils.backgroundColor(this, mode))
            binding.bottomPanel.setBackgroundColor(BibleUtils.panelColor(this, mode))
            scrollNotes.setBackgroundResource(BibleUtils.backgroundResource(this, mode))
        }
        bookNames = BibleUtils.langlivros(versionCode, context!!)
        applyBookNames()
        binding.optionMenu.setOnClickListener { view -> onOptionMenuClick(texto, view) }
        binding.optionFont.setOnClickListener { view -> onOptionFontClick(texto, view) }
        binding.optionColor.setOnClickListener { view -> onOptionColorClick(texto, view) }
        binding.optionNotes.setOnClickListener { view -> onOptionNotesClick(texto, view) }
        binding.optionSettings.setOnClickListener { view -> onOptionSettingsClick(texto, view) }
        fabAva = binding.fabava
        fabAva.backgroundTintList = ColorStateList.valueOf(BibleUtils.colorFromAttr(this, 2130968854))
        var drawable: Drawable? = VectorDrawableCompat.create(resources, 2131231099, theme)
        // Last reading of the day gets its own icon
        if (planPosition == readingCount - 1) {
            drawable = VectorDrawableCompat.create(resources, 2131231094, theme)
        }
        drawable!!.setColorFilter(ContextCompat.getColor(this, 2131100725), tintMode)
        fabAva.setImageDrawable(drawable)
        fabAva.setOnClickListener { view -> onFabAvaClick(texto, view) }
        fabAva.bringToFront()
        fabVol = binding.fabvol
        fabVol.setOnClickListener { view -> onFabVolClick(texto, view) }
        fabVol.bringToFront()
        fabVideo = binding.fabvideo
        fabVideo.setOnClickListener { view -> onFabVideoClick(texto, view) }
        fabVideo.bringToFront()
        binding.topOverlay.bringToFront()
        updateNavigation(true)
        if (planPosition == 0) {
            fabVol.m()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        // adView is created only when ads are not purchased. Otherwise the lateinit stays unset,
        // which is why the scroll listener checks isInitialized before touching it.
        if (!noAdsPurchased) {
            try {
                adView = AdView(this)
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        binding.adContainer.setBackgroundColor(-16777216)
                    }
                })
                binding.adContainer.addView(adView)
                binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener { onAdContainerLayout(texto) }
            } catch (e: Exception) {
            }
        } else {
            binding.adContainer.visibility = 8
        }
        binding.closeButton.setOnClickListener { view -> onCloseClick(texto, view) }
        LoadBibleTask().execute()
        supportActionBar!!.r(true)
        binding.contentArea.setOnTouchListener { view, event -> onContentTouch(texto, view, event) }
        val applicationContext = applicationContext
        val name = ComponentName(applicationContext, MediaPlaybackService::class.java)
        mediaBrowser = MediaBrowserCompat(this, name, connectionCallback, null)
        connectMediaBrowser()
    }
}
