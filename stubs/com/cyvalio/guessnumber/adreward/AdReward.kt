// Stand-in for the ad SDK's reward item: what a watched rewarded ad earns.
package com.cyvalio.guessnumber.adreward

data class AdReward(val type: String, val amount: Int)
