/*
 * Fills each grid cell with a book title and places its image above the text.
 */
package app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import model.BookItem
import smart.books.salatlar.R

class GridAdapter(context: Context, data: List<BookItem>) : ArrayAdapter<BookItem>(context, R.layout.grid_item, data) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because ArrayAdapter built with only a layout id requires that layout's
        // root to be a TextView.
        val view = super.getView(position, convertView, parent) as TextView
        val item = getItem(position)!!
        view.text = item.title
        // item.img is a drawable resource id, and an id of 0 shows no image.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.img, 0, 0)
        return view
    }
}
