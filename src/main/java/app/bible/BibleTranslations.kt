/*
 * Maps short translation codes to the language each is written in and to a readable title. Both
 * lookups return a fixed fallback instead of null. The two private maps are keyed by the same set
 * of codes, so a code known to one is known to the other. An unknown code therefore gives "King
 * James Version" from getTranslationName and "English" from getLanguageName, which is a matching
 * pair. Both maps are built once, when the object is first accessed, and are read-only after that,
 * so callers can query them in any order.
 */
package app.bible

/**
 * As a Kotlin object there is one shared instance, created on first access, and its members are
 * called directly, for example BibleTranslations.getLanguageName(code), with no construction.
 */
object BibleTranslations {
    /**
     * Several codes share each language: sixteen codes map to "Portuguese" and four to "Chinese".
     * The values are the English names of the languages. Keys match exactly and case-sensitively,
     * so "greek_WH_UBS4" must keep its capitals. A code added here should also be added to
     * translationNames, or the two lookups will disagree for it.
     */
    private val languagesByCode = mapOf(
        "acf" to "Portuguese",
        "apostolica" to "Portuguese",
        "ara" to "Portuguese",
        "rc69" to "Portuguese",
        "arc" to "Portuguese",
        "naa" to "Portuguese",
        "aec" to "Portuguese",
        "a21" to "Portuguese",
        "nbv" to "Portuguese",
        "ntlh" to "Portuguese",
        "nvipt" to "Portuguese",
        "nvt" to "Portuguese",
        "kja" to "Portuguese",
        "ptantiga" to "Portuguese",
        "ptrecebida" to "Portuguese",
        "msgpt" to "Portuguese",
        "asv" to "English",
        "basic_english" to "English",
        "csb" to "English",
        "darby" to "English",
        "douay_rheims" to "English",
        "kjv_apocrypha" to "English",
        "niv" to "English",
        "webster" to "English",
        "weymouth_nt" to "English",
        "web" to "English",
        "ylt" to "English",
        "nvies" to "Spanish",
        "rvc" to "Spanish",
        "rvr95" to "Spanish",
        "spanish_reina_valera_1909" to "Spanish",
        "spanish_reina_valera_nt_1858" to "Spanish",
        "spanish_sagradas_escrituras_1569" to "Spanish",
        "arabic_svd" to "Arabic",
        "peshitta" to "Aramaic",
        "armenian_eastern" to "Armenian",
        "armenian_western_1853" to "Armenian",
        "basque_1571" to "Basque",
        "chamorro" to "Chamorro",
        "chinese_ncv" to "Chinese",
        "chinese_union_s" to "Chinese",
        "chinese_ncv_s" to "Chinese",
        "chinese_union" to "Chinese",
        "coptic_nt_bohairic" to "Coptic",
        "coptic_nt" to "Coptic",
        "croatian" to "Croatian",
        "czech_bkr" to "Czech",
        "danish" to "Danish",
        "dutch_svv" to "Dutch",
        "estonian" to "Estonian",
        "finnish_1776" to "Finnish",
        "finnish_pr_1938" to "Finnish",
        "french_lsg" to "French",
        "french_martin_1744" to "French",
        "french_ostervald_1996" to "French",
        "georgian_geo2" to "Georgian",
        "hfa" to "German",
        "german_elberfelder_1871" to "German",
        "german_elberfelder_1905" to "German",
        "german_luther_1545" to "German",
        "german_luther_1912" to "German",
        "greek_byzantine_2000" to "Greek",
        "greek_textus_receptus" to "Greek",
        "greek_tischendorf" to "Greek",
        "greek_WH_UBS4" to "Greek",
        "greek_modern" to "Greek",
        "aleppo" to "Hebrew",
        "hebrew_modern" to "Hebrew",
        "hungarian_karoli" to "Hungarian",
        "italian_diodati_1649" to "Italian",
        "italian_riveduta_1927" to "Italian",
        "kabyle_nt" to "Kabyle",
        "korean" to "Korean",
        "latin_nova_vulgata" to "Latin",
        "latin_vulgata_clementina" to "Latin",
        "latvian_nt" to "Latvian",
        "myanmar_judson_1835" to "Myanmar",
        "norwegian" to "Norwegian",
        "potawatomi" to "Potawatomi",
        "russian_synodal_1876" to "Russian",
        "russian_makarij" to "Russian",
        "swahili" to "Swahili",
        "swedish_1917" to "Swedish",
        "tagalog_1905" to "Tagalog",
        "tamajaq" to "Tamajaq",
        "turkish" to "Turkish",
        "ukrainian_1871" to "Ukrainian",
        "vietnamese_1934" to "Vietnamese",
    )

    /**
     * Titles are not unique and often leave out the language. Both "greek_modern" and
     * "hebrew_modern" give "Modern", and "kabyle_nt" gives only "NT". A display that must tell
     * translations apart should pair the title with getLanguageName for the same code. Some titles
     * name the books covered, as "chamorro" does with Psalms, Gospels and Acts. The fallback in
     * getTranslationName is the same text stored for "kjv_apocrypha".
     */
    private val translationNames = mapOf(
        "acf"                            to "Almeida Corrigida Fiel",
        "apostolica"                     to "Bíblia Apostólica",
        "ara"                            to "Almeida Revista e Atualizada (1993)",
        "rc69"                           to "Almeida Revista e Corrigida (1969)",
        "arc"                            to "Almeida Revista e Corrigida (2009)",
        "naa"                            to "Nova Almeida Atualizada (2017)",
        "aec"                            to "Almeida Edição Contemporânea",
        "a21"                            to "Almeida Século 21",
        "nbv"                            to "Nova Bíblia Viva",
        "ntlh"                           to "Nova Tradução na Linguagem de Hoje (2000)",
        "nvipt"                          to "Nova Versão Internacional 2023",
        "nvt"                            to "Nova Versão Transformadora",
        "kja"                            to "King James Atualizada",
        "ptantiga"                       to "Almeida Antiga 1848",
        "ptrecebida"                     to "Almeida Recebida",
        "msgpt"                          to "A Mensagem",
        "asv"                            to "American Standard Version",
        "basic_english"                  to "Basic English Bible",
        "csb"                            to "Christian Standard Bible",
        "darby"                          to "Darby Version",
        "douay_rheims"                   to "Douay-Rheims",
        "kjv_apocrypha"                  to "King James Version",
        "niv"                            to "New International Version (2011)",
        "webster"                        to "Webster's Bible",
        "weymouth_nt"                    to "Weymouth NT",
        "web"                            to "World English Bible",
        "ylt"                            to "Young's Literal Translation",
        "nvies"                          to "Nueva Versión Internacional 2022",
        "rvc"                            to "Reina Valera Contemporánea",
        "rvr95"                          to "Reina Valera 1995 Edición Estándar",
        "spanish_reina_valera_1909"      to "Reina Valera (1909)",
        "spanish_reina_valera_nt_1858"   to "Reina Valera NT (1858)",
        "spanish_sagradas_escrituras_1569" to "Sagradas Escrituras (1569)",
        "arabic_svd"                     to "Smith and Van Dyke",
        "peshitta"                       to "NT: Peshitta",
        "armenian_eastern"               to "Eastern: (Genesis, Exodus, Gospels)",
        "armenian_western_1853"          to "Western: NT",
        "basque_1571"                    to "Navarro-Labourdin: NT",
        "chamorro"                       to "Chamorro (Psalms, Gospels, Acts)",
        "chinese_ncv"                    to "NCV (Traditional)",
        "chinese_union_s"                to "Union (Simplified)",
        "chinese_ncv_s"                  to "NCV (Simplified)",
        "chinese_union"                  to "Union (Traditional)",
        "coptic_nt_bohairic"             to "Bohairic NT",
        "coptic_nt"                      to "New Testament",
        "croatian"                       to "Croatian",
        "czech_bkr"                      to "Czech BKR",
        "danish"                         to "Danish",
        "dutch_svv"                      to "Staten Vertaling",
        "estonian"                       to "Estonian",
        "finnish_1776"                   to "Bible (1776)",
        "finnish_pr_1938"                to "Pyhä Raamattu (1933/1938)",
        "french_lsg"                     to "Louis Segond (1910)",
        "french_martin_1744"             to "Martin (1744)",
        "french_ostervald_1996"          to "Ostervald (1996 revision)",
        "georgian_geo2"                  to "Georgian (Gospels, Acts, James)",
        "hfa"                            to "Hoffnung für alle (Hope for all)",
        "german_elberfelder_1871"        to "Elberfelder (1871)",
        "german_elberfelder_1905"        to "Elberfelder (1905)",
        "german_luther_1545"             to "Luther (1545)",
        "german_luther_1912"             to "Luther (1912)",
        "greek_byzantine_2000"           to "NT: Byzantine/Majority Text (2000)",
        "greek_textus_receptus"          to "NT: Textus Receptus (1550/1894)",
        "greek_tischendorf"              to "NT: Tischendorf 8th Ed.",
        "greek_WH_UBS4"                  to "NT: Westcott/Hort, UBS4 variants",
        "greek_modern"                   to "Modern",
        "aleppo"                         to "OT: Aleppo Codex",
        "hebrew_modern"                  to "Modern",
        "hungarian_karoli"               to "Karoli",
        "italian_diodati_1649"           to "Italian: Giovanni Diodati Bible (1649)",
        "italian_riveduta_1927"          to "Italian: Riveduta Bible (1927)",
        "kabyle_nt"                      to "NT",
        "korean"                         to "Korean",
        "latin_nova_vulgata"             to "Latin: Nova Vulgata",
        "latin_vulgata_clementina"       to "Latin: Vulgata Clementina",
        "latvian_nt"                     to "Latvian New Testament",
        "myanmar_judson_1835"            to "Myanmar/Burmse: Judson (1835)",
        "norwegian"                      to "Det Norsk Bibelselskap (1930)",
        "potawatomi"                     to "Matthew, Acts) (Lykins, 1844)",
        "russian_synodal_1876"           to "Synodal Translation (1876)",
        "russian_makarij"                to "Makarij Translation (Pentateuch) (1825)",
        "swahili"                        to "Swahili NT",
        "swedish_1917"                   to "Swedish (1917)",
        "tagalog_1905"                   to "Ang Biblia (1905)",
        "tamajaq"                        to "Tamajaq Portions",
        "turkish"                        to "Turkish",
        "ukrainian_1871"                 to "Ukrainian: NT (P.Kulish, 1871)",
        "vietnamese_1934"                to "Vietnamese (1934)"
    )

    /**
     * Looks the code up exactly as given, with no trimming or case folding. For example, "arc"
     * returns "Almeida Revista e Corrigida (2009)", while "ARC" or "xyz" miss the map and return
     * the fallback. The result is never null, so from the result alone a caller cannot tell an
     * unknown code from "kjv_apocrypha".
     */
    fun getTranslationName(langCode: String) : String {
        // The Elvis operator turns the map's null for a missing key into the default. The map
        // holds no null values, so null here only means the key is absent.
        return translationNames[langCode] ?: "King James Version"
    }

    /**
     * Does the same exact-match lookup against languagesByCode. The argument is a translation
     * code, so "hfa" returns "German", while a code such as "de" is not a key and yields
     * "English".
     */
    fun getLanguageName(lang: String) : String {
        return languagesByCode[lang] ?: "English"
    }

    /**
     * Because this is a const val, the value 8 is copied into callers at compile time, so changing
     * it means recompiling any code that uses it.
     */
    const val LIMIT = 8
}
