/*
 * Holds the immutable data that the engine and UI pass around. A board is a flat, row-by-row list
 * of Cell, plus WebThread links between cell indices, bundled in GameState with score, moves,
 * energy, boosters and status. Results pair the next state with the points gained and the cells
 * that burst, so the UI can animate them.
 */
package com.pelrofen.neonweb.game

data class HexPoint(val x: Double, val y: Double)

data class Axial(val q: Int, val r: Int)

data class JumpOption(val landing: Int, val middle: Int)

enum class OrbColor { CYAN, MAGENTA, LIME, AMBER, VIOLET }

enum class CellKind { ORB, EMPTY, STONE }

/**
 * color is null for EMPTY and STONE cells; sticky marks an orb that the web caught.
 */
data class Cell(val kind: CellKind, val color: OrbColor? = null, val sticky: Boolean = false) {
    val isOrb: Boolean get() = kind == CellKind.ORB
}

enum class GameStatus { PLAYING, WON, LOST }

enum class BoosterType { SCISSORS, PAINT, BOMB }

/**
 * Every new game starts with one of each booster.
 */
data class Boosters(val scissors: Int = 1, val paint: Int = 1, val bomb: Int = 1) {
    fun count(type: BoosterType): Int = when (type) {
        BoosterType.SCISSORS -> scissors
        BoosterType.PAINT -> paint
        BoosterType.BOMB -> bomb
    }
}

/** A thread left by one step of a played chain; a and b are cell indices. */
data class WebThread(val a: Int, val b: Int, val color: OrbColor)

data class Level(
    val number: Int,
    val rows: Int,
    val cols: Int,
    val targetScore: Int,
    val moves: Int,
    val energyGoal: Int,
)

data class GameState(
    val level: Level,
    val cells: List<Cell>,
    val web: List<WebThread>,
    val score: Int,
    val movesLeft: Int,
    val energy: Int,
    val boosters: Boosters,
    val status: GameStatus,
)

data class Hint(val path: List<Int>)

/**
 * burstCells is empty when playPath refused the move.
 */
data class MoveResult(val state: GameState, val gained: Int, val burstCells: List<Int>)

data class BombResult(val state: GameState, val gained: Int, val clearedCells: List<Int>)
