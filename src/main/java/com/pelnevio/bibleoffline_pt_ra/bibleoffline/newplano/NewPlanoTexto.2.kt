package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import adapters.ColorListAdapter
import adapters.VerseAdapter
import app.ui.binding.PlayerControlsBinding
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.material.snackbar.Snackbar
import settings.ThemeSettings
import data.ChapterData

class NewPlanoTexto : AppCompatActivity() {

    companion object {
        val chapterCount: Int
    }

    private var lineSpacing: Float? = null
    lateinit var dbName: String
    private var firstLoad: Boolean? = null
    private var dayIndex = 0

    private var scrollOffset = 0
    private var verses: List<ModelVerses>? = null
    lateinit var paragraphs: Array<String>
    private lateinit var binding: PlayerControlsBinding
    private var typefaces: Array<Typeface> = arrayOf<Typeface>(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var currentIndex: Int? = null;
    private var chapterLabel: String? = null
    private var bookName2: String? = null
    private var chapter2 = 1
    private var audioUrl: String? = null
    private var audioActive = false

    private var isPlanoShown = false
    private var colorModels: ArrayList<CoresModel>
    private var isAutoScroll = false
    lateinit var radif: IntArray
    private lateinit var pendingKeys: ArrayList<String>
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var adapter: VerseAdapter? = null
    private var colorIndex: Int? = null
    private var hasChanges = false
    private val refreshTask: Runnable
    private var albumList = mutableListOf<String>()
    private val audioBaseUrl: String
    lateinit var backupHelper: ThemeSettings
    private var currentTranslation: String? = null
    private var apostolicaHelper: ChapterData? = null
    lateinit var bookAbbreviations: Array<String>
    lateinit var bookAbbrevs: Array<String>

    // Applies the chosen colour to the selected verses
    private inner class ColorPickerListener : (CoresModel?, Int) -> Unit {
        override fun invoke(model: CoresModel?, idx: Int) {

                    try {
                        var versiculosmore = ArrayList<String>()
                        var textosmore = ArrayList<String>()
                        var corCode = ""
                        var editString = ""
                        var morebool = false
                        var pos = 0

                        // radifArray and verses must both have at least verseCount entries. A
                        // value of 1 marks a selected verse.
                        for (a in 0 until verseCount) {

                            if (radifArray[a] == 1) {
                                if (model?.nomeCor!!.contentEquals("amarelo")) {

                                    seekToVerse("amarelo", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerAmarelo",
                                        getString(R.string.marker1)
                                    ).toString()
                                    corCode = "MarkerAmarelo"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("azul")) {
                                    seekToVerse("azul", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerAzul",
                                        getString(R.string.marker4)
                                    ).toString()
                                    corCode = "MarkerAzul"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("verde")) {
                                    seekToVerse("verde", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerVerde",
                                        getString(R.string.marker2)
                                    ).toString()
                                    corCode = "MarkerVerde"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("vermelho")) {
                                    seekToVerse("vermelho", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerVermelho",
                                        getString(R.string.marker3)
                                    ).toString()
                                    corCode = "MarkerVermelho"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("laranja")) {
                                    seekToVerse("laranja", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerLaranja",
                                        getString(R.string.marker5)
                                    ).toString()
                                    corCode = "MarkerLaranja"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("rosa")) {
                                    seekToVerse("rosa", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerRosa",
                                        getString(R.string.marker6)
                                    ).toString()
                                    corCode = "MarkerRosa"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("roxo")) {
                                    seekToVerse("roxo", a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "MarkerRoxo",
                                        getString(R.string.marker7)
                                    ).toString()
                                    corCode = "MarkerRoxo"
                                    morebool = true
                                } else if (model?.nomeCor!!.contentEquals("more")) {
                                    // pos counts up from 0, so verse numbers and texts are
                                    // appended in verse order and stay aligned index for index.
                                    versiculosmore.add(pos, verses!![a].versiculo)
                                    textosmore.add(pos, verses!![a].texto)
                                    pos++
                                    println("Jonas Entrei More 2")
                                    morebool = false
                                } else {

                                    // Any name other than the seven built-ins and "more" is
                                    // treated as a custom colour. Its label is stored under
                                    // "namemarker_" plus the name and defaults to the name itself.
                                    seekToVerse(model?.nomeCor.toString(), a)
                                    val prefs = this@NewPlanoTexto.prefs!!
                                    editString = prefs.getString(
                                        "namemarker_" + model?.nomeCor,
                                        model?.nomeCor
                                    ).toString()
                                    corCode = "namemarker_" + model?.nomeCor
                                    morebool = true
                                }
                                // selButton overrides the colour just applied with "transparent"
                                // and suppresses the rename snackbar.
                                if (model!!.selButton) {
                                    seekToVerse("transparent", a)
                                    morebool = false
                                }
                            }


                        }

                        // This is checked after the loop so the lists already hold every selected
                        // verse. For "more", no marker is applied here; the verses are handed to
                        // CoresNew instead.
                        if (model?.nomeCor!!.contentEquals("more")) {

                            println("Jonas Entrei More 3")
                            val intent = Intent(
                                this@NewPlanoTexto,
                                CoresNew::class.java
                            )


                            // These extras are added before the selection array is reset to zeros
                            // further down, so CoresNew receives the verses as they were selected.
                            intent.putExtra("radif", radifArray)
                            intent.putExtra("livrod", bookTitle)
                            intent.putExtra("capd", chapter)
                            intent.putExtra("versiculoArray", versiculosmore.toTypedArray())
                            intent.putExtra("textoArray", textosmore.toTypedArray())
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_BOOK_NAME,
                                bookName
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_TEXT_SIZE,
                                textSize
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_TEXT_COLOR,
                                textColor
                            )
                            // The companion value chapterCount is passed as the request code.
                            startActivityForResult(intent, chapterCount);
                            println("Jonas Entrei More 4")
                            // "more" never shows the rename snackbar.
                            morebool = false
                        }


                        // The adapter is refreshed after all verses are marked, so the list
                        // redraws once.
                        adapter!!.notifyDataSetChanged()

                        // Clear the verse selection
                        for (a in 0 until verseCount) {
                            radifArray[a] = 0
                        }

                        // Markers and verses are saved, then the change is reported so the new
                        // data can be included in a backup.
                        saveMarkers()
                        saveVerses()
                        backupManager!!.dataChanged();


                        // morebool and editString keep whatever the last selected verse set them
                        // to. With no verse selected, or when selButton cleared the colour, no
                        // snackbar appears.
                        if (morebool) {
                            val snackbar = Snackbar.make(
                                binding.coordinatorLayout,
                                String.format(this@NewPlanoTexto.getString(R.string.meucantinho_adicionadoa), editString),
                                Snackbar.LENGTH_LONG
                            ).r0(
                                Color.WHITE
                            )
                            // The action lets the user rename the category whose marker was just
                            // applied.
                            snackbar.setAction(
                                getString(R.string.meucantinho_sim),
                                View.OnClickListener { v ->
                                    val builder = AlertDialog.Builder(this@NewPlanoTexto)
                                    builder.setTitle(
                                        this@NewPlanoTexto.getString(
                                            R.string.meucantinho_edit_category
                                        )
                                    )
                                    // Set up the input
                                    val inflater = layoutInflater
                                    val dialogLayout = inflater.inflate(
                                        R.layout.dialog_edit_category,
                                        null
                                    )
                                    val categoryEditText =
                                        dialogLayout.findViewById<View>(R.id.categoryEditText) as EditText
                                    builder.setView(dialogLayout)
                                    categoryEditText.setText(editString)
                                    // Set up the buttons
                                    builder.o(
                                        getString(R.string.meucantinho_salvar),
                                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                            if (categoryEditText.text!!.isBlank()) {
                                                categoryEditText.error =
                                                    this@NewPlanoTexto.getString(
                                                        R.string.meucantinho_edit_err
                                                    )
                                                val snackbar = Snackbar.make(
                                                    binding.coordinatorLayout,
                                                    this@NewPlanoTexto.getString(R.string.meucantinho_edit_err),
                                                    Snackbar.LENGTH_LONG
                                                )
                                                snackbar.X()
                                                dialog.dismiss()
                                            } else {
                                                // A custom label is written only if its hex code is
                                                // still in coresCustom. If the colour was removed in
                                                // the meantime, the rename is silently dropped.
                                                if (corCode.contains("namemarker_")) {
                                                    val prefs = this@NewPlanoTexto.prefs!!
                                                    var fFavoritas = prefs.getStringSet("coresCustom", HashSet())
                                                    var array = ArrayList<String>(fFavoritas!!)
                                                    for (f in 0 until array.size) {
                                                        if (corCode.contentEquals("namemarker_" + array[f])) {
                                                            val editor =
                                                                prefsEditor!!
                                                            editor.putString(
                                                                "namemarker_" + array[f],
                                                                categoryEditText.text.toString()
                                                            )
                                                        }
                                                    }
                                                } else {
                                                    val editor =
                                                        prefsEditor!!
                                                    editor.putString(
                                                        corCode,
                                                        categoryEditText.text.toString()
                                                    )
                                                }

                                                val editor =
                                                    prefsEditor!!

                                                // commit writes synchronously and flushes every
                                                // pending edit on the shared prefsEditor, not only
                                                // the rename above. It runs even when the custom
                                                // branch found no matching entry and wrote nothing.
                                                editor.commit()
                                                dialog.dismiss()
                                            }
                                        })
                                    builder.setNegativeButton(
                                        android.R.string.cancel,
                                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                            dialog!!.cancel()
                                        }
                                    )
                                    builder.s()
                                })
                            snackbar.X()
                        }

                    } catch (e: java.lang.Exception) {
                        println("Jonas " + e.localizedMessage)

                }
        }
    }

    /**
     * Builds the palette from preferences. Custom colours come first, then the seven built-ins,
     * then "more" last. Entries are appended to colorModels, which is not cleared here.
     */
    private fun loadColorMarkers() {
        val name1 = prefs!!.getString(
            "MarkerAmarelo",
            getString(R.string.marker1)
        )
        val name3 = prefs!!.getString(
            "MarkerVermelho",
            getString(R.string.marker3)
        )
        val name2 = prefs!!.getString(
            "MarkerVerde",
            getString(R.string.marker2)
        )
        val name4 = prefs!!.getString(
            "MarkerAzul",
            getString(R.string.marker4)
        )
        val name5 = prefs!!.getString(
            "MarkerLaranja",
            getString(R.string.marker5)
        )
        val name6 = prefs!!.getString(
            "MarkerRosa",
            getString(R.string.marker6)
        )
        val name7 = prefs!!.getString(
            "MarkerRoxo",
            getString(R.string.marker7)
        )
        // The default is an empty set, so when the key is absent only the built-ins and "more" are
        // added. The order of custom entries follows the set's iteration and is not fixed.
        var fFavoritas = prefs!!.getStringSet(
            "coresCustom",
            HashSet()
        )
        var array = ArrayList<String>(fFavoritas!!)
        for (f in 0 until array.size) {

            // If a custom colour has no stored label, its hex code is shown instead.
            val teste2Name = prefs!!.getString(
                "namemarker_" + array[f],
                array[f]
            )
            // Each stored entry is a hex code without "#". For example, "FF8800" parses as
            // "#FF8800". Color.parseColor throws IllegalArgumentException for anything it cannot
            // read.
            try {
                colorModels.add(
                    com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel(
                        array[f],
                        Color.parseColor("#" + array[f]),
                        teste2Name,
                        false,
                        false
                    )
                )
            } catch (e: IllegalArgumentException) {
                // entries that are not valid colour codes are skipped
            }

        }
        // Built-in labels fall back to the marker strings, so renamed categories show the user's
        // names.
        colorModels.add(
            CoresModel(
                "amarelo",
                getResources().getColor(R.color.yellow),
                name1, false, false
            )
        )
        colorModels.add(CoresModel("vermelho", getResources().getColor(R.color.red), name3, false, false))
        colorModels.add(
            CoresModel(
                "verde",
                getResources().getColor(R.color.green),
                name2, false, false
            )
        )
        colorModels.add(CoresModel("azul", getResources().getColor(R.color.blue), name4, false, false))
        colorModels.add(CoresModel("laranja", getResources().getColor(R.color.orange), name5, false, false))
        colorModels.add(CoresModel("rosa", getResources().getColor(R.color.pink), name6, false, false))
        colorModels.add(CoresModel("roxo", getResources().getColor(R.color.purple), name7, false, false))
        // "more" is the only entry created with the fourth argument true. Choosing it opens
        // CoresNew rather than applying a colour.
        colorModels.add(
            CoresModel(
                "more",
                getResources().getColor(R.color.color_picker_more),
                getString(R.string.theme_more), true, false
            )
        )
        // The listener is bound after the list is complete, so taps can only reach models added
        // above.
        binding.secondaryList.adapter =
            ColorListAdapter(
                colorModels, this, ColorPickerListener()
            )
    }
}
