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
        setMaxAttempts(2)
        setMaxRange(100)
        startNewGame()
    }

    private fun guess(number: Int) {
        number.toString().forEach { viewModel.selectNumber(it - '0') }
        viewModel.submitGuess()
    }

    @Test
    fun withoutAnAdTheCountdownEndsTheGame() {
        val ticks = mutableListOf<Long>()
        viewModel.countdownTick.observeForever { ticks += it }
        val wrong = viewModel.targetNumber % 99 + 1
        guess(wrong)
        assertEquals(0, ticks.size)
        guess(wrong)
        assertEquals(1, ticks.size)
        assertEquals(GameState.PLAY, viewModel.gameState.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(GameState.DEFEAT, viewModel.gameState.value)
    }

    @Test
    fun guessesOutsideTheBoundsLeaveThem() {
        guess(999)
        guess(0)
        assertEquals(0 to 100, viewModel.range.value)
    }
}
