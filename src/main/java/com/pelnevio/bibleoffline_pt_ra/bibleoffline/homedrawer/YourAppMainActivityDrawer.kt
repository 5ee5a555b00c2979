package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import androidx.appcompat.app.AppCompatActivity

/** The main screen, opened on the book, chapter and verse stored in preferences "Options". */
class YourAppMainActivityDrawer : AppCompatActivity()
