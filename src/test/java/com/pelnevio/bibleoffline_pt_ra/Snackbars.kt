package com.pelnevio.bibleoffline_pt_ra

/**
 * Material queues snackbars in one manager per process, which holds a waiting snackbar only weakly, so a
 * collection can lose it. The host drops a test's pending timeouts when the test ends, so a snackbar still
 * showing then would stay current and queue the next test's first one; a test forgets it before it opens.
 */
fun forgetEarlierSnackbars() = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
