// Stand-in for Google Mobile Ads (AdMob) native ads: a test ad and the views it is shown in.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

class NativeAd(val headline: String, val callToAction: String) {

    /**
     * These are always null here, whereas a real ad fills them from the served creative.
     */
    val body: String? = null
    val icon: Image? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val advertiser: String? = null
    val mediaContent: MediaContent? = null

    class Image(val drawable: Drawable)
}

class MediaContent

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setMediaContent(content: MediaContent) {}
}

class NativeAdView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var nativeAd: NativeAd? = null
    private val views = mutableMapOf<String, View?>()

    /**
     * This only stores the ad. The real NativeAdView also registers it with the view for
     * impressions and clicks.
     */
    fun setNativeAd(ad: NativeAd) { nativeAd = ad }
    fun setHeadlineView(view: View?) { views["headline"] = view }
    fun getHeadlineView() = views["headline"]
    fun setAdvertiserView(view: View?) { views["advertiser"] = view }
    fun getAdvertiserView() = views["advertiser"]
    fun setBodyView(view: View?) { views["body"] = view }
    fun getBodyView() = views["body"]
    fun setStarRatingView(view: View?) { views["starRating"] = view }
    fun getStarRatingView() = views["starRating"]
    fun setMediaView(view: MediaView?) { views["media"] = view }
    fun getMediaView() = views["media"] as MediaView?
    fun setCallToActionView(view: View?) { views["callToAction"] = view }
    fun getCallToActionView() = views["callToAction"]
    fun setIconView(view: View?) { views["icon"] = view }
    fun getIconView() = views["icon"]
    fun setStoreView(view: View?) { views["store"] = view }
    fun getStoreView() = views["store"]
    fun setPriceView(view: View?) { views["price"] = view }
    fun getPriceView() = views["price"]
}
