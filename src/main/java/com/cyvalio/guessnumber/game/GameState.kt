/*
 * GameViewModel starts each game in PLAY and moves it to VICTORY or DEFEAT.
 */
package com.cyvalio.guessnumber.game

enum class GameState {
    PLAY, VICTORY, DEFEAT
}
