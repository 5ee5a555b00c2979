/*
 * Extends SQLiteOpenHelper but leaves onCreate and onUpgrade empty. The database file is instead
 * built by running the asset's SQL statements directly. Callers first use createDatabase, which
 * builds the file only when it is absent, then openDatabase, which opens it read-write into the
 * field that close later closes. A subclass reuses all of this under another file name.
 */
package database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.IOException

/**
 * The app's Bible database (tables bible, introducao, prefacio, titulos). createDatabase writes it
 * on first use from the schema and data shipped in assets/bible.sql.
 */
open class BookData(private val context: Context?, private val name: String = DB_NAME) :
    SQLiteOpenHelper(context, name, null, 1) {

    private var database: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    @Throws(IOException::class)
    fun createDatabase() {
        // Only the file's existence is checked, so a file that is already present is never rebuilt
        // here.
        if (!context!!.getDatabasePath(name).exists()) copyDatabase()
    }

    /** Writes the shipped database in place of the app's one, one statement a line. */
    @Throws(IOException::class)
    fun copyDatabase() {
        val file = context!!.getDatabasePath(name)
        file.parentFile?.mkdirs()
        // Deleting first means the statements always run against an empty file, never on top of
        // old tables.
        file.delete()
        // Each non-blank line runs as one statement, so no statement may span several lines.
        val statements = context.assets.open(ASSET).bufferedReader().readLines().filter { it.isNotBlank() }
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        try {
            statements.forEach(db::execSQL)
        } catch (e: SQLException) {
            // SQL errors are rethrown as IOException, so callers handle a single failure type. The
            // finally block still closes the database.
            throw IOException("Error copying database", e)
        } finally {
            db.close()
        }
    }

    @Throws(SQLException::class)
    fun openDatabase() {
        database = SQLiteDatabase.openDatabase(context!!.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    @Synchronized
    override fun close() {
        database?.close()
        super.close()
    }

    companion object {
        const val DB_NAME = "bible.db"
        private const val ASSET = "bible.sql"
    }
}
