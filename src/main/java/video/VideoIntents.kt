package video

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Intents that play a chapter's video in the video app. */
object VideoIntents {
    /** Plays the video in an app that opens "vnd.youtube:" links; starting it throws when there is none. */
    fun createPlayVideoIntent(activity: Activity, videoId: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoId"))
}
