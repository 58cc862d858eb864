/*
 * Creates an AlertDialog builder, lets the caller configure it, then shows it.
 */
package dialogs

import android.content.Context

import androidx.appcompat.app.AlertDialog

fun showAlertDialog(context: Context, builder: (AlertDialog.Builder) -> AlertDialog.Builder) {
    builder(AlertDialog.Builder(context)).show()
}
