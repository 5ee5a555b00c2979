/*
 * Drives the plan reading screen under Robolectric. open binds a real MediaPlaybackService into
 * the application, builds the activity from the intent it is given, and waits for the chapter to
 * load before draining the main looper. Tests then click rows, buttons and dialog items, and check
 * the "Options" preferences, started intents, the clipboard and snackbar texts. Audio is driven
 * from outside the screen: publish sets states on the service's session through reflection, the
 * extension publish pushes metadata through the shadowed controller, and PlayedAddress records
 * play requests.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media.MediaBrowserServiceCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.forgetEarlierSnackbars
import com.pelnevio.bibleoffline_pt_ra.letEarlierSnackbarLeave
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.PicassoProvider
import entries.IndexEntry
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTransportControls

/** Keeps the address the screen asks its session to play, which the host does not pass on to the service. */
@Implements(MediaController.TransportControls::class)
class PlayedAddress : ShadowTransportControls() {
    /**
     * The call is recorded but not passed on, so no playback actually starts from this request.
     */
    @Implementation
    protected fun playFromMediaId(mediaId: String, extras: Bundle?) {
        played = mediaId
    }

    companion object {
        /**
         * This field is shared across the class and reset to null by open. A null value therefore
         * means that no play request was made since the last open.
         */
        var played: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayedAddress::class])
class NewPlanoTextoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", 0)
    /**
     * The service is assigned by open. pausePlayback checks isInitialized so that its cleanup does
     * not throw when open never ran.
     */
    private lateinit var service: MediaPlaybackService

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A paused session stops the screen's progress timer, which would otherwise outlive the test;
     * the shared remote settings lose a test's music list.
     */
    @After
    fun pausePlayback() {
        if (::service.isInitialized) publish(PlaybackStateCompat.STATE_PAUSED, 0)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("bgmusic" to ""))
    }

    /** Opens reading [position] of [day] of the plan "plano_origens" (two days), as the plan screen does. */
    private fun open(day: Int, position: Int) = open(Intent(app, NewPlanoTexto::class.java)
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, "plano_origens")
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, day)
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, position)
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL, 1))

    /**
     * Each step here must come before the activity is built, because the screen binds to the
     * service and reads these providers while it starts.
     */
    private fun open(intent: Intent): NewPlanoTexto {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The recorded address and earlier snackbars are cleared here, so a second open within one
        // test does not see leftovers from the first.
        PlayedAddress.played = null
        forgetEarlierSnackbars()
        service = Robolectric.setupService(MediaPlaybackService::class.java)
        // Registering the binder under the service's component makes the activity's bindService
        // reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val activity = Robolectric.buildActivity(NewPlanoTexto::class.java, intent).setup().get()
        // The chapter loads on the tasks' serial queue; once a later task runs, its rows are posted.
        val loaded = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { loaded.countDown() }
        // The await fails the test after 60 seconds instead of letting it hang.
        assertTrue(loaded.await(60, TimeUnit.SECONDS))
        idle()
        return activity
    }

    private fun NewPlanoTexto.row(position: Int): View {
        // Twenty milliseconds of looper time let pending layout posts run; !! fails if the row at
        // that position is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return findViewById<RecyclerView>(R.id.controls_playlist_recycler).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun NewPlanoTexto.click(id: Int) {
        findViewById<View>(id).performClick()
        // Work that the click posts to the main looper is done before the caller makes its
        // assertions.
        idle()
    }

    /** The snackbar's text, once it has shown. */
    private fun NewPlanoTexto.snackbar(): String? {
        // One second of looper time lets the snackbar finish appearing. The result is null when no
        // snackbar view exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun opensThePlanReadingAndListsItsVerses() {
        val activity = open(0, 0)
        val first = activity.row(0)
        assertEquals("A criação", first.findViewById<TextView>(R.id.verse_title).text.toString())
        assertEquals("1 No princípio criou Deus os céus e a terra.", first.findViewById<TextView>(R.id.verse_text).text.toString().trim())
        // Genesis 1 has three verses here, then the read marker and the copyright rows.
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.controls_playlist_recycler).adapter!!.itemCount)
    }

    @Test
    fun aSelectedVerseIsMarkedWithThePaletteColour() {
        val activity = open(0, 0)
        // Selecting row 1 shows the palette. Palette item 0 stores "amarelo" for this verse under
        // "cores_1_1_2" and reports the first category name in a snackbar.
        activity.row(1).performClick()
        idle()
        assertEquals(app.getColor(R.color.gray), (activity.row(1).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controls_playlist_layout).visibility)
        val palette = activity.findViewById<RecyclerView>(R.id.controls_queue_recycler)
        palette.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("amarelo", prefs.getString("cores_1_1_2", null))
        assertEquals(app.getString(R.string.meucantinho_adicionadoa, app.getString(R.string.marker1)), activity.snackbar())

        // The snackbar offers to rename the category; a blank name is refused.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The colour snackbar must leave first, so that snackbar() later reads the refusal message
        // rather than the old text.
        letEarlierSnackbarLeave()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        rename.findViewById<EditText>(R.id.categoryEditText)!!.setText(" ")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The stored name is read with the default name as its fallback, so the check passes
        // whether the key is absent or unchanged.
        assertEquals(app.getString(R.string.marker1), prefs.getString("MarkerAmarelo", app.getString(R.string.marker1)))
        assertEquals(app.getString(R.string.meucantinho_edit_err), activity.snackbar())

        // "more", the last colour, hands the selected verses to the colour screen.
        activity.row(2).performClick()
        idle()
        // Scrolling first ensures that the last palette item has a view holder before the test
        // looks it up.
        palette.scrollToPosition(palette.adapter!!.itemCount - 1)
        idle()
        palette.findViewHolderForAdapterPosition(palette.adapter!!.itemCount - 1)!!.itemView.performClick()
        idle()
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(CoresNew::class.java.name, more.component!!.className)
        // Only "3", from row 2, is handed on, which shows that row 1 is no longer held in the
        // selection after it was coloured.
        assertEquals(listOf("3"), more.getStringArrayExtra("versiculoArray")!!.toList())
    }

    @Test
    fun selectedVersesAreCopiedBookmarkedAndAnnotated() {
        val activity = open(0, 0)
        activity.row(0).performClick()
        activity.click(R.id.copy_button)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("Gênesis 1:1 No princípio criou Deus os céus e a terra."))
        // The copy snackbar must leave first, so the action clicked below belongs to the bookmark
        // snackbar.
        letEarlierSnackbarLeave()

        activity.row(0).performClick()
        activity.click(R.id.bookmark_button)
        // The stored bookmark value must end with the verse text. Clicking the snackbar action
        // then removes the key again without any idle in between.
        assertTrue(prefs.getString("bookmark_0_1_1", "")!!.endsWith("1 No princípio criou Deus os céus e a terra."))
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(null, prefs.getString("bookmark_0_1_1", null))

        activity.row(2).performClick()
        activity.click(R.id.controls_menu_edit_button)
        val note = shadowOf(activity).nextStartedActivity
        assertEquals(AnotacoesNew::class.java.name, note.component!!.className)
        // The note screen receives the book as "livrod" and the verse number from row 2 as "verd".
        assertEquals("01O", note.getStringExtra("livrod"))
        assertEquals("3", note.getStringExtra("verd"))
        // The verse stays inside the reading's audio bar once the selection is cleared.
        assertEquals(View.VISIBLE, activity.row(2).findViewById<View>(R.id.verse_audio_bar).visibility)
    }

    @Test
    fun aStoredNoteIsShownUnderItsVerse() {
        // A note is stored for row 1's verse before the screen opens. Row 0 has no stored note, so
        // its note view stays hidden.
        prefs.edit().putString("anotacoes_1_1_2", "Luz e trevas").commit()
        val activity = open(0, 0)
        val note = activity.row(1).findViewById<TextView>(R.id.verse_note)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("Luz e trevas", note.text.toString())
        assertEquals(View.GONE, activity.row(0).findViewById<View>(R.id.verse_note).visibility)
    }

    @Test
    fun aSubscriberReadsAndSharesTheApostolicNoteOfAVerse() {
        prefs.edit().putString("versaob", "apostolica").putBoolean("compra_apostolica", true).commit()
        // Notes for version "apostolica" are read from a per-book JSON file under the app's files
        // folder. Each object gives cap, veri, verf and texto, and here the shown text is formed
        // as "verse : text".
        File(app.filesDir, "unzipFolder/files/notas").apply { mkdirs() }.resolve("01O.json")
            .writeText("""[{"cap":"1","veri":"1","verf":"1","texto":"O princípio de tudo"}]""")
        val activity = open(0, 0)
        activity.row(0).performClick()
        idle()
        assertEquals("1 : O princípio de tudo", activity.findViewById<TextView>(R.id.notes_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controls_scroll_view).visibility)

        // The share button starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        activity.click(R.id.controls_share_fab)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Explicação da passagem Gênesis 1:1 : O princípio de tudo"))
    }

    @Test
    fun sharingOffersFourWaysAndHandsTheVerseOn() {
        val activity = open(0, 0)
        activity.row(0).performClick()
        activity.click(R.id.controls_menu_share_button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(4, dialog.listView.adapter.count)
        // List item 2 opens the image share screen with the book code. Item 3 sends the text
        // through a chooser, and item 0 takes the progress-dialog path that is tested below.
        shadowOf(dialog.listView).performItemClick(2)
        idle()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, image.component!!.className)
        assertEquals("01O", image.getStringExtra("livrod"))

        activity.row(0).performClick()
        activity.click(R.id.controls_menu_share_button)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(3)
        idle()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("No princípio criou Deus"))

        // Facebook: the reading's link and name are handed to the share entry behind a progress dialog.
        activity.row(0).performClick()
        activity.click(R.id.controls_menu_share_button)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        var entry: IndexEntry? = null
        // The loop waits up to 2000 rounds of an idle plus a 10 ms sleep, because the entry is
        // filled by work that the idle alone does not finish. It stops once the entry is set and
        // the progress dialog is closed.
        for (i in 0 until 2000) {
            idle()
            entry = activity.shareDialog.entry
            if (entry != null && !progress.isShowing) break
            Thread.sleep(10)
        }
        assertEquals("https://scripture-app.example/app/acf/plano_origens/1/1", entry!!.url.toString())
        assertTrue(entry.name!!.startsWith("Gênesis 1: 1 No princípio criou Deus"))
        assertFalse(progress.isShowing)
    }

    @Test
    fun nextReadingStoresTheDayProgressAndOpensTheNextItem() {
        val activity = open(0, 0)
        // The first reading has no previous one, and its place in the plan stays.
        activity.click(R.id.controls_edit_fab)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // The delete button marks day 0, position 0 as read, starts the same screen at position 1,
        // and finishes this one.
        activity.click(R.id.controls_delete_fab)
        assertTrue(prefs.getBoolean("plano_origens_0_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, -1))
        assertTrue(activity.isFinishing)

        // The second reading's edit button goes back to position 0.
        val second = open(0, 1)
        second.click(R.id.controls_edit_fab)
        assertEquals(0, shadowOf(second).nextStartedActivity.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, -1))
    }

    @Test
    fun theLastItemOfTheLastDayCompletesThePlan() {
        // Day 1 is the last of the plan's two days, and position 0 is its only reading, so moving
        // on marks it read and closes the screen without starting another.
        val activity = open(1, 0)
        activity.click(R.id.controls_delete_fab)
        assertTrue(prefs.getBoolean("plano_origens_1_0", false))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    /** Publishes a state on the audio service's session, as its player does while it plays. */
    private fun publish(state: Int, position: Long) {
        // The session is read from the service's private "session" field, so renaming that field
        // breaks this helper.
        val session = MediaPlaybackService::class.java.getDeclaredField("session").apply { isAccessible = true }
            .get(service) as MediaSessionCompat
        session.setPlaybackState(PlaybackStateCompat.Builder().setState(state, position, 1f).build())
        // The idle delivers the state change to the screen's controller callbacks.
        idle()
    }

    private fun NewPlanoTexto.publish(metadata: MediaMetadata) {
        // setMetadata makes the controller return this metadata, and executeOnMetadataChanged runs
        // the registered callbacks with it.
        val session = shadowOf(MediaControllerCompat.getMediaController(this).mediaController as MediaController)
        session.setMetadata(metadata)
        session.executeOnMetadataChanged(metadata)
        idle()
    }

    @Test
    fun playOpensThePlayerBarAndTheSessionDrivesTheSeekBarAndTheVerseBeingRead() {
        val activity = open(0, 0)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_play))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controls_overlay_layout).visibility)

        activity.publish(MediaMetadata.Builder()
            .putLong(MediaMetadata.METADATA_KEY_DURATION, 60000)
            .putString(MediaMetadata.METADATA_KEY_ALBUM, "3,6,9")
            .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "file:///audio/acf/16/01O_1.mp3").build())
        assertEquals(60000, activity.findViewById<SeekBar>(R.id.controls_seek_bar).max)
        assertEquals("01:00", activity.findViewById<TextView>(R.id.controls_footer_label).text.toString())

        // Four seconds in, the second verse (3 s to 6 s) is being read.
        publish(PlaybackStateCompat.STATE_PLAYING, 4000)
        // The screen follows the position once a second, from its own timer thread.
        val list = activity.findViewById<RecyclerView>(R.id.controls_playlist_recycler)
        // A null entry means that row's view holder is not laid out yet.
        fun bars() = (0..2).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.verse_audio_bar)?.visibility
        }
        // The loop runs up to 400 rounds of 20 ms looper time plus a 50 ms sleep, giving the
        // screen's timer thread time to post the position. It stops once row 0 is hidden and all
        // three rows are bound.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (bars()[0] == View.INVISIBLE && null !in bars()) break
            Thread.sleep(50)
        }
        val bars = bars()
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), bars)

        // Next verse seeks to the end of the verse being read; stop closes the player bar.
        activity.click(R.id.controls_caption_button)
        val controls = (MediaControllerCompat.getMediaController(activity).mediaController as MediaController).transportControls
        // At 4000 ms the current verse ends at 6 s, so the seek goes to 6000 ms.
        assertEquals(6000L, shadowOf(controls).seekToPositionMs)
        activity.click(R.id.controls_confirm_button)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.controls_overlay_layout).visibility)
    }

    @Test
    fun theSpeedButtonCyclesAndIsKept() {
        val activity = open(0, 0)
        val speed = activity.findViewById<TextView>(R.id.controls_start_button)
        // The speed button starts at 1.00x. One click moves it to 1.25x and stores that value as a
        // float under "speed_tipo".
        assertEquals("1.00x", speed.text.toString())
        speed.performClick()
        assertEquals("1.25x", speed.text.toString())
        assertEquals(1.25f, prefs.getFloat("speed_tipo", 0f))
    }

    @Test
    fun anAudioErrorOrAStopLeavesThePlanAndOnlyTheChaptersEndAdvancesItOnce() {
        val activity = open(0, 0)
        // An error shows the loading snackbar. The idle state that follows neither marks the
        // reading, nor starts the next one, nor asks for playback.
        publish(PlaybackStateCompat.STATE_ERROR, 0)
        assertEquals(app.getString(R.string.error_loading_audio), activity.snackbar())
        // The service answers the screen's stop by going idle.
        publish(PlaybackStateCompat.STATE_NONE, 0)
        assertFalse(prefs.getBoolean("plano_origens_0_0", false))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(null, PlayedAddress.played)

        // Two STOPPED states are published, but only one next reading may start: it marks day 0,
        // position 0 as read, opens position 1 with EXTRA_FLAG set, and leaves no second started
        // intent.
        publish(PlaybackStateCompat.STATE_STOPPED, 0)
        publish(PlaybackStateCompat.STATE_STOPPED, 0)
        idle()
        assertTrue(prefs.getBoolean("plano_origens_0_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, -1))
        assertTrue(next.getBooleanExtra(ReflexaoTextoActivityAnimation.EXTRA_FLAG, false))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theNextReadingOfAnEndedChapterPlaysByItselfFromTheSavedMusicChoice() {
        // Version "ara" is stored with "bgmusicpref" off, while the remote "bgmusic" default lists
        // "ara" under "video". The exact play request checked below depends on both settings.
        prefs.edit().putString("versaob", "ara").putBoolean("bgmusicpref", false).commit()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("bgmusic" to """{"video":["ara"]}"""))
        // No EXTRA_DAY is given here. EXTRA_FLAG, which marks an opening that follows an ended
        // chapter, makes the screen play on its own and show the player bar.
        val activity = open(Intent(app, NewPlanoTexto::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, "plano_origens")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, 1)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_FLAG, true))
        assertEquals("http://localhost:8080/audio/ara/sfundo/01O_1.mp3", PlayedAddress.played)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controls_overlay_layout).visibility)
    }

    @Test
    fun nivAudioOutsideGenesisAndMatthewAsksToBuyUnlessBought() {
        prefs.edit().putString("versaob", "niv").commit()
        // A verse parcel replaces the plan extras. With version "niv", this verse makes play ask
        // to buy first, and confirming opens the purchase screen while the player bar stays
        // hidden.
        val parcels = arrayListOf(ModelParce("versiculo", "43N_3_16"))
        val intent = Intent(app, NewPlanoTexto::class.java).putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PARCELS, parcels)
        val activity = open(intent)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_play))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(NivLiveBuyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.controls_overlay_layout).visibility)

        prefs.edit().putBoolean("compra_niv", true).commit()
        // Once "compra_niv" is stored, a fresh screen plays at once without asking.
        val bought = open(intent)
        bought.onOptionsItemSelected(RoboMenuItem(R.id.action_play))
        assertEquals(View.VISIBLE, bought.findViewById<View>(R.id.controls_overlay_layout).visibility)
    }
}
