package com.pelnevio.bibleoffline_pt_ra

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Material queues snackbars in one manager per process, which holds a waiting snackbar only weakly, so a
 * collection can lose it. The host drops a test's pending timeouts when the test ends, so a snackbar still
 * showing then would stay current and queue the next test's first one; a test forgets it before it opens.
 */
fun forgetEarlierSnackbars() = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)

/** Lets a snackbar still showing time out and leave, so that the next one shows at once instead of being queued. */
fun letEarlierSnackbarLeave() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
