/*
 * Shows the app's info string resource as a single TextView filling the screen.
 */
package smart.books.salatlar

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class InfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.info) })
    }
}
