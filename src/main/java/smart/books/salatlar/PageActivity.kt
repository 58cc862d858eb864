/*
 * Shows one book's title and text, loaded by the "page" row id from the intent. A checkbox writes
 * that book's fav flag back to the table.
 */
package smart.books.salatlar

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.DatabaseHelper

class PageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)

        // A missing extra gives id 0.
        val id = intent.getIntExtra("page", 0)
        val database = DatabaseHelper(this).openDatabase()
        val cursor = database.rawQuery("SELECT title, text, fav FROM tab WHERE _id = ?", arrayOf(id.toString()))
        cursor.moveToFirst()
        findViewById<TextView>(R.id.tvTitle).text = cursor.getString(0)
        findViewById<TextView>(R.id.tvText).text = cursor.getString(1)

        val favourite: CheckBox = findViewById(R.id.cbFav)
        favourite.isChecked = cursor.getInt(2) == 1
        cursor.close()
        // The listener is attached after isChecked is set, so restoring the stored state does not
        // trigger a write. The database stays open for these updates.
        favourite.setOnCheckedChangeListener { _, checked ->
            database.execSQL("UPDATE tab SET fav = ? WHERE _id = ?", arrayOf(if (checked) 1 else 0, id))
        }
    }
}
