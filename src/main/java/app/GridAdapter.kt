package app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import model.BookItem
import smart.books.salatlar.R

class GridAdapter(context: Context, data: List<BookItem>) : ArrayAdapter<BookItem>(context, R.layout.grid_item, data) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false)
        val item = getItem(position)!!
        view.findViewById<ImageView>(R.id.img).setImageResource(item.img)
        view.findViewById<TextView>(R.id.title).text = item.title
        return view
    }
}
