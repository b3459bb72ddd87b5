// Stand-in for the mobile ads SDK, which can't be had here: an ad service is not rebuilt. It has
// only the members the app calls, and it never loads an ad, so isLoaded stays false and the app
// goes on as it does when no ad is ready.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

/** The banner: an empty view in the layout. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {}
    /**
     * Shows nothing and never calls onAdClosed, unlike the SDK, which displays a loaded
     * interstitial full-screen.
     */
    fun show() {}
}
