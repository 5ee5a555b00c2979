package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import androidx.appcompat.app.AppCompatActivity

/** A screen that the reading plan opens; its own features are not part of this project. */
class AnotacoesNew : AppCompatActivity()
