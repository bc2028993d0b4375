// Stand-in for the ad SDK's start-up status: the app only waits for it.
package com.cyvalio.guessnumber.adinit

class AdsInitStatus
