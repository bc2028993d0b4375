/*
 * Shows a fixed-size banner ad in a frame layout, with an inflated text view as a placeholder
 * whose colour cycles between dark and light grey. The ad unit id comes from a styleable
 * attribute, so it is read before the ad view is built. A failed load hides the ad, shows the
 * placeholder and starts a new load at once, while a successful load does the reverse. Hosts call
 * loadAd, and forward pause, resume and destroy from their own lifecycle.
 */
package com.cyvalio.ad

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import adresources.R
import adbinding.AdBannerBinding
import ads.AdListener
import ads.AdRequest
import ads.AdSize
import ads.AdView
import ads.LoadAdError

class AdBanner @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
   
   private var adUnitId: String = ""
   
   private val binding: AdBannerBinding =
         AdBannerBinding.inflate(LayoutInflater.from(context), this)
   
   private var adView: AdView
   
   init {
      startTextAnimation()
      // This must run before createAdView, which copies adUnitId into the ad view.
      readAttributes(attrs, defStyleAttr)
      adView = createAdView()
      addView(adView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
   }
   
   private fun createAdView(): AdView =
         AdView(context).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            setAdSize(AdSize.BANNER)
            // In the layout editor no unit id or listener is set, and loadAd sends no request.
            if (!this@AdBanner.isInEditMode) {
               setAdUnitId(adUnitId)
               setAdListener(object : AdListener() {
                  override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                     visibility = INVISIBLE
                     binding.adTextView.visibility = VISIBLE
                     // Another request starts straight away after every failure.
                     loadAd()
                  }
                  
                  override fun onAdLoaded() {
                     binding.adTextView.visibility = GONE
                     visibility = VISIBLE
                  }
               })
            }
         }
   
   private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
      context.obtainStyledAttributes(
            attrs, R.styleable.AdBanner, defStyleAttr, 0
      ).apply {
         // If the attribute is missing, the id is left as an empty string.
         adUnitId = getString(R.styleable.AdBanner_ad_banner_unit_id).orEmpty()
      }.recycle()
   }
   
   private fun startTextAnimation() {
      ObjectAnimator.ofObject(
            binding.adTextView, "textColor",
            ArgbEvaluator(), Color.DKGRAY, Color.LTGRAY, Color.DKGRAY
      ).apply {
         // One dark-light-dark cycle takes 5.5 seconds and repeats without end.
         duration = 5500
         repeatCount = ObjectAnimator.INFINITE
      }.start()
   }
   
   fun destroy() {
      // This hides the whole banner, placeholder included, before the ad view is released.
      visibility = GONE
      adView.destroy()
   }
   
   fun loadAd() {
      if (!isInEditMode) {
         adView.loadAd(createAdRequest())
      }
   }
   
   private fun createAdRequest(): AdRequest =
         AdRequest.Builder().build()
   
   fun pause() {
      adView.pause()
   }
   
   fun resume() {
      adView.resume()
   }
}
