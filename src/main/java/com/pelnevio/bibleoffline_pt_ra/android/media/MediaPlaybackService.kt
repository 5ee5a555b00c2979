/*
 * Wraps one ExoPlayer in a MediaSessionCompat, so clients connect through this service's session
 * token and drive playback with transport controls. Session callbacks turn commands into player
 * calls. The player listener turns each batch of player events back into a published
 * PlaybackStateCompat, and, when the state or the metadata changed, into a metadata record. That
 * record carries the last requested media id, the duration and the album title. onCreate sets up
 * the player, the session and the token before any client can use them, and onDestroy releases
 * both.
 */
package com.pelnevio.bibleoffline_pt_ra.android.media

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays a chapter's audio file for the reading screen through a media session. The metadata gives
 * the file's address (media id), its duration and, in the album field, the verse end times in
 * seconds that the file's own tags carry.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {
    private lateinit var session: MediaSessionCompat
    private lateinit var player: ExoPlayer
    /**
     * The URI last passed to onPlayFromMediaId, published as the media id. It is null until the
     * first request.
     */
    private var mediaId: String? = null

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build()
        session = MediaSessionCompat(this, "MediaPlaybackService")
        session.setCallback(object : MediaSessionCompat.Callback() {
            // Replaces whatever was loaded before. prepare moves the player out of idle so play
            // has something to play, and the new state and metadata arrive through the player
            // listener.
            override fun onPlayFromMediaId(url: String, extras: Bundle?) {
                mediaId = url
                player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                player.prepare()
                player.play()
            }

            override fun onPlay() = player.play()

            override fun onPause() = player.pause()

            // A stop returns the player to idle; STATE_STOPPED is published only when the file ends.
            override fun onStop() {
                player.stop()
                publishState(PlaybackStateCompat.STATE_NONE)
            }

            // The position is in milliseconds, the unit both the session and ExoPlayer use.
            override fun onSeekTo(position: Long) = player.seekTo(position)

            override fun onSetPlaybackSpeed(speed: Float) = player.setPlaybackSpeed(speed)
        })
        player.addListener(object : Player.Listener {
            override fun onEvents(p: Player, events: Player.Events) {
                // The order of branches matters: an error outranks any state, and READY becomes
                // playing or paused according to isPlaying. STATE_IDLE matches no branch, so it
                // publishes nothing here.
                when {
                    p.playerError != null -> publishState(PlaybackStateCompat.STATE_ERROR)
                    p.playbackState == Player.STATE_BUFFERING -> publishState(PlaybackStateCompat.STATE_BUFFERING)
                    p.playbackState == Player.STATE_READY ->
                        publishState(if (p.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)
                    p.playbackState == Player.STATE_ENDED -> publishState(PlaybackStateCompat.STATE_STOPPED)
                }
                // Metadata is also republished on state changes, because player.duration stays
                // TIME_UNSET until the media is prepared, and preparing changes the state.
                if (events.contains(Player.EVENT_MEDIA_METADATA_CHANGED) || events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
                    publishMetadata(p.mediaMetadata)
                }
            }

            override fun onPlayerError(error: PlaybackException) = publishState(PlaybackStateCompat.STATE_ERROR)
        })
        // Clients that connect before any command see STATE_NONE rather than no state at all.
        publishState(PlaybackStateCompat.STATE_NONE)
        session.isActive = true
        // Clients connecting through MediaBrowserCompat receive this token and use it to build
        // their controller.
        sessionToken = session.sessionToken
    }

    /**
     * Every published state advertises the same actions (play, pause, stop and seek), whatever the
     * state is. Position and speed are read from the player at the moment of publishing, and
     * clients extrapolate the current position from them.
     */
    private fun publishState(state: Int) {
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(state, player.currentPosition, player.playbackParameters.speed)
                .build())
    }

    private fun publishMetadata(metadata: MediaMetadata) {
        val duration = player.duration
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, if (duration == C.TIME_UNSET) 0 else duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, metadata.albumTitle?.toString())
                .build())
    }

    /**
     * Every client gets the same root. Nothing is browsed, so the root only serves to accept the
     * connection.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("root", null)

    /**
     * The browse tree is always empty, because media is chosen by id through onPlayFromMediaId.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(mutableListOf())

    /**
     * The session is released first, so no transport command can reach the player after the player
     * is released.
     */
    override fun onDestroy() {
        session.release()
        player.release()
        super.onDestroy()
    }
}
