/*
 * Runs one guessing game on the main thread, publishing changes through LiveData and mirroring
 * them in plain properties for direct reads. selectNumber builds a digit string that submitGuess
 * consumes; a wrong guess spends an attempt and may pull a bound in, and the last one arms a
 * 5-second Handler countdown to endGame that startNewGame, endGame and grantExtraLife cancel.
 */
package com.cyvalio.guessnumber.game

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.random.randomInt

/**
 * The rules of one game: a hidden number between the bounds, guessed digit by digit, each wrong guess
 * costing an attempt and narrowing the bounds.
 */
class GameViewModel : ViewModel() {

    companion object {
        /** How long the player has, once out of attempts, before the game ends by itself. */
        private const val COUNTDOWN_MILLIS = 5000L
    }

    private val _gameState = MutableLiveData<GameState>()
    private val _countdownTick = MutableLiveData<Long>()
    private val _range = MutableLiveData<Pair<Int, Int>>()
    private val _message = MutableLiveData<String>()
    private val _attempts = MutableLiveData<Int>()

    val gameState: LiveData<GameState> get() = _gameState
    val countdownTick: LiveData<Long> get() = _countdownTick
    val range: LiveData<Pair<Int, Int>> get() = _range
    val message: LiveData<String> get() = _message
    val attempts: LiveData<Int> get() = _attempts

    var maxAttempts = 0
        private set
    var maxRange = 0
        private set
    var currentMin = 0
        private set
    var currentMax = 0
        private set
    /** Attempts left in this game. */
    var attemptCount = 0
        private set
    var currentGameState = GameState.PLAY
        private set
    var targetNumber = 0
        private set

    private var input = ""
    private val handler = Handler(Looper.getMainLooper())
    private val countdown = Runnable { endGame() }

    /**
     * The setters only store the value; startNewGame copies it into the next game.
     */
    fun setMaxAttempts(value: Int) {
        maxAttempts = value
    }

    fun setMaxRange(value: Int) {
        maxRange = value
    }

    fun startNewGame() {
        handler.removeCallbacks(countdown)
        currentMin = 0
        currentMax = maxRange
        // LibraryTest expects randomInt to include both ends, so with maxRange 100 the number is 1
        // to 99.
        targetNumber = randomInt(currentMin + 1, currentMax - 1)
        attemptCount = maxAttempts
        input = ""
        currentGameState = GameState.PLAY
        _message.value = ""
        _attempts.value = attemptCount
        _gameState.value = currentGameState
    }

    fun selectNumber(digit: Int) {
        // Input is capped at the digit count of maxRange: with 100, typing 4, 2, 7, 1 keeps 427.
        if (currentGameState != GameState.PLAY || input.length >= maxRange.toString().length) return
        input += digit
        _message.value = input
    }

    fun submitGuess() {
        if (currentGameState != GameState.PLAY) return startNewGame()
        // After the last wrong guess attemptCount is 0 and the countdown runs; guesses are then
        // ignored until grantExtraLife.
        if (input.isEmpty() || attemptCount == 0) return
        val guess = input.toInt()
        input = ""
        _message.value = ""
        if (guess == targetNumber) {
            currentGameState = GameState.VICTORY
            _gameState.value = currentGameState
            return
        }
        attemptCount--
        if (guess < targetNumber && guess > currentMin) currentMin = guess
        if (guess > targetNumber && guess < currentMax) currentMax = guess
        _range.value = currentMin to currentMax
        _attempts.value = attemptCount
        if (attemptCount == 0) {
            _countdownTick.value = COUNTDOWN_MILLIS / 1000
            handler.postDelayed(countdown, COUNTDOWN_MILLIS)
        }
    }

    fun revealAnswer() {
        if (currentGameState == GameState.PLAY) endGame()
    }

    /**
     * Also run by the countdown itself; removing it first means a reveal during the countdown ends
     * the game only once.
     */
    fun endGame() {
        handler.removeCallbacks(countdown)
        currentGameState = GameState.DEFEAT
        _gameState.value = currentGameState
    }

    /**
     * Works from any state, including DEFEAT after the countdown fired, and leaves the bounds and
     * the hidden number as they were.
     */
    fun grantExtraLife() {
        handler.removeCallbacks(countdown)
        attemptCount++
        currentGameState = GameState.PLAY
        _attempts.value = attemptCount
        _gameState.value = currentGameState
    }
}
