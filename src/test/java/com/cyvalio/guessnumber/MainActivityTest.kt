/*
 * Drives MainActivity under Robolectric through its views, menu items and dialogs, then checks the
 * screen, the GameViewModel held for the activity and the saved preferences. Work the app posts,
 * such as ad start-up, banner loads and the game-over countdown, runs only as idle advances the
 * main looper's clock, so most taps are followed by idle. wrongGuess and runOutOfAttempts set up
 * the game situations the checks need.
 */
package com.cyvalio.guessnumber

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.dialog.LicenseDialog
import org.robolectric.RuntimeEnvironment
import com.cyvalio.ad.AdBanner
import com.cyvalio.guessnumber.game.GameState
import com.cyvalio.guessnumber.game.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * A new provider on each read still returns the instance stored for the activity, not a fresh
     * model.
     */
    private val viewModel get() = ViewModelProvider(activity)[GameViewModel::class.java]
    private val digits = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // 1.5 seconds covers the work the activity posts at start, including the banner's
        // one-second load.
        idle(1500)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun <T : View> view(id: Int): T = activity.requireViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun guess(number: Int) {
        // it - '0' maps each character to its digit index in digits, so 42 clicks button4 then
        // button2.
        number.toString().forEach { view<View>(digits[it - '0']).performClick() }
        view<View>(R.id.submitButton).performClick()
        idle(500)
    }

    /** A wrong guess below the hidden number, in a game whose number leaves room for one. */
    private fun wrongGuess(): Int {
        // Draws new games until the number is at least 2, so number - 1 stays above the lower
        // bound 0 and is a real wrong guess.
        while (viewModel.targetNumber < 2) viewModel.startNewGame()
        return viewModel.targetNumber - 1
    }

    @Test
    fun startsFirstGameWithToolbarAndMenu() {
        launch()
        val toolbar = view<Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.application_name), activity.supportActionBar!!.title)
        assertEquals(activity.supportActionBar!!.title, toolbar.title)
        assertEquals(6, toolbar.menu.size())
        assertEquals(GameState.PLAY, viewModel.gameState.value)
        // With no saved settings the first game has 6 attempts and the range 0 to 100.
        assertEquals("6", text(R.id.attemptCountView))
        assertEquals("0", text(R.id.rangeStart))
        assertEquals("100", text(R.id.rangeEnd))
    }

    @Test
    fun savedSettingsAreUsed() {
        // The activity is expected to read MaxAttempt and MaxRange from these preferences at
        // launch, so writing them first shapes the first game.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences.dat", 0).edit()
            .putInt("MaxAttempt", 4).putInt("MaxRange", 10).commit()
        launch()
        assertEquals("4", text(R.id.attemptCountView))
        assertEquals("10", text(R.id.rangeEnd))
    }

    @Test
    fun digitsCollectUpToTheRangesLength() {
        launch()
        listOf(4, 2, 7, 1).forEach { view<View>(digits[it]).performClick() }
        // The fourth digit is dropped, as a range of 100 allows three.
        assertEquals("427", text(R.id.messageView))
    }

    @Test
    fun guessesNarrowTheRangeUntilTheRightOne() {
        launch()
        view<View>(R.id.submitButton).performClick()
        assertEquals(6, viewModel.attemptCount)

        val below = wrongGuess()
        guess(below)
        assertEquals("5", text(R.id.attemptCountView))
        assertEquals("", text(R.id.messageView))
        assertEquals("$below", text(R.id.rangeStart))
        val start = view<View>(R.id.rangeStart).layoutParams as ConstraintLayout.LayoutParams
        // The start label sits below/100 of the track width in from its start: a guess of 40 on a
        // 1000 px track gives 400 px, in integer arithmetic.
        assertEquals(below * view<View>(R.id.track).width / 100, start.marginStart)

        // Frames now come only as the clock is advanced, so the confetti's progress can be seen.
        ShadowChoreographer.setPaused(true)
        guess(viewModel.targetNumber)
        assertEquals(GameState.VICTORY, viewModel.gameState.value)
        assertEquals(activity.getString(R.string.congratulations, viewModel.targetNumber), text(R.id.gameOverMessageView))
        val confetti = view<ConfettiView>(R.id.confettiView)
        assertTrue(confetti.isRunning)
        // Ten seconds while paused must not use up the 3-second burst; after resume it runs on and
        // is over within 4 more seconds.
        controller.pause()
        idle(10_000)
        controller.resume()
        assertTrue(confetti.isRunning)
        idle(4000)
        assertFalse(confetti.isRunning)
    }

    @Test
    fun revealEndsTheGameAndSubmitStartsANewOne() {
        launch()
        guess(wrongGuess())
        view<View>(R.id.revealButton).performClick()
        assertEquals(GameState.DEFEAT, viewModel.gameState.value)
        assertEquals(activity.getString(R.string.oops, viewModel.targetNumber), text(R.id.gameOverMessageView))

        // After a defeat, submit starts a new game with the full 6 attempts, the lower bound back
        // at 0 and the question label unshifted.
        view<View>(R.id.submitButton).performClick()
        idle(1000)
        assertEquals(GameState.PLAY, viewModel.gameState.value)
        assertEquals("6", text(R.id.attemptCountView))
        assertEquals("0", text(R.id.rangeStart))
        assertEquals(0f, view<View>(R.id.rangeQuestion).translationX)
    }

    private fun runOutOfAttempts(): AlertDialog {
        val below = wrongGuess()
        // Six wrong guesses spend the default attempts, and the last is expected to raise a dialog
        // offering an extra life.
        repeat(6) { guess(below) }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun lastWrongGuessOffersARewardedExtraLife() {
        launch()
        val watch = runOutOfAttempts()
        assertTrue(watch.isShowing)
        // Accepting is expected to restore PLAY with a single attempt while the narrowed lower
        // bound stays.
        watch.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        assertEquals(GameState.PLAY, viewModel.gameState.value)
        assertEquals("1", text(R.id.attemptCountView))
        assertEquals("${viewModel.currentMin}", text(R.id.rangeStart))

        shadowOf(activity).clickMenuItem(R.id.mnuNewGame)
        idle(500)
        val cancel = runOutOfAttempts()
        assertFalse(watch === cancel)
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining ends the game at once; idle(0) runs only work already due, long before the
        // 5-second countdown.
        idle(0)
        assertEquals(GameState.DEFEAT, viewModel.gameState.value)
    }

    @Test
    fun bannerLoadsAndFollowsTheActivity() {
        launch()
        val banner = view<AdBanner>(R.id.bannerAdView)
        // The banner keeps a placeholder at child 0 and the AdView at child 1; once loaded, the
        // AdView shows and the placeholder is gone.
        val adView = banner.getChildAt(1) as ads.AdView
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(View.GONE, banner.getChildAt(0).visibility)
        // The activity's pause, resume and destroy must each be passed on to the AdView.
        controller.pause()
        assertTrue(adView.isPaused)
        controller.resume()
        assertFalse(adView.isPaused)
        controller.pause().stop().destroy()
        assertTrue(adView.isDestroyed)

        // An AdBanner built in code is expected to have no unit id, so the stub's load fails after
        // one second: the placeholder shows and the AdView turns INVISIBLE, keeping its space.
        val noUnit = AdBanner(activity)
        noUnit.loadAd()
        idle(1000)
        assertEquals(View.VISIBLE, noUnit.getChildAt(0).visibility)
        assertEquals(View.INVISIBLE, noUnit.getChildAt(1).visibility)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun attemptCountTapSetsMaxAttempts() {
        launch()
        view<View>(R.id.attemptCountView).performClick()
        val list = latestDialog().listView
        // Four attempt choices with the second checked for the default 6; picking the first must
        // save 4, show it and apply it to the game.
        assertEquals(4, list.adapter.count)
        assertEquals(1, list.checkedItemPosition)
        list.performItemClick(null, 0, 0)
        idle(500)
        assertEquals(4, activity.getSharedPreferences("Preferences.dat", 0).getInt("MaxAttempt", 0))
        assertEquals("4", text(R.id.attemptCountView))
        assertEquals(4, viewModel.attemptCount)
    }

    @Test
    fun menuSetsRange() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.mnuSetRange)
        val list = latestDialog().listView
        // The second range choice is checked for the default 100; picking the first must save 10.
        assertEquals(1, list.checkedItemPosition)
        list.performItemClick(null, 0, 0)
        idle(500)
        assertEquals(10, activity.getSharedPreferences("Preferences.dat", 0).getInt("MaxRange", 0))
        assertEquals("10", text(R.id.rangeEnd))
    }

    @Test
    fun shareSendsTheStoreLink() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.cyvalio.guessnumber"))
        // Each menu action logs a line under the Analytics tag; the trailing space belongs to the
        // expected text.
        assertEquals("Options/share ", ShadowLog.getLogsForTag("Analytics").last().msg)
    }

    @Test
    fun visitOpensTheStorePage() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.action_visitGP)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Robolectric starts the store-scheme intent without throwing, so the https fallback never
        // runs here.
        assertEquals("market://details?id=com.cyvalio.guessnumber", view.dataString)
        assertEquals("Options/visit_gp ", ShadowLog.getLogsForTag("Analytics").last().msg)
    }

    @Test
    fun aboutShowsVersionAndYearAndClosesWithTheActivity() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        val about = latestDialog()
        val title = about.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text
        assertEquals("About " + activity.getString(R.string.application_name), title)
        val message = about.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Version 1.0 (1)"))
        assertTrue(message.contains("${Calendar.getInstance()[Calendar.YEAR]}"))

        LicenseDialog(activity, R.style.AppTheme, R.mipmap.ic_launcher, R.raw.about).show(true)
        // show(true) is expected to defer the second dialog to the looper, so About stays the
        // latest until idle(0).
        assertSame(about, latestDialog())
        idle(0)
        val posted = latestDialog()
        assertTrue(posted !== about && posted.isShowing)

        // Destroying the activity must dismiss both dialogs.
        controller.pause().stop().destroy()
        assertFalse(about.isShowing)
        assertFalse(posted.isShowing)
    }
}
