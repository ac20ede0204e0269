/*
 * Maps the game's hex grid onto a pixel viewport for drawing and touch. The constructor takes each
 * cell's centre in hex units from HexGrid, finds their bounding box, and picks one scale for both
 * axes plus an origin that centres the box. center, hexPath, nearestCell and threadIndexAt all
 * build on that mapping.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.IntSize
import com.pelrofen.neonweb.game.HexGrid
import com.pelrofen.neonweb.game.WebThread
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Places the hex grid in the viewport: hex radius and cell centres in pixels, and hit tests.
 */
class BoardLayout(val grid: HexGrid, viewport: IntSize, cellSize: Float) {
    /**
     * Centres are computed once here and reused by every draw and hit test.
     */
    private val units = List(grid.cellCount) { grid.centerUnits(it) }
    private val minX = units.minOf { it.x }
    private val minY = units.minOf { it.y }
    private val spanX = units.maxOf { it.x } - minX
    /**
     * For spans of 10 by 12 units in a 1080 by 1500 viewport, width gives 1080 / 11.73 ≈ 92 and
     * height gives 1500 / 14 ≈ 107, so cellScale is 92 px unless cellSize is larger.
     */
    private val spanY = units.maxOf { it.y } - minY

    /**
     * The hex radius in px. A pointy-top hex of radius 1 is SQRT_3 wide and 2 tall, so the board
     * needs spanX + SQRT_3 by spanY + 2 radii; it never shrinks below cellSize.
     */
    val cellScale: Float = minOf(
        viewport.width / (spanX + HexGrid.SQRT_3),
        viewport.height / (spanY + 2.0),
    ).toFloat().coerceAtLeast(cellSize)

    // Centres the board in the viewport.
    private val originX = (viewport.width - spanX * cellScale) / 2.0
    private val originY = (viewport.height - spanY * cellScale) / 2.0

    fun center(index: Int): Offset {
        // Subtracting minX and minY puts the leftmost and topmost centres at the origin.
        val unit = units[index]
        return Offset(
            (originX + (unit.x - minX) * cellScale).toFloat(),
            (originY + (unit.y - minY) * cellScale).toFloat(),
        )
    }

    fun hexPath(index: Int): Path {
        val center = center(index)
        return Path().apply {
            // Pointy top: the first corner is straight above the centre, then every 60 degrees.
            repeat(6) { corner ->
                val angle = PI / 3.0 * corner - PI / 2.0
                val x = center.x + cellScale * cos(angle).toFloat()
                val y = center.y + cellScale * sin(angle).toFloat()
                if (corner == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }

    /** The cell whose centre is nearest to pos, within one hex radius. */
    fun nearestCell(pos: Offset): Int? =
        (0 until grid.cellCount)
            .minByOrNull { (center(it) - pos).getDistance() }
            ?.takeIf { (center(it) - pos).getDistance() <= cellScale }

    /** The web thread passing nearest to pos, within 0.45 of a hex radius. */
    fun threadIndexAt(pos: Offset, web: List<WebThread>): Int? =
        web.indices
            .minByOrNull { distanceToSegment(pos, center(web[it].a), center(web[it].b)) }
            ?.takeIf { distanceToSegment(pos, center(web[it].a), center(web[it].b)) <= cellScale * 0.45f }

    /**
     * Projects pos onto line ab and clamps t to [0, 1], so the nearest point stays on the segment;
     * with a = (0, 0), b = (10, 0) and pos = (15, 3), t = 1.5 clamps to 1 and the distance is
     * about 5.83. When a and b coincide, t = 0 measures the distance to a.
     */
    private fun distanceToSegment(pos: Offset, a: Offset, b: Offset): Float {
        val ab = b - a
        val lengthSquared = ab.x * ab.x + ab.y * ab.y
        val t = if (lengthSquared == 0f) 0f else (((pos - a).x * ab.x + (pos - a).y * ab.y) / lengthSquared).coerceIn(0f, 1f)
        return (pos - (a + ab * t)).getDistance()
    }
}
