package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import androidx.appcompat.app.AppCompatActivity

/** The main screen, opened on the book, chapter and verse stored in preferences "Options". */
class YourAppMainActivity : AppCompatActivity()
