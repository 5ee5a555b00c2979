package database

import android.content.Context

/** The Apostolic version's own database, written from the same shipped schema and data. */
class ChapterData(context: Context?) : BookData(context, "apostolica.db")
