/*
 * Inflates the main screen's layout with no parent and fetches all its views into typed fields
 * once, in the constructor. The root is left unattached for the caller to install, for example
 * with setContentView.
 */
package com.cyvalio.guessnumber.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cyvalio.ad.AdBanner
import com.cyvalio.guessnumber.ConfettiView
import com.cyvalio.guessnumber.IndicatorView
import com.cyvalio.guessnumber.R

/**
 * The view binding of layout/activity_main.xml, as the Android build would generate it.
 */
class ActivityMainBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Each lookup throws IllegalArgumentException if the inflated tree has no view with that id,
     * so every id here must stay in the layout.
     */
    val toolbar: Toolbar = ViewCompat.requireViewById(rootView, R.id.toolbar)
    val attemptCountLayout: LinearLayout = ViewCompat.requireViewById(rootView, R.id.attemptCountLayout)
    val attemptCountView: TextView = ViewCompat.requireViewById(rootView, R.id.attemptCountView)
    val indicatorView: IndicatorView = ViewCompat.requireViewById(rootView, R.id.indicatorView)
    val gameOverMessageView: TextView = ViewCompat.requireViewById(rootView, R.id.gameOverMessageView)
    val messageView: TextView = ViewCompat.requireViewById(rootView, R.id.messageView)
    /**
     * MainActivityTest treats button0 to button9 as the keys for digits 0 to 9, in that order.
     */
    val button0: Button = ViewCompat.requireViewById(rootView, R.id.button0)
    val button1: Button = ViewCompat.requireViewById(rootView, R.id.button1)
    val button2: Button = ViewCompat.requireViewById(rootView, R.id.button2)
    val button3: Button = ViewCompat.requireViewById(rootView, R.id.button3)
    val button4: Button = ViewCompat.requireViewById(rootView, R.id.button4)
    val button5: Button = ViewCompat.requireViewById(rootView, R.id.button5)
    val button6: Button = ViewCompat.requireViewById(rootView, R.id.button6)
    val button7: Button = ViewCompat.requireViewById(rootView, R.id.button7)
    val button8: Button = ViewCompat.requireViewById(rootView, R.id.button8)
    val button9: Button = ViewCompat.requireViewById(rootView, R.id.button9)
    val submitButton: Button = ViewCompat.requireViewById(rootView, R.id.submitButton)
    val revealButton: Button = ViewCompat.requireViewById(rootView, R.id.revealButton)
    val bannerAdView: AdBanner = ViewCompat.requireViewById(rootView, R.id.bannerAdView)
    val confettiView: ConfettiView = ViewCompat.requireViewById(rootView, R.id.confettiView)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FrameLayout)
    }
}
