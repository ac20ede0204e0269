/*
 * Applies the game's rules as pure functions over an immutable GameState: each action returns a
 * new copy, or null or an unchanged result when it is refused. newGame builds a level from its
 * number and seed. canExtend checks one chain step, and playPath, findHint and chainFrom all reuse
 * it, so a hint is always a chain that playPath accepts. playPath and useBomb pass burst cells
 * through settle, which empties them, drops orbs and refills from the top; judged then sets WON or
 * LOST.
 */
package com.pelrofen.neonweb.game

import kotlin.random.Random

object GameEngine {
    /**
     * Shortest chain playPath accepts, and the exact length chainFrom searches for.
     */
    private const val MIN_CHAIN = 3
    /**
     * A chain of at least four orbs adds one point of energy.
     */
    private const val ENERGY_CHAIN = 4
    private const val ORB_POINTS = 10
    private const val REVIVE_MOVES = 5
    /**
     * One shared instance each, reused for every empty or stone slot.
     */
    private val EMPTY = Cell(CellKind.EMPTY)
    private val STONE = Cell(CellKind.STONE)

    fun newGame(levelNumber: Int, seed: Long): GameState {
        // Level numbers below 1 throw IllegalArgumentException before anything is built.
        require(levelNumber >= 1) { "Levels start at 1, got $levelNumber" }
        val level = levelFor(levelNumber)
        val random = Random(seed)
        // Cells are indexed row by row, so on the 7 by 6 board of level 1 count is 42 and the two
        // bottom rows are indices 30 until 42. The stone count is (levelNumber - 1) / 3 capped at
        // 4, so level 7 gets 2 and level 13 onward gets 4.
        val count = level.rows * level.cols
        // Stones go in the two bottom rows: new orbs only enter from the top, so a stone higher up
        // would leave its whole column below it empty for good.
        val stones = (count - 2 * level.cols until count).shuffled(random)
            .take(((levelNumber - 1) / 3).coerceAtMost(4))
            .toSet()
        // Boards are redrawn from the same Random until a chain exists, so every level opens
        // playable and a seed still always gives the same game.
        return generateSequence {
            // Each attempt starts with no web, zero score and energy, the level's full move count
            // and one of every booster.
            GameState(
                level = level,
                cells = List(count) { if (it in stones) STONE else randomOrb(random) },
                web = emptyList(),
                score = 0,
                movesLeft = level.moves,
                energy = 0,
                boosters = Boosters(),
                status = GameStatus.PLAYING,
            )
        }.first { findHint(it) != null }
    }

    fun canExtend(state: GameState, path: List<Int>, cell: Int): Boolean {
        val cells = state.cells
        // The chain's colour comes from its first cell, which must be an orb; an empty path or an
        // out-of-range start gives false instead of throwing.
        val color = cells.getOrNull(path.firstOrNull() ?: return false)?.takeIf { it.isOrb }?.color
        val target = cells.getOrNull(cell)
        if (color == null || target == null || !target.isOrb || target.color != color || cell in path) return false
        val last = path.last()
        // Only the first index was range-checked above, so the last one is checked here before the
        // grid uses it.
        if (last !in cells.indices) return false
        val grid = gridOf(state.level)
        // Rule 01: a neighbour, or a jump over exactly one empty cell.
        val reachable = grid.isNeighbor(last, cell) ||
            grid.jumpOptions(last).any { it.landing == cell && cells[it.middle].kind == CellKind.EMPTY }
        if (!reachable) return false
        // Rule 03: the new segment may cross neither the web nor the chain's own earlier steps.
        val from = grid.centerUnits(last)
        val to = grid.centerUnits(cell)
        // Settled threads and this chain's own steps both count; zipWithNext turns path [4, 5, 11]
        // into the steps (4, 5) and (5, 11).
        val segments = state.web.map { it.a to it.b } + path.zipWithNext()
        return segments.none { (a, b) ->
            HexGeometry.segmentsConflict(from, to, grid.centerUnits(a), grid.centerUnits(b))
        }
    }

    fun playPath(state: GameState, path: List<Int>, random: Random): MoveResult {
        val color = state.cells.getOrNull(path.firstOrNull() ?: -1)?.color
        // Every prefix is rechecked with canExtend, so a path from any caller meets the same rules
        // as one drawn step by step.
        val valid = color != null &&
            state.status == GameStatus.PLAYING &&
            state.movesLeft > 0 &&
            path.size >= MIN_CHAIN &&
            (1 until path.size).all { canExtend(state, path.subList(0, it), path[it]) }
        // A refused move hands back the same state with 0 gained and no burst cells.
        if (color == null || !valid) return MoveResult(state, 0, emptyList())

        // Each orb is worth the chain's length in tens, so 3 orbs give 90 and 5 give 250.
        val gained = ORB_POINTS * path.size * path.size
        // A chain of n orbs leaves n - 1 threads, all in the chain's colour.
        val web = state.web + path.zipWithNext { a, b -> WebThread(a, b, color) }
        val charged = if (path.size >= ENERGY_CHAIN) state.energy + 1 else state.energy
        // With energyGoal 3 and energy 2, a chain of four charges energy to 3, so the move costs
        // no move and energy restarts at 0.
        val bonus = charged >= state.level.energyGoal
        val next = state.copy(
            // The new threads are already in place, so orbs falling past them get caught.
            cells = settle(state.level, state.cells, web, path, random),
            web = web,
            score = state.score + gained,
            movesLeft = state.movesLeft - 1 + if (bonus) 1 else 0,
            energy = if (bonus) 0 else charged,
        )
        return MoveResult(next.judged(), gained, path)
    }

    fun useScissors(state: GameState, threadIndex: Int): GameState? {
        // Removes only the chosen thread; orbs it caught stay sticky until a burst next to them
        // frees them in settle.
        if (state.boosters.scissors <= 0 || threadIndex !in state.web.indices) return null
        return state.copy(
            web = state.web.filterIndexed { index, _ -> index != threadIndex },
            boosters = state.boosters.copy(scissors = state.boosters.scissors - 1),
        )
    }

    fun usePaint(state: GameState, cell: Int): GameState? {
        val target = state.cells.getOrNull(cell)?.takeIf { it.isOrb } ?: return null
        val color = target.color ?: return null
        if (state.boosters.paint <= 0) return null
        val colors = OrbColor.entries
        val cells = state.cells.toMutableList()
        // Colours step through the enum and wrap, so AMBER becomes VIOLET and VIOLET becomes CYAN.
        cells[cell] = target.copy(color = colors[(color.ordinal + 1) % colors.size])
        return state.copy(cells = cells, boosters = state.boosters.copy(paint = state.boosters.paint - 1))
    }

    fun useBomb(state: GameState, cell: Int, random: Random): BombResult? {
        if (state.boosters.bomb <= 0 || cell !in state.cells.indices) return null
        // Takes the target and its neighbours, keeping only orbs: an orb ringed by six orbs clears
        // 7 cells for 70 points.
        val cleared = (listOf(cell) + gridOf(state.level).neighbors(cell)).filter { state.cells[it].isOrb }
        // A bomb is no chain: each orb scores the base ten.
        val gained = ORB_POINTS * cleared.size
        // movesLeft is untouched, so a bomb costs no move, and the web stays to catch falling
        // orbs.
        val next = state.copy(
            cells = settle(state.level, state.cells, state.web, cleared, random),
            score = state.score + gained,
            boosters = state.boosters.copy(bomb = state.boosters.bomb - 1),
        )
        return BombResult(next.judged(), gained, cleared)
    }

    /**
     * Clears the whole web, adds five moves and sets PLAYING whatever the status was; score, cells
     * and boosters are kept.
     */
    fun revive(state: GameState): GameState =
        state.copy(web = emptyList(), movesLeft = state.movesLeft + REVIVE_MOVES, status = GameStatus.PLAYING)

    /** The first valid chain of three, trying start cells in index order. */
    fun findHint(state: GameState): Hint? {
        val grid = gridOf(state.level)
        return state.cells.indices
            .filter { state.cells[it].isOrb }
            .firstNotNullOfOrNull { chainFrom(state, grid, listOf(it)) }
            ?.let(::Hint)
    }

    fun reshuffle(state: GameState, random: Random): GameState {
        val orbs = state.cells.indices.filter { state.cells[it].isOrb }
        // The same colours are dealt back to the same orb cells in a new order, so the count of
        // each colour is unchanged.
        val colors = orbs.map { state.cells[it].color }.shuffled(random)
        val cells = state.cells.toMutableList()
        // Only colours move; a sticky orb stays stuck where the web caught it.
        orbs.forEachIndexed { index, cell -> cells[cell] = cells[cell].copy(color = colors[index]) }
        return state.copy(cells = cells)
    }

    private fun levelFor(number: Int): Level {
        // Level 11 (step 10) gets 9 rows, 8 cols, target 2300, 20 moves and energy goal 5; rows
        // and cols stop growing there, and the energy goal stops at level 16.
        val step = number - 1
        return Level(
            number = number,
            rows = (7 + step / 5).coerceAtMost(9),
            cols = (6 + step / 5).coerceAtMost(8),
            targetScore = 800 + 150 * step,
            moves = 15 + step / 2,
            energyGoal = (3 + step / 5).coerceAtMost(6),
        )
    }

    private fun gridOf(level: Level) = HexGrid(level.cols, level.rows)

    private fun randomOrb(random: Random) = Cell(CellKind.ORB, OrbColor.entries[random.nextInt(OrbColor.entries.size)])

    private fun GameState.judged(): GameState = copy(
        status = when {
            // Score is tested first, so reaching the target with the last move wins rather than
            // loses.
            score >= level.targetScore -> GameStatus.WON
            movesLeft <= 0 -> GameStatus.LOST
            else -> status
        },
    )

    /**
     * Depth-first: returns path once it has three cells, otherwise tries each neighbour and jump
     * landing that canExtend allows, backtracking on dead ends; gives null when no chain of three
     * grows from path.
     */
    private fun chainFrom(state: GameState, grid: HexGrid, path: List<Int>): List<Int>? {
        if (path.size == MIN_CHAIN) return path
        val last = path.last()
        return (grid.neighbors(last) + grid.jumpOptions(last).map { it.landing })
            .filter { canExtend(state, path, it) }
            .firstNotNullOfOrNull { chainFrom(state, grid, path + it) }
    }

    /** Bursts [burst], frees sticky orbs beside it, lets orbs fall, then refills from the top. */
    private fun settle(level: Level, before: List<Cell>, web: List<WebThread>, burst: List<Int>, random: Random): List<Cell> {
        val grid = gridOf(level)
        val cells = before.toMutableList()
        burst.forEach { cells[it] = EMPTY }
        // Only orbs next to a burst cell lose stickiness; sticky orbs elsewhere stay caught.
        burst.flatMap(grid::neighbors).forEach { if (cells[it].sticky) cells[it] = cells[it].copy(sticky = false) }
        // An orb falls straight down its own offset column (row + 1, same col); on the odd-r
        // layout that zig-zags between two hex neighbours. Bottom-up, so lower orbs land first.
        for (col in 0 until grid.cols) {
            // The bottom row is skipped, since nothing lies below it.
            for (row in grid.rows - 2 downTo 0) {
                val start = grid.id(row, col)
                val orb = cells[start]
                // Stones, empty cells and sticky orbs never fall.
                if (!orb.isOrb || orb.sticky) continue
                var at = start
                var caught = false
                while (grid.row(at) + 1 < grid.rows && cells[at + grid.cols].kind == CellKind.EMPTY) {
                    val next = at + grid.cols
                    // The fall is measured from where it began, so one crossing the web stops
                    // the orb above the thread it hit.
                    caught = HexGeometry.fallingCrossesWeb(grid.centerUnits(start), grid.centerUnits(next), web, grid)
                    if (caught) break
                    at = next
                }
                cells[start] = EMPTY
                // start is cleared before at is written, so an orb that cannot move is simply put
                // back; a caught orb becomes sticky and will not fall again until it is freed.
                cells[at] = orb.copy(sticky = caught)
            }
        }
        // New orbs enter from the top, so cells below a stone or a sticky orb stay empty: those
        // are the gaps rule 01 lets a chain jump over.
        for (col in 0 until grid.cols) {
            // Fills down from the top only while cells are empty, stopping at the first occupied
            // cell.
            var row = 0
            while (row < grid.rows && cells[grid.id(row, col)].kind == CellKind.EMPTY) {
                cells[grid.id(row, col)] = randomOrb(random)
                row++
            }
        }
        return cells
    }
}
