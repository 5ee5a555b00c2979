/*
 * Drives the media playback service through its session callback and checks the playback states
 * the session publishes. Each test builds the service and reads its private session by reflection.
 * A controller callback appends every state to states, so a test can wait for one state and then
 * check the order. Commands go straight to the session's callback rather than through the
 * controller, and the audio is a generated silent WAV file.
 */
package com.pelnevio.bibleoffline_pt_ra.android.media

import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaPlaybackServiceTest {
    private lateinit var service: MediaPlaybackService
    private lateinit var session: MediaSessionCompat
    private lateinit var controller: MediaControllerCompat

    /** The session's own callback, which a controller's command reaches on a device. */
    private lateinit var commands: MediaSessionCompat.Callback

    /** Every state the session publishes, in order (the player may move on between two looks). */
    private val states = mutableListOf<Int>()

    @Before
    fun startService() {
        service = Robolectric.setupService(MediaPlaybackService::class.java)
        // The session is a private field of the service, so renaming that field breaks every test
        // here.
        session = MediaPlaybackService::class.java.getDeclaredField("session").apply { isAccessible = true }
            .get(service) as MediaSessionCompat
        controller = MediaControllerCompat(RuntimeEnvironment.getApplication(), session.sessionToken)
        controller.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                states += state!!.state
            }
        })
        // The callback is held by the session's private mImpl and is fetched through its
        // getCallback method.
        commands = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }
            .get(session).let { it.javaClass.getMethod("getCallback").invoke(it) as MediaSessionCompat.Callback }
    }

    /** [seconds] of silence as 8 kHz mono PCM, under a chapter file's name. */
    private fun chapterFile(seconds: Int = 30): String {
        val file = File.createTempFile("audio", "01O_1.mp3")
        // Each second is 16000 bytes: 8000 samples of 16 bits, matching the header's byte rate and
        // block align. Thirty seconds gives 480000 bytes and a 30000 ms duration.
        val pcm = ByteArray(16000 * seconds)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size)
        file.writeBytes(header.array() + pcm)
        return file.toURI().toString()
    }

    /** Lets the player's thread work against the host's clock until the session has published [state]. */
    private fun waitFor(state: Int) {
        // Runs up to 1000 rounds of 10 ms on the host clock plus 10 ms of real sleep, about ten
        // seconds. If the state never comes it returns silently, and the test's assertion then
        // fails.
        for (i in 0 until 1000) {
            if (state in states) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The metadata last set on the session (the host's controller does not read it back). */
    private fun metadata(): MediaMetadataCompat {
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        // Searches the implementation's class and its superclasses for the first field of type
        // MediaMetadataCompat, so no field name is relied on.
        val field = generateSequence<Class<*>>(impl.javaClass) { it.superclass }.firstNotNullOf { type ->
            type.declaredFields.firstOrNull { it.type == MediaMetadataCompat::class.java } }
        return field.apply { isAccessible = true }.get(impl) as MediaMetadataCompat
    }

    @Test
    fun aChapterFilePlaysWithItsMetadataAndAStopReturnsToIdle() {
        assertEquals(PlaybackStateCompat.STATE_NONE, controller.playbackState.state)
        val url = chapterFile()
        commands.onPlayFromMediaId(url, null)
        waitFor(PlaybackStateCompat.STATE_PLAYING)
        assertTrue(PlaybackStateCompat.STATE_PLAYING in states)
        assertEquals(url, metadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        assertEquals(30000L, metadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION))

        // The host's audio track takes the whole file at once, so the file may already have ended.
        val beforeStop = states.size
        commands.onStop()
        waitFor(PlaybackStateCompat.STATE_NONE)
        assertEquals(PlaybackStateCompat.STATE_NONE, states.last())
        // Only states published after the stop are checked. A stop by command ends in STATE_NONE
        // without STATE_STOPPED, which sets it apart from the file's own end.
        assertTrue(PlaybackStateCompat.STATE_STOPPED !in states.drop(beforeStop))
    }

    @Test
    fun onlyTheEndOfTheFileIsAStop() {
        commands.onPlayFromMediaId(chapterFile(1), null)
        // A one-second file ends quickly, and its end leaves STATE_STOPPED as the last published
        // state.
        waitFor(PlaybackStateCompat.STATE_STOPPED)
        assertEquals(PlaybackStateCompat.STATE_STOPPED, states.last())
    }

    @Test
    fun aMissingFileIsAnError() {
        commands.onPlayFromMediaId(File("missing/01O_1.mp3").toURI().toString(), null)
        waitFor(PlaybackStateCompat.STATE_ERROR)
        assertTrue(PlaybackStateCompat.STATE_ERROR in states)
    }
}
