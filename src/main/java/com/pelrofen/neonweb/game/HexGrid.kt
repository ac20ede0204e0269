/*
 * Maps row-major cell ids of a bounded hex grid, in which each odd row sits half a cell further
 * right, to axial coordinates and back. Neighbor, jump and center-point lookups all go through
 * those axial coordinates.
 */
package com.pelrofen.neonweb.game

class HexGrid(val cols: Int, val rows: Int) {
    init { require(cols > 0 && rows > 0) }

    val cellCount: Int get() = rows * cols

    /**
     * There are no bounds checks, so an out-of-range row or column yields another cell's id or one
     * outside 0 until cellCount.
     */
    fun id(row: Int, col: Int): Int = row * cols + col
    fun row(cell: Int): Int = cell / cols
    fun col(cell: Int): Int = cell % cols

    // Converts offset (row, col) coordinates to axial coordinates.
    fun axial(cell: Int): Axial {
        val row = row(cell)
        val col = col(cell)
        // Example: row 3, col 2 gives q = 2 - 1 = 1, and row 2, col 2 also gives q = 1.
        val q = col - ((row - (row and 1)) / 2)
        return Axial(q, row)
    }

    fun cellAt(q: Int, r: Int): Int? {
        if (r !in 0 until rows) return null
        val col = q + ((r - (r and 1)) / 2)
        return if (col in 0 until cols) id(r, col) else null
    }

    fun neighbors(cell: Int): List<Int> {
        val a = axial(cell)
        return DIRECTION_AXIAL.mapNotNull { dir -> cellAt(a.q + dir.q, a.r + dir.r) }
    }

    fun isNeighbor(first: Int, second: Int): Boolean = second in neighbors(first)

    /**
     * A jump needs both the adjacent middle cell and the cell two steps along the same direction
     * to lie on the grid.
     */
    fun jumpOptions(cell: Int): List<JumpOption> {
        val a = axial(cell)
        return DIRECTION_AXIAL.mapNotNull { dir ->
            val middle = cellAt(a.q + dir.q, a.r + dir.r) ?: return@mapNotNull null
            val landing = cellAt(a.q + dir.q * 2, a.r + dir.r * 2) ?: return@mapNotNull null
            JumpOption(landing, middle)
        }
    }

    fun centerUnits(cell: Int): HexPoint {
        val a = axial(cell)
        val x = SQRT_3 * (a.q + a.r / 2.0)
        val y = 1.5 * a.r
        return HexPoint(x, y)
    }

    companion object {
        val SQRT_3 = 1.7320508075688772
        private val DIRECTION_AXIAL = listOf(
            Axial(1, 0), Axial(-1, 0), Axial(0, 1),
            Axial(0, -1), Axial(1, -1), Axial(-1, 1)
        )
    }
}
