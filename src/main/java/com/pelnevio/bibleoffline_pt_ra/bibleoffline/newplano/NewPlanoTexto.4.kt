package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import adapters.BookListAdapter
import android.app.ActivityOptions
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.google.firebase.analytics.FirebaseAnalytics
import data.ChapterData
import databinding.PlanoBinding
import utils.VerseUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class NewPlanoTexto : AppCompatActivity() {
    private var bookName: String? = null
    private var dayIndex = 0
    private var position = 0
    private var scrollOffset = 0
    private var fontSizeLevel = 0
    lateinit var bookAbbrevs: Array<String>
    private var context: Context? = null

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var pendingKeys: ArrayList<String>? = null

    private lateinit var binding: PlanoBinding

    private lateinit var apostolicaHelper: ChapterData
    lateinit var fontSizes: Array<Int?>

    private var adLoaded = false
    private lateinit var scrollnotas: ScrollView
    private var parcels: ArrayList<ModelParce>? = null

    private lateinit var tokens1anot: String
    private var verseTexts: List<String>? = null
    private var colorIndex: Int? = null
    lateinit var audioPlayer: BookListAdapter
    private var verseCount = 0
    private var autoHideFuture: ScheduledFuture<*>? = null
    private var audioActive = false
    private var chapterSelected: Int? = null
    private var chapterIndex2: Int? = null
    private var analytics: FirebaseAnalytics? = null

    private var verses: List<ModelVerses>? = null
    private var isAudioAvailable: Boolean? = null
    private var audioBaseUrl: String? = null
    private var audioFolder: String? = null
    private var albumList: MutableList<String> = ArrayList()

    private var typefaces: Array<Typeface?> = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    private var bookCode = "01O"

    private var versionCode = "acf"
    private var chapter = 1

    private var chapter2 = 1

    private val uiHandler = Handler(Looper.getMainLooper())
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private fun hideAudioPlayer() {

        Log.v("Marcel", "audioCLOSEAnimation")

        Log.v("Marcel", binding?.footerLayout?.visibility.toString())

        binding?.footerLayout?.visibility = View.GONE

        Log.v("Marcel", "audioCLOSEAnimation GONE")

        Log.v("Marcel", binding?.footerLayout?.visibility.toString())

        binding?.infoLayout?.visibility = View.VISIBLE
        binding?.footerLabel?.visibility = View.VISIBLE
        binding?.dismissButton?.visibility = View.VISIBLE
        binding?.titleText?.visibility = View.VISIBLE
        binding?.nextButton?.visibility = View.GONE
        binding?.forwardButton?.visibility = View.GONE
        binding?.repeatButton?.visibility = View.GONE
        binding?.bottomLayout?.visibility = View.VISIBLE
        binding?.confirmButton?.visibility = View.VISIBLE
        binding?.cancelButton?.visibility = View.INVISIBLE
        if (mainFab().visibility == View.VISIBLE) {
            mainFab().t()
        }
        if (secondaryFab().visibility == View.VISIBLE) {
            secondaryFab().t()
        }
        updateFabState(true)
    }

    private fun onNotesClick2(view: View) {
        openNotes()
    }

    private fun cancelTimer() {
        autoHideFuture?.cancel(false)
    }
    private fun playAudio(compat: MediaControllerCompat) {

        audioBaseUrl = VerseUtils.baseUrl() + "/audio/"
        // The file name "<book>_<chapter>.mp3", for example "01O_1.mp3", is the form that
        // syncPlayback parses back.
        val url = audioBaseUrl + versionCode + "/" + audioFolder + "/" + bookCode + "_" + chapter + ".mp3"

        // Starts the chapter file when idle, otherwise toggles play/pause
        when (compat.c().g()) {
            PlaybackStateCompat.STATE_NONE -> try {
                val bundle = Bundle()
                bundle.putBoolean("noplaylist", true)
                compat.f().d(url, bundle)
                // The animation starts only if the start call did not throw. Errors are dropped,
                // so a failed start leaves the screen unchanged.
                showAudioAnimation()
            } catch (e: Exception) {
            }
            PlaybackStateCompat.STATE_PAUSED -> compat.f().c()
            PlaybackStateCompat.STATE_PLAYING -> compat.f().b()
        }
    }

    private fun onAudioClick(view: View) {
        openAudioPlayer(true)
    }

    private fun showControls(i1: Int) {

        if (controlsLayout().visibility == View.GONE) {
            controlsLayout().visibility = View.VISIBLE
            // The notes panel appears only for the "apostolica" version, only when a note exists
            // for i1, and only when the controls were hidden before.
            if (versionCode.contentEquals("apostolica")) {
                if (apostolicaNotes()[i1] != null) scrollnotas.visibility = View.VISIBLE
            }
        }
        if (secondaryFab().visibility == View.VISIBLE) {
            secondaryFab().m()
            secondaryFab().isClickable = false
        }
        if (mainFab().visibility == View.VISIBLE) {
            mainFab().m()
            mainFab().isClickable = false
        }
        // Passing false here mirrors the true passed when the player is hidden.
        updateFabState(false)
    }

    private fun saveAndAdvance(z: Boolean = false) {
        Log.v("Plano: Salvar ", "${bookName}_${dayIndex}_${position}")
        // The "<plan>_<day>_<position>" flag is committed synchronously, so it is stored before
        // this screen finishes or the next one starts.
        prefsEditor!!.putBoolean("${bookName}_${dayIndex}_${position}", true)
        prefsEditor!!.commit()
        var intent: Intent
        // Position is advanced before the check so the next screen receives the new index. For
        // example, position 2 with scrollOffset 5 opens item 3. At position 4, 5 is not below 5,
        // so the else branch runs and moves position back to 4.
        if (++position < scrollOffset) {
            intent = Intent(this, NewPlanoTexto::class.java)
            if (parcels != null) {
                // Reads the item after the increment, so parcels must hold at least scrollOffset
                // entries or this throws.
                val parce: ModelParce? = if (parcels != null) parcels!![position]
                else null
                val namecod = parce?.namecod
                if (namecod != null) {
                    // A null or unmatched namecod keeps the NewPlanoTexto intent set above.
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
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PARCELS, parcels)
            } else {
                intent = Intent(this, NewPlanoTexto::class.java)
            }
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookName)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            // fontSizeLevel is passed on as the plan total and compared with dayIndex below.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, fontSizeLevel)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_FLAG, z)
            intent.addFlags(65536)
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(context,
                    R.anim.fade_in,
                    R.anim.fade_out).toBundle())
            finish()
        } else {
            if (parcels != null) {
                fontSizeLevel = fontSizeLevel
            } else {
                // getIdentifier returns 0 when no array resource has this name, and
                // obtainTypedArray then throws Resources.NotFoundException.
                val array: TypedArray = resources.obtainTypedArray(
                    resources.getIdentifier(bookName, "array", packageName))
                // The last index is the final day, so an array of 31 entries gives 30.
                fontSizeLevel = array.length() - 1
            }
            Log.v("Plano: Total ", "$fontSizeLevel Tab:Position: $dayIndex")
            // The plan completes only after the last item of the final day has been saved.
            if (dayIndex == fontSizeLevel) {
                val codPlano = bookName
                if (codPlano != null) {
                    completePlan(codPlano, "", "", false)
                }
            }
            position--
            finish()
        }
    }

    private fun onNextClick(view: View) {
        saveAndAdvance()
    }

    private fun updateMetadata(compat: MediaMetadataCompat?) {
        if (compat == null) return
        val i1 = compat.e(MediaMetadataCompat.METADATA_KEY_DURATION).toInt()
        // A zero or unknown duration returns early, leaving the seek bar, label and album list
        // untouched.
        if (i1 <= 0) return
        binding.seekBar.max = i1
        binding.footerLabel.text = formatTime(i1)
        val s = compat.g(MediaMetadataCompat.METADATA_KEY_ALBUM)
        if (s != null) {
            albumList.clear()
            // Trailing empty pieces are dropped, so "a,b," gives [a, b]. A null album puts
            // "naotem" at the front instead.
            albumList = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
        } else albumList.add(0, "naotem")
    }

    private fun highlightVerse(cores: String, i1: Int) {
        // Clearing removes the stored key rather than saving "transparent", so an absent key means
        // no highlight.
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
                // Analytics errors are swallowed so the highlight already committed stands.
                analytics!!.logEvent("highlightverse", bundle)
            } catch (e: java.lang.Exception) { }
        }
    }

    private fun syncPlayback() {
        val compat = MediaControllerCompat.getMediaController(this)
        if (compat != null && compat.b() != null) {
            if (compat.c().g() == PlaybackStateCompat.STATE_PLAYING) {
                // The media id ends with "<book>_<chapter>.mp3"
                val list = compat.b()
                    .g(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
                    .substringAfterLast("/")
                    .replace(".mp3", "")
                    .split("_")
                // Given ".../01O_3.mp3", the parts are ["01O", "3"]. An id with fewer than two
                // parts leaves playback running.
                if (list.size >= 2) {
                    val book = list.get(0)
                    val chapterPart = list.get(1)
                    // Playback of another book or chapter is paused. parseInt throws if the
                    // chapter part is not numeric.
                    if (!book.contentEquals(bookCode) || chapter != Integer.parseInt(chapterPart)) {
                        pausePlayback()
                    }
                }
            }
        }
    }

    private fun openNotes() {
        tokens1anot = ""
        var chapterCount = 0
        var build = ""
        var verseRange = ""
        var verseText = ""
        // The first selected verse fixes the start of the range and each later one extends it.
        // Selecting verses 3, 4 and 7 gives "3-7".
        for (i in 0 until verseCount) {
            // Only entries equal to 1 count as selected.
            if (selectedVerses()[i] != 1) continue
            if (chapterCount == 0) {
                chapterCount++
                build = (i + 1).toString() + ""
                verseRange = build
            } else {
                verseRange = build + "-" + (i + 1)
            }
            val spanned: Spanned = Html.fromHtml(verses!![i].noti)
            verseText = spanned.trim().toString()
            // After the loop this holds the first word of the last selected verse. With nothing
            // selected it stays "", and the lookup key ends in "_".
            tokens1anot = verseText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            try {
                val bundle = Bundle()
                bundle.putString("item_id", bookCode + "_" + chapter + "_" + tokens1anot)
                bundle.putString("versionsid", versionCode)
                analytics!!.logEvent("notes", bundle)
            } catch (e: java.lang.Exception) { }
        }
        // A missing note yields "".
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
        startActivityForResult(intent, REQUEST_CODE)
    }

    private fun startTimer() {
        // Cancelling first keeps a single repeating task. cancel(false) lets a tick already
        // running finish.
        cancelTimer()
        // Scheduling on a shut-down executor would throw RejectedExecutionException.
        if (!executor.isShutdown) {
            val audioTexto = this
            // The first tick comes after 100 ms, then one every 1000 ms, on the executor thread
            // rather than the main thread.
            autoHideFuture = executor.scheduleAtFixedRate(
                { audioTexto.scheduleProgressUpdate(audioTexto) },
                100L,
                1000L,
                TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        private val OPTIONS_TAG = NewPlanoTexto::class.java.simpleName
        private val LOG_TAG: String? = null
        private val REQUEST_CODE: Int = 0
    }

}
