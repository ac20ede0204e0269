/*
 * Small value types passed around the UI layer: burst animations, move and booster results, the
 * outcome of a hint request and the dialog it calls for, and backdrop stars.
 */
package com.pelrofen.neonweb.ui

import com.pelrofen.neonweb.game.GameStatus
import com.pelrofen.neonweb.game.Hint
import com.pelrofen.neonweb.game.OrbColor

/** A burst to animate; version tells two equal bursts apart. */
data class BurstEffect(val cells: List<Int>, val color: OrbColor, val version: Long)

data class MoveFeedback(val gained: Int, val chainLength: Int, val status: GameStatus)

data class BoosterFeedback(val gained: Int = 0, val clearedCells: List<Int> = emptyList())

/**
 * Found carries the chain to highlight; the other cases carry no data.
 */
sealed class HintRequestResult {
    data class Found(val hint: Hint) : HintRequestResult()
    object NoMoves : HintRequestResult()
    object NoHints : HintRequestResult()
    object Ignored : HintRequestResult()
}

enum class HintDialogKind { NoHints, NoMoves }

/** One backdrop star, in fractions of the canvas size. */
data class Star(val x: Float, val y: Float, val radius: Float, val alpha: Float)
