/*
 * Opens the SQLite database read-write, copying the bundled asset salatlar.db into the app's
 * database path only when no file is there yet, so later writes such as favourite flags survive
 * restarts.
 */
package app

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class DatabaseHelper(private val context: Context) {

    fun openDatabase(): SQLiteDatabase {
        val file = context.getDatabasePath("salatlar.db")
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            context.assets.open("salatlar.db").use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
    }
}
