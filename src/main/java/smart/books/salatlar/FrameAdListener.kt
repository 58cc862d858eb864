/*
 * Makes the given frame visible as soon as the ad it holds finishes loading.
 */
package smart.books.salatlar

import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener

class FrameAdListener(private val frameLayout: FrameLayout) : AdListener() {

    override fun onAdLoaded() {
        frameLayout.visibility = View.VISIBLE
    }
}
