/*
 * Unit-tests GameEngine's pure functions on small hand-drawn boards. It covers chain scoring,
 * neighbour and jump rules, the threads a chain leaves, sticky falls, wins and losses, boosters,
 * hints, reshuffles and seeded level generation. The board helper turns a layout string into a
 * GameState, and withCells patches single cells. Each test passes a state to GameEngine and
 * inspects the state and result it returns.
 */
package com.pelrofen.neonweb.game

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    /**
     * Seeded so random refills come out the same on every run.
     */
    private val random = Random(7)

    // Rows split by spaces; C M L A V are colours (lower case = sticky), '.' empty, '#' stone.
    // A 3×3 board numbers its cells 0 1 2 / 3 4 5 / 6 7 8, odd rows shifted right.
    private fun board(layout: String, moves: Int = 10, target: Int = 1000, web: List<WebThread> = emptyList()): GameState {
        // The row count comes from the spaces and the column count from the first row's length, so
        // every row must be equally long.
        val rows = layout.split(' ')
        val cells = rows.joinToString("").map { ch ->
            when (ch) {
                '.' -> Cell(CellKind.EMPTY)
                '#' -> Cell(CellKind.STONE)
                else -> Cell(CellKind.ORB, OrbColor.entries.first { it.name[0] == ch.uppercaseChar() }, ch.isLowerCase())
            }
        }
        // Uses level number 1 and an energy goal of 3, which the bonus-move test relies on.
        val level = Level(1, rows.size, rows[0].length, target, moves, energyGoal = 3)
        // Starts with zero score and energy, all moves left, default Boosters and PLAYING status.
        return GameState(level, cells, web, 0, moves, 0, Boosters(), GameStatus.PLAYING)
    }

    /**
     * Copies the cell list before writing, so the receiver state stays unchanged.
     */
    private fun GameState.withCells(vararg changes: Pair<Int, Cell>) =
        copy(cells = cells.toMutableList().apply { changes.forEach { (i, cell) -> this[i] = cell } })

    @Test
    fun chainScoresBurstsLeavesThreadsAndSpendsMove() {
        val state = board("CCC MLA VAM")
        val result = GameEngine.playPath(state, listOf(0, 1, 2), random)
        // Expected scores match 10 × length²: three orbs give 90 here, and four give 160 below.
        assertEquals(90, result.gained)
        assertEquals(listOf(0, 1, 2), result.burstCells)
        val next = result.state
        // The chain leaves one thread per consecutive pair of path cells, coloured like the chain.
        assertEquals(listOf(WebThread(0, 1, OrbColor.CYAN), WebThread(1, 2, OrbColor.CYAN)), next.web)
        assertEquals(9, next.movesLeft)
        assertEquals(90, next.score)
        // A three-orb chain charges no energy; the four-orb chain below charges one.
        assertEquals(0, next.energy)
        assertEquals(GameStatus.PLAYING, next.status)
        // The top row is refilled; the rows below had nothing to fall into.
        assertTrue(next.cells.take(3).all { it.isOrb })
        assertEquals(state.cells.drop(3), next.cells.drop(3))
    }

    @Test
    fun longerChainsScoreMoreAndChargeEnergyUntilBonusMove() {
        val state = board("CCCC MLAV")
        val first = GameEngine.playPath(state, listOf(0, 1, 2, 3), random)
        assertEquals(160, first.gained)
        assertEquals(1, first.state.energy)
        assertEquals(9, first.state.movesLeft)
        // The goal is 3: the third charge fills the bar, gives the move back and empties it.
        val full = GameEngine.playPath(state.copy(energy = 2), listOf(0, 1, 2, 3), random).state
        // With 2 + 1 reaching the goal of 3, the spent move comes back: 10 − 1 + 1 = 10.
        assertEquals(0, full.energy)
        assertEquals(10, full.movesLeft)
    }

    @Test
    fun canExtendFollowsNeighboursJumpsAndNoCrossing() {
        // Centre cell 4 is empty, so cells on opposite sides of it can be joined by a jump.
        val hole = board("CCC C.C CCC")
        assertTrue(GameEngine.canExtend(hole, listOf(0), 1))
        // Cells 3 and 5 are not neighbours; the link is a jump across the empty centre.
        assertTrue(GameEngine.canExtend(hole, listOf(3), 5))
        assertTrue(GameEngine.canExtend(hole, listOf(2), 7))
        // Jumping 2 -> 7 passes the centre of 4, where the chain's own 3 -> 5 jump already runs.
        assertFalse(GameEngine.canExtend(hole, listOf(3, 5, 2), 7))
        // A thread already on the board blocks the same crossing as the chain's own jump.
        assertFalse(GameEngine.canExtend(hole.copy(web = listOf(WebThread(3, 5, OrbColor.LIME))), listOf(2), 7))
        assertFalse(GameEngine.canExtend(hole, emptyList(), 0))
        // An empty cell cannot join a chain, and a cell already in the path cannot be revisited.
        assertFalse(GameEngine.canExtend(hole, listOf(0), 4))
        assertFalse(GameEngine.canExtend(hole, listOf(0, 1), 0))
        // Cells 0 and 8 are neither neighbours nor on opposite sides of one empty cell.
        assertFalse(GameEngine.canExtend(hole, listOf(0), 8))
        // A jump passes only over an empty cell, so a stone or an orb in the middle blocks it. A
        // neighbouring orb of another colour cannot join either.
        assertFalse(GameEngine.canExtend(board("CCC C#C CCC"), listOf(3), 5))
        assertFalse(GameEngine.canExtend(board("CCC CMC CCC"), listOf(3), 5))
        assertFalse(GameEngine.canExtend(board("CCC CMC CCC"), listOf(3), 4))
    }

    @Test
    fun invalidChainsGainNothingAndChangeNothing() {
        // Each refused path breaks one rule: two cells are too short, 2→7 crosses the 3-5 thread,
        // 1→8 is unreachable, and the others have no cells, no moves left or a finished game.
        val state = board("CCC C.C CCC", web = listOf(WebThread(3, 5, OrbColor.LIME)))
        val refused = listOf(
            state to listOf(0, 1),
            state to listOf(1, 2, 7),
            state to listOf(0, 1, 8),
            state to emptyList(),
            state.copy(movesLeft = 0) to listOf(0, 1, 2),
            state.copy(status = GameStatus.LOST) to listOf(0, 1, 2),
        )
        for ((before, path) in refused) {
            val result = GameEngine.playPath(before, path, random)
            assertEquals(0, result.gained)
            // A refusal returns the very same instance, not an equal copy.
            assertSame(before, result.state)
            assertTrue(result.burstCells.isEmpty())
        }
    }

    @Test
    fun orbFallingAcrossWebSticksUntilANeighbourBursts() {
        // 4×3: cells 0-3 / 4-7 / 8-11. The chain 9-5-4 empties column 1 below the magenta orb
        // at 1; its fall to 9 would cross the 5-4 thread, so it stops at 5.
        val state = board("AMLV CCVV LCAV")
        val caught = GameEngine.playPath(state, listOf(9, 5, 4), random).state
        assertEquals(Cell(CellKind.ORB, OrbColor.MAGENTA, sticky = true), caught.cells[5])
        assertEquals(CellKind.EMPTY, caught.cells[9].kind)
        // Cell 4 ends up with a non-sticky amber orb; only the caught orb is marked sticky.
        assertEquals(Cell(CellKind.ORB, OrbColor.AMBER), caught.cells[4])

        // A burst away from it leaves it stuck over the gap.
        val away = GameEngine.playPath(caught, listOf(3, 7, 11), random).state
        assertTrue(away.cells[5].sticky)
        assertEquals(CellKind.EMPTY, away.cells[9].kind)

        val lime = Cell(CellKind.ORB, OrbColor.LIME)
        // Cells 1 and 2 neighbour 5, so the lime chain bursts next to the stuck orb.
        val nearby = away.withCells(0 to lime, 1 to lime, 2 to lime)
        val freed = GameEngine.playPath(nearby, listOf(0, 1, 2), random).state
        // Once freed, the orb completes its fall to 9 and loses its sticky mark.
        assertEquals(Cell(CellKind.ORB, OrbColor.MAGENTA), freed.cells[9])
    }

    @Test
    fun reachingTargetWinsRunningOutLosesAndReviveContinues() {
        // The single chain meets the target of 90, so the last move wins rather than loses.
        val won = GameEngine.playPath(board("CCC MLA VAM", moves = 1, target = 90), listOf(0, 1, 2), random).state
        assertEquals(GameStatus.WON, won.status)

        // The default target of 1000 is out of reach and moves hit 0, so the game is lost.
        val lost = GameEngine.playPath(board("CCC MLA VAM", moves = 1), listOf(0, 1, 2), random).state
        assertEquals(GameStatus.LOST, lost.status)
        assertEquals(0, lost.movesLeft)

        // Revive gives 5 moves, removes every thread and keeps the cells as they were.
        val revived = GameEngine.revive(lost)
        assertEquals(GameStatus.PLAYING, revived.status)
        assertEquals(5, revived.movesLeft)
        assertTrue(revived.web.isEmpty())
        assertEquals(lost.cells, revived.cells)
    }

    @Test
    fun boostersWorkOnceAndRefuseWhenSpentOrMisplaced() {
        // The board has a stone at 4 and one thread 0-1. Each booster starts with one use, and
        // spent has none.
        val state = board("CCV C#C MMM", web = listOf(WebThread(0, 1, OrbColor.CYAN)))
        val spent = state.copy(boosters = Boosters(0, 0, 0))

        // useScissors takes an index into web, not a cell: 0 cuts the only thread, while 1 is out
        // of range and gives null.
        val cut = GameEngine.useScissors(state, 0)!!
        assertTrue(cut.web.isEmpty())
        assertEquals(0, cut.boosters.count(BoosterType.SCISSORS))
        assertNull(GameEngine.useScissors(state, 1))
        assertNull(GameEngine.useScissors(spent, 0))

        val painted = GameEngine.usePaint(state, 0)!!
        // Paint moves the colour to the next OrbColor entry, so at cell 2 the last entry wraps
        // round to cyan.
        assertEquals(OrbColor.MAGENTA, painted.cells[0].color)
        assertEquals(0, painted.boosters.count(BoosterType.PAINT))
        assertEquals(OrbColor.CYAN, GameEngine.usePaint(state, 2)!!.cells[2].color)
        assertNull(GameEngine.usePaint(state, 4))
        assertNull(GameEngine.usePaint(spent, 0))

        val bomb = GameEngine.useBomb(state, 4, random)!!
        // The bomb clears the six hex neighbours of 4, and 0 and 6 are not among them because odd
        // rows shift right. It scores 10 per cleared cell: 6 × 10 = 60.
        assertEquals(setOf(1, 2, 3, 5, 7, 8), bomb.clearedCells.toSet())
        assertEquals(60, bomb.gained)
        assertEquals(60, bomb.state.score)
        // The stone under the bomb stays, and no move is spent.
        assertEquals(CellKind.STONE, bomb.state.cells[4].kind)
        assertEquals(0, bomb.state.boosters.count(BoosterType.BOMB))
        assertEquals(10, bomb.state.movesLeft)
        // Cell 9 is off the 3×3 board.
        assertNull(GameEngine.useBomb(state, 9, random))
        assertNull(GameEngine.useBomb(spent, 4, random))

        // A bomb on stones still returns a result, with nothing cleared and nothing scored.
        val dud = GameEngine.useBomb(board("### ###"), 0, random)!!
        assertTrue(dud.clearedCells.isEmpty())
        assertEquals(0, dud.gained)
    }

    @Test
    fun hintIsAPlayableChainOrNullWhenNoneExists() {
        // For twenty seeds, level 1 always has a hint of exactly three cells worth 90.
        repeat(20) { seed ->
            val state = GameEngine.newGame(1, seed.toLong())
            val hint = GameEngine.findHint(state)!!
            assertEquals(3, hint.path.size)
            assertEquals(90, GameEngine.playPath(state, hint.path, random).gained)
        }
        // No two neighbours share a colour, so no chain exists.
        assertNull(GameEngine.findHint(board("CMA LVC")))
        // The only chain, 2-7-8, jumps from 2 to 7 across the middle; a web thread there blocks it.
        val open = board("AMC L.V MCC")
        assertEquals(listOf(2, 7, 8), GameEngine.findHint(open)!!.path)
        assertNull(GameEngine.findHint(open.copy(web = listOf(WebThread(3, 5, OrbColor.LIME)))))
    }

    @Test
    fun reshuffleMovesOnlyColours() {
        // The board holds a stone, an empty cell, a sticky magenta orb and a thread, so the test
        // can check that reshuffle leaves everything but colours alone.
        val state = board("CCM #.L VAm", web = listOf(WebThread(0, 1, OrbColor.CYAN)))
        val shuffled = GameEngine.reshuffle(state, Random(3))
        assertEquals(state.web, shuffled.web)
        // Kinds and sticky flags keep their positions, and the sorted colour lists match, so
        // colours are only permuted.
        assertEquals(state.cells.map { it.kind to it.sticky }, shuffled.cells.map { it.kind to it.sticky })
        assertEquals(state.cells.mapNotNull { it.color }.sorted(), shuffled.cells.mapNotNull { it.color }.sorted())
    }

    @Test
    fun newGameIsSeededAndLevelsGrow() {
        val first = GameEngine.newGame(1, 42)
        // Equal seeds give equal games, and the check relies on GameState comparing by value.
        assertEquals(first, GameEngine.newGame(1, 42))
        assertEquals(GameStatus.PLAYING, first.status)
        assertEquals(first.level.moves, first.movesLeft)
        assertEquals(Boosters(1, 1, 1), first.boosters)
        assertTrue(first.cells.all { it.isOrb })

        // Level 20 is larger in both dimensions and has stones, a higher target, more moves and a
        // higher energy goal.
        val later = GameEngine.newGame(20, 42)
        assertEquals(later.level.rows * later.level.cols, later.cells.size)
        assertTrue(later.cells.any { it.kind == CellKind.STONE })
        assertTrue(later.level.rows > first.level.rows && later.level.cols > first.level.cols)
        assertTrue(later.level.targetScore > first.level.targetScore && later.level.moves > first.level.moves)
        assertTrue(later.level.energyGoal > first.level.energyGoal)
        // Level numbers start at 1; level 0 throws.
        assertTrue(runCatching { GameEngine.newGame(0, 1) }.isFailure)
    }
}
