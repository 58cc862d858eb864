// Stand-in for Google Mobile Ads (AdMob): an empty banner and a test native ad, loaded on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {

    fun initialize(context: Context) {}
}

class AdRequest {

    class Builder {

        fun build() = AdRequest()
    }
}

open class AdListener {

    open fun onAdLoaded() {}
}

class AdSize(val width: Int, val height: Int) {

    companion object {

        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

class AdView(context: Context) : FrameLayout(context) {

    var adUnitId = ""
    var adListener: AdListener? = null

    fun setAdSize(adSize: AdSize) {
        minimumHeight = (adSize.height * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) {
        // Unlike the real AdView, which fetches an ad over the network and may fail, this stub
        // always calls onAdLoaded on a later main-looper pass.
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }
}

class AdLoader(private val onNativeAd: (NativeAd) -> Unit) {

    var isLoading = false

    fun loadAd(request: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            onNativeAd(NativeAd("Тестовое объявление", "Открыть"))
        }
    }

    class Builder(context: Context, adUnitId: String) {

        private var onNativeAd: (NativeAd) -> Unit = {}

        fun forNativeAd(listener: (NativeAd) -> Unit) = apply { onNativeAd = listener }

        fun build() = AdLoader(onNativeAd)
    }
}
