// Stand-in for the ad SDK's start-up and rewarded ads as the app sees them: no ad network is reached.
// Start-up and loading answer on the main looper; a shown rewarded ad is watched to the end at once.
package com.cyvalio.guessnumber.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cyvalio.guessnumber.adinit.AdsInitStatus
import com.cyvalio.guessnumber.adreward.AdReward

object AdsInitializer {
    fun initialize(activity: Activity, onComplete: (AdsInitStatus) -> Unit) {
        Handler(Looper.getMainLooper()).post { onComplete(AdsInitStatus()) }
    }
}

class RewardedAdHelper(activity: Activity, private val adUnitId: String, private val listener: Listener) {

    interface Listener {
        fun onAdFailed()

        fun onAdClosed(rewardItem: AdReward?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var ready = false

    init {
        load()
    }

    private fun load() {
        handler.post {
            if (adUnitId.isBlank()) listener.onAdFailed() else ready = true
        }
    }

    fun isReady() = ready

    fun show(activity: Activity) {
        if (!ready) return
        ready = false
        listener.onAdClosed(AdReward("life", 1))
        load()
    }
}
