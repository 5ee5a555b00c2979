package com.pelnevio.bibleoffline_pt_ra.android.models

import java.io.Serializable

/** One entry of the verse reels: a video with its verse reference, or an ad slot. */
class MediaObject(
    var isAds: Boolean = false,
    var title: CharSequence? = null,
    var datetitle: String? = null,
    var media_url: String? = null,
    var thumbnail: String? = null,
    var livrocod: String? = null,
    var cap: String? = null,
    var ver: String? = null,
) : Serializable
