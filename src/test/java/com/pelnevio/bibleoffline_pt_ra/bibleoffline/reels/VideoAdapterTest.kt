/*
 * Checks the reels list screen. setUp clears FileProvider's static folder cache, registers the
 * Picasso provider and inserts verses 16 and 17 of chapter 3 of "43N" into the "bible" table. open
 * builds ReelsActivity with three items (a video, an ad and a second video), all pointing at one
 * local temp file, and returns the RecyclerView that is the content view's first child. Rows are
 * reached by scrolling and draining the looper, and close destroys the screen after each test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.MediaObject
import com.squareup.picasso.PicassoProvider
import database.BookData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", 0)
    /**
     * The temp file exists, so a download from this file URI can succeed.
     */
    private val video = File.createTempFile("reel", ".mp4").toURI().toString()

    @Before
    fun setUp() {
        // FileProvider keeps the folders it found per process, but the host gives each test its own cache folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val data = BookData(app)
        data.createDatabase()
        // Both verses are inserted because the first item's range "16-17" joins them into one
        // text.
        for ((verse, text) in listOf(16 to "Porque Deus amou o mundo.", 17 to "Deus enviou o seu Filho.")) {
            data.writableDatabase.insert("bible", null, ContentValues().apply {
                put("livro", "43N"); put("capitulo", 3); put("versiculo", verse); put("texto", text)
            })
        }
        data.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var screen: ActivityController<ReelsActivity>

    /** Closing the screen releases its players, whose threads would otherwise outlive the test. */
    @After
    fun close() {
        // Every test calls open, so the controller is always set by the time this cleanup runs.
        screen.pause().stop().destroy()
    }

    private fun open(url: String = video): RecyclerView {
        // The middle item is an ad, so row 1 binds a native ad view and the second video moves to
        // row 2.
        val videos = arrayListOf(
            MediaObject(title = "Amor", datetitle = "hoje", media_url = url, livrocod = "43N", cap = "3", ver = "16-17"),
            MediaObject(isAds = true),
            MediaObject(title = "Filho", media_url = url, livrocod = "43N", cap = "3", ver = "17"))
        val intent = Intent(app, ReelsActivity::class.java).putExtra(ReelsActivity.EXTRA_VIDEOS, videos)
        screen = Robolectric.buildActivity(ReelsActivity::class.java, intent).setup()
        val activity = screen.get()
        idle()
        // The list is taken as the first child of the window's content view.
        return activity.window.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
    }

    private fun RecyclerView.row(position: Int): View {
        // Scrolling and idling create the view holder before the lookup; !! fails if the row still
        // has no holder.
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The icon is compared by the resource id its drawable was created from.
     */
    private fun View.icon() = shadowOf(findViewById<ImageButton>(R.id.next_button).drawable).createdFromResId

    @Test
    fun videoAndAdRowsAreBoundWithTheVerseText() {
        val list = open()
        val first = list.row(0)
        assertEquals("Amor", first.text(R.id.elapsed_text))
        // The item's date title "hoje" is shown upper-cased.
        assertEquals("HOJE", first.text(R.id.title_text))
        // The texts of verses 16 and 17 are joined with no separator between them.
        assertEquals("Porque Deus amou o mundo.Deus enviou o seu Filho.", first.text(R.id.duration_text))
        assertTrue(list.row(1) is NativeAdView)
        assertEquals("Deus enviou o seu Filho.", list.row(2).text(R.id.duration_text))
    }

    @Test
    fun muteFlipsTheStoredFlagAndTheIcon() {
        val row = open().row(0)
        // The volume icon starts as "on". Each click flips the "isMute" preference and swaps the
        // icon, so a second click restores false.
        assertEquals(R.drawable.ic_baseline_volume_up_24, row.icon())
        row.findViewById<View>(R.id.next_button).performClick()
        assertTrue(prefs.getBoolean("isMute", false))
        assertEquals(R.drawable.ic_baseline_volume_off_24, row.icon())
        row.findViewById<View>(R.id.next_button).performClick()
        assertEquals(false, prefs.getBoolean("isMute", true))
    }

    @Test
    fun photoModeShowsTheThumbnailInEveryRowAndSavesItToTheGallery() {
        val list = open()
        val row = list.row(0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.thumbnail_image).visibility)
        // Photo mode stores "isFoto", shows the thumbnail, hides the player, and also applies to
        // the other video row.
        row.findViewById<View>(R.id.radio_option).performClick()
        assertTrue(prefs.getBoolean("isFoto", false))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.thumbnail_image).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.player_view).visibility)
        assertEquals(View.VISIBLE, list.row(2).findViewById<View>(R.id.thumbnail_image).visibility)

        // In photo mode this button inserts "toshare.jpg" into the external images collection and
        // shows the saved toast.
        list.row(0).findViewById<View>(R.id.previous_button).performClick()
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("toshare.jpg", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.guardado)))
    }

    @Test
    fun aVideoThatCannotBeDownloadedHidesTheSpinnerAndSaysSo() {
        // The file is created and then deleted, so its URI points at nothing and the download
        // fails.
        val missing = File.createTempFile("gone", ".mp4").also { it.delete() }.toURI().toString()
        val row = open(missing).row(0)
        val spinner = row.findViewById<View>(R.id.video_progress)
        for (button in listOf(R.id.play_button, R.id.previous_button)) {
            // Toasts are reset for each button so that every pass has to show its own error.
            ShadowToast.reset()
            row.findViewById<View>(button).performClick()
            // The click shows the spinner; the download fails on a background thread, which then
            // posts to the main looper, unless it has failed before the click returns.
            repeat(1000) { if (spinner.visibility == View.VISIBLE) { Thread.sleep(10); idle() } }
            assertEquals(View.GONE, spinner.visibility)
            assertTrue(ShadowToast.showedToast(app.getString(R.string.video_download_error)))
        }
        // Neither failed button starts an activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sharingAPhotoOffersTheJpegThroughTheFileProvider() {
        val row = open().row(0)
        row.findViewById<View>(R.id.radio_option).performClick()
        idle()
        row.findViewById<View>(R.id.play_button).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelnevio.bibleoffline_pt_ra.provider", stream.authority)
        assertTrue(stream.path!!.endsWith("toshare.jpg"))
    }
}
