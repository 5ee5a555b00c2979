package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import database.BookData
import database.ChapterData
import app.ui.binding.PlayerControlsBinding
import java.util.Locale
import java.util.concurrent.TimeUnit
import settings.ThemeSettings
import utils.VerseUtils

class NewPlanoTexto : AppCompatActivity() {

    companion object {
        private lateinit var OPTIONS_TAG: String
        private lateinit var LOG_TAG: String
    }

    private var autoPlay = false
    private var position: Int = 0
    private var dayIndex: Int = 0
    private var bookName: String? = null
    private lateinit var verses: List<ModelVerses>
    private var bibleBought: Boolean? = null
    private lateinit var binding: PlayerControlsBinding
    private lateinit var bibleDb: BookData
    var lineHeights: Array<Int>? = null
    private var parcels: ArrayList<ModelParce>? = null
    var bookAbbreviations: Array<String>? = null
    var bookAbbrevs: Array<String>? = null
    private var typefaces: Array<Typeface> =
        arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var chapterText: String? = null
    private var verseTexts: List<String>? = null
    private var bookCode = "01O"
    private var versionCode = "acf"
    private var chapter = 1
    private var chapter2 = 1
    private var groupSelection: Int? = null
    private var isAudioAvailable: Boolean? = null
    var audioUrl: String? = null
    private var audioEnabled = false
    private var colorIndex: Int? = null
    private var currentIndex: Int? = null
    private var colorModels: ArrayList<CoresModel>? = null
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var dbName: String
    private lateinit var apostolicaHelper: ChapterData
    private lateinit var backupManager: BackupManager
    private var albumList: List<String> = mutableListOf()
    private var verseCount: Int = 0
    lateinit var backupHelper: ThemeSettings
    private var playbackState: PlaybackStateCompat? = null
    private lateinit var uiHandler: Handler
    private lateinit var refreshTask: Runnable
    private var isFirstVisit: Boolean = false
    private lateinit var analytics: FirebaseAnalytics
    private var audioLoaded: Boolean = false
    private var audioActive: Boolean = false
    private var audioReady: Boolean = false
    private var pendingKeys: ArrayList<String>? = null
    private var chapterSelected: Int? = null

    /**
     * Applies a state from the media session. Null is ignored and keeps the previously stored
     * state. Otherwise the state is stored for updateProgress, and the buttons and progress timer
     * follow it. View errors are swallowed per branch.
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
                    // autoPlay is one-shot: the first STATE_NONE after it is set resumes playback,
                    // then it is cleared so later NONE states do not restart audio.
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
                    controller.transportControls.j()
                    try {
                        hideAudioPlayer()
                        refreshNotesUi()
                    } catch (ex: Exception) {
                        // igonore
                    }
                    // isFirstVisit is cleared before saveAndAdvance(true), so repeated STOPPED
                    // states save and advance only once.
                    if (isFirstVisit) {
                        isFirstVisit = false
                        saveAndAdvance(true)
                    }
                } catch (ex: Exception) {
                    // igonore
                }
            }

            // Unlike the other branches, the first two calls here sit outside any try, so an
            // exception from them reaches the caller.
            PlaybackStateCompat.STATE_ERROR -> {
                showProgressLayout()
                MediaControllerCompat.getMediaController(this).transportControls.j()
                try {
                    hideAudioPlayer()
                    refreshNotesUi()
                } catch (ex: Exception) {
                    // igonore
                }
                cancelTimer()
                Snackbar.make(
                    binding.coordinatorLayout,
                    resources.getString(R.string.error_loading_audio),
                    Snackbar.LENGTH_LONG
                ).show()
            }

            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                MediaControllerCompat.getMediaController(this).transportControls.b()
                MediaControllerCompat.getMediaController(this).transportControls.c()
                syncPlayback()
            }
            else -> {
                Log.v(LOG_TAG, "Unhandled STATE " + playbackStateCompat.state)
            }
        }
    }

    /**
     * When asked to play while the session is already playing, this only toggles the footer player
     * or animation and returns. No analytics event is logged and playback is not restarted.
     */
    private fun handlePlayRequest(isPlaying: Boolean) {
        try {
            val controller = MediaControllerCompat.getMediaController(this)

            if (isPlaying && controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                if (binding.footerLayout.visibility == View.VISIBLE) {
                    hideAudioPlayer()
                } else {
                    Log.v("Tomas", "Entrei aqui no true")
                    showAudioAnimation()
                }
                return
            }

            val options = Bundle()
            // The analytics item id is book code and chapter, e.g. "01O_1" for the defaults.
            val item_id = "$bookCode" + "_" + "$chapter"
            options.putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
            options.putString("versionsid", "$versionCode")
            analytics.logEvent("audioverse", options)
            var allVersesselected = ""
            if (isPlaying) {
                try {
                    for (x in 0 until verseCount) {
                        allVersesselected += " " + verses[x].noti
                    }
                } catch (ex: Exception) {
                }
            }
            // NIV audio outside books "01O" and "40N" shows the purchase dialog only when
            // bibleBought is exactly false. A null bibleBought falls through to playback.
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
            // Runs after both the purchase dialog and playback.
            refreshNotesUi()
        } catch (ex: Exception) {
            val message = "Tomas " + ex.localizedMessage
            print(message)
        }

    }

    /**
     * Posts refreshTask once. Any repetition depends on the task itself.
     */
    private fun scheduleProgressUpdate(texto: NewPlanoTexto) {
        texto.uiHandler.post(texto.refreshTask)
    }

    private fun updateProgress() {
        if (playbackState == null) return
        try {
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController.metadata != null) {
                // playbackState.position is the position at lastPositionUpdateTime, so the time
                // elapsed since then, multiplied by the speed, is added to it. For example, a
                // position of 10 000 ms reported 2 500 ms ago at speed 1 gives 12 500 ms, shown as
                // "00:12".
                var currentDuration = playbackState?.position ?: 0L
                val lastPosition = getCurrentPosition()
                val time = (mediaController.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) * 0.001)

                // Verse highlighting runs only while playing, only before the track's end (both
                // compared in seconds), and only when albumList holds data.
                if ((lastPosition * 0.001) < time && mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING && albumList.isNotEmpty() && albumList[0] !== "naotem") {
                    highlightVerseAtTime(lastPosition)
                }
                if (playbackState != null && playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    val timeDelta = SystemClock.elapsedRealtime() - (playbackState?.lastPositionUpdateTime ?: 0L)
                    currentDuration += (timeDelta.toInt() * (playbackState?.playbackSpeed
                        ?: 0F).toInt()).toLong()
                    binding.seekBar.progress = currentDuration.toInt()
                    // Shows mm:ss, with seconds taken as the remainder after whole minutes. For
                    // example, 125 000 ms shows "02:05". Minutes are not capped, so 65 minutes
                    // shows "65:00".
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
            // Reached whether or not metadata is present. Any exception skips it along with the
            // rest.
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
     * Steps back one parcel. When position is already 0 it becomes -1 and nothing is launched.
     */
    private fun openPreviousPlan() {
        var intent: Intent

        if (--position >= 0) {
            // The default target is this activity. A parcel's namecod selects another screen; a
            // null or unrecognised namecod keeps the default.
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
                // The parcel list travels with the intent so the next screen can keep navigating.
                // Without parcels, only name, day and position are passed.
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PARCELS, parcels)
            } else {
                intent = Intent(this, NewPlanoTexto::class.java)
            }
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, bookName)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, dayIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent)
            // Finishing replaces this screen, so stepping back through parcels does not stack
            // activities.
            finish()
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface, which: Int) {
    }

    /**
     * Saves each selected verse as a bookmark preference under
     * "bookmark_<bookIndex>_<chapter>_<first verse>". For a verse text starting "3-5", the key
     * ends in "_3". isBookmarked records exactly which verses were saved, so the snackbar action
     * can undo only those.
     */
    private fun saveBookmarks() {
        // The array is sized by getSelectedVerses() but the loop runs to verseCount, so verseCount
        // must not exceed that size.
        val isBookmarked = IntArray(getSelectedVerses().size)
        for (i in 0 until verseCount) {
            isBookmarked[i] = 0
            if (getSelectedVerses()[i] == 1) {
                val currentVerseHtml = Html.fromHtml(
                    verses[i].noti
                ).toString()
                var verseStr: String
                // The first word of the verse text holds its number or range, e.g. "3-5"
                var currentVerse = currentVerseHtml.trim { it <= ' ' }
                    .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].trim { it <= ' ' }
                // This local shadows the verses field. From here on "verses" means the pieces of
                // the verse number, not the chapter's verse list.
                var verses =
                    currentVerse.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                verseStr = getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter + ": " + currentVerseHtml
                prefsEditor.putString("bookmark_" + VerseUtils.bookIndex(bookCode) + "_" + chapter + "_" + verses[0], verseStr)
                // commit() writes synchronously, so the preference is stored before dataChanged()
                // asks BackupManager to schedule a backup.
                prefsEditor.commit()
                backupManager.dataChanged()
                isBookmarked[i] = 1

                try {
                    var options = Bundle()
                    val item_id = bookCode + "_" + chapter + "_" + verses[0]
                    var item_name = "bookmark"
                    options.putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
                    options.putString("versionsid", versionCode)
                    analytics.logEvent(item_name, options)

                } catch (ex: Exception) {
                }

            }
        }


        var activity = this
        // A duration of -1 is Snackbar.LENGTH_INDEFINITE, so the undo action stays offered until
        // it is tapped or the snackbar is dismissed.
        Snackbar.make(binding.coordinatorLayout, getString(R.string.savedtext), Snackbar.LENGTH_LONG)
            .setDuration(-1).setAction(getString(R.string.closeapp)) { view ->
                removeBookmarks(
                    activity,
                    isBookmarked,
                    view
                )
            }
            .show()

        hidePlayerControls()
        refreshNotesUi()
    }

    /**
     * Undoes saveBookmarks by rebuilding the same key from the verse text, book code and chapter,
     * then removing it. This only matches if none of those changed since saving. Cleared flags
     * make a second run remove nothing.
     */
    private fun removeBookmarks(texto: NewPlanoTexto, isBookmarked: IntArray, view: View) {
        for (z in 0 until texto.verseCount) {
            if (isBookmarked[z] == 1) {
                val currentVerseHtml = Html.fromHtml(
                    texto.verses[z].noti
                ).toString()
                val currentVerse = currentVerseHtml.trim { it <= ' ' }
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
}
