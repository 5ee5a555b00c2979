package database

import android.content.Context

/** The Apostolic version's own database, of the same tables as the Bible database. */
class ChapterData(context: Context?) : BookData(context, "apostolica.db")
