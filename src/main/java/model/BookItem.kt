/*
 * One grid entry: table row id, drawable resource id and title.
 */
package model

data class BookItem(val id: Int, val img: Int, val title: String)
