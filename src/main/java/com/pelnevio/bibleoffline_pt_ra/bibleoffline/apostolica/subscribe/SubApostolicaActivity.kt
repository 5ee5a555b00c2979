package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe

import androidx.appcompat.app.AppCompatActivity

/** A screen that the reading plan opens; its own features are not part of this project. */
class SubApostolicaActivity : AppCompatActivity()
