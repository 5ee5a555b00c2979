package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import app.ui.binding.PlayerControlsBinding
import adapters.VerseAdapter
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import video.VideoIntents
import sharecontent.LinkShareContent
import sharedialog.FacebookShareDialog
import bibledata.ChapterData
import utils.VerseUtils

class NewPlanoTexto : AppCompatActivity() {
    private var position: Int = 0
    private var bookName: String? = null
    private var fontSizeLevel: Int = 0
    private var dayIndex: Int = 0
    private var scrollOffset: Int = 0
    private var prefs: SharedPreferences? = null
    private var verses: List<ModelVerses>? = null
    private lateinit var binding: PlayerControlsBinding
    private var analytics: FirebaseAnalytics? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var bookCode: String = "01O"
    private lateinit var adView: AdView
    private var isFirstVisit: Boolean = false
    private var apostolicaHelper: ChapterData? = null
    private var chapterLabel: String? = null
    private var versionCode: String = "acf"
    private var highlightedVerses: ArrayList<Int> = ArrayList()
    private var adapter: VerseAdapter? = null
    private var playbackState: PlaybackStateCompat? = null
    private var hasNotes: Boolean? = null
    private var audioActive = false
    private var chapter: Int = 1
    private var colorIndex: Int? = null
    private var audioReady = false
    private var verseCount: Int = 0
    private var colorModels: ArrayList<CoresModel>? = null
    private var albumList: List<String> = ArrayList()
    private var bookName2: String? = null
    private var chapter2: Int = 1
    private var audioEnabled = false
    private var currentIndex: Int? = null
    private var adLoaded = false
    private lateinit var notesScroll: ScrollView
    lateinit var fontSizes: Array<Int>
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var notesHtml: String = ""

    private fun showContentLayout() {
        binding.progressBar.visibility = View.VISIBLE
        binding.seekBar.visibility = View.GONE
    }

    private fun showProgressLayout() {
        binding.progressBar.visibility = View.GONE
        binding.seekBar.visibility = View.VISIBLE
    }

    private fun hidePlayerControls() {
        getControlsLayout().visibility = View.GONE
        if (versionCode.contentEquals("apostolica"))
            notesScroll.visibility = View.GONE
        if (getPlayFab().visibility == View.GONE) {
            getPlayFab().show()
            getPlayFab().isClickable = true
        }
        if (getNotesFab().visibility == View.GONE) {
            getNotesFab().show()
            getNotesFab().isClickable = true
        }
        updateFabState(true)
        refreshNotesUi()
    }

    /**
     * Maps a playback time to a verse: timeMs becomes seconds, and albumList holds one end time in
     * seconds per verse. For 12500 ms with ["0", "10.2", "14.8"], the first entry above 12.5 is
     * index 2, so verse 2 is marked.
     */
    private fun highlightVerseAtTime(timeMs: Int) {
        try {
            val time = timeMs * 0.001
            for (index in albumList.indices) {
                val threshold = albumList[index].replace("\uFEFF", "").toDouble()
                if (time < threshold) {
                    if (index < albumList.size) {
                        getVerseFlags()[index] = 1
                        // 8 is the value of View.GONE, so a hidden verse stops the method without
                        // moving the audio bar.
                        if (verses!![index].visibilidade != 8) {
                            // Exactly one verse gets a visible audio bar. Every other verse below
                            // verseCount is set to INVISIBLE so its row keeps its height.
                            for (i in 0 until verseCount) {
                                if (i == index)
                                    verses!![i].audiobar = View.VISIBLE
                                else
                                    verses!![i].audiobar = View.INVISIBLE
                            }
                            adapter?.notifyDataSetChanged()
                            if (!isVerseVisible(index)) {
                                Log.v("audioscroll", "vou me mexer $index")
                                scrollToVerse(binding.recyclerView, index)
                            }
                        } else
                            return
                    } else
                        return
                    // Only the first matching threshold counts. A time past every threshold
                    // changes nothing.
                    break
                }
            }
        } catch (_: Exception) { }
    }

    private fun isVerseVisible(index: Int): Boolean {
        try {
            val layoutManager = binding.recyclerView.layoutManager as GridLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val currentView = layoutManager.findViewByPosition(index)
            val firstView = layoutManager.findViewByPosition(firstVisible)
            // A verse with no laid-out view falls back to negative coordinates. It then normally
            // counts as off-screen, so the caller scrolls to it.
            val childTop = currentView?.top ?: -100
            val childBottom = currentView?.bottom ?: -50
            val listTop = firstView?.top ?: 0
            // The lower bound is the footer's top, so a verse hidden behind the footer counts as
            // not visible.
            val recyclerBottom = binding.footerLayout.top
            return childTop >= listTop && childBottom <= recyclerBottom
        } catch (_: Exception) { }
        return false
    }
    private fun loadBibleReels() {
        // Cleared first so markers from the previous chapter never survive when reels are off or
        // nothing matches.
        highlightedVerses.clear()
        // The "rreels" preference defaults to on when it is unset or prefs is null.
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
                    // Entries have the form book_chapter_verse. With bookCode "01O" and chapter 3,
                    // the key is "01O_3_", and "01O_3_16" adds verse 16.
                    if (item.contains(bookCode + "_" + chapter + "_")) {
                        val parts = item.split("_")
                        if (parts.size >= 3)
                            highlightedVerses.add(parts[2].toInt())
                    }
                }
            }
        }
    }

    private fun loadBannerAd() {
        binding.thumbnailFrame.visibility = View.VISIBLE
        adView.adUnitId = getString(R.string.ADS_ID)
        adView.adSize = getAdSize()
        Log.v("Ads AdSize", getAdSize().toString())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun getCurrentPosition(): Int {
        // Returns 0 until a playback state has been received at least once.
        if (playbackState == null) return 0
        val mediaController = MediaControllerCompat.getMediaController(this)
        updatePlaybackState(mediaController.playbackState)
        var position = playbackState?.position ?: 0L
        if (playbackState != null && playbackState!!.state == PlaybackStateCompat.STATE_PLAYING) {
            // Extrapolate from the last reported position while playing
            val deltaTime = (SystemClock.elapsedRealtime() - (playbackState?.lastPositionUpdateTime ?: 0L)).toInt()
            // Speed is truncated to Int, so 1.5 counts as 1 and 0.5 as 0. Example: position 40000
            // ms, last update 1200 ms ago, speed 1.0 gives 41200.
            position += (deltaTime * (playbackState?.playbackSpeed?.toInt() ?: 0)).toLong()
        }
        return position.toInt()
    }

    private fun updateFabState(isHidden: Boolean) {
        // notesHtml serves as a video id (see openVideo), and a value of one character or less
        // counts as no video. The audio FAB is shown only when isHidden is true and such an id
        // exists.
        if (notesHtml.length > 1) {
            if (isHidden)
                getAudioFab().show()
            else
                getAudioFab().hide()
        } else
            getAudioFab().hide()
    }

    private fun openVideo() {
        val intent = VideoIntents.createPlayVideoIntent(this, notesHtml)
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // With no app to handle the video intent, the same id is opened as a youtu.be link
            // titled with the book name and chapter.
            val title = getBookNames()[VerseUtils.bookIndex(bookCode)] + " " + chapter
            VerseUtils.openLink(this, "https://youtu.be/$notesHtml", title)
        }
    }

    private fun showAudioAnimation() {
        Log.v("Alex", "audioBIGAnimation")
        binding.footerLayout.visibility = View.VISIBLE
        binding.infoLayout.visibility = View.VISIBLE
        binding.footerLabel.visibility = View.VISIBLE
        binding.dismissButton.visibility = View.VISIBLE
        binding.titleText.visibility = View.VISIBLE
        binding.bottomLayout.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.INVISIBLE
        binding.nextButton.visibility = View.GONE
        binding.forwardButton.visibility = View.GONE
        binding.repeatButton.visibility = View.GONE
        // Each FAB is hidden only while visible, and hidePlayerControls shows them again only
        // while GONE, so repeated calls don't repeat the animations.
        if (getNotesFab().visibility == View.VISIBLE) getNotesFab().hide()
        if (getPlayFab().visibility == View.VISIBLE) getPlayFab().hide()
        updateFabState(false)
    }

    private fun pausePlayback() {
        try {
            val mediaController = MediaControllerCompat.getMediaController(this)
            // Pause is sent before stop while playing. Any exception, such as no controller being
            // attached, is ignored.
            if (mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.transportControls.pause()
                mediaController.transportControls.stop()
                refreshNotesUi()
            }
        } catch (_: Exception) { }
    }

    companion object {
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
        private fun onPauseClick(activity: NewPlanoTexto, clickedView: View) {
            activity.openPreviousPlan()
        }
        private fun onVideoClick(activity: NewPlanoTexto, clickedView: View) {
            activity.openVideo()
        }
        private fun onStopClick(activity: NewPlanoTexto, clickedView: View) {
            activity.copyVerses()
        }
        private fun onPlayClick(activity: NewPlanoTexto, clickedView: View) {
            activity.copyExplanation()
        }
        private fun onReplayClick(activity: NewPlanoTexto, clickedView: View) {
            activity.saveBookmarks()
        }
        private fun onRetryClick(activity: NewPlanoTexto) {
            activity.updateProgress()
        }

        private fun onAudioButtonTouch(activity: NewPlanoTexto, anchorView: View?, motionEvent: MotionEvent?): Boolean {
            // Both ACTION_DOWN and ACTION_UP click closeButton, so a full tap clicks it twice.
            if (motionEvent?.action == MotionEvent.ACTION_UP)
                activity.binding.closeButton.performClick()
            if (motionEvent?.action == MotionEvent.ACTION_DOWN)
                activity.binding.closeButton.performClick()
            // The touch goes on to the anchor view. With no view, true is returned and the event
            // is consumed.
            return anchorView?.onTouchEvent(motionEvent) ?: true
        }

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
            val analyticsBundle = Bundle()
            // ITEM_ID joins the three parts with underscores, for example "Gen_1_3".
            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "${title}_${plainName}_$entryId")
            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
            analyticsBundle.putString("versionsid", activity.versionCode)
            // Options are 0 Facebook, 1 WhatsApp, 2 image, 3 system chooser. Any other index logs
            // the share event without a METHOD.
            when (optionIndex) {
                0 -> {
                    Log.i("Facebook", "Entrei no log do Facebook")
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "Facebook")
                    if (FacebookShareDialog.canShow(LinkShareContent::class.java)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2")
                        com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DownloadTask().execute(verseText)
                    }
                }
                1 -> {
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, "WhatsApp")
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, "$sectionText\n https://verses.example/app/${activity.versionCode}/$title/$plainName/$entryId")
                        type = "text/plain"
                        // Limited to the WhatsApp package. If it is not installed, startActivity
                        // throws and the choice does nothing.
                        setPackage("com.whatsapp")
                    }
                    try {
                        activity.startActivity(sendIntent)
                    } catch (_: Exception) { }
                }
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
            // analytics must be set before any share option is chosen, or this throws.
            activity.analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, analyticsBundle)
            activity.refreshNotesUi()
        }

        private fun onCancelDialog(activity: NewPlanoTexto, dialog: DialogInterface) {
            activity.refreshNotesUi()
        }

        private fun onShareDialogDismiss(activity: NewPlanoTexto, dialog: DialogInterface) {
            activity.refreshNotesUi()
        }

        private fun loadAdsOnce(activity: NewPlanoTexto) {
            if (!activity.adLoaded) {
                // The flag is set before loading, so later calls never request a second banner.
                activity.adLoaded = true
                activity.loadBannerAd()
            }
        }
    }

}
