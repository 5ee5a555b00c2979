/*
 * Shows an AI-generated study of one verse, or of a whole chapter, by listening to a Firestore
 * document whose path is built from language, version, book, chapter and verse. In chapter mode
 * the path ends in a fixed "estudo" document instead. onCreate reads preferences and intent
 * extras, fills the header views and calls listenVerse. Each snapshot goes to onSnapshot, which
 * renders a Markdown "response", shows a status error with a refresh button, or calls loadVerse to
 * write a request to the same path when the server has no document. The report link asks for
 * confirmation, then saveFlag merges a counter into a separate flag document. Unless the no-ads
 * purchase flag is set, a banner is loaded once after first layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.estudoai

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.bible.BibleTranslations
import com.pelnevio.bibleoffline_pt_ra.R
import utils.VerseUtils
import databinding.EstudoAiBinding
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class EstudoAIActivity : AppCompatActivity() {
    private lateinit var backupManager: BackupManager
    private lateinit var prefs: SharedPreferences
    private var editor: SharedPreferences.Editor? = null

    private lateinit var binding: EstudoAiBinding

    // Data carried from intent
    private var book: String = "01O"
    private var verse: Int = 1
    private var chapter: Int = 1
    private var verseText: String = ""
    private var version = "acf"
    /**
     * True when the screen covers a whole chapter: the header omits the verse, the Firestore path
     * uses "estudoaicap" with document "estudo", and request and flag payloads omit the verse.
     */
    private var capMode: Boolean = false
    /**
     * Position in the book-name arrays returned by VerseUtils.langlivros, derived from book in
     * onCreate.
     */
    private var bookIndex: Int = 0

    // Preferences
    private var no_ads = false
    /**
     * 0 keeps the manifest theme; any value of 1 or more picks a theme through
     * VerseUtils.themeFor.
     */
    private var modo = 0
    private var tamanhoFont: Float = 18f

    // Ads
    private var adView: AdView? = null
    /**
     * The global layout listener fires on every layout pass, so this flag keeps the banner from
     * loading more than once.
     */
    private var bannerLoaded = false

    // Firestore listener registration (so we can remove it)
    private var listenerRegistration: com.google.firebase.firestore.ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        editor = prefs.edit()
        no_ads = prefs.getBoolean("compra_noads", false)
        modo = prefs.getInt("modo", 0)
        // A missing key yields the R.string.acf resource; the "acf" literal only covers a stored
        // null.
        version = prefs.getString("versaob", getString(R.string.acf)) ?: "acf"
        tamanhoFont = prefs.getFloat("fonte", 18f)

        // The theme must be set before super.onCreate and inflation, or the views keep the default
        // theme.
        if (modo >= 1) setTheme(VerseUtils.themeFor(modo, true))

        super.onCreate(savedInstanceState)

        binding = EstudoAiBinding.inflate(layoutInflater)
        setContentView(binding.root)

        title = getString(R.string.estudo_inteligente)
        binding.refresh.visibility = View.GONE

        // Get extras
        intent.extras?.let { extras ->
            try {
                book = extras.getString("livrod", "")
                bookIndex = VerseUtils.bookIndex(book)
                chapter = extras.getInt("capd", 1)
                verse = extras.getInt("verd", 1)
                verseText = extras.getString("vtext", "")
                capMode = extras.getBoolean("iscap", false)

                // These names follow the reader's version and are used for display only; loadVerse
                // names the book from a different list.
                val bookNames = VerseUtils.langlivros(version, applicationContext)
                val languageName = BibleTranslations.getLanguageName(version)

                binding.verseText.textSize = tamanhoFont

                // For chapter 3 and verse 16, verse mode shows "<name> 3:16" and chapter mode
                // shows "<name> 3".
                if (capMode) {
                    binding.verseRef.text = "${bookNames[bookIndex]} $chapter"
                    binding.verseTextOut.text = "${getString(R.string.estudo_inteligente)}: ${bookNames[bookIndex]} $chapter"
                } else {
                    binding.verseRef.text = "${bookNames[bookIndex]} $chapter:$verse"
                    binding.verseTextOut.text = "${getString(R.string.estudo_inteligente)}: ${bookNames[bookIndex]} $chapter:$verse"
                }
                binding.verseTextOut.setTextColor(VerseUtils.getThemeColor(this, R.attr.colorPrimaryDark))
                binding.version.text = BibleTranslations.getTranslationName(version)

                // Start listening to Firestore
                listenVerse(languageName)

            } catch (e: Exception) {
                Log.v("Compare", e.toString())
            }
        }

        // Ads
        if (!no_ads) {
            adView = AdView(this)
            binding.adContainer.addView(adView)

            adView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adContainer.setBackgroundColor(Color.BLACK)
                }
            }

            // Waiting for layout lets getAdSize read the container's measured width instead of 0.
            binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener { loadBannerOnce() }
        }

        binding.share.setOnClickListener { shareText() }
        // The refresh button is made visible only when onSnapshot finds an error state; pressing
        // it rewrites the request document.
        binding.refresh.setOnClickListener { loadVerse(BibleTranslations.getLanguageName(version)) }
        binding.downloadApp.setOnClickListener {
            val uri = Uri.parse("https://app-links.example/download")
            try {
                // If no app handles the view intent, VerseUtils.openUrl is used with the same
                // address.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (_: ActivityNotFoundException) {
                VerseUtils.openUrl(this, "https://app-links.example/download", getString(R.string.download_url))
            }
        }

        val report = getString(R.string.reportar)
        val content = SpannableString(report)
        // The span covers the whole label so the report text reads as a link.
        content.setSpan(UnderlineSpan(), 0, report.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.report.text = content


        binding.report.setOnClickListener { showReportDialog(this) }

        // This is only a notice; the listener stays attached, and a study cached by Firestore can
        // still appear.
        if (!isOnline()) {
            Snackbar.make(binding.coordinator, R.string.network_error, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun isOnline(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // True only when an active network exists and reports connected; no active network gives
        // null and so false.
        return info?.isConnected == true
    }

    private fun loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    private fun shareText() {
        // Shares the header line, a blank line, then whatever the study view holds, which is the
        // loading text if no response has arrived yet.
        val text = binding.verseTextOut.text.toString() + "\n\n  " + binding.verseText.text.toString()
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(Intent.createChooser(share, getString(R.string.app_name)))
    }

    private fun getAdSize(): AdSize {
        val disp = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        disp.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adContainer.width.toFloat()
        // Before layout the container width is 0, so the screen width is used instead.
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        // Adaptive banners take a width in dp; for example, 1080 px at density 2.625 gives 411.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBanner() {
        val bannerID = getString(R.string.bannerid)
        // The unit id and size are set before loadAd; the view is only built when no_ads is false,
        // so these calls do nothing otherwise.
        adView?.adUnitId = bannerID

        adView?.setAdSize(getAdSize())

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad for the view.
        adView?.loadAd(adRequest)
    }

    // ---------- Firestore / verse logic ----------
    fun loadVerse(language: String) {
        // Resets the screen to the loading state, since a failed earlier request may have left an
        // error and the refresh button showing.
        binding.refresh.visibility = View.GONE
        binding.verseText.text = getString(R.string.carregando_estudo)
        binding.progress.visibility = View.VISIBLE

        // Book names for the request come from the "kjv_apocrypha" list at the same bookIndex, not
        // from the reader's version.
        val bookNames = VerseUtils.langlivros("kjv_apocrypha", applicationContext)
        var enviar = mutableMapOf<String, Any>(
            "lang" to BibleTranslations.getLanguageName(version),
            "book" to bookNames[bookIndex],
            "chapter" to chapter.toString(),
            "verse" to verse.toString(),
            "version" to BibleTranslations.getTranslationName(version),
            "vtext" to verseText
        )

        // Chapter requests carry no verse and no verse text.
        if (capMode) enviar = mutableMapOf(
            "lang" to BibleTranslations.getLanguageName(version),
            "version" to BibleTranslations.getTranslationName(version),
            "book" to bookNames[bookIndex],
            "chapter" to chapter.toString(),
        )

        val db = FirebaseFirestore.getInstance()
        // This path must match the one in listenVerse exactly, or the listener never sees the
        // request; for example, language L, version acf, book 01O, chapter 3, verse 16 gives
        // estudoaiv2/L/acf/01O/3/16.
        var docRef = db.collection("estudoaiv2").document(language).collection(version).document(book).collection(chapter.toString()).document(verse.toString())
        if (capMode) docRef = db.collection("estudoaicap").document(language).collection(version).document(book).collection(chapter.toString()).document("estudo")

        // set without merge options replaces the whole document, including any response already
        // stored there.
        docRef.set(enviar)
                .addOnSuccessListener { SuccessLogger.logSuccess(it) }
                .addOnFailureListener { this.logWriteError(it) }
    }

    private fun onSnapshot(language: String, value: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        // After a listener error Firestore delivers no further events, so the loading state stays
        // on screen.
        if (e != null) {
            Log.w("EstudoAI", "Listen failed.", e)
            return
        }

        if (value != null && value.exists()) {
            Log.d("EstudoAI", "Current data: ${value.data}")

            // A "response" field takes priority over any status field.
            val ver = value.getString("response")
            ver?.let {
                // The response is Markdown; render it to HTML before display
                val document = Parser.builder().build().parse(it)
                val renderer = HtmlRenderer.builder().build()
                // API 24 and later take the mode flag; older releases use the one-argument form.
                val fromHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(renderer.render(document), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(renderer.render(document))
                }
                binding.verseText.text = fromHtml
                binding.progress.visibility = View.GONE
            } ?: run {
                // If no 'response' key, try checking status field and its 'state' value
                val statusField = value.get("status")
                // Only a state containing "ERROR" changes the view; any other state leaves the
                // loading text and progress bar as they are, and a missing error text shows an
                // empty study.
                if (statusField is Map<*, *>) {
                    val state = statusField["state"] as? String ?: ""
                    if (state.contains("ERROR")) {
                        val errorMsg = statusField["error"] as? String ?: ""
                        // Exibe a mensagem de erro na TextView
                        binding.verseText.text = errorMsg
                        binding.progress.visibility = View.GONE
                        binding.refresh.visibility = View.VISIBLE
                    }
                } else {
                    Log.d("Firestore", "Dados não são um mapa")
                }
            }
        } else {
            // A missing document means no study exists yet, so a request document is written. That
            // write fires this listener again, now with no "response" field, and the study is
            // shown only once a "response" appears. Offline, the first snapshot comes from the local
            // cache, which may miss a study that the server holds; a request written then would
            // replace that study once synced, so only the server's answer counts.
            if (value?.metadata?.isFromCache == true) return
            loadVerse(language)
            Log.d("EstudoAI", "Current data: null")
        }
    }

    /**
     * Called once from onCreate; it rebuilds the same path as loadVerse from the current fields.
     */
    fun listenVerse(language: String) {
        val db = FirebaseFirestore.getInstance()
        var docRef = db.collection("estudoaiv2").document(language).collection(version).document(book).collection(chapter.toString()).document(verse.toString())
        if (capMode) docRef = db.collection("estudoaicap").document(language).collection(version).document(book).collection(chapter.toString()).document("estudo")

        // Firestore runs the callback on the main thread by default, so onSnapshot can touch the
        // views directly.
        listenerRegistration = docRef.addSnapshotListener { snapshot, e -> onSnapshot(language, snapshot, e) }
    }

    /**
     * Records a user report of a wrong study, keyed by language, version, book code, chapter and,
     * in verse mode, verse.
     */
    fun saveFlag() {
        val language = BibleTranslations.getLanguageName(version)
        var enviar = mutableMapOf<String, Any>(
            "lang" to language,
            "book" to book,
            "chapter" to chapter.toString(),
            "verse" to verse.toString(),
            "version" to BibleTranslations.getTranslationName(version),
            "iscap" to false,
            "count" to FieldValue.increment(1)
        )
        // For example, "L|acf|01O|3|16" in verse mode, or "L|acf|01O|3" for a chapter.
        var docName = "$language|$version|$book|$chapter|$verse"
        if (capMode) {
            enviar = mutableMapOf<String, Any>(
                "lang" to language,
                "version" to BibleTranslations.getTranslationName(version),
                "book" to book,
                "chapter" to chapter.toString(),
                "iscap" to true,
                "count" to FieldValue.increment(1)
            )
            docName = "$language|$version|$book|$chapter"
        }

        val db = FirebaseFirestore.getInstance()
        var docRef = db.collection("flaggederrorai").document(docName)

        // With merge, FieldValue.increment adds to count on repeated reports of the same
        // reference; the first report creates the document with count 1.
        docRef.set(enviar, SetOptions.merge())
                .addOnSuccessListener { FlagSuccessLogger.logSuccess(it) }
                .addOnFailureListener { this.logWriteError(it) }
    }

    private fun logWriteError(e: Exception) {
        Log.w("EstudoAI", "Error writing document", e)
    }

    /**
     * Receives the Void result of a successful write and only logs it.
     */
    private object SuccessLogger {
        fun logSuccess(@Suppress(
            "UNUSED_PARAMETER"
        ) v: Void?) {
            Log.d("EstudoAI", "DocumentSnapshot successfully written!")
        }
    }

    /**
     * Same logging as SuccessLogger, used for flag writes.
     */
    private object FlagSuccessLogger {
        fun logSuccess(@Suppress(
            "UNUSED_PARAMETER"
        ) v: Void?) {
            Log.d("EstudoAI", "DocumentSnapshot successfully written!")
        }
    }

    // Report dialog
    fun showReportDialog(context: Context) {
        AlertDialog.Builder(context).setTitle(getString(R.string.reportar))
                .setMessage(getString(R.string.click_msg, getString(R.string.yes)))
                .setPositiveButton(getString(R.string.yes)) { _: DialogInterface?, _: Int -> this.onReportConfirm() }
                .setNegativeButton(getString(R.string.cancelar), null).show()
    }

    /**
     * Gives feedback at once, before the flag write finishes; a failed write is only logged.
     */
    private fun onReportConfirm() {
        Snackbar.make(binding.coordinator, getString(R.string.flag_msg), Snackbar.LENGTH_LONG).show()
        saveFlag()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
        // Removing the registration stops further snapshots that would otherwise call into this
        // destroyed activity.
        listenerRegistration?.remove()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume only reach the ad view; it is null when ads are disabled.
        adView?.pause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }
}
