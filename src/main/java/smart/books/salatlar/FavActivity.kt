/*
 * Lists the books marked as favourites (fav = 1), newest _id first, in a two-column grid. A tap
 * opens PageActivity for that book's row id.
 */
package smart.books.salatlar

import android.content.Intent
import android.widget.GridView

import androidx.appcompat.app.AppCompatActivity

import app.DatabaseHelper
import app.GridAdapter
import model.BookItem

class FavActivity : AppCompatActivity() {

    /**
     * The list is rebuilt on every resume, so a favourite toggled in PageActivity shows up or
     * disappears on return.
     */
    override fun onResume() {
        super.onResume()
        val database = DatabaseHelper(this).openDatabase()
        val cursor = database.rawQuery("SELECT _id, title, img FROM tab WHERE fav = 1 ORDER BY _id DESC", null)
        val data = mutableListOf<BookItem>()
        while (cursor.moveToNext()) {
            // The img column holds a drawable name. getIdentifier gives 0 when no such drawable
            // exists, and the cell then shows no image.
            val resID = resources.getIdentifier(cursor.getString(2), "drawable", packageName)
            data.add(BookItem(cursor.getInt(0), resID, cursor.getString(1)))
        }
        cursor.close()
        database.close()

        val gridview = GridView(this)
        gridview.numColumns = 2
        gridview.adapter = GridAdapter(this, data)
        gridview.setOnItemClickListener { _, _, position, _ ->
            Intent(this, PageActivity::class.java).apply {
                // data shares the adapter's order, so position picks the tapped book and its _id
                // is what PageActivity looks up.
                putExtra("page", data[position].id)
                startActivity(this)
            }
        }
        setContentView(gridview)
    }
}
