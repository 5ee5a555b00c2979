package model

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.ads.nativead.NativeAd

/** A reels row made ready: its player (video rows) or its ad (ad rows), at its position. */
class PreparedItem(val exoPlayer: ExoPlayer?, val position: Int, val nativeAd: NativeAd?)
