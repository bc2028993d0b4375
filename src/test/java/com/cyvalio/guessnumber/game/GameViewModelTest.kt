/*
 * Drives GameViewModel directly under Robolectric with 3 attempts and a range of 100, redrawing
 * until the number is at least 2 so that number - 1 is a wrong guess above the lower bound.
 */
package com.cyvalio.guessnumber.game

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {

    private val viewModel = GameViewModel().apply {
        setMaxAttempts(3)
        setMaxRange(100)
        do startNewGame() while (targetNumber < 2)
    }

    private fun guess(number: Int) {
        number.toString().forEach { viewModel.selectNumber(it - '0') }
        viewModel.submitGuess()
    }

    @Test
    fun withoutAnAdTheCountdownEndsTheGame() {
        val ticks = mutableListOf<Long>()
        viewModel.countdownTick.observeForever { ticks += it }
        val below = viewModel.targetNumber - 1
        repeat(2) { guess(below) }
        // The tick comes only with the last attempt; a right guess after it is ignored since no
        // attempts are left, and five seconds of main-looper time then end the game.
        assertEquals(0, ticks.size)
        guess(below)
        assertEquals(1, ticks.size)
        guess(viewModel.targetNumber)
        assertEquals(GameState.PLAY, viewModel.gameState.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(GameState.DEFEAT, viewModel.gameState.value)
    }

    @Test
    fun guessesOutsideTheBoundsLeaveThem() {
        val below = viewModel.targetNumber - 1
        guess(below)
        guess(0)
        guess(999)
        assertEquals(below to 100, viewModel.range.value)
    }
}
