/*
 * On each read, turns the frame's pixel width, or the screen width while the frame is still
 * zero-wide, into dp and returns an anchored adaptive banner size for it.
 */
package ads

import android.widget.FrameLayout

import com.google.android.gms.ads.AdSize

import kotlin.reflect.KProperty

class AdSizeDelegate(private val frame: FrameLayout) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): AdSize {
        val metrics = frame.resources.displayMetrics
        val width = if (frame.width > 0) frame.width else metrics.widthPixels
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(frame.context, (width / metrics.density).toInt())
    }
}
