package com.pelnevio.bibleoffline_pt_ra.android.models

/** A marker colour of the palette: its key, colour, label, whether it opens more colours, and whether it clears. */
class CoresModel(
    var nomeCor: String?,
    var intCor: Int,
    var nome: String?,
    var isMore: Boolean,
    var selButton: Boolean,
)
